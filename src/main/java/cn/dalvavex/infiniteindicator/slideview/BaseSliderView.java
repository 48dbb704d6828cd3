package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

/**
 * One page of an InfiniteIndicatorLayout: a picture from a url or a drawable, extras in a bundle,
 * and a click listener.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context mContext;
    private final Bundle mBundle = new Bundle();
    private String mUrl;
    private int mRes;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /**
     * The page's view, built each time the pager asks for it.
     */
    public abstract View getView();

    /**
     * Hands a tap on the page to the listener and shows the picture in target.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        target.setScaleType(mScaleType == ScaleType.CenterCrop ? ImageView.ScaleType.CENTER_CROP
                : ImageView.ScaleType.FIT_XY);
        if (mUrl != null) {
            ImageLoader.getInstance().loadImage(mUrl, target, true);
        } else if (mRes != 0) {
            target.setImageResource(mRes);
        }
    }
}
