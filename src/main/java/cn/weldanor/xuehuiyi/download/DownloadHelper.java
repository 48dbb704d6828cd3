/*
 * Starts a resumable file download on a background thread and shows its progress in a
 * caller-supplied dialog, progress bar and text views. downloadFile clears stale progress records
 * when the temporary file is gone, then calls DownloadManager.download from a new thread. Every
 * result and progress callback becomes a Message for MyHandler, which runs on the thread that
 * called downloadFile and so can update the views. When the bar reaches its maximum, MyHandler
 * deletes the records and renames the temporary file; for type 1 it also updates the text view and
 * calls the ResourceDownloadListener. cancel only clears the manager's download flag.
 */
package cn.weldanor.xuehuiyi.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.utils.FileUtils;

import java.io.File;

/**
 * 下载帮助类
 *
 */
public class DownloadHelper {

    /**
     * Message codes sent from the background thread to MyHandler. SET_MAX is queued before any
     * worker thread is started, so a SET_MAX message always reaches the handler ahead of the
     * progress messages.
     */
    protected static final int SDCARD_NOT_EXIST = 0;
    protected static final int DOWNLOAD_ERROR = 1;
    protected static final int SET_MAX = 2;
    protected static final int UPDATE_PROGRESS = 3;
    /**
     * Shared by every download this helper starts; cancel and downloadFile both toggle the flag on
     * this one manager.
     */
    protected DownloadManager dlManger;
    /**
     * A separate progress-record store from the one inside dlManger. It is used here to drop
     * records before a restart and after completion.
     */
    protected DownloadService service;
    private static DownloadHelper helper;
    private Context context;
    private ResourceDownloadListener mListener;

    public DownloadHelper(Context context) {
        dlManger = new DownloadManager(context);
        service = new DownloadService(context);
        this.context = context;
    }

    /**
     * Creates the helper lazily on the first call; later calls return the same helper and ignore
     * their context argument.
     */
    public static DownloadHelper getInstance(Context context) {
        if (helper == null) {
            helper = new DownloadHelper(context);
        }
        return helper;
    }

    /**
     * Only clears the flag on the shared manager, which every worker thread receives; it does not
     * touch the dialog or the handler.
     */
    public void cancel() {
        dlManger.setDownload(false);
    }

    public void downloadFile(final Dialog dialog, final String url, ProgressBar pd,
                             TextView title, TextView textView, int type, ResourceDownloadListener listener) {

        boolean has = FileUtils.isFileExist(FileUtils.ROOTPATH + File.separator + FileUtils.getTempFileName(url));
        // Must be set before the handler is built, because MyHandler copies mListener when it is
        // constructed.
        mListener = listener;

        // Without the partial file, the saved records for this URL describe no data on disk.
        // Deleting them makes download() find no record and save fresh ones starting at 0.
        if (!has) {
            service.delete(url);
        }

        dlManger.setDownload(true);

        //启动后台下载线程
        final MyHandler mHandler = new MyHandler(dialog, url, pd, title, textView, type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the UI thread because download() opens a network connection. When
                // external storage is not mounted, the only result is a SDCARD_NOT_EXIST message.
                if (Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {

                    FileUtils.checkRoot();
                    File dir = new File(FileUtils.ROOTPATH);
                    try {
                        // download() returns once the worker threads are started. Progress arrives
                        // later on those threads and reaches the UI only through mHandler. A
                        // refused download is reported like a failed one.
                        boolean started = dlManger.download(url, dir, new ProgressBarListener() {
                            @Override
                            public void getMax(int max) {
                                Message msg = new Message();
                                msg.what = SET_MAX;
                                msg.obj = max;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void getDownload(int size, int type) {
                                // type goes in arg1 and the boxed size in obj; MyHandler adds the
                                // size for type 0 and takes it as the new position for type 1.
                                Message msg = new Message();
                                msg.what = UPDATE_PROGRESS;
                                msg.arg1 = type;
                                msg.obj = size;
                                mHandler.sendMessage(msg);
                            }
                        });
                        if (!started) mHandler.sendEmptyMessage(DOWNLOAD_ERROR);

                    } catch (Exception e) {
                        // Any exception from the URL, the connection or file creation is reported
                        // as DOWNLOAD_ERROR, which also dismisses the dialog.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = DOWNLOAD_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = SDCARD_NOT_EXIST;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 资源下载完成时的回调
     * 
     */
    public interface ResourceDownloadListener {
        void takeNote();
    }

    /**
     * 下载Handler
     *
     */
    private class MyHandler extends Handler {
        private ProgressBar pd;
        private TextView title;
        private TextView textView;
        private String url;
        private Dialog dialog;
        private int type;
        // The listener of the downloadFile call that made this handler.
        private ResourceDownloadListener listener = mListener;
        /**
         * Copied from the SET_MAX message; it is the divisor for the percentage and the target
         * that marks completion.
         */
        int max = 0;

        /**
         * The implicit no-argument Handler constructor binds this handler to the Looper of the
         * thread running downloadFile. That thread needs a Looper, and handleMessage runs on it.
         */
        public MyHandler(Dialog dialog, String url, ProgressBar pd,
                         TextView title, TextView textView, int type) {
            this.pd = pd;
            this.title = title;
            this.textView = textView;
            this.url = url;
            this.dialog = dialog;
            this.type = type;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDCARD_NOT_EXIST:
                    Toast.makeText(context, "sdcard 不存在", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    if (dialog != null) dialog.dismiss();
                    break;
                case SET_MAX:
                    this.max = (Integer) msg.obj;
                    pd.setMax(max);
                    System.out.println("max:" + pd.getMax());
                    break;
                case UPDATE_PROGRESS:
                    title.setTextColor(context.getResources().getColor(android.R.color.black));
                    // arg1 0 means obj is an increment added to the bar. For example, a bar at 300
                    // plus 200 gives 500, and with max 1000 the title shows (int)(500f/1000f*100)
                    // = 50%. The float casts keep the division from truncating to 0.
                    if (msg.arg1 == 0) {
                        int currentProgress = pd.getProgress();
                        currentProgress += (Integer) msg.obj;
                        pd.setProgress(currentProgress);
                        int percent = (int) ((float) currentProgress / (float) max * 100);
                        title.setText(percent + "%");
                    } else if (msg.arg1 == 1) {
                        int size = (Integer) msg.obj;
                        pd.setProgress(size);
                        int percent = (int) ((float) size / (float) max * 100);
                        title.setText(percent + "%");
                    }
                    // Completion requires the bar to equal max exactly. The records for the URL
                    // are then deleted, so a later download of the same URL starts from fresh
                    // records.
                    if (pd.getProgress() == max) {
                        Toast.makeText(context, "完成", Toast.LENGTH_SHORT).show();
                        if (dialog != null) {
                            if (type == 1) {
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        }
                        service.delete(url);
                        // 重命名tmp文件为原文件名
                        boolean success = FileUtils.reName(FileUtils.ROOTPATH, FileUtils.getTempFileName(url));
                        // 更新UI
                        if (type == 1 && success) {
                            // Only a type 1 download whose rename succeeded switches the text view
                            // to the open label and notifies the listener.
                            textView.setText(R.string.open);
                            if (listener != null) listener.takeNote();
                        }
                    }
                    break;
            }
        }
    }
}
