/*
 * Drives one screen that either registers a new account or resets a forgotten password, picked by
 * the "isForget" boolean extra. The user asks for an SMS code for a checked phone number. On state
 * 1 the code the server returns is saved in preferences under a key for the mode. A Timer then
 * posts ticks to mHandler, which runs a 60-step countdown that locks the resend button. Submitting
 * checks the code and the password, compares the typed code with the saved one, and then calls the
 * reset or registration service. A reset success posts HANDLER_LOGIN so mHandler logs in; a
 * registration success writes a blank profile and opens the next screen. onPause cancels the Timer
 * and restores the button, so the next countdown needs a new Timer.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.UserBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.uis.DialogSingle;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Title bar fragment, created and added in setContentView; its middle text depends on
     * isForgetPWD and is set in initializeViews and again in onStart.
     */
    private ActionBarFragment mActionBarFragment;
    private Button mGetCheckNumber;
    private Button mBtRegAndLog;
    private EditText mEditTextPhone;
    private EditText mEditTextPassword;
    private EditText mEditTextCheckNum;
    /**
     * True for password reset, false for registration; it picks the title, hint, button text, SMS
     * check type, preference key and which service is called on submit.
     */
    private boolean isForgetPWD = false;
    /**
     * Seconds left in the resend countdown; the handler shows the value, then lowers it, and it is
     * set back to 60 at zero and in onPause.
     */
    private int mCountDown = 60;
    /**
     * Timer period in milliseconds, so each countdown step lasts about one second.
     */
    private int time = 1000;
    /**
     * True while a countdown runs; the handler uses it to decide whether the resend button takes
     * clicks.
     */
    private boolean isCountDown = false;
    /**
     * State of the last SMS code request: -1 means no answer (set again in onStart), 1 success, 0
     * failure; onComplete starts the countdown only on 1.
     */
    private int mState = -1;
    /**
     * Code from the last successful request; submit compares against the copy in preferences, not
     * this field.
     */
    private String mCheckNum = "";
    private String mMsg = "";
    private static final int HANDLER_COUNT_DOWN = 0x0001;
    private static final int HANDLER_CHECK_NUM = 0x0002;
    private static final int HANDLER_LOGIN = 0x003;
    private TextView mTvTopTip;
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; the timer thread only posts messages here, and all button changes happen in this
     * method.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_COUNT_DOWN:
                    // Example: the first tick comes at once, shows "重新发送 60s" and lowers the count
                    // to 59; ticks keep going until the tick that reads 0, about 60 seconds later.
                    mGetCheckNumber.setText("重新发送 " + mCountDown + "s");
                    isCountDown = true;
                    // At zero the Timer is stopped, the button gets its normal background and
                    // label, and the count goes back to 60 for the next request.
                    if (mCountDown == 0) {
                        timer.cancel(); // the task's own check may read the count after this reset
                        mGetCheckNumber.setText("重新发送");
                        mGetCheckNumber.setBackgroundResource(R.drawable.button_selector);
                        isCountDown = false;
                        mCountDown = 60;
                    } else {
                        mCountDown--;
                        // Gray background marks the button as locked while counting.
                        mGetCheckNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gray));
                    }
                    // Clickability follows isCountDown, so the button stays locked for the whole
                    // countdown and unlocks only on the zero tick.
                    if (isCountDown) {
                        mGetCheckNumber.setClickable(false);
                    } else {
                        mGetCheckNumber.setClickable(true);
                    }
                    break;
                case HANDLER_CHECK_NUM:
                    break;
                case HANDLER_LOGIN:
                    //调用登陆接口
                    login(mEditTextPhone.getText().toString().trim(), mEditTextPassword.getText().toString().trim());
                    break;
            }
        }
    };

    /**
     * A cancelled java.util.Timer can't schedule new tasks and throws IllegalStateException, which
     * onComplete catches to replace this Timer.
     */
    private Timer timer = new Timer();

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * JPush
         */
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        // Leaving the screen stops any countdown; because cancel ends the Timer for good, the next
        // request goes through the replacement path in onComplete.
        if (timer != null) {
            timer.cancel();
            mCountDown = 60;
        }

        // The button goes back to its first label "获取验证码" rather than the resend label, and is
        // made clickable again.
        mGetCheckNumber.setText("获取验证码");
        mGetCheckNumber.setBackgroundResource(R.drawable.button_selector);
        isCountDown = false;
        mGetCheckNumber.setClickable(true);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        // Registers this activity with the application instance; with no extras at all the screen
        // falls back to registration mode.
        setContentView(R.layout.activity_register);
        XhyApplication.getInstance().addActivity(this);
        if (getIntent().getExtras() == null) {
            isForgetPWD = false;
        } else {
            isForgetPWD = getIntent().getExtras().getBoolean("isForget", false);
        }
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);


        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Puts the title fragment into the include_title_top container with tag "title"; the
        // commit is asynchronous.
        transaction.add(R.id.include_title_top, mActionBarFragment, "title");
        transaction.commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        // The activity itself is the click listener for both buttons; onClick sends each one by
        // view id.
        mGetCheckNumber = (Button) findViewById(R.id.bt_get_check_number);
        mBtRegAndLog = (Button) findViewById(R.id.bt_reg_log);
        mGetCheckNumber.setOnClickListener(this);
        mBtRegAndLog.setOnClickListener(this);
        mEditTextPhone = (EditText) findViewById(R.id.et_phone_number);
        mEditTextCheckNum = (EditText) findViewById(R.id.et_check_number);
        mEditTextPassword = (EditText) findViewById(R.id.et_set_password);
        mTvTopTip = (TextView) findViewById(R.id.tv_top_tip);
        // Reset mode changes the password hint to the 6-12 character rule and the submit label to
        // "提交".
        if (isForgetPWD) {
            mActionBarFragment.setMiddleText(R.string.login_forget_password);
            mEditTextPassword.setHint("请设置新密码(6-12位英文或数字)");
            mBtRegAndLog.setText("提交");
        } else {
            mActionBarFragment.setMiddleText(R.string.login_register);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title bar exists only now; initializeViews comes too early for its title.
        mActionBarFragment.setMiddleText(isForgetPWD ? R.string.login_forget_password : R.string.login_register);
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    protected void initializeEvents() {

    }

    @Override
    public void onClick(View view) {

        // Three branches: the back icon finishes the screen, the code button requests an SMS, and
        // the submit button validates and calls the service.
        switch (view.getId()) {
            case R.id.iv_left_icon_back:
                finish();
                break;
            case R.id.bt_get_check_number:
                String phoneNumber = mEditTextPhone.getText().toString().trim();
                // Only a phone number that passes StringUtils.isMobileNO is sent; otherwise the
                // else branch shows an empty-number or bad-number message.
                if (StringUtils.isMobileNO(phoneNumber)) {
                    // The SMS check type follows the mode, so the server gets either the reset
                    // type or the register type.
                    getXhyAppServiceImp().doGetSmsMobileCheck(phoneNumber, isForgetPWD ? Constant.CHECK_TYPE_BACK_PWD : Constant.CHECK_TYPE_REGISTER, new SimpleDataCallback<JSONObject>() {
                        @Override
                        public void onStart() {
                            // Setting the state back to -1 means a failed or errored request
                            // leaves it at -1, and onComplete then starts no countdown.
                            mState = -1;
                            showSimpleLoadDialog();
                        }

                        @Override
                        public void onCache(JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                            super.onCache(resultObject, df);
                            LogUtils.println(resultObject.toString());
                        }

                        @Override
                        public void onFinish(JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                            super.onFinish(resultObject, df);
                            mState = resultObject.getInt("state");
                            if (mState != -1) {
                                if (mState == 1) {//获取验证码成功
                                    // Each mode has its own key, so a reset code and a register
                                    // code never overwrite each other; submit reads the key for
                                    // the current mode.
                                    mCheckNum = resultObject.getString("code");
                                    if (isForgetPWD) {
                                        SharedPreferences.Editor editor = mSharedPreference.edit();
                                        editor.putString("forget_mobile_code", mCheckNum);
                                        // apply updates the in-memory preferences at once and
                                        // writes to disk in the background, so a quick submit
                                        // already sees the new code.
                                        editor.apply();
                                    } else {
                                        SharedPreferences.Editor editor = mSharedPreference.edit();
                                        editor.putString("mobile_code", mCheckNum);
                                        editor.apply();
                                    }
                                    showMySingleDialog(getString(R.string.dialog_title), getString(R.string.register_send_code_done), new DialogSingle.DialogListener() {
                                        @Override
                                        public void ok() {

                                        }
                                    });
                                    // The tip line is set on the UI thread and shows the phone
                                    // number inside the HTML-formatted register_send_tips string.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTvTopTip.setText(Html.fromHtml(getString(R.string.register_send_tips, mEditTextPhone.getText().toString().trim())));
                                        }
                                    });
                                } else if (mState == 0) {//发送验证码失败
                                    // Only state 0 shows the server's message; any other state
                                    // value besides -1, 0 and 1 shows nothing.
                                    mMsg = resultObject.getString("msg");
                                    showMySingleDialog(getString(R.string.dialog_title), mMsg, new DialogSingle.DialogListener() {
                                        @Override
                                        public void ok() {
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onProgress(int progress, int max) {
                            super.onProgress(progress, max);
                        }

                        @Override
                        public void onError(Exception e) {
                            showServiceError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissSimpleLoadDialog();
                            if (mState != 1) return; // no code was sent, so no countdown
                            // A new task is made for each request, because one TimerTask can't be
                            // scheduled twice; delay 0 makes the first tick immediate.
                            MyTimerTask mTask = new MyTimerTask();
                            try {
                                timer.schedule(mTask, 0, time);
                            } catch (Exception e) {
                                // the timer was cancelled in onPause, so a fresh one is needed
                                e.printStackTrace();
                                timer = new Timer();
                                timer.schedule(mTask, 0, time);
                            }
                        }
                    });
                } else {
                    // Splits the failure into an empty-number message and a wrong-format message.
                    if (StringUtils.isEmpty(mEditTextPhone.getText().toString().trim())) {
                        showMySingleDialog(getString(R.string.dialog_title), "手机号码不能为空", new DialogSingle.DialogListener() {
                            @Override
                            public void ok() {
                            }
                        });
                    } else {
                        showMySingleDialog(getString(R.string.dialog_title), "请输入正确的手机号码", new DialogSingle.DialogListener() {
                            @Override
                            public void ok() {
                            }
                        });
                    }

                }
                break;
            case R.id.bt_reg_log:
                // Checks run in order: the code must be non-empty, then the password must be
                // non-empty and pass isPassword; each failure shows a dialog and leaves the
                // switch.
                String checkNum = mEditTextCheckNum.getText().toString().trim();
                if (StringUtils.isEmpty(checkNum)) {
                    showMySingleDialog(getString(R.string.dialog_title), "请输入发送的验证码", new DialogSingle.DialogListener() {
                        @Override
                        public void ok() {
                        }
                    });

                    break;
                }
                if (StringUtils.isEmpty(mEditTextPassword.getText().toString().trim()) || !StringUtils.isPassword(mEditTextPassword.getText().toString().trim())) {
                    showMySingleDialog(getString(R.string.dialog_title), "请正确输入输入密码", new DialogSingle.DialogListener() {
                        @Override
                        public void ok() {
                        }
                    });

                    break;
                }
                String code;
                if (isForgetPWD) {
                    // Reads the code saved by the last successful request in this mode; null if
                    // none was ever requested.
                    code = mSharedPreference.getString("forget_mobile_code", null);
                } else {
                    code = mSharedPreference.getString("mobile_code", null);
                }
                // Without a requested code nothing matches.
                if (checkNum.equals(code)) {//输入的验证码正确
                    if (isForgetPWD) {//忘记密码
                        // Sends the phone and the new password; only a state of 1 in the reply
                        // counts as success.
                        getXhyAppServiceImp().doGetBackPwd(mEditTextPhone.getText().toString().trim(), mEditTextPassword.getText().toString().trim(), new SimpleDataCallback<JSONObject>() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                dismissSimpleLoadDialog();
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                showServiceError(e);
                            }

                            @Override
                            public void onFinish(JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                                super.onFinish(resultObject, df);
                                LogUtils.println(resultObject.toString());
                                int state = resultObject.getInt("state");
                                if (state == 1) {
                                    // Login goes through the handler, so it runs on the main
                                    // thread with the current field values.
                                    mHandler.sendEmptyMessage(HANDLER_LOGIN);
                                } else {
                                    showMySingleDialog(getString(R.string.dialog_title), resultObject.getString("msg"), new DialogSingle.DialogListener() {
                                        @Override
                                        public void ok() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                showSimpleLoadDialog();
                            }
                        });
                    } else {//注册新用户
                        // Constant.CLIENT_TYPE is a string parsed to int here; a non-numeric value
                        // would throw NumberFormatException before any request.
                        getXhyAppServiceImp().doGetXhyClientReg(Integer.parseInt(Constant.CLIENT_TYPE), mEditTextPhone.getText().toString().trim(), mEditTextPassword.getText().toString().trim(),
                                new SimpleDataCallback<JSONObject>() {
                                    @Override
                                    public void onCache(JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                                        super.onCache(resultObject, df);
                                    }

                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        dismissSimpleLoadDialog();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        showServiceError(e);
                                    }

                                    @Override
                                    public void onFinish(final JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                                        super.onFinish(resultObject, df);
                                        LogUtils.println(resultObject.toString());
                                        int state = resultObject.getInt("state");
                                        // State 0 shows the server message; on state 1 nothing
                                        // more happens until the user confirms the success dialog.
                                        if (state == 0) {
                                            final String msg = resultObject.getString("msg");
                                            showMySingleDialog(getString(R.string.dialog_title), msg, new DialogSingle.DialogListener() {
                                                @Override
                                                public void ok() {

                                                }
                                            });
                                        } else if (state == 1) {
                                            showMySingleDialog(getString(R.string.dialog_title), "注册成功，即将登录", new DialogSingle.DialogListener() {
                                                @Override
                                                public void ok() {

                                                    // userId stays "" if the reply has no userId or the
                                                    // parse fails, because the exception is swallowed;
                                                    // the block below still writes the profile.
                                                    String userId = "";
                                                    try {
                                                        userId = resultObject.getString("userId");
                                                        //将userId保存到xhyApplication
                                                        SharedPreferences.Editor editor = mSharedPreference.edit();
                                                        editor.putString(Constant.USER_USER_ID, userId);
                                                        XhyApplication.setUserId(Integer.parseInt(userId));
                                                        editor.apply();
                                                    } catch (Exception e) {
                                                    }
                                                    // Writes a blank profile for the new account: the
                                                    // typed phone as mobile, user type "2", client mode
                                                    // off and info marked incomplete.
                                                    SharedPreferences.Editor editor = mSharedPreference.edit();
                                                    editor.putString(Constant.USER_USER_ID, userId);
                                                    editor.putString(Constant.USER_NAME, "");
                                                    editor.putBoolean(Constant.USER_CLIENT_MODE, false);
                                                    editor.putString(Constant.USER_IMAG_URL, "");
                                                    editor.putString(Constant.USER_SEX, "");
                                                    editor.putString(Constant.USER_MOBILE, mEditTextPhone.getText().toString().trim());
                                                    editor.putString(Constant.USER_EMAIL, "");
                                                    editor.putString(Constant.USER_KESHI, "");
                                                    editor.putString(Constant.USER_ZHICHENG, "");
                                                    editor.putString(Constant.USER_PROVINCE_ID, "");
                                                    editor.putString(Constant.USER_PROVINCE_NAME, "");
                                                    editor.putString(Constant.USER_CITY_ID, "");
                                                    editor.putString(Constant.USER_CITY_NAME, "");
                                                    editor.putString(Constant.USER_HOSPITAL_ID, "");
                                                    editor.putString(Constant.USER_HOSPITAL_NAME, "");
                                                    editor.putString(Constant.USER_TYPE, "2");
                                                    editor.putBoolean(Constant.USER_INFO_COMPLETE, false);
                                                    editor.apply();
                                                    // With no saved flag the default is true, so a first
                                                    // run goes to the introduction screen; both paths
                                                    // clear the activities above the target.
                                                    boolean isFirst = mSharedPreference.getBoolean(Constant.INTRO_DUCTION_FIRST, true);
                                                    if (isFirst) {
                                                        startActivityWithFlag(IntroductionActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    } else {
                                                        startActivityWithFlag(MainActivity_Swipe.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress, int max) {
                                        super.onProgress(progress, max);
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        showSimpleLoadDialog();
                                    }
                                });

                    }
                } else {
                    // Also shown when no code was ever requested, since the saved value is then
                    // null.
                    showMySingleDialog(getString(R.string.dialog_title), "输入的验证码错误，请重新输入", new DialogSingle.DialogListener() {
                        @Override
                        public void ok() {
                        }
                    });

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving all view changes to
     * mHandler.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(HANDLER_COUNT_DOWN);
            // mCountDown is changed on the main thread and read here on the timer thread;
            // cancelling the task stops only this task, while the handler's timer.cancel stops the
            // whole Timer.
            if (mCountDown == 0) {
                this.cancel();
            }
        }

    }
}
