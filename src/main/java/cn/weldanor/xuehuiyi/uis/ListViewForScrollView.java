package cn.weldanor.xuehuiyi.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that shows all its rows, for use inside a scrolling screen.
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
