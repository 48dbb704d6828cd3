/*
 * Shows a share button that hands the app's name, a recommendation text and the app link to
 * XhyApplication.showShare. showShare opens the system share chooser with them as the subject and
 * the text.
 */
package cn.weldanor.xuehuiyi;

import android.os.Bundle;
import android.view.View;

import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;

/**
 * Recommends the app to a friend: its name and link go to the share chooser.
 */
public class SuggestFriendActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_suggest_friend);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initializeEvents() {
        // The button is the only view given this listener here, so onClick does not check v.
        getViewById(R.id.bt_share).setOnClickListener(this);
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.suggest_friend);
    }

    @Override
    public void onClick(View v) {
        // showShare joins the text and the link with a space into one message.
        XhyApplication.getInstance().showShare(getString(R.string.app_name),
                getString(R.string.suggest_friend_text), getString(R.string.app_url));
    }
}
