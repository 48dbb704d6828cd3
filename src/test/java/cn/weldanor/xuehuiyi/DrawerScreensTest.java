/*
 * Tests the drawer screens. Each test except the last builds MainActivity_Swipe, taps a drawer row
 * and checks that the started intent names the expected screen. It then builds that screen from
 * the same intent and checks its title and content. The professor team screen is built directly.
 * Loaded pages are read from the WebView shadow's last loaded URL, and sharing is read from the
 * intent wrapped in the started chooser.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14's drawer screens: feedback, about us, recommend to a friend, and the professor team page.
 */
public class DrawerScreensTest extends AppTestBase {

    private static String title(BaseActivity activity) {
        // Reads the shared header's title view, which every screen here is expected to have.
        return ((TextView) activity.findViewById(R.id.tv_home_title)).getText().toString();
    }

    /**
     * Clicks the drawer row with id item, asserts that the next started activity is screen, and
     * sets screen up from that same intent, so any extras the drawer adds reach it.
     */
    private static <T extends BaseActivity> T fromDrawer(int item, Class<T> screen) {
        MainActivity_Swipe main = Robolectric.buildActivity(MainActivity_Swipe.class).setup().get();
        main.findViewById(item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void feedbackShowsItsPageAndBackCloses() throws Exception {
        FeedBackActivity feedback = fromDrawer(R.id.ll_feedback, FeedBackActivity.class);
        assertEquals(feedback.getString(R.string.feedback), title(feedback));
        WebView page = feedback.findViewById(R.id.wv_feedback);
        assertEquals("http://app.example/page/feedback.html", shadowOf(page).getLastLoadedUrl());
        feedback.findViewById(R.id.iv_left_icon_back).performClick();
        // Back only has to call finish: isFinishing turns true at once, without the activity being
        // destroyed.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsNameAndVersion() throws Exception {
        AboutUsActivity about = fromDrawer(R.id.ll_about_us, AboutUsActivity.class);
        assertEquals(about.getString(R.string.about_us), title(about));
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void recommendSharesTheAppsNameAndLink() throws Exception {
        SuggestFriendActivity suggest = fromDrawer(R.id.ll_suggest_friend, SuggestFriendActivity.class);
        assertEquals(suggest.getString(R.string.suggest_friend), title(suggest));
        suggest.findViewById(R.id.bt_share).performClick();
        // The share click starts a chooser, read from the application's shadow rather than the
        // activity's. The actual send intent sits inside the chooser's EXTRA_INTENT.
        Intent send = shadowOf(suggest.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("医学学习", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.example/"));
    }

    @Test
    public void professorTeamLoadsItsPage() throws Exception {
        ProfessorTeamActivity team = Robolectric.buildActivity(ProfessorTeamActivity.class).setup().get();
        // The team screen's WebView reuses the wv_feedback id.
        assertEquals("http://app.example/page/team.html", shadowOf((WebView) team.findViewById(R.id.wv_feedback)).getLastLoadedUrl());
    }
}
