/*
 * Composes a post from picked photos and optional text, with a toggle whose 0 or 1 value goes with
 * every upload and post request. The send button starts one of three paths: a toast when there is
 * nothing to send, a direct post for text only, or a chain of single-photo uploads in imgsUpload
 * that ends with the post. Photo uploads run one after another, each passing the dataId returned
 * by the server to the next request and finally to the post. Results come back to mHandler as
 * message codes: 0 refreshes the grid, 1 creates the post after the last upload, 2 reports
 * failure, and 100 reports success and closes the screen.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.weldanor.xuehuiyi.adapter.MyGridAdapter;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.ImageUploadBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.photo.SelectPhotoActivity;
import cn.weldanor.xuehuiyi.photo.adapter.GirdItemAdapter;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.uis.Dialog;
import cn.weldanor.xuehuiyi.uis.DialogSingle;
import cn.weldanor.xuehuiyi.uis.MyGridView;
import cn.weldanor.xuehuiyi.uis.SpecialDialog;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class MakePostActivity extends BaseActivity {

	private MyGridView mGridView;
	public static final int REQUEST_PHOTO = 0x01;
	/**
	 * Filled from the picker result in onActivityResult. The upload chain walks it by index, so it
	 * must not change while uploads run.
	 */
	private ArrayList<String> mPhotosPaths = new ArrayList<String>(); //选择照片路径
	private ActionBarFragment mActionBarFragment;
	private MyGridAdapter myGridAdapter;
	private ImageUploadBean mImageUploadBean = new ImageUploadBean(); // 上传图片后，服务器端返回的数据
	private EditText mEtContent;
	private ToggleButton mNickToggleButton;
	/**
	 * -1 until an upload response returns a dataId. The latest value is sent with the next photo
	 * and with the final post, so all photos attach to one record.
	 */
	private int mUploadDataId = -1;
	/**
	 * Sent as the string "0" or "1", both as the isNiming upload field and as the post flag.
	 */
	private int mIsNicking = 0;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		// Pans the window instead of resizing it, so the grid keeps its layout when the keyboard
		// opens over the text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_make_post);
		mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_PERSON_CENTER);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.include_title_top, mActionBarFragment, "title");
		transaction.commit();
		XhyApplication.getInstance().addActivity(this);

		// The preference defaults to true, so the tip shows on first launch. Only the ok button
		// stores false, which hides the tip from then on.
		if(mSharedPreference.getBoolean(Constant.MAKE_PIST_TIPS_ON, true)) {
			showSpecialMultiChoiceDialg(getString(R.string.post_resource),
					getString(R.string.no_more_remind),
					getString(R.string.i_know), new SpecialDialog.DialogListener() {
						@Override
						public void cancel() {
							mSharedPreference.edit().putBoolean(Constant.MAKE_PIST_TIPS_ON, true).commit();
						}

						@Override
						public void ok() {
							mSharedPreference.edit().putBoolean(Constant.MAKE_PIST_TIPS_ON, false).commit();
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mActionBarFragment.setMiddleText(R.string.post_resources);
		mActionBarFragment.setIvBackListener(this);
		mActionBarFragment.setRightTextAndListener(getString(R.string.send_post), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent when there are no photos and the text is empty.
				if (mPhotosPaths.size() == 0 && StringUtils.isEmpty(mEtContent.getText().toString())) {
					ToastUtils.show(MakePostActivity.this, R.string.no_pic_and_text);
				}
				else if(mPhotosPaths.size() > 0){
					// Starts the upload chain at the first photo. The post is only created after
					// the last photo (message 1). Each send starts a new record.
					mUploadDataId = -1;
					imgsUpload(mPhotosPaths.get(0),mUploadDataId,0);
				}
				else {
					// If encoding throws, content stays an empty string and the post is still sent
					// without text.
					String content = "";
					try {
						content = URLEncoder.encode(mEtContent.getText().toString(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// No photo was uploaded on this path, so the post takes its data id from
					// mImageUploadBean instead of mUploadDataId.
					getXhyAppServiceImp().doCreatePost("" + XhyApplication.getUserId(), "" + mImageUploadBean.getDataId(),
							content, "" + mIsNicking, new SimpleDataCallback<JSONObject>() {
								@Override
								public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
									super.onFinish(obj, flag);
									dismissSimpleLoadDialog();
									// A state of 1 means the server accepted the post; any other
									// value goes to the shared failure message.
									if (obj.getInt("state") == 1) {
										mHandler.sendEmptyMessage(100);
									} else {
										mHandler.sendEmptyMessage(2);
									}
								}

								@Override
								public void onComplete() {
									super.onComplete();
									dismissSimpleLoadDialog();
								}

								@Override
								public void onError(Exception e) {
									super.onError(e);
									mHandler.sendEmptyMessage(2);
								}

								@Override
								public void onStart() {
									super.onStart();
									showSimpleLoadDialog();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		mGridView = getViewById(R.id.gv_pic);
		mEtContent = getViewById(R.id.et_content);
		mNickToggleButton = getViewById(R.id.tb_nick_toggle);
	}

	@Override
	protected void initializeEvents() {
		getViewById(R.id.ll_add_pic).setOnClickListener(this);
		// Without a saved nickname, the dialog offers the profile screen and mIsNicking keeps its
		// old value; otherwise the toggle sets it to 1 or 0.
		mNickToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if(StringUtils.isEmpty(mSharedPreference.getString(Constant.USER_NICKNAME, ""))) {
					showMySingleDialog(getString(R.string.tips_title),
							getString(R.string.not_set_nickname), new DialogSingle.DialogListener() {
								@Override
								public void ok() {
									startActivity(PersonCenterActivity.class);
								}


							});
				}
				else if(on) {
					mIsNicking = 1;
				}
				else {
					mIsNicking = 0;
				}
			}
		});
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {

		myGridAdapter = new MyGridAdapter(mPhotosPaths, MakePostActivity.this);
		mGridView.setAdapter(myGridAdapter);
		// Tapping any grid cell reopens the picker with the current paths under "selectedPhotos",
		// so the user can edit the existing selection.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(getBaseContext(), SelectPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedPhotos", mPhotosPaths);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left_icon_back:
				// Leaving with photos or text asks first; cancel keeps the draft open.
				if (mPhotosPaths.size() > 0 || StringUtils.isNotEmpty(mEtContent.getText().toString())) {
					showMyMuiltiChoiceDialog(R.string.tips_title, R.string.make_post_tips, new Dialog.DialogListener() {

						@Override
						public void ok() {
							finish();
						}

						@Override
						public void cancel() {

						}
					});
				}
				else {
					finish();
				}
				break;
			case R.id.ll_add_pic:
				Intent intent = new Intent(getBaseContext(), SelectPhotoActivity.class);
				startActivityForResult(intent, REQUEST_PHOTO);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PHOTO && data != null) {
			//从相册返回
			String urls = data.getStringExtra("imgUrls");
			// Expects a bracketed, comma-separated list and strips its first and last characters,
			// so "[/a.jpg, /b.jpg]" becomes the paths "/a.jpg" and " /b.jpg". The leading space is
			// removed later by trim in imgsUpload. "[]" yields no paths and clears the selection.
			urls = urls.substring(1, urls.length() - 1);
			String[] paths = urls.isEmpty() ? new String[0] : urls.split(",");
			mPhotosPaths.clear();
			for (int i = 0; i < paths.length; i++) {
				mPhotosPaths.add(paths[i]);
			}
			mHandler.sendEmptyMessage(0);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The grid is refreshed from the picker's static selection list, not from
				// mPhotosPaths.
				myGridAdapter.setImgsPaths(GirdItemAdapter.mSelectedImage);
			}

			else if (msg.what == 1) {
				// Reached only after the last photo uploaded with state 1, so mUploadDataId holds
				// the record id from that final response.
				String content = "";
				try {
					content = URLEncoder.encode(mEtContent.getText().toString(), "utf-8");
				} catch (Exception e) {
					LogUtils.println(e.toString());
				}
				getXhyAppServiceImp().doCreatePost("" + XhyApplication.getUserId(), "" + mUploadDataId,
						content, "" + mIsNicking, new SimpleDataCallback<JSONObject>() {
							@Override
							public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
								super.onFinish(obj, flag);
								dismissSimpleLoadDialog();
								if (obj.getInt("state") == 1) {
									mHandler.sendEmptyMessage(100);
								} else {
									mHandler.sendEmptyMessage(2);
								}
							}

							@Override
							public void onError(Exception e) {
								super.onError(e);
								mHandler.sendEmptyMessage(2);
							}

							@Override
							public void onStart() {
								super.onStart();
							}
						});
			}
			else if (msg.what == 2) {
				// One handler for every failed upload or post: it closes the loading dialog and
				// shows the failure toast.
				dismissSimpleLoadDialog();
				showShortToast(R.string.upload_fail);
			}
			else if (msg.what == 100) {
				ToastUtils.show(MakePostActivity.this, R.string.success_to_make_post);
				// On success the activity closes, discarding the draft.
				finish();
			}
		}
	};

	/**
	 * Uploads the photo at the given position as a multipart POST. When it succeeds, onSuccess
	 * calls this method again for position + 1, so only one request is in flight at a time. The
	 * position also sets the number shown in the progress dialog and tells the callback whether
	 * this was the last photo.
	 */
	public void imgsUpload(final String filePath, final int dataId ,final int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("img", new File(filePath.trim()));// 大的图片
		params.addBodyParameter("userId", "" + XhyApplication.getUserId());// 用户id
		params.addBodyParameter("dataId", "" + dataId);// 大的图片内容id
		params.addBodyParameter("project", Constant.PROJECT_NAME); //项目代号
		params.addBodyParameter("isNiming", ""+mIsNicking); // 是否匿名

		HttpUtils http = new HttpUtils();
		// 50 * 10000 gives a timeout of 500000, which the library reads as milliseconds, about 8
		// minutes for large images.
		http.configTimeout(50 * 10000);
		http.send(HttpRequest.HttpMethod.POST, "http://app-server.example/XhyApi.do?createPostImg", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The label counts from one, so position 0 shows as photo 1.
				showSimpleLoadDialog(getString(R.string.upload_pic, position+1));
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				if (isUploading) {
					LogUtils.println("upload..." + current + "/" + total);
				} else {
					LogUtils.println("reply..." + current + "/" + total);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty or null response stops the chain like a failed one: no further upload
				// and no post.
				if (responseInfo.result != null && !responseInfo.result.equals("")) {
					// Starts at 0, so an unparsable reply counts as a failure. If "state" parses
					// but "dataId" does not, mUploadDataId keeps its previous value.
					int state = 0;
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						state = obj.getInt("state");
						mUploadDataId = obj.getInt("dataId");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 最后一张上传完成后再发帖，否则继续上传下一张
					if(position == mPhotosPaths.size()-1){
						if (state == 1) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else if (state == 1) {
						imgsUpload(mPhotosPaths.get(position + 1), mUploadDataId, position + 1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed upload stops the chain and no post is sent.
				LogUtils.println("upload..." + msg);
				mHandler.sendEmptyMessage(2);

			}
		});
	}


}
