package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the Android Bootstrap library's round thumbnail (1.x API), which Maven Central does
 * not serve: a FrameLayout that shows one picture, set as a bitmap or a resource.
 */
public class BootstrapCircleThumbnail extends FrameLayout {
    private final ImageView image;

    public BootstrapCircleThumbnail(Context context) {
        this(context, null);
    }

    public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setImage(int drawableId) {
        image.setImageResource(drawableId);
    }
}
