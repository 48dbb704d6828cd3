/*
 * Shows a four-page slider of introduction images, all built in setContentView, after which the
 * other lifecycle hooks add nothing. Each slide gets its own GoMainListener that opens the main
 * screen, finishes this activity and stores INTRO_DUCTION_FIRST as false. Each slide's bundle
 * carries an "isLast" flag that is true only for the final image.
 */
package cn.weldanor.xuehuiyi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.PageInfo;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.IntroductionSliderView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class IntroductionActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener {

    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private ArrayList<PageInfo> viewInfos;

    /**
     * The order here is the slide order, and the last entry is the one marked isLast.
     */
    private int[] mIntrIds = new int[]{
            R.drawable.intro_first,
            R.drawable.intro_second,
            R.drawable.intro_third,
            R.drawable.intro_fourth

    };

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduction);
        mAnimCircleIndicator = getViewById(R.id.circle_introduction);
        mAnimCircleIndicator.setInfinite(false);
        for (int i = 0; i < mIntrIds.length; i++) {
            IntroductionSliderView textSliderView = new IntroductionSliderView(this,
                    new IntroductionSliderView.GoMainListener() {
                @Override
                public void goMain() {
                    // Finishes first, then clears the flag. apply() updates the in-memory
                    // preferences at once and writes to disk later.
                    startActivity(MainActivity_Swipe.class);
                    finish();
                    SharedPreferences.Editor editor = mSharedPreference.edit();
                    editor.putBoolean(Constant.INTRO_DUCTION_FIRST,false);
                    editor.apply();
                }
            });
            // Each image is drawn with the Fit scale type and reports clicks to onSliderClick,
            // which does nothing.
            textSliderView.image(mIntrIds[i]).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
            // With four images, only index 3 satisfies this, so exactly one slide is flagged as
            // last.
            if (i == mIntrIds.length -1 ) {
                textSliderView.getBundle().putBoolean("isLast",true);
            }
            else {
                textSliderView.getBundle().putBoolean("isLast",false);
            }
            mAnimCircleIndicator.addSlider(textSliderView);
        }

        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initializeEvents() {

    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();

            /* umeng Session计数 */
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
