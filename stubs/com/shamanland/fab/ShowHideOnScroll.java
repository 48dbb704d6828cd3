package com.shamanland.fab;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for shamanland's ShowHideOnScroll: a touch listener for a scrolling view that hides the
 * button while the finger moves up (scrolling on) and shows it while it moves down.
 */
public class ShowHideOnScroll implements View.OnTouchListener {
    private final View mView;
    private float mLastY;

    public ShowHideOnScroll(View view) {
        mView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - mLastY;
            if (Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                mView.setVisibility(dy < 0 ? View.GONE : View.VISIBLE);
                mLastY = event.getY();
            }
        }
        return false;
    }
}
