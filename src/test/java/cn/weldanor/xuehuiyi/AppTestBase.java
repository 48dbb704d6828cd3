package cn.weldanor.xuehuiyi;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once and points the app's HTTP at it as a proxy, as the README's
 * start command does; waitFor runs the main looper while the app's requests finish.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("http.nonProxyHosts", "");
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
                .putBoolean(cn.weldanor.xuehuiyi.base.Constant.USER_INFO_COMPLETE, true).commit();
        cn.weldanor.xuehuiyi.base.XhyApplication.setUserId(userId);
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
