/*
 * A single shared loader looks up a url in an in-memory LruCache. On a miss it downloads the
 * picture on a pool thread, caches it, then shows it from the main thread, but only if the view's
 * tag still holds that url.
 */
package cn.weldanor.xuehuiyi.utils.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the network off the main thread, keeps them in a memory cache and shows
 * them in an ImageView or a BootstrapCircleThumbnail. A view that was given another url meanwhile
 * (a recycled row) keeps the newer picture.
 */
public class ImageLoader {
    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot
     * create two loaders.
     */
    private static ImageLoader mInstance;
    private final LruCache<String, Bitmap> mCache;
    /**
     * Three workers, so at most three downloads run at once and the rest wait in the queue.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // The budget is an eighth of the heap limit in bytes, matching sizeOf's byte count: a 256
        // MB limit allows 32 MB of bitmaps, beyond which the least recently used ones are dropped.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    public void loadImage(String url, ImageView imageView, boolean isFromNet) {
        load(url, imageView);
    }

    public void loadImage(String url, BootstrapCircleThumbnail thumbnail, boolean isFromNet) {
        load(url, thumbnail);
    }

    private void load(final String url, final View view) {
        // Tagging before the cache check means even a cache hit overrides a download still pending
        // for this view.
        view.setTag(url);
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = view instanceof ImageView
                        ? DownloadImgUtils.downloadImgByUrl(url, (ImageView) view)
                        : DownloadImgUtils.downloadImgByUrl(url, (BootstrapCircleThumbnail) view);
                // A failed download caches nothing and leaves the view unchanged; a later call for
                // the same url tries again.
                if (bitmap == null) {
                    return;
                }
                mCache.put(url, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            show(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            ((BootstrapCircleThumbnail) view).setImage(bitmap);
        }
    }
}
