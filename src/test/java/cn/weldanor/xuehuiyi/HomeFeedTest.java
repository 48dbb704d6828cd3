package cn.weldanor.xuehuiyi;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFeedTest extends AppTestBase {

    @Test
    public void feedShowsServerItems() throws Exception {
        ActivityController<MainActivity_Swipe> controller = Robolectric.buildActivity(MainActivity_Swipe.class).setup();
        final MainActivity_Swipe activity = controller.get();
        final FrameLayout container = activity.findViewById(R.id.fl_container);
        final XListView list = (XListView) container.getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals(8, list.getAdapter().getCount());
    }
}
