package cn.weldanor.xuehuiyi.utils.image;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * How large a view shows a picture, and how far a picture may be scaled down for it.
 */
public class ImageSizeUtil {

    public static class ImageSize {
        public int width;
        public int height;
    }

    /**
     * The view's size, or its layout size, or the screen's when neither is known yet.
     */
    public static ImageSize getImageViewSize(View view) {
        ImageSize size = new ImageSize();
        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        size.width = view.getWidth() > 0 ? view.getWidth()
                : view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width
                : metrics.widthPixels;
        size.height = view.getHeight() > 0 ? view.getHeight()
                : view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height
                : metrics.heightPixels;
        return size;
    }

    /**
     * The largest power of two that keeps the decoded picture at least as large as the view.
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
