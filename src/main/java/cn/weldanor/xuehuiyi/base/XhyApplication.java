package cn.weldanor.xuehuiyi.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

/**
 * The app: the logged-in user's id, the screens that exit() closes, and sharing.
 * <p>
 * The static getUserId() would hide the hidden instance method Context.getUserId() of the full
 * platform, which javac refuses, so the build compiles this class alone against the public API
 * (see pom.xml).
 */
public class XhyApplication extends Application {
    /**
     * The name of the preferences file that every screen shares.
     */
    public static final String PREFERENCES = "xuehuiyi";
    private static XhyApplication mInstance;
    private static int mUserId;
    private final List<Activity> mActivities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mUserId = Integer.parseInt(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(Constant.USER_USER_ID, "-1"));
    }

    public static XhyApplication getInstance() {
        return mInstance;
    }

    public static int getUserId() {
        return mUserId;
    }

    public static void setUserId(int userId) {
        mUserId = userId;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Finishes every recorded screen; the process goes on.
     */
    public void exit() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    public void showShare(String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
