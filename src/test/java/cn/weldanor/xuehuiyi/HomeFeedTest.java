/*
 * Tests the home screen MainActivity_Swipe against the test server. start() builds it and waits
 * until the feed's first page fills the adapter with 8 rows. feed() takes the XListView as the
 * first child of fl_container. The tests drive the footer and the pull gesture, the tips overlay,
 * the logged-in badge and dialog, the category lists opened through onMenuItemClick, row reuse in
 * StaggeredAdapter, item taps and the toast shown when the server is down. The counts come from
 * the server's data: one page of 8, then one more item for 9, after which nothing more is left.
 */
package cn.weldanor.xuehuiyi;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.weldanor.xuehuiyi.base.Constant;
import me.maxwin.view.XListView;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the home feed, its badge, version check and token, and the category lists.
 */
public class HomeFeedTest extends AppTestBase {

    private MainActivity_Swipe start() throws Exception {
        MainActivity_Swipe activity = Robolectric.buildActivity(MainActivity_Swipe.class).setup().get();
        // A count of 8 means the first page's reply has been applied to the adapter, not just
        // requested.
        waitFor(() -> feed(activity).getAdapter().getCount() == 8);
        return activity;
    }

    private static XListView feed(MainActivity_Swipe activity) {
        return (XListView) ((FrameLayout) activity.findViewById(R.id.fl_container)).getChildAt(0);
    }

    @Test
    public void feedLoadsMoreUntilTheServerHasNoMoreAndRefreshes() throws Exception {
        MainActivity_Swipe activity = start();
        XListView feed = feed(activity);
        // The footer is the fourth child of the list's first child view, so this depends on the
        // feed's layout.
        View footer = ((ViewGroup) feed.getChildAt(0)).getChildAt(3);
        footer.performClick();
        // The first tap loads the next page, which holds a single item (8 to 9). The second tap
        // finds nothing more, so the footer hides and the count stays 9.
        waitFor(() -> feed.getAdapter().getCount() == 9);
        footer.performClick();
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(9, feed.getAdapter().getCount());

        // All three events carry time 0. Going down, moving 390 px down and lifting at the top of
        // the list forms a pull-to-refresh.
        long t = 0;
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        // Refreshing brings back only the first page (8) and shows the footer again, so load-more
        // starts over; the next tap reaching 9 proves it.
        waitFor(() -> feed.getAdapter().getCount() == 8 && footer.getVisibility() == View.VISIBLE);
        footer.performClick();
        waitFor(() -> feed.getAdapter().getCount() == 9);
    }

    @Test
    public void tipsOverlayHidesOnTapAndStaysHidden() throws Exception {
        MainActivity_Swipe activity = start();
        View tips = activity.findViewById(R.id.rl_main_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        // A second start() builds a fresh activity, so the overlay staying hidden there shows the
        // dismissal outlasts the first activity.
        assertEquals(View.GONE, start().findViewById(R.id.rl_main_tips).getVisibility());
    }

    @Test
    public void loggedInProfessorSeesBadgeUpdateDialogAndPostButton() throws Exception {
        // With these login values, the server reply gives a badge count of 1, shows the post
        // button add_bt and brings up the fragment tagged dialog.
        loggedInAs(1, "1");
        MainActivity_Swipe activity = start();
        TextView badge = activity.findViewById(R.id.tv_message_alert_nums);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_bt).getVisibility());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
    }

    @Test
    public void menuOpensCategoryListsWithLoadMoreAndBackToFeed() throws Exception {
        MainActivity_Swipe activity = start();
        PullToRefreshListView typeList = activity.findViewById(R.id.ptr_type_listview);
        // Position 1 opens the category list titled study_profress. The list view is passed as
        // null, so the handler has to go by position alone.
        activity.onMenuItemClick(null, 1);
        ListView list = typeList.getRefreshableView();
        waitFor(() -> typeList.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 1);
        TextView title = activity.findViewById(R.id.tv_home_title);
        assertEquals(activity.getString(R.string.study_profress), title.getText().toString());

        int shown = list.getAdapter().getCount();
        activity.onMenuItemClick(null, 5);
        // The news reply is read on the request's thread; the shown rows change only when the main looper runs.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            assertEquals(shown, list.getAdapter().getCount());
        }
        waitFor(() -> activity.getString(R.string.study_news).equals(title.getText().toString()));
        // A different count shows that the news rows replaced the earlier category's rows.
        assertTrue(list.getAdapter().getCount() != shown);
        activity.findViewById(R.id.iv_left_icon_back).performClick();
        // Back hides the category list and restores the feed's study_dynamic title.
        waitFor(() -> typeList.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.study_dynamic), title.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoListSurvivesAnEmptyLoadMoreAndAFailedVideoFetch() throws Exception {
        MainActivity_Swipe activity = start();
        PullToRefreshListView typeList = activity.findViewById(R.id.ptr_type_listview);
        // mOnRefreshListener2 is private in PullToRefreshBase, so reflection fetches it and the
        // test calls its pull callbacks directly instead of simulating gestures.
        java.lang.reflect.Field field = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> pull =
                (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) field.get(typeList);
        // With the server stopped, category 4 opens with nothing loaded, and the pull-up then has
        // no last item to continue from.
        stopServer();
        activity.onMenuItemClick(null, 4);
        waitFor(() -> typeList.getVisibility() == View.VISIBLE);
        pull.onPullUpToRefresh(typeList); // nothing loaded yet
        waitFor(() -> true);

        // A fresh server is installed before the pull-down so that the list can fill.
        use(new StandInServer(0));
        pull.onPullDownToRefresh(typeList);
        ListView list = typeList.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 2); // beyond the pull header and footer
        // Position 1 is the first data row after the pull header. tapFailsToOpen checks that the
        // tap starts nothing, and the latest dialog must be closed afterwards.
        tapFailsToOpen(activity, () -> list.performItemClick(null, 1, 0));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a feed item with the given type, title and company, a fixed display name and an empty
     * image source.
     */
    private static com.dodola.model.DuitangInfo info(int type, String title, String company) {
        com.dodola.model.DuitangInfo info = new com.dodola.model.DuitangInfo();
        info.setType(type);
        info.setMsg(title);
        info.setCompany(company);
        info.setShowName("李明");
        info.setIsrc("");
        return info;
    }

    @Test
    public void aReusedFeedRowShowsItsNewItemsTitleAndCompany() throws Exception {
        MainActivity_Swipe activity = start();
        cn.weldanor.xuehuiyi.adapter.StaggeredAdapter adapter = new cn.weldanor.xuehuiyi.adapter.StaggeredAdapter(activity,
                java.util.Arrays.asList(info(2, "", "协和医院"), info(1, "新闻", "新华社"), info(3, "专家", "")));
        FrameLayout parent = new FrameLayout(activity);
        // One row view is reused across positions 0, 1, 0 and 2. At position 1 it must show its
        // own company. At position 2 (type 3) news_title must be visible again, even though the
        // row last showed position 0 (type 2 with an empty title).
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertEquals("新华社", ((TextView) row.findViewById(R.id.tv_company)).getText().toString());
        adapter.getView(0, row, parent);
        adapter.getView(2, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_title).getVisibility());
    }

    @Test
    public void itemTapOpensTheScreenOfItsType() throws Exception {
        MainActivity_Swipe activity = start();
        // The item grid is the third child of the list's first child. The first cell of its first
        // column is tapped.
        ViewGroup columns = (ViewGroup) ((ViewGroup) feed(activity).getChildAt(0)).getChildAt(2);
        ((ViewGroup) columns.getChildAt(0)).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // 9 is the id the server's feed gives that first item, passed on as dataId.
        assertEquals(9, next.getIntExtra("dataId", 0));
    }

    @Test
    public void serverDownShowsTheNetworkToast() throws Exception {
        stopServer();
        // With no server, setup alone triggers the request whose failure shows the slow-network
        // toast.
        Robolectric.buildActivity(MainActivity_Swipe.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的网络比较缓慢，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
