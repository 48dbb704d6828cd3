/*
 * Unlike BitmapFun's ImageFetcher, which keeps fetched pictures in a memory cache and an HTTP disk
 * cache, this stub keeps no cache and downloads the url again on every call.
 */
package com.example.android.bitmapfun.util;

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
 * Stand-in for the BitmapFun sample's ImageFetcher, which is not served: fetches a picture over
 * HTTP off the main thread, scaled down to about the given size, and shows it in the ImageView
 * unless the view was given another url meanwhile. An empty url leaves the view as it is.
 */
public class ImageFetcher {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    private final int mImageSize;
    private boolean mExitTasksEarly;

    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * The colour scheme of the placeholder; the caller paints the view's background itself.
     */
    public void setImageBackgroundType(int type) {
    }

    public void isNoBg(boolean noBg) {
    }

    public void loadImage(final String url, final ImageView imageView) {
        if (url == null || url.length() == 0) {
            mPending.remove(imageView);
            return;
        }
        mPending.put(imageView, url);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                if (mExitTasksEarly) {
                    return;
                }
                final Bitmap bitmap = fetch(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(mPending.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            byte[] data = readAll(in);
            conn.disconnect();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            opt.inSampleSize = 1;
            // Only the width sets the sample size here, whereas BitmapFun's resizer weighs the
            // height as well.
            while (opt.outWidth / (opt.inSampleSize * 2) >= mImageSize) {
                opt.inSampleSize *= 2;
            }
            opt.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
