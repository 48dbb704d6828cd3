/*
 * Unlike jingchen's layout, which takes its head and foot from its first and third children and
 * moves them with the finger, this stub adds two text lines of its own and shows them only after a
 * pull is released.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for jingchen's PullToRefreshLayout, which is not served: it holds one Pullable view;
 * pulled down at the content's top it refreshes, pulled up at its end it loads more, each shown by
 * a line of text until the owner calls refreshFinish or loadmoreFinish.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final TextView mHead;
    private final TextView mFoot;
    private final float mPullDistance;
    private OnPullListener mListener;
    private View mPullableView;
    private float mDownY;
    private boolean mBusy;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullDistance = 60 * getResources().getDisplayMetrics().density;
        mHead = line(context, "正在刷新...");
        mFoot = line(context, "正在加载...");
    }

    private static TextView line(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                mPullableView = getChildAt(i);
            }
        }
        addView(mHead, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getPullableView() {
        return mPullableView;
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    public void autoRefresh() {
        mBusy = true;
        mHead.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void loadMore() {
        mBusy = true;
        mFoot.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /**
     * The result code is ignored and the line hides at once, whereas jingchen's layout first shows
     * success or failure for a moment.
     */
    public void refreshFinish(int refreshResult) {
        mBusy = false;
        mHead.setVisibility(GONE);
    }

    public void loadmoreFinish(int refreshResult) {
        mBusy = false;
        mFoot.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mBusy) {
            float dy = ev.getY() - mDownY;
            Pullable pullable = (Pullable) mPullableView;
            return dy > mPullDistance / 3 && pullable.canPullDown()
                    || -dy > mPullDistance / 3 && pullable.canPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mBusy) {
            float dy = ev.getY() - mDownY;
            if (dy > mPullDistance) {
                autoRefresh();
            } else if (-dy > mPullDistance) {
                loadMore();
            }
        }
        return true;
    }
}
