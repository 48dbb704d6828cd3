/*
 * Shows one professor post, made of text, author, hospital, time, an avatar and an image grid,
 * between a top bar, a praise-and-comment fragment and a bottom action bar. The extras give the
 * record id, list position, reply count and a fromV flag. setContentView adds the top bar and the
 * comment fragment. initializeData sends one detail request: its reply is parsed into mDetailBean
 * and message 20480 is posted to fill the views, or 36864 if there is an error or nothing to show.
 * A tips overlay appears until it is tapped once, which is remembered in the "isFirstDetail"
 * preference. Tapping the author or the back icon leads to different screens depending on who
 * wrote the post and where the user came from.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.adapter.GridViewAdapterForShow;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.fragment.BottomActionFragment;
import cn.weldanor.xuehuiyi.fragment.PraiseAndCommentFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.uis.MyGridView;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ProfessorPostActivity extends BaseActivity {
    /**
     * 图片区域
     */
    private MyGridView mGridView;
    /**
     * Built only when the post has images. Its getBitmapUrls() list becomes mUrls for the gallery.
     */
    private GridViewAdapterForShow mAdapter;
    private LinearLayout mLlAuthor;
    /**
     * 帖子内容
     */
    private TextView mTvContent;
    private TextView mTvAuthor;
    private TextView mTvHospital;
    private TextView mTvTime;
    /**
     * Overlay shown on first visits. Its click reaches onClick as rl_detail_tips.
     */
    private RelativeLayout mRlKnowTips;
    private BootstrapCircleThumbnail mIvHeadIcon;
    private PraiseAndCommentFragment mPraiseAndCommentFragment;
    private ActionBarFragment mActionBarFragment;
    /**
     * Stays null until the detail reply is parsed, and the author click checks for that.
     */
    private DetailBean mDetailBean;
    private ImageLoader mLoader;
    private String mDataId;
    /**
     * From the "fromV" extra. When true, back finishes the activity, and so does tapping a foreign
     * author.
     */
    private boolean isFromV = false;
    private int mPosition;
    private int mReplys;
    /**
     * Stays null if the adapter returns no bitmap URLs. It is passed whole to GalleryUrlActivity.
     */
    private String[] mUrls;
    /**
     * Created on the activity's thread, so every view update below runs there rather than in the
     * request callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached only with a non-null mDetailBean, because the request callback posts
                // 36864 instead when parsing gives null.
                case 20480:
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction tx = fm.beginTransaction();
                    // An empty URL, because a post has no web page to share.
                    tx.add(R.id.id_bottom_content, BottomActionFragment.getInstance(Constant.TYPE_PROFESSOR_POST, mDataId, mDetailBean.getCreateUser(),
                            mDetailBean.getCommentNum() + "", mDetailBean.getIsLaud(), mDetailBean.getTitle(), "", ""), "bottom");
                    tx.commit();
                    // A non-empty author picture is loaded. Without one, getIsNiming() of 1 picks
                    // nickname_head and any other value picks default_head.
                    if (StringUtils.isNotEmpty(mDetailBean.getAuthorPic())) {
                        mLoader.loadImage(mDetailBean.getAuthorPic(), mIvHeadIcon, true);
                    } else {
                        if (mDetailBean.getIsNiming() == 1) {
                            mIvHeadIcon.setImage(R.drawable.nickname_head);
                        } else {
                            mIvHeadIcon.setImage(R.drawable.default_head);
                        }
                    }
                    // Only the first URL is checked. For example, {""} hides the grid, while {"a",
                    // ""} builds it.
                    if (mDetailBean.getUrls()[0].equals("")) {
                        mGridView.setVisibility(View.GONE);
                    } else {
                        mAdapter = new GridViewAdapterForShow(ProfessorPostActivity.this, 0, mDetailBean.getUrls(), mGridView);
                        if (mAdapter != null && mAdapter.getBitmapUrls().size() > 0) {
                            // The list is copied into an array of exactly its size for the gallery
                            // bundle.
                            mUrls = mAdapter.getBitmapUrls().toArray(new String[mAdapter.getBitmapUrls().size()]);
                        }
                        mGridView.setAdapter(mAdapter);
                        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The gallery gets every URL plus the tapped index. For example,
                                // tapping the third image sends position 2.
                                Bundle bundle = new Bundle();
                                bundle.putStringArray("urls", mUrls);
                                bundle.putInt("position", position);
                                startActivity(GalleryUrlActivity.class, bundle);
                            }
                        });
                    }
                    mTvContent.setText(mDetailBean.getContent());
                    mTvAuthor.setText(mDetailBean.getCreateUser());
                    mTvHospital.setText(mDetailBean.getHospital());
                    mTvTime.setText(mDetailBean.getTime());
                    // The read count comes from the same bean and is shown in the post style on
                    // the top bar.
                    mActionBarFragment.setTopBarType(Constant.TYPE_PROFESSOR_POST, mDetailBean.getReadCount());
                    // Closes the dialog opened in the request's onStart; onComplete leaves it open.
                    dismissSimpleLoadDialog();
                    break;
                case 36864: // the request failed
                    showServiceError(null);
                    break;
            }
        }
    };

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_post_detail);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt falls back to 0, so a missing id is requested as "0".
        mDataId = bundle.getInt("dataId") + "";
        mPosition = bundle.getInt("position");
        mReplys = bundle.getInt("replys");
        isFromV = bundle.getBoolean("fromV", false);
        // ImageLoader.getInstance() is used for the avatar load in the handler.
        mLoader = ImageLoader.getInstance();
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_DETAIL);
        mPraiseAndCommentFragment = PraiseAndCommentFragment.getInstance(mDataId);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.include_title_top, mActionBarFragment, "title");
        trans.add(R.id.id_content, mPraiseAndCommentFragment, "detail");
        // commit() schedules the adds, so both fragments exist only after the main loop runs the
        // transaction.
        trans.commit();
        XhyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mTvContent = getViewById(R.id.tv_content);
        mGridView = getViewById(R.id.mgv_post);
        mTvAuthor = getViewById(R.id.post_author);
        mTvHospital = getViewById(R.id.post_hospital);
        mTvTime = getViewById(R.id.post_time);
        mIvHeadIcon = getViewById(R.id.iv_head_icon);
        mRlKnowTips = getViewById(R.id.rl_detail_tips);
        mLlAuthor = getViewById(R.id.ll_author);
        // The default is true, so the tips show until the flag has been stored as false.
        if (mSharedPreference.getBoolean("isFirstDetail", true)) {
            mRlKnowTips.setVisibility(View.VISIBLE);
            mRlKnowTips.setOnClickListener(this);
        }
        // Looks up rl_wholeArea and stores it in mRlWholeArea.
        mRlWholeArea = getViewById(R.id.rl_wholeArea);
    }

    @Override
    protected void initializeEvents() {
        mLlAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the author of an anonymous post, or before the post has loaded, does
                // nothing. Your own post opens PublishedResources. Coming from V closes this screen.
                // Any other author opens VProfessorDetailActivity with their user id.
                if (mDetailBean == null || mDetailBean.getIsNiming() == 1) {
                } else {
                    // The creator id is compared with the logged-in user id to spot the user's own
                    // post.
                    if (mDetailBean.getCreateUserId() == XhyApplication.getUserId()) {
                        startActivity(PublishedResources.class);
                    } else if (isFromV) {
                        finish();
                    } else {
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
        // Requests the post by id for the current user. Success and failure are both routed
        // through mHandler.
        getXhyAppServiceImp().doGetDataById(mDataId, XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                // Parsed as TYPE_PROFESSOR_POST, matching the bottom and top bar type.
                mDetailBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_PROFESSOR_POST);
                // A reply that holds no post counts as a failed load.
                mHandler.sendEmptyMessage(mDetailBean == null ? 36864 : 20480);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading dialog. Only the 20480 branch dismisses it.
                showSimpleLoadDialog(R.string.resource_loading);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // A thrown request error takes the same path as an empty reply.
                mHandler.sendEmptyMessage(36864);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int targetId = v.getId();
        switch (targetId) {
            // Same back handling as the news detail: close, return to MainActivity_Swipe after a
            // push, or hand position, replies and id back with RESULT_CANCELED.
            case R.id.iv_left_icon_back:
                if (isFromV) {
                    finish();
                } else {
                    if (mSharedPreference.getBoolean(Constant.IS_FROM_JPUSH, false)) {
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity_Swipe.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        SharedPreferences.Editor editor = mSharedPreference.edit();
                        editor.putBoolean(Constant.IS_FROM_JPUSH, false);
                        editor.apply();
                    } else {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("position", mPosition);
                        mIntent.putExtra("replys", mReplys);
                        mIntent.putExtra("dataId", mDataId);
                        setResult(RESULT_CANCELED, mIntent);
                        finish();
                    }
                }
                break;
            case R.id.rl_detail_tips:
                // commit() writes the flag synchronously before the overlay is hidden, so it stays
                // hidden on later visits.
                SharedPreferences.Editor editor = mSharedPreference.edit();
                editor.putBoolean("isFirstDetail", false);
                editor.commit();
                mRlKnowTips.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a pending 20480 so the views are not filled after the activity has been
            // destroyed.
            mHandler.removeMessages(20480);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the Umeng analytics agent, which onResume resumes.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
