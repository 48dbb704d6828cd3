/*
 * Checks the course video screen against Robolectric's ShadowMediaPlayer. The first test registers
 * a 65-second media entry and catches the MediaPlayer the screen creates. It drives surface
 * creation and a video size event by hand, presses play and pause, taps the surface to hide and
 * show the controls, and opens full screen, which must play and then finish on a tap. The second
 * test puts the device on a mobile network and opens an empty address. It expects a network
 * warning and an empty-address toast, and the controls must do nothing without a player.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the video screen with its player controls, and full screen.
 */
public class VideoTest extends AppTestBase {
    private static final String VIDEO = "http://media.example/video/course.mp4";

    private static ReviewVideoActivity open(String url) {
        // readCount goes in as an int while every other extra, dataId included, is a string.
        Intent intent = new Intent().putExtra("dataId", "5").putExtra("videoUrl", url).putExtra("createUser", "张华")
                .putExtra("title", "心电图判读课件").putExtra("time", "2026-11-06 09:00").putExtra("readCount", 50);
        return Robolectric.buildActivity(ReviewVideoActivity.class, intent).setup().get();
    }

    @Test
    public void playerPlaysPausesShowsControlsAndGoesFullScreen() throws Exception {
        // MediaInfo(65000, 0) is a 65000 ms duration with no preparation delay, so the end label
        // must read 01:05 (65 s = 1 min 5 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(65000, 0));
        AtomicReference<MediaPlayer> created = new AtomicReference<MediaPlayer>();
        // The create listener is how the test gets the player the activity makes internally; it
        // overwrites created on each creation.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.set(player));
        ReviewVideoActivity activity = open(VIDEO);
        assertEquals("心电图判读课件", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("张华", ((TextView) activity.findViewById(R.id.tv_author)).getText().toString());
        SurfaceView surface = activity.findViewById(R.id.surface);
        // Robolectric has no real surface, so surfaceCreated is called by hand with the view's
        // holder to start the player set-up.
        activity.surfaceCreated(surface.getHolder());
        // No size event arrives on its own here, so the listener the activity registered is read
        // from MediaPlayer's private field by reflection and fired with 64x48.
        java.lang.reflect.Field size = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        size.setAccessible(true);
        ((MediaPlayer.OnVideoSizeChangedListener) size.get(created.get())).onVideoSizeChanged(created.get(), 64, 48);
        waitFor(() -> created.get().isPlaying());
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.end_time)).getText().toString());
        // buffering holds playback and its end goes on with it, as a real player allows
        shadowOf(created.get()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        activity.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        activity.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(created.get().isPlaying());

        ImageView play = activity.findViewById(R.id.play);
        // The first click pauses and must show the play icon, and the second resumes with the
        // pause icon. Each is checked through the resource id the drawable was created from.
        play.performClick();
        assertTrue(!created.get().isPlaying());
        assertEquals(R.drawable.video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        View controls = activity.findViewById(R.id.bottom_ly);
        // Tapping the surface toggles bottom_ly: hidden after one tap, shown again after the next.
        surface.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        activity.findViewById(R.id.full_screen).performClick();
        // The full-screen intent is taken from the activity's started queue and built into a real
        // ReviewVideoFullScreenActivity, whose surface is also created by hand.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewVideoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        ReviewVideoFullScreenActivity fullScreen = Robolectric.buildActivity(ReviewVideoFullScreenActivity.class, full).setup().get();
        fullScreen.surfaceCreated(((SurfaceView) fullScreen.findViewById(R.id.sv_full_screen)).getHolder());
        // created holds the latest player made, so this holds whether full screen reuses the
        // player or creates its own.
        waitFor(() -> created.get().isPlaying());
        fullScreen.findViewById(R.id.sv_full_screen).performClick();
        // A tap on the full-screen surface must finish that activity.
        assertTrue(fullScreen.isFinishing());
    }

    @Test
    public void mobileNetworkWarnsAndAnEmptyAddressIsRefusedWithControlsIdle() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network must make the screen toast the network_tips string when
        // it opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ReviewVideoActivity activity = open("");
        // The toast is awaited instead of asserted at once, so it may also come from a task posted
        // during setup.
        waitFor(() -> activity.getString(R.string.network_tips).equals(ShadowToast.getTextOfLatestToast()));
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surface)).getHolder());
        // With an empty address, surfaceCreated must toast the empty-address message instead of
        // playing.
        assertEquals("播放地址为空", ShadowToast.getTextOfLatestToast());
        // with no player, the controls do nothing
        activity.findViewById(R.id.play).performClick();
        android.widget.SeekBar bar = activity.findViewById(R.id.seekbar);
        // The seek bar's listener is taken from its shadow and called directly, because no real
        // touch reaches it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }
}
