/*
 * Opens the news, case, professor-post and attachment detail screens against the StandInServer. It
 * checks what each reply puts on screen and what taps start: the page WebView, read count,
 * pictures and gallery, laud ranking, paged and written comments, voting, collecting and sharing.
 * Two tests swap in a server whose getDataById replies wait on a latch. This shows what the
 * screens do before the detail reply, and when that reply lands after they close. Most tests first
 * store a logged-in user with loggedInAs; the others run as a guest.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import standin.StandInServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3, 4 and 7: news, case and professor post details with laud, comments, vote, collect and
 * share.
 */
public class DetailTest extends AppTestBase {

    /**
     * Every screen reads dataId. Position and replys go along so the reply count can be checked on
     * the way back.
     */
    private static <T extends BaseActivity> T open(Class<T> screen, int dataId) {
        Intent intent = new Intent().putExtra("dataId", dataId).putExtra("position", 0).putExtra("replys", 7);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static TextView text(BaseActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static ListView comments(BaseActivity activity) {
        return activity.findViewById(R.id.lv_uptodata_comments);
    }

    /**
     * The comment input lives in a PopupWindow kept in BaseActivity's private field
     * mCommentWindow, which is reached by reflection.
     */
    private static PopupWindow popup(BaseActivity activity) throws Exception {
        java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("mCommentWindow");
        field.setAccessible(true);
        return (PopupWindow) field.get(activity);
    }

    /**
     * Types into the popup's field and presses send. The popup must already have been opened by a
     * comment tap or a comment row click.
     */
    private static void sendComment(BaseActivity activity, String text) throws Exception {
        PopupWindow popup = popup(activity);
        ((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText(text);
        popup.getContentView().findViewById(R.id.btn_send_comment).performClick();
    }

    /**
     * A stand-in whose detail replies wait until held opens, each counting answered down once sent.
     */
    private static StandInServer holdingDetails(CountDownLatch held, CountDownLatch answered) throws Exception {
        // The await is timed, so a latch that is never released holds each detail request for at
        // most ten seconds instead of blocking the server thread for good.
        return new StandInServer(0) {
            @Override
            protected void api(HttpExchange exchange, String action, byte[] body) throws Exception {
                if ("getDataById".equals(action)) {
                    held.await(10, TimeUnit.SECONDS);
                }
                super.api(exchange, action, body);
                // Counting down only after super.api has sent the reply lets a test know the
                // detail has gone out, not just that it was asked for.
                if ("getDataById".equals(action)) {
                    answered.countDown();
                }
            }
        };
    }

    @Test
    public void newsAndCaseShowTheirPageAndReadCountAndReturnTheReplyCount() throws Exception {
        NewsDetailActivity news = open(NewsDetailActivity.class, 1);
        WebView page = news.findViewById(R.id.wv_detail);
        waitFor(() -> "http://app.example/page/news1.html".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals("阅读 11", text(news, R.id.tv_read_count).getText().toString());
        // Back finishes the screen and hands replys, 7 from the intent, back as the result.
        news.findViewById(R.id.iv_left_icon_back).performClick();
        assertTrue(news.isFinishing());
        assertEquals(7, shadowOf(news).getResultIntent().getIntExtra("replys", -1));

        CaseDetailActivity cases = open(CaseDetailActivity.class, 2);
        WebView casePage = cases.findViewById(R.id.wv_detail);
        waitFor(() -> "http://app.example/page/case1.html".equals(shadowOf(casePage).getLastLoadedUrl()));
    }

    @Test
    public void professorPostShowsTextPicturesAndOpensGalleryAndAuthor() throws Exception {
        loggedInAs(2, "2");
        ProfessorPostActivity post = open(ProfessorPostActivity.class, 3);
        android.widget.GridView grid = post.findViewById(R.id.mgv_post);
        // Two grid children means both picture URLs from the reply were laid out.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("今天门诊遇到一例罕见的心律失常，大家怎么看？", text(post, R.id.tv_content).getText().toString());
        assertEquals("王建国", text(post, R.id.post_author).getText().toString());
        // Clicking position 1 must open the gallery on the second of the two URLs, as the
        // ViewPager's current item shows.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent gallery = shadowOf(post).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getStringArrayExtra("urls").length);
        GalleryUrlActivity pictures = Robolectric.buildActivity(GalleryUrlActivity.class, gallery).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.vp_gallery)).getCurrentItem());

        post.findViewById(R.id.ll_author).performClick();
        assertEquals(VProfessorDetailActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laudShowsTheRankAndAGuestIsAskedToLogIn() throws Exception {
        // The detail request is held until the laud has answered, so the bottom bar is not there yet.
        CountDownLatch detailHeld = new CountDownLatch(1);
        use(holdingDetails(detailHeld, new CountDownLatch(0)));

        NewsDetailActivity guest = open(NewsDetailActivity.class, 1);
        guest.findViewById(R.id.ll_laud_action).performClick();
        // A guest's laud tap only opens the log-in dialog.
        assertEquals(guest.getString(R.string.loging_first), dialogText(guest, "dialog"));

        loggedInAs(2, "2");
        NewsDetailActivity news = open(NewsDetailActivity.class, 1);
        // The laud list title appearing means the laud list reply arrived, while the detail reply
        // is still held.
        waitFor(() -> text(news, R.id.tv_laud_list_title).getText().toString().equals(news.getString(R.string.laud_list)));
        news.findViewById(R.id.ll_laud_action).performClick();
        waitFor(() -> news.getString(R.string.laud_success).equals(ShadowToast.getTextOfLatestToast()));
        // Nobody had lauded item 1 before, so this user is ranked first.
        assertEquals("您是第1位点赞的人", text(news, R.id.tv_come_to_laud).getText().toString());
        assertEquals(null, news.getFragmentManager().findFragmentByTag("bottom"));
        // Releasing the latch lets the held detail requests of both earlier screens, and every
        // later one, answer at once.
        detailHeld.countDown();

        NewsDetailActivity again = open(NewsDetailActivity.class, 1);
        waitFor(() -> text(again, R.id.tv_laud_list_title).getText().toString().equals("点赞榜（1）"));
        assertEquals("您是第1位点赞的人", text(again, R.id.tv_come_to_laud).getText().toString());
        RecyclerView ranking = again.findViewById(R.id.recycler_view);
        // The ranking row is built and bound directly through the adapter, so no layout pass of
        // the RecyclerView is needed.
        RecyclerView.ViewHolder first = ranking.getAdapter().createViewHolder(ranking, 0);
        ranking.getAdapter().bindViewHolder(first, 0);
        assertEquals("第1名", ((TextView) first.itemView.findViewById(R.id.id_num)).getText().toString());
    }

    @Test
    public void detailsIgnoreTapsBeforeTheirReplyAndRepliesAfterClosing() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // Four detail requests are made below, by attach, post, closedAttach and closedCase, and
        // all are held until the latch opens.
        CountDownLatch answered = new CountDownLatch(4);
        use(holdingDetails(held, answered));
        AttachActivity attach = open(AttachActivity.class, 4);
        // These taps land before any detail reply, so the screens have nothing to act on yet; the
        // post's author tap must start no activity.
        attach.findViewById(R.id.rl_author).performClick();
        attach.findViewById(R.id.ll_download).performClick();
        ProfessorPostActivity post = open(ProfessorPostActivity.class, 3);
        post.findViewById(R.id.ll_author).performClick();
        assertEquals(null, shadowOf(post).getNextStartedActivity());
        ActivityController<AttachActivity> closedAttach = Robolectric.buildActivity(AttachActivity.class,
                new Intent().putExtra("dataId", 4)).setup();
        // Both screens are finished and destroyed while their requests are still held, so their
        // replies arrive after closing.
        closedAttach.get().finish();
        closedAttach.pause().stop().destroy();
        ActivityController<CaseDetailActivity> closedCase = Robolectric.buildActivity(CaseDetailActivity.class,
                new Intent().putExtra("dataId", 2)).setup();
        closedCase.get().finish();
        closedCase.pause().stop().destroy();
        held.countDown();
        waitFor(() -> answered.getCount() == 0);
        // answered drops to zero once the replies are sent, which can be before the app has read
        // them. The sleep gives the app's threads time to post their results to the looper.
        Thread.sleep(300);
        waitFor(() -> attach.getFragmentManager().findFragmentByTag("bottom") != null);
        // The open attachment screen gets its bottom fragment from the late reply, while the
        // closed one gets none.
        assertEquals(null, closedAttach.get().getFragmentManager().findFragmentByTag("bottom"));
    }

    @Test
    public void commentsLoadMorePraiseWriteAndReply() throws Exception {
        loggedInAs(2, "2");
        NewsDetailActivity news = open(NewsDetailActivity.class, 1);
        ListView list = comments(news);
        // Six rows come first; clicking the row at index 5 fetches the next page, leaving seven.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        list.getAdapter().getView(5, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 7);

        TextView praise = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_comment_praise);
        praise.performClick();
        // A fresh row is built on each check, so the check reads the praise count the adapter now
        // holds.
        waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_comment_praise))
                .getText().toString().startsWith("1"));

        news.findViewById(R.id.ll_bottom_comment).performClick();
        // An empty comment is not sent, and the popup stays open.
        sendComment(news, "");
        assertTrue(popup(news).isShowing());
        sendComment(news, "很有帮助");
        waitFor(() -> list.getCount() == 8);
        // The new comment is shown first, at index 0.
        assertEquals("很有帮助", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_comment_content)).getText().toString());

        // Clicking the row at index 2 starts a reply to that row's author, shown as @name in the
        // input hint.
        list.performItemClick(null, 2, 2);
        assertEquals("@张华", ((EditText) popup(news).getContentView().findViewById(R.id.et_comment)).getHint().toString());
        sendComment(news, "同意");
        waitFor(() -> list.getCount() == 9);
        // The reply is also added at the top, raising the count to nine.
        assertEquals("同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_comment_content)).getText().toString());
    }

    @Test
    public void incompleteProfileMustBeCompletedBeforeCommenting() throws Exception {
        loggedInAs(2, "2");
        // Turning USER_INFO_COMPLETE off after the login makes the comment tap ask for a complete
        // profile first; the dialog's OK opens PersonCenterActivity.
        prefs().edit().putBoolean(Constant.USER_INFO_COMPLETE, false).commit();
        NewsDetailActivity news = open(NewsDetailActivity.class, 6);
        news.findViewById(R.id.ll_bottom_comment).performClick();
        assertEquals(news.getString(R.string.tips_content_need_more_info), dialogText(news, "dialog"));
        tapDialog(news, "dialog", R.id.dialog_ok);
        assertEquals(PersonCenterActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voteShowsTheResultsWithTheChoiceMarked() throws Exception {
        loggedInAs(2, "2");
        NewsDetailActivity news = open(NewsDetailActivity.class, 1);
        View area = news.findViewById(R.id.ll_vote_area);
        // The vote area turns visible once the vote reply is shown, with three option rows.
        waitFor(() -> area.getVisibility() == View.VISIBLE);
        ViewGroup options = news.findViewById(R.id.rg_vote);
        assertEquals(3, options.getChildCount());
        // After voting, the results replace the choices: the first option shows as chosen, with
        // 100%.
        news.findViewById(R.id.tv_vote_action).performClick();
        waitFor(() -> text(news, R.id.tv_vote_action).getText().toString().equals(news.getString(R.string.vote_action_done)));
        assertEquals("参加（已选）", ((TextView) options.getChildAt(0).findViewById(R.id.tv_choice)).getText().toString());
        assertEquals("100%", ((TextView) options.getChildAt(0).findViewById(R.id.tv_percentage)).getText().toString());
    }

    @Test
    public void collectUncollectAndShare() throws Exception {
        loggedInAs(2, "2");
        CaseDetailActivity cases = open(CaseDetailActivity.class, 2);
        waitFor(() -> cases.findViewById(R.id.ll_bottom_collection) != null);
        cases.findViewById(R.id.ll_bottom_collection).performClick();
        waitFor(() -> cases.getString(R.string.collection_loading_success).equals(ShadowToast.getTextOfLatestToast()));
        // Collecting writes the local row for id 2 and collecting again removes it, each step
        // confirmed by its own toast.
        assertTrue(XhyDBService.getInstance(cases).isCollectionExist(2));
        cases.findViewById(R.id.ll_bottom_collection).performClick();
        waitFor(() -> cases.getString(R.string.collection_loading_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(XhyDBService.getInstance(cases).isCollectionExist(2));

        cases.findViewById(R.id.ll_bottom_share).performClick();
        // Sharing starts a chooser from the application context, so it is read from the
        // application's started activities. The wrapped send intent carries the title as subject,
        // and its text ends with the page URL plus isShare=1.
        Intent chooser = shadowOf(cases.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("急性心梗病例分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.example/page/case1.html?isShare=1"));
    }
}
