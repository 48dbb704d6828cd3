/*
 * Lays out the adapter's item views in two equal-width vertical columns, below a refresh label and
 * any added header views, and rebuilds all of them whenever the adapter reports a change. A
 * downward drag that begins at scroll position zero and goes past 60 dp calls onRefresh once,
 * until stopRefresh is called. Tapping the footer, or scrolling to the bottom, calls onLoadMore
 * once, until stopLoadMore is called. Item clicks go through performItemClick, with positions
 * offset by one plus the header count.
 */
package me.maxwin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * Stand-in for XListView on the pinterest-like adapter view, which is not served: the adapter's
 * items in two columns (item i in column i % 2) under the header views, with pull down to refresh
 * and a load-more footer that loads when tapped or scrolled to. Item positions count the refresh
 * header (0) and the added headers, as the original's do.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final LinearLayout mHeaders;
    private final LinearLayout[] mColumns = new LinearLayout[2];
    private final TextView mRefreshHeader;
    private final TextView mFooter;
    private ListAdapter mAdapter;
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY = -1;
    private final float mPullDistance;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }
    };

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 60 * getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mRefreshHeader = text(context, "下拉刷新");
        mRefreshHeader.setVisibility(GONE);
        content.addView(mRefreshHeader);
        mHeaders = new LinearLayout(context);
        mHeaders.setOrientation(LinearLayout.VERTICAL);
        content.addView(mHeaders);
        LinearLayout columns = new LinearLayout(context);
        for (int i = 0; i < mColumns.length; i++) {
            mColumns[i] = new LinearLayout(context);
            mColumns[i].setOrientation(LinearLayout.VERTICAL);
            columns.addView(mColumns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(columns);
        mFooter = text(context, "查看更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        content.addView(mFooter);
        addView(content);
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Kept for the original's API; items show no selector here.
     */
    public void setSelector(int resID) {
    }

    public void addHeaderView(View v) {
        mHeaders.addView(v);
    }

    public void removeHeaderView(View v) {
        mHeaders.removeView(v);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        layoutItems();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            stopLoadMore();
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mRefreshHeader.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    private void layoutItems() {
        for (LinearLayout column : mColumns) {
            column.removeAllViews();
        }
        int first = 1 + mHeaders.getChildCount();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            LinearLayout column = mColumns[i % mColumns.length];
            // This call always passes null as the convertView, so every data change builds each
            // item view anew. The library's adapter views instead pass scrapped views back to the
            // adapter for reuse.
            final View item = mAdapter.getView(i, null, column);
            final int position = first + i;
            final long id = mAdapter.getItemId(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(item, position, id);
                }
            });
            column.addView(item);
        }
    }

    private void startRefresh() {
        if (!mRefreshing && mListener != null) {
            mRefreshing = true;
            mRefreshHeader.setText("正在刷新...");
            mRefreshHeader.setVisibility(VISIBLE);
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullRefreshEnable && mDownY >= 0 && !mRefreshing && ev.getY() - mDownY > 0) {
                    mRefreshHeader.setText(ev.getY() - mDownY > mPullDistance ? "松开刷新数据" : "下拉刷新");
                    mRefreshHeader.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullRefreshEnable && mDownY >= 0 && ev.getY() - mDownY > mPullDistance) {
                    startRefresh();
                } else if (!mRefreshing) {
                    mRefreshHeader.setVisibility(GONE);
                }
                mDownY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
            startLoadMore();
        }
    }
}
