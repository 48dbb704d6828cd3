/*
 * Hosts a ViewPager of slider pages with a row of dots over it, adding both to the frame in its
 * constructor. RecyleAdapter holds the sliders, and addSlider goes through it before rebuilding
 * the dots. Each page selection recolours the dots by the current item modulo the slider count.
 * Auto scroll is a Runnable on a main-looper Handler that posts itself again after each step.
 * Callers add sliders, then call initFirstPage so the pager and dots line up, and only then start
 * auto scroll.
 */
package cn.dalvavex.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;

/**
 * A pager of slider pages with a row of dots that marks the current one, and an optional auto
 * scroll. When infinite, paging wraps around from the last page to the first.
 */
public class InfiniteIndicatorLayout extends FrameLayout {

    /**
     * Gravity values for the dot row within the frame; setIndicatorPosition copies one into the
     * row's layout params.
     */
    public enum IndicatorPosition {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM),
        Right_Bottom(Gravity.RIGHT | Gravity.BOTTOM);

        private final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    /**
     * A large page count so that an infinite pager can go on in both directions.
     */
    private static final int INFINITE_COUNT = 10000;

    /**
     * Public so callers can reach removeAllSliders and getRealCount directly; the pager and the
     * dot row both read its slider list.
     */
    public final RecyleAdapter mRecyleAdapter = new RecyleAdapter();
    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * Bound to the main looper, so the scroll task runs on the UI thread and may move the pager.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by RecyleAdapter.getCount and initFirstPage; after a change, setInfinite must notify
     * the adapter for it to take effect.
     */
    private boolean mInfinite = true;
    /**
     * Delay in milliseconds between auto-scroll steps, set by startAutoScroll.
     */
    private long mInterval;
    private boolean mAutoScroll;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while auto scroll is on and there are at least two sliders; otherwise it
            // returns without posting again, so clearing mAutoScroll also ends a task that is
            // already queued.
            if (mAutoScroll && mRecyleAdapter.getRealCount() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                // Wraps to item 0 once the next item would pass the end: with three sliders and no
                // infinite mode, item 2 gives next 3, which is not below 3, so it goes to 0.
                mViewPager.setCurrentItem(next < mRecyleAdapter.getCount() ? next : 0);
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(mRecyleAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        // 8dp turned into pixels by the screen density; at density 2 this is 16px on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(pad, pad, pad, pad);
        // Added after the pager so the dots are drawn on top of it, at centre-bottom until
        // setIndicatorPosition moves them.
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                IndicatorPosition.Center_Bottom.gravity));
        // Repaints the dots on every page change, whether from a swipe, setCurrentItem or auto
        // scroll.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markIndicator();
            }
        });
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public void setInfinite(boolean infinite) {
        mInfinite = infinite;
        // getItemPosition returns POSITION_NONE, so this rebuilds every live page and makes the
        // pager re-read getCount under the new mode.
        mRecyleAdapter.notifyDataSetChanged();
    }

    public void addSlider(BaseSliderView slider) {
        mRecyleAdapter.addSlider(slider);
        // Rebuilds the dots so there is one per slider, including the one just added.
        buildIndicator();
    }

    /**
     * Shows the first page; an infinite pager starts in the middle of its range so that it can go
     * back as well as on.
     */
    public void initFirstPage() {
        int real = mRecyleAdapter.getRealCount();
        if (mInfinite && real > 0) {
            int middle = INFINITE_COUNT / 2;
            // Rounds the midpoint down to a multiple of the slider count so the first page shows
            // slider 0: with 3 sliders, 5000 % 3 is 2, giving item 4998, and 4998 % 3 is 0.
            mViewPager.setCurrentItem(middle - middle % real, false);
        } else {
            mViewPager.setCurrentItem(0, false);
        }
        markIndicator();
    }

    /**
     * Edits the gravity in the existing FrameLayout params in place; requestLayout makes the frame
     * place the row again.
     */
    public void setIndicatorPosition(IndicatorPosition position) {
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = position.gravity;
        mIndicator.requestLayout();
    }

    public void startAutoScroll(int interval) {
        mInterval = interval;
        mAutoScroll = true;
        // Clears any queued task first, so repeated calls leave only one task running and the new
        // interval takes effect.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    /**
     * Builds one 6dp square dot per slider, each with a left margin of half its size;
     * markIndicator then gives them their colours.
     */
    private void buildIndicator() {
        mIndicator.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mRecyleAdapter.getRealCount(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            mIndicator.addView(dot, lp);
        }
        markIndicator();
    }

    private void markIndicator() {
        int real = mRecyleAdapter.getRealCount();
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Builds a fresh oval per dot on every call. The current dot is the current item
            // modulo the slider count, so item 4998 with 3 sliders lights dot 0; the real > 0 test
            // avoids a modulo by zero.
            dot.setColor(real > 0 && i == mViewPager.getCurrentItem() % real ? Color.WHITE : Color.GRAY);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * The pages of the pager; when infinite, page n shows slider n modulo their number.
     */
    public class RecyleAdapter extends PagerAdapter {
        /**
         * Sliders in the order they were added; page positions map onto this list.
         */
        private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

        void addSlider(BaseSliderView slider) {
            mSliders.add(slider);
            notifyDataSetChanged();
        }

        public void removeAllSliders() {
            mSliders.clear();
            notifyDataSetChanged();
            // Also empties the dot row, since buildIndicator loops over the now-zero slider count.
            buildIndicator();
        }

        public int getRealCount() {
            return mSliders.size();
        }

        @Override
        public int getCount() {
            // Infinite mode applies only with two or more sliders; with one or none the count is
            // the list size, so a single page cannot be swiped.
            return mInfinite && mSliders.size() > 1 ? INFINITE_COUNT : mSliders.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo maps any of the 10000 positions onto a slider. DefaultSliderView builds a
            // new ImageView on every getView call, so two positions showing the same slider get
            // separate views.
            View view = mSliders.get(position % mSliders.size()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale, so each notifyDataSetChanged destroys and rebuilds all
            // live pages instead of keeping views that are out of date.
            return POSITION_NONE;
        }
    }
}
