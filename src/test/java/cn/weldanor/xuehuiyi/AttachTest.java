/*
 * Drives AttachActivity for dataId 4 through its download button while the active network is
 * faked. On Wi-Fi, the first tap's progress dialog is cancelled and the second tap downloads
 * guide.pdf. The third tap opens the file in OtherActivity, and ResourceActivity then lists, opens
 * and deletes it. On a mobile network a confirmation dialog comes before the download. Each test
 * first deletes any earlier guide.pdf and its .tmp file, so the button starts in its download
 * state.
 */
package cn.weldanor.xuehuiyi;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.OtherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the attachment detail, its download over Wi-Fi and a mobile network, cancelling, opening,
 * and My resources.
 */
public class AttachTest extends AppTestBase {

    /**
     * Installs a connected NetworkInfo of the given type as the active network, which is what the
     * app's Wi-Fi or mobile check reads.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private AttachActivity open() throws Exception {
        // Downloads need mounted external storage. The title wait below returns only once the
        // detail reply has filled the screen.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(FileUtils.ROOTPATH, "guide.pdf").delete();
        new File(FileUtils.ROOTPATH, "guide.pdf.tmp").delete();
        AttachActivity activity = Robolectric.buildActivity(AttachActivity.class, new Intent().putExtra("dataId", 4)).setup().get();
        waitFor(() -> "心血管疾病诊疗指南".contentEquals(((TextView) activity.findViewById(R.id.tv_title)).getText()));
        return activity;
    }

    @Test
    public void wifiDownloadCancelsOrRecordsTheFileWhichThenOpensAndIsListed() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        AttachActivity activity = open();
        assertEquals("张华", ((TextView) activity.findViewById(R.id.tv_author)).getText().toString());
        TextView button = activity.findViewById(R.id.tv_download);
        activity.findViewById(R.id.ll_download).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.cancel).performClick();
        // The sleep gives the download thread time to see the cancel before the looper is idled.
        // Afterwards neither the button label nor the database may show a download.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(download.isShowing());
        assertFalse(activity.getString(R.string.open).contentEquals(button.getText()));
        assertFalse(XhyDBService.getInstance(activity).findResourceById(4));

        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> activity.getString(R.string.open).contentEquals(button.getText()));
        File file = new File(FileUtils.ROOTPATH, "guide.pdf");
        // A file of 30590 bytes means the whole body sent by the server reached guide.pdf.
        assertEquals(30590, file.length());
        assertTrue(XhyDBService.getInstance(activity).findResourceById(4));

        // Now that the file is recorded, the same button opens it instead of downloading.
        activity.findViewById(R.id.ll_download).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), viewer.getStringExtra("path"));

        ResourceActivity mine = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_resource);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(file.getAbsolutePath(), shadowOf(mine).getNextStartedActivity().getStringExtra("path"));
        // A long press asks for confirmation, and its OK removes both the list row and the file on
        // disk.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        tapDialog(mine, "dialog", R.id.dialog_ok);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(file.exists());
    }

    @Test
    public void mobileNetworkWarnsBeforeDownloading() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        AttachActivity activity = open();
        activity.findViewById(R.id.ll_download).performClick();
        // On a mobile network the tap only shows the network_tips dialog; the download starts from
        // the dialog's OK.
        assertEquals(activity.getString(R.string.network_tips), dialogText(activity, "dialog"));
        tapDialog(activity, "dialog", R.id.dialog_ok);
        waitFor(() -> activity.getString(R.string.open).contentEquals(((TextView) activity.findViewById(R.id.tv_download)).getText()));
        assertTrue(new File(FileUtils.ROOTPATH, "guide.pdf").exists());
    }
}
