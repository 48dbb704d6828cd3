/*
 * Callbacks for a transfer's start, size, progress (position of size), received bytes, completion,
 * errors and cancel injection.
 */
package cn.weldanor.xuehuiyi.http;

public interface HttpListener {
    void injectCancel();

    void onStart();

    void onComplete();

    void onProgress(int position, int size);

    void onError(Exception exception);

    void onSetSize(int size);

    void onFinish(byte[] data);
}
