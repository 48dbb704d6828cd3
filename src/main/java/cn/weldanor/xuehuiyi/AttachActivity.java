/*
 * Shows the detail of one downloadable attachment: the activity loads it by id, fills in its text
 * and author views, and lets the user open a copy already on the device or download it. The data
 * id from the launching intent is read first, because the comment fragment and the server request
 * both use it. The server reply is parsed into mDetailBean, and mHandler then fills the views and
 * adds the bottom action fragment on the activity's thread. Clicks check for the loaded detail
 * before using it, and a successful download is recorded in the local database through takeNote.
 */
package cn.weldanor.xuehuiyi;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.ResourceBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.download.DownloadHelper;
import cn.weldanor.xuehuiyi.entity.ServiceMothed;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.fragment.BottomActionFragment;
import cn.weldanor.xuehuiyi.fragment.PraiseAndCommentFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.utils.DialogUtils;
import cn.weldanor.xuehuiyi.utils.FileUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;
import cn.jpush.android.api.JPushInterface;
import cn.trinea.android.common.util.ToastUtils;

import com.artifex.mupdfdemo.OtherActivity;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * Implementing the download listener lets the activity pass itself as the last argument of
 * DownloadHelper.downloadFile.
 */
public class AttachActivity extends BaseActivity implements DownloadHelper.ResourceDownloadListener {
	private ImageLoader mLoader;
	
	private TextView mTvTitle;
	private TextView mTvAuthor;
	private TextView mTvHospital;
	private TextView mTvTime;
	private TextView mTvDown;
	private TextView mTvInfo;
	private TextView mTvAttachName;
	private TextView mTvAttachSize;

	private RelativeLayout mRlAuthor;
	private LinearLayout mLlDownload;
	private ImageView mIvDownlaodOpen;

	/**
	 * Kept as text for the fragments and the request; takeNote and the handler turn it back into
	 * an int with Integer.parseInt.
	 */
	private String mDataId;
	/**
	 * Position and replys are not used on this screen; they are only handed back in the result
	 * intent when the back icon is pressed.
	 */
	private int mPosition;
	private int mReplys;
	private BootstrapCircleThumbnail mAuthorIcon;

	private LayoutInflater inflater;
	private ActionBarFragment mAcionBarFragment;
	private PraiseAndCommentFragment mPraiseAndCommentFragment;
	
	/**
	 * Stays null until the request callback parses a reply, and becomes null again if parsing
	 * yields nothing.
	 */
	private DetailBean mDetailBean;

	/**
	 * When set, the author row and the back icon both just finish this activity.
	 */
	private boolean mIsFromV = false;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attach);
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an absent dataId becomes the text "0".
		mDataId = bundle.getInt("dataId") + "";
		mPosition = bundle.getInt("position");
		mReplys = bundle.getInt("replys");
		mIsFromV = bundle.getBoolean("fromV",false);
		inflater = LayoutInflater.from(this);

		// Shared image loader, later used to fetch the author's picture.
		mLoader = ImageLoader.getInstance();
	
		XhyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		mRlWholeArea = getViewById(R.id.rl_wholeArea);
		mAuthorIcon = getViewById(R.id.iv_author_head);
		mTvTitle = getViewById(R.id.tv_title);
		mTvAuthor = getViewById(R.id.tv_author);
		mTvHospital = getViewById(R.id.tv_hospital);
		mTvTime = getViewById(R.id.tv_time);
		mLlDownload = getViewById(R.id.ll_download);
		mTvDown = getViewById(R.id.tv_download);
		mTvInfo = getViewById(R.id.tv_attach_content);
		mTvAttachName = getViewById(R.id.tv_attach_name);
		mTvAttachSize = getViewById(R.id.tv_attach_size);
		mIvDownlaodOpen = getViewById(R.id.iv_open_download);

		mRlAuthor = getViewById(R.id.rl_author);

		// Both fragments are built from values set in setContentView, so that hook must run before
		// this one.
		mAcionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_DETAIL);
		mPraiseAndCommentFragment = PraiseAndCommentFragment.getInstance(mDataId);

		// The tags "title" and "detail" identify the two fragments in the fragment manager.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.include_title_top, mAcionBarFragment, "title");
		transaction.add(R.id.id_content, mPraiseAndCommentFragment, "detail");
		transaction.commit();
	}

	@Override
	protected void initializeEvents() {
		mLlDownload.setOnClickListener(this);

		mRlAuthor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anonymous authors (isNiming == 1), or a detail not loaded yet, ignore the tap. With
				// fromV set, the tap closes this screen instead of opening VProfessorDetailActivity.
				if (mDetailBean != null && mDetailBean.getIsNiming() != 1) {
					if(mIsFromV){
						finish();
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("userId", mDetailBean.getCreateUserId());
						startActivity(VProfessorDetailActivity.class, bundle);
					}
				}
			}
		});

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		
		// The request sends the data id together with the current user id. onStart shows the load
		// dialog and onComplete hides it. The parsed result is passed on through mHandler rather
		// than applied to views inside the callback.
		getXhyAppServiceImp().doGetDataById(mDataId, XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>(){

			@Override
			public void onError(Exception ex) {
				super.onError(ex);
				mHandler.sendEmptyMessage(36864);
			}

			@Override
			public void onFinish(JSONObject t, DataCallback.DataFlag flag) throws Exception {
				super.onFinish(t, flag);
				// TYPE_ATTACH selects how the detail is parsed; BottomActionFragment and the action
				// bar also receive it.
				mDetailBean = JsonPaserTools.getDetailBeanById(t, Constant.TYPE_ATTACH);
				// A reply that holds no detail counts as a failed load.
				mHandler.sendEmptyMessage(mDetailBean == null ? 36864 : 20480);
			}

			@Override
			public void onStart() {
				super.onStart();
				showSimpleLoadDialog();
			}

			@Override
			public void onComplete() {
				super.onComplete();
				dismissSimpleLoadDialog();
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null){
			// Only the success message is cleared here. A response arriving after destroy is
			// dropped by the handler, which checks isFinishing.
			mHandler.removeMessages(20480);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_download:
			if (mDetailBean == null) break; // nothing to download before the detail has loaded
			// Whether the attachment is already on the device is decided by the file name taken
			// from its URL, the same name used to build the local path below.
			boolean isDownload = FileUtils.isContains(FileUtils.getFileName(mDetailBean.getPdfDataUrl()));
			if (isDownload) {
				String fileNmae = FileUtils.getFileName(mDetailBean.getPdfDataUrl());
				File file = new File(ServiceMothed.File_PATH + fileNmae);
				// If the file is listed but no longer exists on disk, the tap does nothing.
				if (file.exists()) {
	
								// The local file is opened in OtherActivity, with the attachment's
								// title as the name shown.
								Intent intent = new Intent(
										this,OtherActivity.class);
								intent.putExtra("path", file.getAbsolutePath());
								intent.putExtra("fileName", mDetailBean.getTitle());
								intent.setAction(android.content.Intent.ACTION_VIEW);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
			} else {
				if (isNetworkConnected()) {
					int conn_type = getNetWorkType(this);
					// Wi-Fi starts the download at once; any other connected type asks first
					// through the dialog below. Without a connection nothing happens.
					if (conn_type == NETWORK_WIFI) {
						DialogUtils.createDownloadDialog(this, inflater,
								new DialogUtils.CallBackView() {
									@Override
									public void callback(final Dialog dialog,
											TextView header, ProgressBar bar,
											Button cancel) {
										// Each tap creates its own DownloadHelper, which drives
										// the dialog's progress bar and header and updates the
										// download label on this screen.
										final DownloadHelper dh = new DownloadHelper(
												AttachActivity.this);
										dh.downloadFile(
												dialog,
												mDetailBean
														.getPdfDataUrl(),
												bar,
												header,mTvDown,1,AttachActivity.this);

										// The dialog's cancel button stops this helper's download
										// and closes the dialog.
										cancel.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												dh.cancel();
												dialog.dismiss();
											}
										});
									}
								}, 0);
					} else{
						// Not on the preferred network type: ask before downloading
						showMyMuiltiChoiceDialog(R.string.tips_title, R.string.network_tips, new cn.weldanor.xuehuiyi.uis.Dialog.DialogListener() {
								@Override
								public void ok() {
									// Same download setup as the Wi-Fi branch, started only after
									// the user confirms.
									DialogUtils.createDownloadDialog(AttachActivity.this, inflater, new DialogUtils.CallBackView() {
										@Override
										public void callback(final Dialog dialog,
												TextView header, ProgressBar bar,
												Button cancel) {
											final DownloadHelper dh = new DownloadHelper(AttachActivity.this);
											dh.downloadFile(dialog, mDetailBean.getPdfDataUrl(),
													bar, header,mTvDown,1,AttachActivity.this);
	
											cancel.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dh.cancel();
													dialog.dismiss();
												}
											});
										}
									}, 0);
								}
								// Declining leaves everything unchanged; no download starts.
								@Override
								public void cancel() {
								}
							});
					}
						
				}
			}
			break;
		// The back icon has three outcomes: finish when opened from the professor page, go to the
		// main screen when opened from a push, or otherwise return a result to the caller.
		case R.id.iv_left_icon_back:
			if(mIsFromV){
				finish();
			}else{
				// The push flag is cleared after use, so later openings of this screen take the
				// normal back path.
				if(mSharedPreference.getBoolean(Constant.IS_FROM_JPUSH, false)){
						Intent intent=new Intent();
						intent.setClass(this, MainActivity_Swipe.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
						SharedPreferences.Editor edit=mSharedPreference.edit();
						edit.putBoolean(Constant.IS_FROM_JPUSH, false);
						edit.apply();
				}else{
					// The result returns dataId as a String, although it arrived as an int extra,
					// so the caller must read it with getStringExtra.
					Intent mIntent = new Intent();
					mIntent.putExtra("position", mPosition);
					mIntent.putExtra("replys", mReplys);
					mIntent.putExtra("dataId", mDataId);
					 // The result code is RESULT_CANCELED even though position, replys and dataId
					 // are attached.
					 setResult(RESULT_CANCELED, mIntent);
					 finish();
				}
			}
			break;

		default:
			break;
		}
	}
	
	// 36864: loading failed, 20480: detail data loaded
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 36864:
				ToastUtils.show(AttachActivity.this, "\u60a8\u7684\u7f51\u7edc\u6bd4\u8f83\u7f13\u6162\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
				break;
			case 20480:
				if (isFinishing()) break;
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();

				// The bottom bar gets the type, id, creator, comment count as text, laud state,
				// title, an empty string and the attachment URL.
				transaction.add(R.id.id_bottom_content,
						BottomActionFragment.getInstance(
								Constant.TYPE_ATTACH, mDataId, mDetailBean
										.getCreateUser(), mDetailBean.getCommentNum() + "", mDetailBean
										.getIsLaud(), mDetailBean
										.getTitle(), "",mDetailBean.getPdfDataUrl()), "bottom");
				transaction.commit();

				if (mDetailBean != null) {
					mTvTitle.setText(mDetailBean.getTitle());
					mTvAuthor.setText(mDetailBean.getCreateUser());
					mTvHospital.setText(mDetailBean.getHospital());
					mTvTime.setText(mDetailBean.getTime());
					mTvInfo.setText(mDetailBean.getDataDescribe());
					// The shown extension follows dataType: 1 gives ".ppt", 2 gives ".doc",
					// anything else ".pdf"; for example, title "Intro" with type 2 shows
					// "Intro.doc".
					if(mDetailBean.getDataType() == 1){
						mTvAttachName.setText(mDetailBean.getTitle()+".ppt");
					}else if(mDetailBean.getDataType() == 2){
						mTvAttachName.setText(mDetailBean.getTitle()+".doc");
					}else{
						mTvAttachName.setText(mDetailBean.getTitle()+".pdf");
					}
					mTvAttachSize.setText(mDetailBean.getDataSize());

					// The read count from the detail is passed to the action bar.
					mAcionBarFragment.setTopBarType(Constant.TYPE_ATTACH, mDetailBean.getReadCount());

					// A picture URL wins; without one, an anonymous author gets the nickname
					// placeholder and anyone else gets the default head.
					if (StringUtils.isNotEmpty(mDetailBean.getAuthorPic()))
						mLoader.loadImage(mDetailBean.getAuthorPic(), mAuthorIcon, true);
					else if(mDetailBean.getIsNiming()==1)
						mAuthorIcon.setImage(R.drawable.nickname_head);  
					else
						mAuthorIcon.setImage(R.drawable.default_head);  
				}
				// This is the same on-device check used by the click handler. When the file is
				// present, the button reads as open, and a missing database entry for this id is
				// added, so a file downloaded earlier is recorded when the screen is viewed again.
				boolean isDownload = FileUtils.isContains(FileUtils.getFileName(mDetailBean.getPdfDataUrl()));
				if (isDownload) {
					mTvDown.setText(R.string.open);
					mIvDownlaodOpen.setImageResource(R.drawable.attach_open);
					if (!XhyDBService.getInstance(AttachActivity.this).findResourceById(Integer.parseInt(mDataId)))
						takeNote();
				} else {
					mTvDown.setText(R.string.download_attach);
				}
				
				break;
			default:
			}
		}
	};

	/**
	 * Records the attachment under its numeric id with its type, title and a path built from
	 * FileUtils.DIR and the file name taken from the URL.
	 */
	@Override
	public void takeNote() {
		XhyDBService.getInstance(this).addResouce(
				new ResourceBean(Integer.parseInt(mDataId), mDetailBean
						.getDataType(), mDetailBean
						.getTitle(), FileUtils.DIR + File.separator
						+ FileUtils.getFileName(mDetailBean.getPdfDataUrl())));
	}
	/**
	 * Push and analytics sessions are resumed here and paused in onPause, so the two calls stay
	 * paired across the activity's visible lifetime.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	
}
