/*
 * Subclasses supply the four creation hooks and onClick, and onCreate calls the hooks in a fixed
 * order once the preferences are open. Other helpers can be called from any thread: they post
 * dialog, loading and toast work through runOnUiThread. login sends the credentials through
 * XhyAppServiceImp. On success it decodes the returned profile into the shared preferences in one
 * edit, sets the user id and replaces this screen with the next one. The comment popup is anchored
 * on mRlWholeArea and passes its text to a fragment found by tag.
 */
package cn.weldanor.xuehuiyi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.UserBean;
import cn.weldanor.xuehuiyi.fragment.PraiseAndCommentFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;
import cn.weldanor.xuehuiyi.uis.DialogSingle;
import cn.weldanor.xuehuiyi.uis.SpecialDialog;
import cn.weldanor.xuehuiyi.utils.StringUtils;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * The base of every screen: onCreate runs setContentView(Bundle), initializeViews(Bundle),
 * initializeEvents() and initializeData(Bundle) in turn; it holds the app's preferences, the
 * service, the loading dialog, the message dialogs and the comment window of the detail screens.
 * The service calls back on its own threads, so the dialogs and toasts go to the main thread.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Same preferences name as the application uses, so every screen reads and writes one shared
     * store.
     */
    public static final String BASE_SHAREPREFERENCE = XhyApplication.PREFERENCES;
    /**
     * Wi-Fi, as getNetWorkType reports it; 0 is no network and 1 a mobile one.
     */
    public static final int NETWORK_WIFI = 4;

    /**
     * Opened in onCreate before any hook runs, so subclasses may use it from setContentView
     * onward.
     */
    protected SharedPreferences mSharedPreference;
    /**
     * The screen's whole area, over which the comment window opens.
     */
    protected View mRlWholeArea;
    protected int mHasNextCommentPage;
    /**
     * Created on first use and reused afterwards; only its text changes between calls.
     */
    private Dialog mLoadDialog;
    /**
     * Holds the most recently opened comment popup, which hindCommentView closes.
     */
    private PopupWindow mCommentWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening the preferences before the hooks is what lets subclasses read them while
        // building their views.
        mSharedPreference = getSharedPreferences(BASE_SHAREPREFERENCE, Context.MODE_PRIVATE);
        setContentView(savedInstanceState);
        initializeViews(savedInstanceState);
        initializeEvents();
        initializeData(savedInstanceState);
    }

    protected abstract void setContentView(Bundle savedInstanceState);

    protected abstract void initializeViews(Bundle savedInstanceState);

    protected abstract void initializeEvents();

    protected abstract void initializeData(Bundle savedInstanceState);

    /**
     * The cast is unchecked: a view of another type fails with ClassCastException where the result
     * is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) findViewById(id);
    }

    public XhyAppServiceImp getXhyAppServiceImp() {
        // Fetches the service instance again on each call instead of keeping it in a field.
        return XhyAppServiceImp.getXhyServiceInstance(this);
    }

    public void showSimpleLoadDialog() {
        showSimpleLoadDialog(getString(R.string.resource_loading));
    }

    public void showSimpleLoadDialog(int stringId) {
        showSimpleLoadDialog(getString(stringId));
    }

    public void showSimpleLoadDialog(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built once, with the dialog style and loading layout, and not cancelled by a
                // touch outside it.
                if (mLoadDialog == null) {
                    mLoadDialog = new Dialog(BaseActivity.this, R.style.mdialog);
                    mLoadDialog.setContentView(R.layout.loading_layout);
                    mLoadDialog.setCanceledOnTouchOutside(false);
                }
                ((TextView) mLoadDialog.findViewById(R.id.load_txt)).setText(text);
                // Skips showing once the activity is finishing, because its window may already be
                // going away.
                if (!isFinishing()) {
                    mLoadDialog.show();
                }
            }
        });
    }

    public void dismissSimpleLoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Covers both a dialog that was never created and one already dismissed, so extra
                // calls do nothing.
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a dialog fragment on the main thread, since the service calls back on its own threads.
     */
    private void showDialog(final DialogFragment dialog, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with the loading dialog, nothing is shown while the activity is finishing.
                if (!isFinishing()) {
                    dialog.show(getSupportFragmentManager(), tag);
                }
            }
        });
    }

    public void showMyMuiltiChoiceDialog(int titleId, int messageId, cn.weldanor.xuehuiyi.uis.Dialog.DialogListener listener) {
        // Both multi-choice variants use the tag "dialog"; they differ only in taking string
        // resources or strings.
        showDialog(new cn.weldanor.xuehuiyi.uis.Dialog(messageId, titleId, listener), "dialog");
    }

    public void showMyMuiltiChoiceDialog(String title, String message, cn.weldanor.xuehuiyi.uis.Dialog.DialogListener listener) {
        showDialog(new cn.weldanor.xuehuiyi.uis.Dialog(message, title, listener), "dialog");
    }

    public void showMySingleDialog(String title, String message, DialogSingle.DialogListener listener) {
        showDialog(new DialogSingle(message, title, listener), "dialog_single");
    }

    public void showSpecialMultiChoiceDialg(String title, String positiveName, String negativeName, SpecialDialog.DialogListener listener) {
        showDialog(new SpecialDialog(positiveName, negativeName, title, listener), "special_dialog");
    }

    public void startActivity(Class<?> cls) {
        // Both shorter overloads end in startActivityWithFlag; a null bundle adds no extras and
        // flag 0 adds no flags.
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivityWithFlag(cls, bundle, 0);
    }

    public void startActivityWithFlag(Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        startActivity(intent);
    }

    public void showServiceError(Exception e) {
        // Closes any loading dialog before the toast, so a failed call does not leave the spinner
        // up; the exception itself is not used.
        dismissSimpleLoadDialog();
        showShortToast(R.string.network_error);
    }

    /**
     * Posted to the main thread because service callbacks may call this from other threads.
     */
    public void showShortToast(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, stringId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The version name of the installed app, as the server's checkVersion compares it.
     */
    public String getVersionNumber() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package lookup fails, so callers receive no null.
            return "";
        }
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 0 without a network, NETWORK_WIFI on Wi-Fi, 1 on any other (mobile) network.
     */
    public int getNetWorkType(Context context) {
        // Uses the given context's connectivity service, not this activity's.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as mobile data, reports 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : 1;
    }

    /**
     * Opens the comment input over the screen. Send hands a non-empty text to the screen's
     * PraiseAndCommentFragment (tag "detail") and closes the window.
     */
    public void showPopCommentWindow(boolean isReply, final String receiveUserId, final String receiveName, final String dataId) {
        // Inflated without a parent, since the PopupWindow supplies the size.
        View view = getLayoutInflater().inflate(R.layout.popup_comment, null);
        final EditText input = (EditText) view.findViewById(R.id.et_comment);
        if (isReply) {
            // For a reply, the hint shows "@" and the name being answered.
            input.setHint("@" + receiveName);
        }
        view.findViewById(R.id.btn_send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Empty input is ignored and the popup stays open.
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Looks the fragment up in the framework fragment manager under the tag "detail",
                // which the detail screen must have used when adding it.
                PraiseAndCommentFragment fragment = (PraiseAndCommentFragment) getFragmentManager().findFragmentByTag("detail");
                // dataId must be a decimal integer string; otherwise parseInt throws
                // NumberFormatException.
                fragment.sendCommentToSB(text, receiveUserId, receiveName, Integer.parseInt(dataId));
                hindCommentView();
            }
        });
        // Full width, content height, and focusable, so the EditText can take the keyboard.
        mCommentWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // ADJUST_RESIZE resizes the popup to make room for the soft keyboard, so the input stays
        // in view.
        mCommentWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCommentWindow.showAtLocation(mRlWholeArea, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Logs in (xhyClientLogin); on success keeps the profile in the preferences and opens the
     * introduction the first time, else the home screen; a wrong phone or password shows its
     * dialog.
     */
    protected void login(String phone, String password) {
        // CLIENT_TYPE is held as a string and parsed to the int the service expects.
        getXhyAppServiceImp().doGetXhyClientLogin(Integer.parseInt(Constant.CLIENT_TYPE), phone, password,
                new SimpleDataCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog opens with a fixed text when the request starts;
                        // onComplete closes it.
                        showSimpleLoadDialog("正在登录..");
                    }

                    @Override
                    public void onCache(JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                        super.onCache(resultObject, df);
                    }

                    @Override
                    public void onFinish(JSONObject resultObject, DataCallback.DataFlag df) throws Exception {
                        super.onFinish(resultObject, df);
                        // A state of 1 means success; any other value is treated as a wrong phone
                        // or password.
                        int state = resultObject.getInt("state");
                        if (state == 1) {
                            String id = resultObject.getString("userId");
                            UserBean user = JsonPaserTools.getUserInfo(resultObject);
                            // All profile fields go into one editor and are written together by
                            // apply at the end.
                            SharedPreferences.Editor editor = mSharedPreference.edit();
                            editor.putBoolean(Constant.USER_CLIENT_MODE, false);
                            // The numeric user id is made a string by concatenation before
                            // decoding. Each field is stored URL-decoded as UTF-8.
                            editor.putString(Constant.USER_USER_ID, URLDecoder.decode(user.getUserId() + "", Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_NAME, URLDecoder.decode(user.getTrueName(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_NICKNAME, URLDecoder.decode(user.getNickName(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_IMAG_URL, URLDecoder.decode(user.getImgUrl(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_SEX, URLDecoder.decode(user.getSex(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_MOBILE, URLDecoder.decode(user.getMobilePhone(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_EMAIL, URLDecoder.decode(user.getEmail(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_KESHI, URLDecoder.decode(user.getKeshi(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_ZHICHENG, URLDecoder.decode(user.getZhicheng(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_PROVINCE_ID, URLDecoder.decode(user.getProvince(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_PROVINCE_NAME, URLDecoder.decode(user.getProvinceName(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_CITY_ID, URLDecoder.decode(user.getCity(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_CITY_NAME, URLDecoder.decode(user.getCityName(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_HOSPITAL_ID, URLDecoder.decode(user.getHospital(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_HOSPITAL_NAME, URLDecoder.decode(user.getHospitalName(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_UNIV, URLDecoder.decode(user.getUniv(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_UNIV_ID, URLDecoder.decode(user.getUnivId(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_UNIV_YEAR, URLDecoder.decode(user.getUnivYear(), Constant.ENCODING_UTF8));
                            editor.putString(Constant.USER_TYPE, URLDecoder.decode(user.getType(), Constant.ENCODING_UTF8));
                            // Flags that the next main screen is the first one after this login.
                            editor.putBoolean(Constant.IS_FIRST_TO_MAIN, true);
                            // The profile counts as incomplete if any of the true name, city name,
                            // hospital name, keshi or zhicheng is empty.
                            if (StringUtils.isEmpty(user.getTrueName() + "") || StringUtils.isEmpty(user.getCityName()) || StringUtils.isEmpty(user.getHospitalName()) ||
                                    StringUtils.isEmpty(user.getKeshi()) || StringUtils.isEmpty(user.getZhicheng())) {
                                editor.putBoolean(Constant.USER_INFO_COMPLETE, false);
                            } else {
                                editor.putBoolean(Constant.USER_INFO_COMPLETE, true);
                            }
                            // apply queues the write in the background; the in-memory values can
                            // be read at once.
                            editor.apply();
                            // A missing key counts as true, so a new install goes to the
                            // introduction first.
                            boolean isFirst = mSharedPreference.getBoolean(Constant.INTRO_DUCTION_FIRST, true);
                            if (isFirst) {
                                startActivity(IntroductionActivity.class, null);
                            } else {
                                startActivity(MainActivity_Swipe.class, null);
                            }
                            // The id from the response's top level must parse as an integer.
                            XhyApplication.setUserId(Integer.parseInt(id));
                            // Finishing keeps the login screen out of the back stack once the next
                            // screen opens.
                            finish();
                        } else {
                            // The listener's ok does nothing, so the dialog only reports the
                            // failure.
                            showMySingleDialog(getString(R.string.dialog_title), getString(R.string.dialog_msg_error_phone_password), new DialogSingle.DialogListener() {
                                @Override
                                public void ok() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                        super.onProgress(progress, max);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Runs after success and after failure alike here, so the loading dialog
                        // does not stay open.
                        dismissSimpleLoadDialog();
                    }
                });
    }

    public void hindCommentView() {
        // Does nothing if no popup was opened or it is already closed.
        if (mCommentWindow != null && mCommentWindow.isShowing()) {
            mCommentWindow.dismiss();
        }
    }
}
