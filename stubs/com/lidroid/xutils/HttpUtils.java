/*
 * Unlike xUtils, which sends text-only parameters URL-encoded and uses multipart only once a file
 * is added, this stub always sends a POST body as multipart/form-data.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for xUtils' HttpUtils, which is not served: sends a request with its parameters as a
 * multipart/form-data body over HttpURLConnection on a thread of its own, and calls the callback
 * on the main thread.
 */
public class HttpUtils {
    private static final String BOUNDARY = "----xutils-boundary-7d4a6d158c9";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mTimeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        mTimeout = timeout;
        return this;
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params, callBack);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The status is always given as 200 here, whatever 2xx code the server
                            // sent, whereas xUtils passes on the real one.
                            callBack.onSuccess(new ResponseInfo<String>(200, body));
                        }
                    });
                } catch (final HttpException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                           final RequestCallBack<String> callBack) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST && params != null) {
                final byte[] body = multipart(params.getBodyParams());
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                conn.setFixedLengthStreamingMode(body.length);
                conn.getOutputStream().write(body);
                conn.getOutputStream().close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Upload progress is reported only once here, after the whole body is
                        // written, with total equal to current, whereas xUtils reports it as the
                        // bytes go out.
                        callBack.onLoading(body.length, body.length, true);
                    }
                });
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            String result = new String(read(conn.getInputStream()), "UTF-8");
            conn.disconnect();
            return result;
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    private static byte[] multipart(Map<String, Object> fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            out.writeBytes("--" + BOUNDARY + "\r\n");
            if (field.getValue() instanceof File) {
                File file = (File) field.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + field.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                out.write(read(new FileInputStream(file)));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + BOUNDARY + "--\r\n");
        return bytes.toByteArray();
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
