/*
 * Drives the register, login, password-reset, introduction, logout and profile screens under
 * Robolectric. It checks the dialogs, the next activities and the saved preferences that each flow
 * leaves behind. Helpers from AppTestBase read and tap dialogs by fragment tag, wait on conditions
 * and give access to the preferences. Codes sent by SMS are read back from those preferences, and
 * seeded accounts supply fixed users such as 2 and 3.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9 and the profile of job 14: register, login, forgotten password, introduction, logout,
 * profile.
 */
public class AccountTest extends AppTestBase {

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Brings a register screen, or the reset screen when forget is true, to the point where a code
     * has been sent, checking and closing the confirmation dialog on the way.
     */
    private RegisterActivity codeSent(boolean forget, String phone) throws Exception {
        Intent intent = new Intent().putExtra("isForget", forget);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(activity, R.id.et_phone_number, phone);
        activity.findViewById(R.id.bt_get_check_number).performClick();
        assertEquals(activity.getString(R.string.register_send_code_done), dialogText(activity, "dialog_single"));
        tapDialog(activity, "dialog_single", R.id.dialog_ok);
        return activity;
    }

    @Test
    public void registerWithTheSmsCodeThenIntroduction() throws Exception {
        RegisterActivity activity = codeSent(false, "13900000001");
        assertEquals(activity.getString(R.string.login_register),
                ((TextView) activity.findViewById(R.id.tv_home_title)).getText().toString());
        // The sent code is read from the "mobile_code" preference; the leading x makes the entry
        // wrong whatever that code is.
        type(activity, R.id.et_check_number, "x" + prefs().getString("mobile_code", ""));
        type(activity, R.id.et_set_password, "pass123");
        activity.findViewById(R.id.bt_reg_log).performClick();
        assertEquals("输入的验证码错误，请重新输入", dialogText(activity, "dialog_single"));
        tapDialog(activity, "dialog_single", R.id.dialog_ok);

        // Only the code changes; the password typed above is kept.
        type(activity, R.id.et_check_number, prefs().getString("mobile_code", ""));
        activity.findViewById(R.id.bt_reg_log).performClick();
        assertEquals("注册成功，即将登录", dialogText(activity, "dialog_single"));
        tapDialog(activity, "dialog_single", R.id.dialog_ok);
        assertEquals(IntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Registering leaves client mode off and stores the mobile number.
        assertFalse(prefs().getBoolean(Constant.USER_CLIENT_MODE, true));
        assertEquals("13900000001", prefs().getString(Constant.USER_MOBILE, ""));

        // A second register screen, opened without the isForget extra, refuses the same number,
        // which shows the account was stored.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_phone_number, "13900000001");
        again.findViewById(R.id.bt_get_check_number).performClick();
        assertEquals("该手机号已注册", dialogText(again, "dialog_single"));
    }

    @Test
    public void malformedPhoneOrAnUnrequestedCodeIsRefused() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Three refusals in order: an empty number, a number failing the mobile format, and a
        // well-formed number with a code that was never requested.
        activity.findViewById(R.id.bt_get_check_number).performClick();
        assertEquals("手机号码不能为空", dialogText(activity, "dialog_single"));
        tapDialog(activity, "dialog_single", R.id.dialog_ok);
        type(activity, R.id.et_phone_number, "12345");
        activity.findViewById(R.id.bt_get_check_number).performClick();
        assertEquals("请输入正确的手机号码", dialogText(activity, "dialog_single"));
        tapDialog(activity, "dialog_single", R.id.dialog_ok);
        type(activity, R.id.et_phone_number, "13900000009");
        type(activity, R.id.et_check_number, "00000");
        type(activity, R.id.et_set_password, "pass123");
        activity.findViewById(R.id.bt_reg_log).performClick();
        assertEquals("输入的验证码错误，请重新输入", dialogText(activity, "dialog_single"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndKeepsTheProfile() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_phone_number, "13800000002");
        type(activity, R.id.et_password, "wrong99");
        activity.findViewById(R.id.bt_login).performClick();
        // A wrong password for 13800000002 shows the phone-or-password error.
        assertEquals(activity.getString(R.string.dialog_msg_error_phone_password), dialogText(activity, "dialog_single"));
        tapDialog(activity, "dialog_single", R.id.dialog_ok);

        // The first-run flag is turned off so that this login is expected to open
        // MainActivity_Swipe rather than the introduction.
        prefs().edit().putBoolean(Constant.INTRO_DUCTION_FIRST, false).commit();
        type(activity, R.id.et_password, "abc123");
        activity.findViewById(R.id.bt_login).performClick();
        // The login reply is handled after the click returns, so the test waits until the screen
        // finishes before checking.
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity_Swipe.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, XhyApplication.getUserId());
        assertEquals("上海瑞金医院", prefs().getString(Constant.USER_HOSPITAL_NAME, ""));
        assertEquals("1", prefs().getString(Constant.USER_UNIV_ID, ""));
        // A fresh profile screen fills its fields from what login stored for user 2: nickname,
        // school and its year.
        PersonCenterActivity profile = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        assertEquals("小李", ((EditText) profile.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("北京大学医学部", ((EditText) profile.findViewById(R.id.et_univ)).getText().toString());
        assertEquals("2000", ((EditText) profile.findViewById(R.id.et_univ_year)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetThenLoggedIn() throws Exception {
        RegisterActivity activity = codeSent(true, "13800000003");
        // The reset flow keeps its code under "forget_mobile_code", separate from registration's
        // code.
        type(activity, R.id.et_check_number, prefs().getString("forget_mobile_code", ""));
        type(activity, R.id.et_set_password, "newpw1");
        activity.findViewById(R.id.bt_reg_log).performClick();
        waitFor(() -> activity.isFinishing());
        // After the reset, the user with this number, id 3, is logged in and sent to the
        // introduction.
        assertEquals(3, XhyApplication.getUserId());
        assertEquals(IntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introductionLastSlideOpensHomeOnce() throws Exception {
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        android.support.v4.view.ViewPager pager =
                ((cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout) activity.findViewById(R.id.circle_introduction)).getmViewPager();
        // There are four slides; jumping to index 3 without animation shows the last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        waitFor(() -> true);
        android.view.View go = null;
        // The pager keeps neighbouring pages as children too, so the button is taken from
        // whichever page shows it; if none is visible, go stays null and the click fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View button = pager.getChildAt(i).findViewById(R.id.bt_go_main);
            if (button.getVisibility() == android.view.View.VISIBLE) {
                go = button;
            }
        }
        go.performClick();
        assertEquals(MainActivity_Swipe.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Leaving through the last slide clears the first-run flag, so the introduction is not
        // shown again.
        assertFalse(prefs().getBoolean(Constant.INTRO_DUCTION_FIRST, true));
    }

    @Test
    public void logoutFromTheDrawerClearsTheUser() throws Exception {
        loggedInAs(2, "2");
        MainActivity_Swipe activity = Robolectric.buildActivity(MainActivity_Swipe.class).setup().get();
        tapDialog(activity, "dialog", R.id.dialog_cancel); // the seed's newer version is offered first
        // Log off asks for confirmation. After OK, the in-memory id is -1, the stored id is the
        // string "-1", and the login screen opens.
        activity.findViewById(R.id.ll_log_off).performClick();
        tapDialog(activity, "dialog", R.id.dialog_ok);
        assertEquals(-1, XhyApplication.getUserId());
        assertEquals("-1", prefs().getString(Constant.USER_USER_ID, ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileIsSavedAndTheDrawerShowsIt() throws Exception {
        loggedInAs(2, "2");
        MainActivity_Swipe main = Robolectric.buildActivity(MainActivity_Swipe.class).setup().get();
        main.findViewById(R.id.rl_person_center).performClick();
        // The intent the drawer started is reused, so the profile screen opens just as the drawer
        // would open it.
        Intent open = shadowOf(main).getNextStartedActivity();
        PersonCenterActivity profile = Robolectric.buildActivity(PersonCenterActivity.class, open).setup().get();
        assertEquals("李明", ((EditText) profile.findViewById(R.id.et_true_name)).getText().toString());
        type(profile, R.id.et_true_name, "李明华");
        type(profile, R.id.et_hospital, "华山医院");
        // The right title icon saves; the screen finishes only after the save completes, hence the
        // wait.
        profile.findViewById(R.id.tv_right_icon).performClick();
        waitFor(() -> profile.isFinishing());
        assertEquals("华山医院", prefs().getString(Constant.USER_HOSPITAL_NAME, ""));
        // Delivering RESULT_OK to the main screen by hand is what makes the drawer show the new
        // name and hospital.
        shadowOf(main).receiveResult(open, android.app.Activity.RESULT_OK, null);
        assertEquals("李明华", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("华山医院", ((TextView) main.findViewById(R.id.tv_hospital)).getText().toString());
    }
}
