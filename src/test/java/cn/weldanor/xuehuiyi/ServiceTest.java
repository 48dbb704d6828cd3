/*
 * Calls the app's service singleton directly, the way screens do. A request for an action the
 * server does not know must end in onError, and a file upload must go out as a multipart POST that
 * the server answers with state 1. Bitmaps loaded from a local file or over HTTP must not be
 * recycled once they reach the callback. A download the server refuses must close its dialog and
 * toast a failure. Results cross from worker threads through AtomicReferences, which the tests
 * poll with waitFor.
 */
package cn.weldanor.xuehuiyi;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.weldanor.xuehuiyi.download.DownloadHelper;
import cn.weldanor.xuehuiyi.http.FormFile;
import cn.weldanor.xuehuiyi.http.HttpMethod;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.DataLaunchMode;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The service layer as the app calls it, against the stand-in server.
 */
public class ServiceTest extends AppTestBase {

    /**
     * Both outcomes go into one slot, the JSON or the exception, so await returns whichever
     * arrived and the test tells them apart with instanceof.
     */
    private static class Result extends SimpleDataCallback<JSONObject> {
        final AtomicReference<Object> value = new AtomicReference<Object>();

        @Override
        public void onFinish(JSONObject data, DataCallback.DataFlag f) {
            value.set(data);
        }

        @Override
        public void onError(Exception err) {
            value.set(err);
        }
    }

    private static Object await(Result result) throws Exception {
        // Non-null means one of the two callbacks has run.
        waitFor(() -> result.value.get() != null);
        return result.value.get();
    }

    private static XhyAppServiceImp service() {
        return XhyAppServiceImp.getXhyServiceInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void errorStatusReachesOnError() throws Exception {
        Result result = new Result();
        // The unknown action goes in the query string, and the empty parameter map still makes
        // this a POST through the JSON path.
        service().processHttpJson(XhyAppServiceImp.GLOBAL_DOMAIN + "?noSuchAction", DataLaunchMode.LAUNCH_NEW_DATA,
                HttpMethod.POST, new java.util.HashMap<String, String>(), result);
        assertTrue(await(result) instanceof Exception);
    }

    @Test
    public void filesGoOutAsMultipart() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed to PNG gives small but valid image bytes for the upload
        // part.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("userId", "1");
        params.put("dataId", "-1");
        AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
        // Calling run directly executes the request on this thread, so reply is filled by the time
        // it returns and no waitFor is needed.
        service().createHttpThread(XhyAppServiceImp.GLOBAL_DOMAIN + "?createPostImg", HttpMethod.POST, params,
                new FormFile[]{new FormFile("a.png", png.toByteArray(), "img", "image/png")}, new SimpleDataCallback<byte[]>() {
                    @Override
                    public void onFinish(byte[] data, DataCallback.DataFlag f) {
                        reply.set(data);
                    }
                }).run();
        // The reply bytes are decoded as UTF-8 JSON, and state must be 1. If onFinish never ran,
        // reply is null and new String throws here instead of failing the assert.
        assertEquals(1, new JSONObject(new String(reply.get(), "utf-8")).getInt("state"));
    }

    /**
     * Waits for onFinish and returns its bitmap; width and height go straight to launchBitmap.
     */
    private static Bitmap launch(String url, int width, int height) throws Exception {
        AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();
        service().launchBitmap(url, DataLaunchMode.LAUNCH_NEW_DATA, width, height, new SimpleDataCallback<Bitmap>() {
            @Override
            public void onFinish(Bitmap data, DataCallback.DataFlag f) {
                bitmap.set(data);
            }
        });
        waitFor(() -> bitmap.get() != null);
        return bitmap.get();
    }

    @Test
    public void bitmapsHandedOnStayUsable() throws Exception {
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A local file URL is loaded with -1 for both sizes; the bitmap must still be unrecycled
        // after the callback received it.
        assertFalse(launch("file://" + file.getAbsolutePath(), -1, -1).isRecycled());
        // The expected size comes from the same image kept in test resources, so the HTTP load
        // asks for the picture's natural width and height.
        Bitmap served = BitmapFactory.decodeStream(getClass().getResourceAsStream("/standin/media/img/news1.png"));
        assertFalse(launch("http://media.example/img/news1.png", served.getWidth(), served.getHeight()).isRecycled());
    }

    @Test
    public void aRefusedDownloadIsReportedAndClosesItsDialog() throws Exception {
        // External storage is marked mounted so the helper sees usable storage and goes on to
        // request the file, which the server refuses.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Dialog dialog = new Dialog(RuntimeEnvironment.getApplication());
        dialog.show();
        // One TextView serves as both text arguments; the test checks only the dialog and the
        // toast.
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        DownloadHelper.getInstance(RuntimeEnvironment.getApplication()).downloadFile(dialog, "http://media.example/file/none.pdf",
                new ProgressBar(RuntimeEnvironment.getApplication()), title, title, 1, null);
        // The dialog closing shows the failure was handled, and the latest toast must then carry
        // the failure message.
        waitFor(() -> !dialog.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
