/*
 * Downloads one block of a url into a shared file, resuming from the byte count that a
 * DownloadService has saved for this url and thread. Progress is saved and passed to the listener
 * after every buffer, so several threads can fill one file side by side and continue after a stop.
 */
package cn.weldanor.xuehuiyi.download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.weldanor.xuehuiyi.entity.DownloadInfo;

/**
 * Fetches one block of the file with a Range request, from where this thread stopped last time,
 * and writes it at its offset.
 */
public class DownloadThread extends Thread {
    private final int threadId;
    private final int block;
    private final String path;
    private final File file;
    private final ProgressBarListener listener;
    private final DownloadManager manager;
    private final DownloadService service;

    public DownloadThread(int threadId, int block, String path, File file,
                          ProgressBarListener listener, Context context, DownloadManager manager) {
        this.threadId = threadId;
        this.block = block;
        this.path = path;
        this.file = file;
        this.listener = listener;
        this.manager = manager;
        this.service = new DownloadService(context);
    }

    @Override
    public void run() {
        int done = service.getThreadDownloadSize(path, threadId);
        // With threadId 1, block 1000 and 200 bytes already saved, start is 1200 and end is 1999,
        // the block's last byte.
        int start = threadId * block + done;
        int end = (threadId + 1) * block - 1;
        RandomAccessFile raf = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            // start past end means the block is already done; any answer other than 206 Partial
            // Content ends the thread without writing. When start > end, getResponseCode is never
            // called, so no request is sent.
            if (start > end || conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                return;
            }
            InputStream in = conn.getInputStream();
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(start);
            byte[] buffer = new byte[4096];
            int len;
            // manager.isDownload() is checked before each read, so a stop ends the loop before the
            // next buffer is fetched.
            while (manager.isDownload() && (len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                done += len;
                service.save(new DownloadInfo(threadId, path, done));
                listener.getDownload(len, 0);
            }
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
