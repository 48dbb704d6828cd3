package cn.weldanor.xuehuiyi;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stand-in server for each test and points the app's HTTP at it as a proxy, as the README's
 * start command does; waitFor runs the main looper while the app's requests finish.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        use(new StandInServer(0));
        // The app's singletons keep the context of the test that made them: each test starts anew.
        for (Class<?> single : new Class<?>[]{cn.weldanor.xuehuiyi.db.XhyDBService.class,
                cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp.class}) {
            for (java.lang.reflect.Field field : single.getDeclaredFields()) {
                if (field.getType() == single) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Stops the server in use and points the app's HTTP at this one instead.
     */
    protected static void use(StandInServer next) {
        if (server != null) {
            server.stop();
        }
        server = next;
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getTlsPort()));
    }

    /**
     * Stops the server in use, so that the app's requests fail to connect.
     */
    protected static void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * With the server down, the tap's fetch shows the network error and opens no screen.
     */
    protected static void tapFailsToOpen(android.app.Activity activity, Runnable tap) throws Exception {
        stopServer();
        ShadowToast.reset();
        tap.run();
        waitFor(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * What a login of this seed user leaves in the preferences and the application.
     */
    protected static void loggedInAs(int userId, String type) {
        android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(BaseActivity.BASE_SHAREPREFERENCE, android.content.Context.MODE_PRIVATE);
        prefs.edit().putBoolean(cn.weldanor.xuehuiyi.base.Constant.USER_CLIENT_MODE, false)
                .putString(cn.weldanor.xuehuiyi.base.Constant.USER_USER_ID, String.valueOf(userId))
                .putString(cn.weldanor.xuehuiyi.base.Constant.USER_TYPE, type)
                .putString(cn.weldanor.xuehuiyi.base.Constant.USER_NAME, "李明")
                .putString(cn.weldanor.xuehuiyi.base.Constant.USER_NICKNAME, "小李")
                .putString(cn.weldanor.xuehuiyi.base.Constant.USER_HOSPITAL_NAME, "上海瑞金医院")
                .putString(cn.weldanor.xuehuiyi.base.Constant.USER_MOBILE, "1380000000" + userId)
                .putBoolean(cn.weldanor.xuehuiyi.base.Constant.USER_INFO_COMPLETE, true).commit();
        cn.weldanor.xuehuiyi.base.XhyApplication.setUserId(userId);
    }

    /**
     * Waits for the dialog fragment of this tag and taps its button.
     */
    protected static void tapDialog(android.support.v4.app.FragmentActivity activity, String tag, int buttonId) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(buttonId).performClick();
        waitFor(() -> true);
    }

    protected static String dialogText(android.support.v4.app.FragmentActivity activity, String tag) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((android.widget.TextView) dialog.getDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    protected static android.content.SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(BaseActivity.BASE_SHAREPREFERENCE, android.content.Context.MODE_PRIVATE);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
