/*
 * Builds one introduction slide: inflates a layout holding an image and a button, shows the button
 * only when the slide's bundle marks it as the last page, and sends button clicks to the listener
 * passed at construction. The inflated view and its image are then handed to the base class's
 * bindEventAndShow before being returned.
 */
package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.weldanor.xuehuiyi.R;

public class IntroductionSliderView extends BaseSliderView {

    private GoMainListener mGoListener;

    public IntroductionSliderView(Context context, GoMainListener goListener) {
        super(context);
        this.mGoListener = goListener;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_introduction, null);
        ImageView target = v.findViewById(R.id.slider_image);
        Button bGo = v.findViewById(R.id.bt_go_main);
        // Bundle.getBoolean yields false when "isLast" is absent, so slides without that flag keep
        // the button hidden.
        boolean isLast = getBundle().getBoolean("isLast");
        if (isLast) bGo.setVisibility(View.VISIBLE);
        else bGo.setVisibility(View.GONE);

        bGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGoListener.goMain();
            }
        });

        bindEventAndShow(v, target);
        return v;
    }

    public interface GoMainListener {
        void goMain();
    }
}
