/*
 * Builds a bare ImageView on each getView call, and bindEventAndShow puts the click listener,
 * scale type and picture on that same view.
 */
package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A page that is its picture alone.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView target = new ImageView(getContext());
        bindEventAndShow(target, target);
        return target;
    }
}
