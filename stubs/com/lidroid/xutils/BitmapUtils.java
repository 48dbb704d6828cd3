/*
 * Unlike xUtils' BitmapUtils, which caches pictures in memory and on disk, this stub caches
 * nothing, ignores the context and fetches each url again on every call.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils' BitmapUtils, which is not served: shows the loading picture, fetches the
 * url over HttpURLConnection off the main thread and shows the picture unless the view was given
 * another url meanwhile.
 */
public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    private int mLoadingImage;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        mLoadingImage = resId;
        return this;
    }

    public void display(final ImageView view, final String url) {
        if (mLoadingImage != 0) {
            view.setImageResource(mLoadingImage);
        }
        mPending.put(view, url);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    return;
                }
                final Bitmap shown = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shown != null && url.equals(mPending.get(view))) {
                            view.setImageBitmap(shown);
                        }
                    }
                });
            }
        });
    }
}
