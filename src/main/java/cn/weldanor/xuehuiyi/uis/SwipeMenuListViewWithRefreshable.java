package cn.weldanor.xuehuiyi.uis;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jingchen.pulltorefresh.Pullable;

/**
 * A swipe menu list that a PullToRefreshLayout can pull: down at its first row, up at its last.
 */
public class SwipeMenuListViewWithRefreshable extends SwipeMenuListView implements Pullable {

    public SwipeMenuListViewWithRefreshable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        return getCount() > 0 && getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1) != null && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }
}
