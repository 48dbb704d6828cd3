/*
 * Drives the app's push handling through broadcasts carrying the push SDK's actions. A
 * registration id must be saved in preferences and reach the server as the user's token, and a
 * token broadcast from another package must be ignored. openPushed is the shared path for
 * messages: it snapshots the posted notifications, broadcasts a custom message whose extras hold a
 * URL-encoded JSON key naming dataId and type, and takes the one new notification. It then fires
 * that notification's content intent and returns the activity the tap starts, which the second
 * test matches against the screen expected for each type.
 */
package cn.weldanor.xuehuiyi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.URLEncoder;

import cn.jpush.android.api.JPushInterface;
import cn.weldanor.xuehuiyi.base.Constant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: push registration, custom messages as notifications, and opening them.
 */
public class PushTest extends AppTestBase {

    private static void broadcast(Intent intent) throws Exception {
        // setPackage makes the broadcast explicit to the app's own package. Delivery is
        // asynchronous, so callers assert only after the waitFor call that follows returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        waitFor(() -> true);
    }

    /**
     * Posts the custom message for an item, taps its notification and returns the screen it opens.
     */
    private static Intent openPushed(int dataId, int type) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The snapshot is taken before sending so that the diff below leaves only what this
        // broadcast posted, whatever earlier calls in the same test left in the manager.
        java.util.List<Notification> before = shadowOf(manager).getAllNotifications();
        // The key is JSON, URL-encoded and nested as a string inside the extras JSON; for example
        // dataId 3 and type 3 give %7B%22dataId%22%3A3%2C%22type%22%3A3%7D.
        String key = URLEncoder.encode("{\"dataId\":" + dataId + ",\"type\":" + type + "}", "utf-8");
        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新内容")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"key\":\"" + key + "\"}"));
        java.util.List<Notification> now = new java.util.ArrayList<Notification>(shadowOf(manager).getAllNotifications());
        now.removeAll(before);
        // Exactly one new notification: none means the message was not turned into a notification,
        // and two means it was posted twice.
        assertEquals(1, now.size());
        Notification notification = now.get(0);
        assertEquals("新内容", shadowOf(notification).getContentText().toString());
        // Sending the content intent acts as the user's tap. peek waits without consuming, then
        // getNext takes the started activity off the queue, so the next call starts from an empty
        // queue.
        notification.contentIntent.send();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void registrationIdIsSavedAndSentAsToken() throws Exception {
        loggedInAs(2, "2");
        broadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
        // The receiver must store the registration id under USER_TOKEN; the empty default makes a
        // missing value fail the compare instead of throwing.
        assertEquals("reg-42", prefs().getString(Constant.USER_TOKEN, ""));
        // The token is expected at the server for user "2" once the main screen has been set up.
        Robolectric.buildActivity(MainActivity_Swipe.class).setup();
        waitFor(() -> "reg-42".equals(server.getToken("2")));
        // a token sent by another app, which lacks the app's signature permission, is not taken
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        // A package is installed so that a Context for it can be created and send the token action
        // from outside the app.
        other.packageName = "org.example.other";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent(MainActivity_Swipe.MESSAGE_RECEIVED_TOKEN).putExtra(MainActivity_Swipe.KEY_TOKEN, "foreign"));
        waitFor(() -> true);
        // USER_TOKEN still holds the first id, so the foreign broadcast changed nothing.
        assertEquals("reg-42", prefs().getString(Constant.USER_TOKEN, ""));
    }

    @Test
    public void notificationsOpenTheScreenOfEachTypeAndBackGoesHome() throws Exception {
        // screens and items are indexed by type - 1: type 1 must open NewsDetailActivity with
        // dataId 1, and type 4 must open AttachActivity with dataId 4.
        Class<?>[] screens = {NewsDetailActivity.class, CaseDetailActivity.class, ProfessorPostActivity.class, AttachActivity.class};
        int[] items = {1, 2, 3, 4};
        for (int type = 1; type <= 4; type++) {
            Intent open = openPushed(items[type - 1], type);
            assertEquals(screens[type - 1].getName(), open.getComponent().getClassName());
            assertEquals(items[type - 1], open.getIntExtra("dataId", 0));
        }
        // a notification without its extras field opens nothing
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Type 5 leads to the video screen, which is checked by its videoUrl extra instead of
        // dataId.
        Intent video = openPushed(5, 5);
        assertEquals(ReviewVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/video/course.mp4", video.getStringExtra("videoUrl"));

        // A fresh push's intent builds a real NewsDetailActivity, so the back icon is tested with
        // push-style extras; pressing it must start MainActivity_Swipe.
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, openPushed(1, 1)).setup().get();
        news.findViewById(R.id.iv_left_icon_back).performClick();
        assertEquals(MainActivity_Swipe.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }
}
