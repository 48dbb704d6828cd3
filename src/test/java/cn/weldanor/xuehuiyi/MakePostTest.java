/*
 * Tests MakePostActivity for logged-in user 1. Pictures are written as small PNGs into DCIM,
 * picked in SelectPhotoActivity and passed back as an activity result. The post is then sent and
 * read back as the first entry of the server's type 3 list. Other tests make the server refuse the
 * first picture and fail the post, recreate the screen with dialogs open, and cover an empty post,
 * the anonymous toggle without a nickname, and leaving with unsent text. MAKE_PIST_TIPS_ON, set
 * before open(), decides whether the tips dialog comes first.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.photo.SelectPhotoActivity;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: a professor makes a post with pictures, anonymity and the upload.
 */
public class MakePostTest extends AppTestBase {

    private static String picture(String name) throws Exception {
        // Writes an 8 by 8 PNG; the quality of 100 has no effect on lossless PNG.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdirs creates DCIM in case it is missing, since the FileOutputStream below fails if the
        // directory does not exist.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static JSONObject newestPost() throws Exception {
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        // Asks the app's own service for the type 3 list. The first dataList entry is taken as the
        // newest post.
        XhyAppServiceImp.getXhyServiceInstance(RuntimeEnvironment.getApplication()).doGetDataListByType(3, -1, 8,
                new SimpleDataCallback<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject data, DataCallback.DataFlag f) {
                        reply.set(data);
                    }
                });
        // The callback arrives asynchronously, so the reply is held in an AtomicReference and
        // waited for.
        waitFor(() -> reply.get() != null);
        return reply.get().getJSONArray("dataList").getJSONObject(0);
    }

    private MakePostActivity open() throws Exception {
        loggedInAs(1, "1");
        return Robolectric.buildActivity(MakePostActivity.class).setup().get();
    }

    /**
     * Picks two pictures in the picker, as the user adds them to the post.
     */
    private static void pickTwo(MakePostActivity post) throws Exception {
        picture("a.png");
        picture("b.png");
        post.findViewById(R.id.ll_add_pic).performClick();
        // The intent started for result is captured, so the picker can be built from it and its
        // result returned with the same intent.
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.gv_photos);
        // The picker must see exactly the two files just written.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Confirming sets the picker's result intent, which is then returned to the post screen.
        picker.findViewById(R.id.tv_right_icon).performClick();
        shadowOf(post).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The grid reaching 3 cells after two picks shows that the result has been applied.
        waitFor(() -> ((GridView) post.findViewById(R.id.gv_pic)).getAdapter().getCount() == 3);
    }

    @Test
    public void postWithTwoPicturesIsUploadedAndListed() throws Exception {
        prefs().edit().putBoolean(Constant.MAKE_PIST_TIPS_ON, true).commit();
        MakePostActivity post = open();
        // With tips on, special_dialog appears first, and confirming it switches the preference
        // off.
        tapDialog(post, "special_dialog", R.id.dialog_ok);
        assertEquals(false, prefs().getBoolean(Constant.MAKE_PIST_TIPS_ON, true));
        pickTwo(post);

        ((EditText) post.findViewById(R.id.et_content)).setText("两张心电图");
        post.findViewById(R.id.tv_right_icon).performClick();
        waitFor(() -> post.isFinishing());
        assertEquals(post.getString(R.string.success_to_make_post), ShadowToast.getTextOfLatestToast());
        JSONObject newest = newestPost();
        // The stored title is URL-encoded twice, so it is decoded twice to compare it with the
        // typed text.
        assertEquals("两张心电图", java.net.URLDecoder.decode(java.net.URLDecoder.decode(newest.getString("title"), "utf-8"), "utf-8"));
        assertEquals(1, newest.getInt("isImg"));
    }

    @Test
    public void aRefusedPictureOrAFailedPostIsReported() throws Exception {
        java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
        // The first createPostImg call gets a reply with state 0, every createPost call throws,
        // and everything else gets the normal server reply.
        use(new StandInServer(0) {
            @Override
            protected void api(com.sun.net.httpserver.HttpExchange exchange, String action, byte[] body) throws Exception {
                // getAndIncrement makes only the first picture upload get the refusal; later
                // uploads succeed.
                if ("createPostImg".equals(action) && uploads.getAndIncrement() == 0) {
                    send(exchange, 200, "application/json", "{\"state\":0}".getBytes("utf-8"));
                } else if ("createPost".equals(action)) {
                    throw new Exception("the post is not stored");
                } else {
                    super.api(exchange, action, body);
                }
            }
        });
        prefs().edit().putBoolean(Constant.MAKE_PIST_TIPS_ON, false).commit();
        MakePostActivity post = open();
        pickTwo(post);
        ((EditText) post.findViewById(R.id.et_content)).setText("两张心电图");
        for (int attempt = 0; attempt < 2; attempt++) { // the first picture, then the post, fails
            // Clears the toasts, so the wait below only sees this attempt's upload_fail toast.
            ShadowToast.reset();
            post.findViewById(R.id.tv_right_icon).performClick();
            waitFor(() -> post.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
            // Each failure has to close the progress dialog and keep the screen open for another
            // try.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(!post.isFinishing());
        }
    }

    @Test
    public void itsDialogsComeBackAfterTheScreenIsRecreated() throws Exception {
        loggedInAs(1, "1");
        // Tips on shows special_dialog, an empty nickname makes the toggle show dialog_single, and
        // back with text shows dialog.
        prefs().edit().putBoolean(Constant.MAKE_PIST_TIPS_ON, true).putString(Constant.USER_NICKNAME, "").commit();
        org.robolectric.android.controller.ActivityController<MakePostActivity> controller =
                Robolectric.buildActivity(MakePostActivity.class).setup();
        MakePostActivity post = controller.get();
        ((ToggleButton) post.findViewById(R.id.tb_nick_toggle)).setChecked(true);
        ((EditText) post.findViewById(R.id.et_content)).setText("只有文字");
        post.findViewById(R.id.iv_left_icon_back).performClick();
        // All three dialogs must exist before recreating, so that each one gets restored.
        for (String tag : new String[]{"special_dialog", "dialog_single", "dialog"}) {
            waitFor(() -> post.getSupportFragmentManager().findFragmentByTag(tag) != null);
        }
        // recreate destroys the activity and builds a new one, and the dialogs come back through
        // its fragment manager.
        MakePostActivity again = controller.recreate().get();
        tapDialog(again, "dialog_single", R.id.dialog_ok); // a restored dialog has no text and only closes
        tapDialog(again, "dialog", R.id.dialog_ok);
        assertTrue(!again.isFinishing());
    }

    @Test
    public void textOnlyEmptyAnonymousAndLeavingRules() throws Exception {
        prefs().edit().putBoolean(Constant.MAKE_PIST_TIPS_ON, false).commit();
        MakePostActivity post = open();
        // Sending with neither text nor pictures only shows the no_pic_and_text toast.
        post.findViewById(R.id.tv_right_icon).performClick();
        waitFor(() -> post.getString(R.string.no_pic_and_text).equals(ShadowToast.getTextOfLatestToast()));

        prefs().edit().putString(Constant.USER_NICKNAME, "").commit();
        ((ToggleButton) post.findViewById(R.id.tb_nick_toggle)).setChecked(true);
        // Turning anonymity on with an empty nickname asks the user to set one first.
        assertEquals(post.getString(R.string.not_set_nickname), dialogText(post, "dialog_single"));
        tapDialog(post, "dialog_single", R.id.dialog_ok);
        // Confirming that dialog opens PersonCenterActivity to set the nickname.
        assertEquals(PersonCenterActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        ((EditText) post.findViewById(R.id.et_content)).setText("只有文字");
        post.findViewById(R.id.iv_left_icon_back).performClick();
        assertEquals(post.getString(R.string.make_post_tips), dialogText(post, "dialog"));
        // Cancelling the leave warning keeps the screen and its text.
        tapDialog(post, "dialog", R.id.dialog_cancel);
        assertTrue(!post.isFinishing());

        // A text-only post is sent without any picture upload and closes the screen.
        post.findViewById(R.id.tv_right_icon).performClick();
        waitFor(() -> post.isFinishing());
        assertEquals("只有文字", java.net.URLDecoder.decode(java.net.URLDecoder.decode(newestPost().getString("title"), "utf-8"), "utf-8"));
    }
}
