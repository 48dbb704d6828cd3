/*
 * Probes a URL with one GET request to learn its length, then creates the local temporary file. It
 * then seeds or reads the per-thread progress records and starts threadsize DownloadThread
 * workers, each given the block size, file, listener and this manager. The isDownload flag lives
 * here, and download returns as soon as the workers are started.
 */
package cn.weldanor.xuehuiyi.download;

import android.content.Context;

import cn.weldanor.xuehuiyi.entity.DownloadInfo;
import cn.weldanor.xuehuiyi.utils.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载管理类
 *
 */
public class DownloadManager {

    /**
     * Sets the number of worker threads and of progress records saved per URL, with thread indexes
     * 0 to 2.
     */
    private static final int threadsize = 3;
    private boolean isDownload; // 是否正在下载
    private DownloadService serivce;
    private Context context;

    public DownloadManager(Context context) {
        super();
        isDownload = true;
        this.context = context;
        this.serivce = new DownloadService(context);
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * 下载方法
     * @return 连接成功并启动下载线程时返回true
     * @throws Exception
     */
    public boolean download(String path, File dir,
                            ProgressBarListener listener) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect timeout in milliseconds; getResponseCode below is the call that actually sends
        // the request.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        boolean download_result = true;
        // getContentLength returns -1 when the server sends no length; the ranges below need it,
        // so such a reply fails like any other.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && conn.getContentLength() > 0) {
            int filesize = conn.getContentLength();// 获取文件大小
            // Reported before any worker starts, so the progress bar's maximum is set before any
            // progress arrives.
            listener.getMax(filesize);// 设置进度条的最大刻度
            File file = new File(dir, FileUtils.getTempFileName(path));
            // Opening in rwd mode creates the file if it does not exist; only that creation is
            // needed, so it is closed at once.
            RandomAccessFile acf = new RandomAccessFile(file, "rwd");
            acf.close();
            // Existing records mean a resumed download, and the stored size is sent with type 1 so
            // the bar jumps to it. Otherwise one record is saved per thread index with size 0.
            boolean isExist = serivce.isExist(path);
            if (isExist) {
                int size = serivce.getDownloadSize(path);// 获取文件最新下载的位置
                listener.getDownload(size, 1);
            } else {
                for (int i = 0; i < threadsize; i++) {
                    serivce.save(new DownloadInfo(i, path, 0));
                }
            }
            int block;
            // block is filesize / threadsize rounded up, so three blocks always cover the file.
            // For example, 10 bytes gives 10 / 3 + 1 = 4, and 3 × 4 = 12 ≥ 10; 9 bytes gives
            // exactly 3.
            if (filesize % threadsize == 0) {
                block = filesize / threadsize;
            } else {
                block = filesize / threadsize + 1;
            }
            for (int i = 0; i < threadsize; i++) {// 启动多个线程下载
                new DownloadThread(i, block, path, file, listener, context,
                        this).start();
            }

        } else {
            download_result = false;

        }
        conn.disconnect(); // the probe is done; each thread opens its own connection
        return download_result;
    }

}
