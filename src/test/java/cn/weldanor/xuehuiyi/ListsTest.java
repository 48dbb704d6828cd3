/*
 * Tests list screens that load from the test server or from the local database: the message
 * station, the collections, the user's published resources and a professor's page. Each test
 * builds its screen and waits until the adapter reaches the row count that the server data, or the
 * rows written through XhyDBService, produce. It then reads rows through getView, taps them to
 * check the started screen and its extras, and swipes rows away. swipeDelete and text are the
 * helpers shared by these steps.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.weldanor.xuehuiyi.bean.CollectionBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8, 10, 11 and 12: collections, the message station, my published resources and the
 * professor page.
 */
public class ListsTest extends AppTestBase {

    /**
     * Swipes the row open and taps its first menu item, as the user deletes a row.
     */
    private static void swipeDelete(SwipeMenuListView list, int position) {
        // getView with no convert view builds a fresh swipe row. It is a LinearLayout whose second
        // child holds the menu items.
        View row = list.getAdapter().getView(position, null, list);
        ((ViewGroup) ((LinearLayout) row).getChildAt(1)).getChildAt(0).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messageStationListsDeletesOpensAndShowsEmpty() throws Exception {
        // This login's messages number two on the server.
        loggedInAs(2, "2");
        MessageStationActivity station = Robolectric.buildActivity(MessageStationActivity.class).setup().get();
        SwipeMenuListView list = (SwipeMenuListView) ((com.jingchen.pulltorefresh.PullToRefreshLayout)
                station.findViewById(R.id.refresh_view)).getPullableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("张华", text(first, R.id.tv_message_station_name));
        assertEquals("指南已更新", text(first, R.id.tv_message_station_comment));

        // Tapping the first message opens AttachActivity with dataId 4, the id of the item that
        // message refers to.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(station).getNextStartedActivity();
        assertEquals(AttachActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("dataId", 0));

        swipeDelete(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A newly built station reloads from the server and gets a single row, so the delete
        // reached the server and not just the adapter.
        MessageStationActivity again = Robolectric.buildActivity(MessageStationActivity.class).setup().get();
        ListView refreshed = (ListView) ((com.jingchen.pulltorefresh.PullToRefreshLayout) again.findViewById(R.id.refresh_view)).getPullableView();
        waitFor(() -> refreshed.getAdapter() != null && refreshed.getAdapter().getCount() == 1);
        assertEquals("谢谢你的评论", text(refreshed.getAdapter().getView(0, null, refreshed), R.id.tv_message_station_comment));

        // This user has no messages, so the empty view ll_no_message is shown.
        loggedInAs(3, "1");
        MessageStationActivity empty = Robolectric.buildActivity(MessageStationActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.ll_no_message).getVisibility() == View.VISIBLE);
        ((com.jingchen.pulltorefresh.PullToRefreshLayout) empty.findViewById(R.id.refresh_view)).loadMore(); // nothing to go on from
    }

    @Test
    public void collectionsListOpenSwipeDeleteAndEmpty() throws Exception {
        // With no collections stored yet, the screen shows ll_no_resouce instead of the list.
        CollectionActivity none = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no_resouce).getVisibility());

        XhyDBService db = XhyDBService.getInstance(none);
        db.addCollection(new CollectionBean(2, 2, "急性心梗病例分享", 2, "病例", "", "王建国", ""));
        db.addCollection(new CollectionBean(2, 4, "心血管疾病诊疗指南", 4, "文献", "", "张华", ""));
        // The screen is built after the two inserts, so it reads both rows from the database on
        // setup, without waiting.
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        SwipeMenuListView list = activity.findViewById(R.id.lv_collection);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("急性心梗病例分享", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
        list.performItemClick(null, 1, 1);
        assertEquals(AttachActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        swipeDelete(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The swiped row is also gone from the database, not only from the adapter.
        assertFalse(db.isCollectionExist(2));

        // a failed video fetch opens nothing
        db.addCollection(new CollectionBean(2, 5, "心电图判读课件", 5, "视频", "", "张华", ""));
        // A fresh screen is needed to read the newly added video collection.
        CollectionActivity videos = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        SwipeMenuListView rows = videos.findViewById(R.id.lv_collection);
        tapFailsToOpen(videos, () -> rows.performItemClick(null, 1, 1));
    }

    @Test
    public void publishedResourcesShowCountsAndLoadMoreOfTheUsersOwnItems() throws Exception {
        loggedInAs(1, "1");
        PublishedResources activity = Robolectric.buildActivity(PublishedResources.class).setup().get();
        // The rank text becoming "1" marks the counts as loaded. The count views share the
        // grandparent of tv_text_rank.
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_text_rank)).getText().toString()));
        View counts = (View) activity.findViewById(R.id.tv_text_rank).getParent().getParent();
        assertEquals("430", text(counts, R.id.tv_read_count));
        ListView list = activity.findViewById(R.id.lv_type_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        ListAdapter items = list.getAdapter();
        // Position 6 is the last of the 7 rows, and clicking it loads more. One more item arrives
        // (7 to 8), and the no_more_infos toast follows because nothing is left.
        items.getView(6, null, list).performClick();
        waitFor(() -> items.getCount() == 8);
        waitFor(() -> activity.getString(R.string.no_more_infos).equals(ShadowToast.getTextOfLatestToast()));
        // After loading, position 6 shows a data row with the newly loaded title.
        assertEquals("中华医学会年会召开", text(items.getView(6, null, list), R.id.tv_title));
    }

    @Test
    public void publishedListReloadsOnceAndAFailedVideoFetchOpensNothing() throws Exception {
        loggedInAs(3, "1");
        PublishedResources activity = Robolectric.buildActivity(PublishedResources.class).setup().get();
        ListView first = activity.findViewById(R.id.lv_type_list);
        waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() > 1);
        int rows = first.getAdapter().getCount();
        // Detaching and attaching the TypeDataFragment rebuilds its view, as returning from the
        // back stack does. commitNow applies each step at once.
        android.app.Fragment fragment = null; // its view is made again, as after the back stack
        for (android.app.Fragment each : activity.getFragmentManager().getFragments()) {
            if (each instanceof cn.weldanor.xuehuiyi.fragment.TypeDataFragment) fragment = each;
        }
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        ListView list = activity.findViewById(R.id.lv_type_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The pause and the extra waitFor leave room for a second load to land. The count must
        // still equal rows, so the rebuilt view did not append a second copy.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(rows, list.getAdapter().getCount());

        int row = 0;
        while (((com.dodola.model.DuitangInfo) list.getAdapter().getItem(row)).getType() != 5) row++;
        // Copied into a final local so the lambda can use it.
        int video = row;
        tapFailsToOpen(activity, () -> list.performItemClick(null, video, video));
    }

    @Test
    public void professorPageShowsTheAuthorAndTheirItems() throws Exception {
        VProfessorDetailActivity activity = Robolectric.buildActivity(VProfessorDetailActivity.class,
                new Intent().putExtra("userId", 1)).setup().get();
        ListView list = activity.findViewById(R.id.lv_author_resource_list);
        // 8 rows are the author header, 6 items and the load-more footer at position 7.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("王建国", text(header, R.id.tv_author_name));
        // Tapping the header must not throw; it is expected to open nothing.
        list.performItemClick(header, 0, 0);
        list.getAdapter().getView(7, null, list).performClick();
        // One more item gives 9 rows: the header, items 1 to 7 and the footer at 8.
        waitFor(() -> list.getAdapter().getCount() == 9);
        for (int row = 1; row < 8; row++) { // each row's item is the one it shows; row 8 is the footer
            assertEquals(text(list.getAdapter().getView(row, null, list), R.id.tv_title),
                    ((com.dodola.model.DuitangInfo) list.getAdapter().getItem(row)).getMsg());
        }
        // A data row opens the post screen.
        list.performItemClick(null, 1, 1);
        assertEquals(ProfessorPostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
