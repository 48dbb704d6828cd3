/*
 * A login form under an ActionBarFragment title bar. Its three buttons all go to onClick, which
 * dispatches by view id. Login passes the trimmed phone and password to BaseActivity.login, which
 * does the request, the saving and the move to the next screen. Register and forgotten password
 * both open RegisterActivity, and only the latter passes an extra.
 */
package cn.weldanor.xuehuiyi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;

/**
 * Login with phone and password; register and forgotten password open RegisterActivity.
 */
public class LoginActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;
    private EditText mEtPhone;
    private EditText mEtPassword;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mEtPhone = getViewById(R.id.et_phone_number);
        mEtPassword = getViewById(R.id.et_password);
    }

    @Override
    protected void initializeEvents() {
        // All three buttons share this activity as their listener; onClick tells them apart by id.
        getViewById(R.id.bt_login).setOnClickListener(this);
        getViewById(R.id.bt_register).setOnClickListener(this);
        getViewById(R.id.bt_forget_password).setOnClickListener(this);
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Whitespace is trimmed from both fields; empty values are not checked here and go
                // straight to the request.
                login(mEtPhone.getText().toString().trim(), mEtPassword.getText().toString().trim());
                break;
            case R.id.bt_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.bt_forget_password:
                // "isForget" set to true tells RegisterActivity to run its forgotten-password flow
                // instead of registration.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isForget", true);
                startActivity(RegisterActivity.class, bundle);
                break;
        }
    }
}
