/*
 * Plays a streamed video whose URL and metadata arrive as intent extras, under an author/title
 * header and above praise-and-comment and bottom-action fragments. setContentView copies the
 * extras into fields and mBean, adds the fragments and wires the views through init. Once the
 * surface exists, surfaceCreated calls playVideo, which builds a Vitamio MediaPlayer and prepares
 * it asynchronously. Playback begins only after both onPrepared and a valid onVideoSizeChanged
 * have fired; startVideoPlayback then starts the handler's once-per-second progress tick. onInfo
 * pauses the video while it buffers and resumes it afterwards, and releaseMediaPlayer with
 * doCleanUp tears the player down on the full-screen switch and on destroy.
 */
package cn.weldanor.xuehuiyi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.VideoBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.fragment.BottomActionFragment;
import cn.weldanor.xuehuiyi.fragment.PraiseAndCommentFragment;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;
import cn.jpush.android.api.JPushInterface;
import cn.trinea.android.common.util.ToastUtils;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is itself every player listener and the surface callback, so playVideo and the
 * holder register this same instance.
 */
@SuppressLint("HandlerLeak")
public class ReviewVideoActivity extends BaseActivity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private static final String TAG = "MediaPlayerDemo";
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	/**
	 * These two flags gate startVideoPlayback, because either callback may arrive first; doCleanUp
	 * clears both before each new player.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private TextView loadTxt;
	private ImageView play_btn, mIvFullScreen;
	private MySeekbar mSeekBarListener;
	private TextView start_time, end_time, mTvTitle, mTvAuthor, mTvTime;// 自定义的播放时间
	private SeekBar seekbar;
	private Dialog dialog;
	/**
	 * The only media kind playVideo checks; surfaceCreated always passes it.
	 */
	private static final int STREAM_VIDEO = 5;
	private String mAuthorPic;
	private View bottom;
	private int mPosition, mReplys;
	private String mDataId;
	private boolean needResume; // resume playback once buffering ends
	/**
	 * An isNiming value of 1 selects the nickname_head placeholder and makes the author icon
	 * ignore clicks.
	 */
	private int isLaud, yourLaudNum, commentNums, isNiming = 0;

	private List<String> laudUrls;
	private int mCreateUserId;
	private ImageLoader mImageLoader;
	private BootstrapCircleThumbnail mAuthorIcon;
	private ActionBarFragment mActionBarFragment;
	private PraiseAndCommentFragment mPraiseAndCommentFragment;

	/**
	 * True means the bottom bar is visible; each tap on the video surface flips it.
	 */
	private boolean isHide = true;
	private VideoBean mBean = new VideoBean();
	/**
	 * Case 0 is the progress tick: each message reposts itself 1000 ms later while a player
	 * exists, so the loop ends once releaseMediaPlayer sets mMediaPlayer to null.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0: // 定时计时
					if (mMediaPlayer != null) {
						// The progress is a percentage, for example 30000 of 120000 ms gives 25;
						// values under 1, such as 500 of 120000 giving 0, leave the bar unchanged.
						if ((int) ((float) mMediaPlayer.getCurrentPosition()
								/ mMediaPlayer.getDuration() * 100) >= 1)
							seekbar.setProgress((int) ((float) mMediaPlayer
									.getCurrentPosition()
									/ mMediaPlayer.getDuration() * 100));
						start_time.setText(getCurrentTime(mMediaPlayer
								.getCurrentPosition()));// 自定义时间
						handler.sendEmptyMessageDelayed(0, 1000); // 1s
					}
					break;
			}
		};
	};
	private boolean mIsFromV = false;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		// If the Vitamio check fails, the method returns before any layout or field is set.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.review_vedio_layout);
		Bundle bundle = getIntent().getExtras();
		mDataId = bundle.getString("dataId");
		mPosition = bundle.getInt("position");
		mReplys = bundle.getInt("replys");
		isLaud = bundle.getInt("isLaud");
		yourLaudNum = bundle.getInt("yourLaudNum");
		laudUrls = bundle.getStringArrayList("laudArray");
		commentNums = bundle.getInt("commentNum");
		mAuthorPic = bundle.getString("authorPic");
		mIsFromV = bundle.getBoolean("fromV", false); // for author profile.
		mCreateUserId = bundle.getInt("createrUserId");
		isNiming = bundle.getInt("isNickname");
		mBean.setCreateUser(bundle.getString("createUser"));
		mBean.setTime(bundle.getString("time"));
		mBean.setVideoUrl(bundle.getString("videoUrl"));
		mBean.setTitle(bundle.getString("title"));
		// Integer.parseInt throws NumberFormatException when the dataId extra is missing or not
		// numeric.
		mBean.setDataId(Integer.parseInt(mDataId));
		mBean.setReadCount(bundle.getInt("readCount"));
		mPreview = (SurfaceView) findViewById(R.id.surface);
		bottom = findViewById(R.id.bottom_ly);
		holder = mPreview.getHolder();
		// Registering here makes surfaceCreated run later, and that starts playback.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_DETAIL);
		mPraiseAndCommentFragment = PraiseAndCommentFragment.getInstance(mDataId);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// The three fragments are added in one transaction under the tags "detail", "bottom" and
		// "title".
		tx.add(R.id.id_content, mPraiseAndCommentFragment, "detail");
		tx.add(
				R.id.id_bottom_content,
				BottomActionFragment.getInstance(Constant.TYPE_VIDEO, mDataId, mBean.getCreateUser(), String.valueOf(commentNums),
						isLaud, mBean.getTitle(), "", ""), "bottom");
		tx.add(R.id.include_title_top, mActionBarFragment, "title");
		tx.commit();
		// init runs after mBean is filled because it copies the title, author and time into the
		// text views.
		init();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// path is set before surfaceCreated can fire, since the surface appears only after this
		// method returns.
		path = mBean.getVideoUrl();
		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isHide = !isHide;
				bottom.setVisibility((!isHide) ? View.GONE : View.VISIBLE);
			}
		});
		mRlWholeArea=getViewById(R.id.rl_wholeArea);
	}
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
	}
	@Override
	protected void initializeData(Bundle savedInstanceState) {
	}
	@Override
	protected void initializeEvents() {
	}

	private void init() {

		play_btn = (ImageView) findViewById(R.id.play);
		play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On first show the play button starts the player or pauses it, and swaps its icon
				// to match.
				if (mMediaPlayer == null) return; // no player: the URL was empty or setup failed
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					play_btn.setImageResource(R.drawable.video_pause);
				} else {
					mMediaPlayer.pause();
					play_btn.setImageResource(R.drawable.video_play);
				}
			}
		});
		mIvFullScreen = getViewById(R.id.full_screen);
		mIvFullScreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the URL is passed, not the current position.
						Bundle bundle = new Bundle();
						bundle.putString("videoUrl", path);
						seekbar.setProgress(0);
						// The player is released before the new activity starts. When the surface
						// is created again on return, surfaceCreated finds mMediaPlayer null and
						// builds a fresh player.
						releaseMediaPlayer();
						doCleanUp();
						startActivity(ReviewVideoFullScreenActivity.class, bundle);
					}
				});
		mTvAuthor = getViewById(R.id.tv_author);
		mTvTitle = getViewById(R.id.tv_title);
		mTvTime = getViewById(R.id.tv_time);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBarListener = new MySeekbar();
		seekbar.setOnSeekBarChangeListener(mSeekBarListener);
		mAuthorIcon = getViewById(R.id.iv_author_icon);
		mTvTitle.setText(mBean.getTitle());
		mTvAuthor.setText(mBean.getCreateUser());
		mTvTime.setText(mBean.getTime());
		mImageLoader = ImageLoader.getInstance();
		// A non-empty picture URL is loaded; otherwise a placeholder is chosen by isNiming.
		if (StringUtils.isNotEmpty(mAuthorPic)) {
			mImageLoader.loadImage(mAuthorPic, mAuthorIcon, true);
		} else {
			if (isNiming == 1) {
				mAuthorIcon.setImage(R.drawable.nickname_head);
			} else {
				mAuthorIcon.setImage(R.drawable.default_head);
			}
		}
		mAuthorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When opened from the author's profile (mIsFromV), finishing returns there
				// instead of stacking another profile.
				if (isNiming != 1) {
					if (mIsFromV) {
						finish();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("userId", mCreateUserId);
						startActivity(VProfessorDetailActivity.class, bundle);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int targetId = v.getId();
		switch (targetId) {
			case R.id.ll_bottom_laud: // laud video
				// On success, onFinish reads "state" and "laudCount" from the response and posts
				// them to the handler as arg1 and arg2 of a message with what 32768.
				getXhyAppServiceImp().doDataLaud(Integer.parseInt(mDataId),
						XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
							public void onStart() {
								super.onStart();
							};

							public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
								super.onCache(obj, flag);
							}

							public void onFinish(JSONObject obj, DataCallback.DataFlag flag)
									throws Exception {
								super.onFinish(obj, flag);
								int state = obj.getInt("state");
								int laudCount = obj.getInt("laudCount");
								Message msg = new Message();
								msg.what = 32768;
								msg.arg1 = state; // 文章点赞状态
								msg.arg2 = laudCount;
								handler.sendMessage(msg);
							};

							public void onProgress(int offset, int length) {
								super.onProgress(offset, length);
							};

							public void onError(Exception e) {
								super.onError(e);
							};

							public void onComplete() {
								super.onComplete();
							};
						});
				break;
			case R.id.ll_bottom_share:// share video
				// The share link is the video_share_url string formatted with mDataId.
				XhyApplication.getInstance().showShare(
						mBean.getTitle(),
						getString(R.string.video_share),
						getString(R.string.video_share_url, mDataId));
				break;
			case R.id.iv_left_icon_back:
				// The back button takes one of three routes: finish to the profile, go to the main
				// screen after a JPush open, or return a result to the caller.
				if (mIsFromV) {
					finish();
				} else { // jpush notification.
					if (mSharedPreference.getBoolean(
							Constant.IS_FROM_JPUSH, false)) {
						Intent intent = new Intent();
						intent.setClass(this, MainActivity_Swipe.class);
						// FLAG_ACTIVITY_SINGLE_TOP reuses a MainActivity_Swipe already on top
						// instead of creating another.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
						// clear the jpush notfication flag.
						SharedPreferences.Editor editor = mSharedPreference.edit();
						editor.putBoolean(Constant.IS_FROM_JPUSH,
								false);
						editor.apply();
					} else {
						Intent mIntent = new Intent();
						// position, replys and dataId go back with RESULT_CANCELED so the caller
						// can find its list item.
						mIntent.putExtra("position", mPosition);
						mIntent.putExtra("replys", mReplys);
						mIntent.putExtra("dataId", mDataId);
						setResult(RESULT_CANCELED, mIntent);
						finish();
					}

				}
				break;
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		// Warns on any network other than Wi-Fi, each time the activity resumes.
		if (getNetWorkType(this) != NETWORK_WIFI) {
			ToastUtils.show(this, R.string.network_tips, Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void playVideo(int media) {
		// doCleanUp resets the readiness flags and releases any earlier player before a new one is
		// built.
		doCleanUp();
		try {
			switch (media) {
				case STREAM_VIDEO: // 在线流媒体
					// Only an empty string stops here, leaving mMediaPlayer null; the play button
					// and seek bar check for that and do nothing.
					if ("".equals(path)) {
						// Tell the user to provide a media file URL.
						Toast.makeText(this, "播放地址为空", Toast.LENGTH_LONG).show();
						return;
					}
					break;
			}
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			// 512 * 1024 = 524288 bytes of buffer.
			mMediaPlayer.setBufferSize(512 * 1024);
			mMediaPlayer.setOnInfoListener(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			// Any exception is only logged; the player may already be assigned when it is thrown.
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	// 当前缓冲进度
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "缓冲进度 " + percent);
		// loadTxt exists only after createLoadDialog has built the dialog.
		if (loadTxt != null) {
			loadTxt.setText("Loading : " + percent + "%");
		}
	}

	// 当前播放结束
	public void onCompletion(MediaPlayer player) {
		Log.d(TAG, "onCompletion called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// Zero dimensions are ignored and leave mIsVideoSizeKnown false, so playback keeps
		// waiting.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// Whichever of this and onPrepared arrives second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A player is built only when none exists; the loading dialog is shown first.
		if (mMediaPlayer == null) {
			createLoadDialog();
			playVideo(STREAM_VIDEO);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is paused but not resumed by onResume; the user restarts it with the play
		// button.
		if ((mMediaPlayer != null) && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			play_btn.setImageResource(R.drawable.video_play);
		}
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		releaseMediaPlayer();
	}

	private void startVideoPlayback() {
		// The surface buffer is sized to the video dimensions recorded in onVideoSizeChanged.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		end_time.setText(getCurrentTime(mMediaPlayer.getDuration()));
		// Starts the progress tick described at the handler.
		handler.sendEmptyMessage(0); // set seekbar progress.
	}

	@Override
	protected void onStart() {
		super.onStart();
		mActionBarFragment.setTopBarType(Constant.TYPE_VIDEO,mBean.getReadCount());
	}

	class MySeekbar implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// For example progress 25 on a 120000 ms duration seeks to 30000 ms.
			if (mMediaPlayer == null) return;
			mMediaPlayer.seekTo((int) (seekBar.getProgress() / 100.0f
					* mMediaPlayer.getDuration()));// 拖动停止，设置音乐到指定的位置
			start_time.setText(getCurrentTime((int) (seekBar.getProgress() / 100.0f
					* mMediaPlayer.getDuration())));
			// 设置播放时间
			seekbar.setProgress(seekBar.getProgress());
		}

	}

	// 设置时间，把小于10的前面补0
	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime(long date) {
		// Treats the millisecond count as a Date and prints only minutes and seconds, so values of
		// an hour or more lose their hours.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		return formatter.format(date);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		// Returns true for every info code.
		switch (what) {
			// When buffering starts, the loading dialog is shown. Playback is paused only if it
			// was running, and needResume records that it should restart.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// needResume records that buffering paused a running video, so BUFFERING_END
				// restarts only that case.
				createLoadDialog();
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					play_btn.setImageResource(R.drawable.video_play);
					needResume = true;
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				// Playback restarts only if it was paused by buffering. The dialog is cancelled
				// only if it exists and is showing.
				if (needResume)
					mMediaPlayer.start();
				play_btn.setImageResource(R.drawable.video_pause);
				if (null != dialog && dialog.isShowing()) {
					dialog.cancel(); // disapear the loading dialog.
				}
				break;
			case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
				// The new download rate arrives in extra.
				System.out.println("download rate:" + extra);
				break;
		}
		return true;
	}

	private void createLoadDialog() {
		// The dialog is built once and reused; each call shows it again.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.mdialog);
			dialog.setContentView(R.layout.loading_layout);
			// Back can dismiss it, but touches outside it cannot.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			loadTxt = (TextView) dialog.findViewById(R.id.load_txt);
		}
		dialog.show();
	}

}
