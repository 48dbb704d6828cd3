/*
 * Lets the user write a post with text and photos and send it. Photos come back from
 * SelectPhotoActivity as one string. onActivityResult splits it into mPhotosPaths and hands a new
 * grid adapter to mHandler. The send button checks that there is a photo or some text, then starts
 * imgsUpload on the first photo. Each successful upload starts the next one with the dataId the
 * server returned. mHandler gets a message code from each stage and updates the views.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.weldanor.xuehuiyi.adapter.MyGridAdapter;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.ImageUploadBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.photo.SelectPhotoActivity;
import cn.weldanor.xuehuiyi.uis.Dialog;
import cn.weldanor.xuehuiyi.uis.MyGridView;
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

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MakePostActivityOld extends BaseActivity {

    /**
     * Request code for the photo picker; onActivityResult acts only when it sees this code.
     */
    public static final int REQUEST_PHOTO = 1;

    private LinearLayout mLlAddPic;
    private MyGridView mGridView;
    private EditText mEtContent;

    /**
     * Paths from the picker's latest result, in upload order. Its size tells imgsUpload which
     * position is the last photo.
     */
    private List<String> mPhotosPaths = new ArrayList<String>();

    private Bitmap bmp; //导入初始图片资源
    /**
     * initializeData fills it with one map whose "addImg" key holds the add-picture bitmap.
     */
    private ArrayList<HashMap<String, Object>> imageItems; //保存每个item的有关信息，即KEY-VALUE值
    private MyGridAdapter myGridAdapter;

    private ActionBarFragment mActionBarFragment;
    private ImageUploadBean mImageUploadBean = new ImageUploadBean();

    /**
     * The first upload sends -1. After that, each parsed response's dataId is stored here and sent
     * with the next photo.
     */
    private int mUploadDataId = -1;
    /**
     * Built while the activity is constructed, so it handles messages on that thread's looper.
     * Upload callbacks send codes here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by onActivityResult after it has replaced myGridAdapter, so the grid shows
                // the new paths.
                case 0:
                    mGridView.setAdapter(myGridAdapter);
                    break;
                // Sent once the last photo's upload reports state 1.
                case 1:
                    try {
                        String content = URLEncoder.encode(mEtContent.getText().toString(), "utf-8");
                    } catch (Exception e) {
                        LogUtils.println(e.toString());
                    }
                    break;
                // 2: an upload failed or did not report state 1.
                case 2:
                    // 图片上传失败
                    dismissSimpleLoadDialog();
                    showShortToast(R.string.upload_fail);
                    break;
                case 100:
                    // 发布成功
                    ToastUtils.show(MakePostActivityOld.this, R.string.success_to_make_post);

                    finish();
                    break;
            }
        }
    };

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_make_post);

        // Only created and added here; its title, back listener and send button are set in
        // onStart.
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_PERSON_CENTER);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.include_title_top, mActionBarFragment, "title");
        transaction.commit();

        XhyApplication.getInstance().addActivity(this);

        showMyMuiltiChoiceDialog(getString(R.string.post_resource), "我是提示内容", new Dialog.DialogListener() {
            @Override
            public void ok() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every start, so the title and both listeners are set again each time.
        mActionBarFragment.setMiddleText(R.string.profressor_post);
        mActionBarFragment.setIvBackListener(this);
        mActionBarFragment.setRightTextAndListener(getString(R.string.send_post), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photos and no text, only a toast is shown and nothing is sent.
                if (mPhotosPaths.size() == 0 && StringUtils.isEmpty(mEtContent.getText().toString())) {
                    ToastUtils.show(MakePostActivityOld.this, R.string.no_pic_and_text);
                    return;
                }

                if (mPhotosPaths.size() > 0) {
                    // Only the first photo is sent here; onSuccess starts each later one by
                    // position.
                    imgsUpload(mPhotosPaths.get(0), mUploadDataId, 0);
                } else {
                    try {
                        String content = URLEncoder.encode(mEtContent.getText().toString(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        mLlAddPic = getViewById(R.id.ll_add_pic);
        mGridView = getViewById(R.id.gv_pic);
        mEtContent = getViewById(R.id.et_content);
    }

    @Override
    protected void initializeEvents() {
        // The activity is the listener, and onClick tells the views apart by id.
        mLlAddPic.setOnClickListener(this);
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic_ic); //导入初始图片资源

        imageItems = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("addImg", bmp);
        imageItems.add(map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_icon_back:
                // If there are photos or text, back asks for confirmation first: ok closes the
                // screen, cancel stays.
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
                } else {
                    finish();
                }
                break;
            case R.id.ll_add_pic:
                Intent intent = new Intent(getBaseContext(), SelectPhotoActivity.class);
                // Opened with REQUEST_PHOTO so the result reaches onActivityResult.
                startActivityForResult(intent, REQUEST_PHOTO);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO) {
            // A picker that returns no intent leaves the current photos unchanged.
            if (data == null)
                return;

            String imgUrls = data.getStringExtra("imgUrls");
            // Drops the first and last character. Traced example: "[a.jpg, b.jpg]" becomes "a.jpg,
            // b.jpg", and the split then gives "a.jpg" and " b.jpg". The extra must have at least
            // two characters for substring to succeed.
            imgUrls = imgUrls.substring(1, imgUrls.length() - 1);

            String[] paths = imgUrls.split(",");

            // A new result replaces the earlier selection instead of adding to it.
            mPhotosPaths.clear();
            for (int i = 0; i < paths.length; i++) {
                mPhotosPaths.add(paths[i]);
            }

            // The adapter is swapped here but only attached to the grid when mHandler handles
            // message 0.
            myGridAdapter = new MyGridAdapter(mPhotosPaths, MakePostActivityOld.this);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sends one photo as a multipart POST with img, userId, dataId and project. position is the
     * photo's index in mPhotosPaths. It labels the loading dialog and decides whether another
     * upload follows.
     */
    public void imgsUpload(String filePath, int dataId, final int position) {
        RequestParams params = new RequestParams();
        // trim removes the space that the comma split leaves before a path, such as " b.jpg".
        params.addBodyParameter("img", new File(filePath.trim()));// 上传文件路径
        params.addBodyParameter("userId", XhyApplication.getUserId() + "");// 登录用户id
        params.addBodyParameter("dataId", dataId + "");
        params.addBodyParameter("project", Constant.PROJECT_NAME);
        HttpUtils http = new HttpUtils();
        http.configTimeout(500000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/XhyApi.do?createPostImg",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The dialog number is one-based, so position 0 shows 1; message 2
                        // dismisses it.
                        MakePostActivityOld.this.showSimpleLoadDialog(getString(R.string.upload_pic, position + 1));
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
                        // A null or empty body ends the chain here like a failed one. No further
                        // upload starts.
                        if (responseInfo.result != null && !responseInfo.result.equals("")) {
                            JSONObject obj = null;
                            // Stays 0 if the body is not valid JSON, which counts as failure on
                            // any photo.
                            int state = 0;
                            try {
                                obj = new JSONObject(responseInfo.result);
                                state = obj.getInt("state");
                                // If state is missing or the body is not JSON, the exception skips
                                // this line and mUploadDataId keeps its earlier value.
                                mUploadDataId = obj.getInt("dataId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 判断是否要继续上传图片
                            if (position == mPhotosPaths.size() - 1) {
                                if (state == 1) {
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    mHandler.sendEmptyMessage(2);
                                }
                            } else if (state == 1) {
                                // Each upload starts from inside the previous one's callback, so
                                // photos go out strictly one at a time and in order.
                                imgsUpload(mPhotosPaths.get(position + 1), mUploadDataId, position + 1);
                            } else {
                                mHandler.sendEmptyMessage(2);
                            }
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }

                    // A transport failure is reported, and no later photos are sent.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.println("upload..." + msg);
                        mHandler.sendEmptyMessage(2);
                    }
                });
    }
}
