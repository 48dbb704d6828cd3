/*
 * Carries one progress record between a DownloadThread and a DownloadService; its three values are
 * set only by the constructor and have no setters.
 */
package cn.weldanor.xuehuiyi.entity;

/**
 * How far one download thread has come with one url.
 */
public class DownloadInfo {
    private int threadId;
    private String path;
    private int downloadSize;

    public DownloadInfo(int threadId, String path, int downloadSize) {
        this.threadId = threadId;
        this.path = path;
        this.downloadSize = downloadSize;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getPath() {
        return path;
    }

    public int getDownloadSize() {
        return downloadSize;
    }
}
