/*
 * Plays the video full screen on a SurfaceView whose lifecycle drives the player. When the surface
 * appears, a new player is built and prepared asynchronously; it starts in onPrepared and is
 * released when the surface goes. Each recreated surface therefore plays the video again from the
 * start.
 */
package cn.weldanor.xuehuiyi;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays "videoUrl" full screen with the same player as ReviewVideoActivity; a tap or back returns.
 */
public class ReviewVideoFullScreenActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener {
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        // Set before the layout is inflated, so the window opens without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_full_screen);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mSurfaceView = getViewById(R.id.sv_full_screen);
    }

    @Override
    protected void initializeEvents() {
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnClickListener(this);
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Built here rather than at startup because setDisplay needs the holder of a live
            // surface.
            mMediaPlayer = new MediaPlayer(this);
            mMediaPlayer.setDataSource(getIntent().getStringExtra("videoUrl"));
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure is only logged: nothing plays, but a tap still finishes the screen.
            Log.e("ReviewVideoFullScreen", "error: " + e.getMessage(), e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            // Nulled after release, so a later surfaceCreated builds a fresh player and a second
            // destroy does nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepareAsync returns at once, so playback can start only here, once preparation has
        // finished.
        mp.start();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
