/*
 * Shows one news article in a WebView, with a top bar, a praise-and-comment fragment and a bottom
 * action bar around it. The intent extras supply the record id, list position, reply count and a
 * fromV flag, and the two fragments are added as soon as the layout is set. initializeData sends a
 * comment-list request and a detail request. The detail reply is parsed into dataBean and message
 * 20480 is posted to mHandler, which then loads the article URL, fills in the read count and adds
 * the bottom bar on the main thread. The back icon either closes the screen, reopens
 * MainActivity_Swipe after a push, or hands the list state back to the caller.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.fragment.BottomActionFragment;
import cn.weldanor.xuehuiyi.fragment.PraiseAndCommentFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {
    private WebView mWvDetail;
    private PraiseAndCommentFragment mPraiseAndCommentFragment;
    private ActionBarFragment mActionBarFragment;
    /**
     * The int "dataId" extra kept as text, for example 42 becomes "42". It is sent with both
     * requests, given to the fragments and returned on back.
     */
    private String mDataId;
    /**
     * mReplys and mPosition are read from the extras and only passed back unchanged in the back
     * result.
     */
    private int mReplys;
    private int mPosition;
    private DetailBean dataBean;
    /**
     * Set from the "fromV" extra. When true, back only finishes the activity.
     */
    private boolean mIsFromV = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there. The request callbacks post codes here instead of touching views
     * themselves.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20480:
                    // If parsing gave no bean, nothing is loaded and no bottom bar is added.
                    if (dataBean != null) {
                        // This load fires the WebViewClient below, so the loading dialog shows
                        // until the page finishes.
                        mWvDetail.loadUrl(dataBean.getHtmlUrl());
                        mActionBarFragment.setTopBarType(Constant.TYPE_NEWS, dataBean.getReadCount());
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction tx = fm.beginTransaction();
                        // The bottom bar is added only now because its arguments (author, comment
                        // count, praise state, title, page URL) come from the fetched bean. It
                        // uses TYPE_NEWS, the same as the top bar above.
                        tx.add(R.id.id_bottom_content, BottomActionFragment.getInstance(Constant.TYPE_NEWS, mDataId, dataBean.getCreateUser(),
                                dataBean.getCommentNum() + "", dataBean.getIsLaud(), dataBean.getTitle(), dataBean.getHtmlUrl(), ""), "bottom");
                        // commit() only schedules the transaction, so the bottom fragment appears
                        // on a later pass of the main loop.
                        tx.commit();
                    }
                    break;
            }
        }
    };

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_detail);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an absent id becomes "0".
        mDataId = bundle.getInt("dataId") + "";
        mPosition = bundle.getInt("position");
        mReplys = bundle.getInt("replys");
        mIsFromV = bundle.getBoolean("fromV", false);

        // The top bar is created in detail mode and the comment fragment is bound to this record
        // id. Both are added in one transaction under the tags "title" and "detail".
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_DETAIL);
        mPraiseAndCommentFragment = PraiseAndCommentFragment.getInstance(mDataId);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.include_title_top, mActionBarFragment, "title");
        trans.add(R.id.id_content, mPraiseAndCommentFragment, "detail");
        trans.commit();
        // Registers this screen in the application's activity list.
        XhyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mWvDetail = getViewById(R.id.wv_detail);
        mRlWholeArea = getViewById(R.id.rl_wholeArea);
        // JavaScript, plugins, auto-opened windows and file access are turned on for the article
        // page.
        mWvDetail.getSettings().setJavaScriptEnabled(true);
        mWvDetail.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvDetail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvDetail.getSettings().setAllowFileAccess(true);
        mWvDetail.getSettings().setDefaultTextEncodingName("UTF-8");
        // Overview mode together with a wide viewport zooms the page out so that its full width
        // fits the screen.
        mWvDetail.getSettings().setLoadWithOverviewMode(true);
        mWvDetail.getSettings().setUseWideViewPort(true);
        mWvDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showSimpleLoadDialog(R.string.resource_loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissSimpleLoadDialog();
            }
        });
    }

    @Override
    protected void initializeEvents() {

    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // Fetches comments for this record as the current user. The loading dialog spans onStart
        // to onComplete, and onFinish stores the reply's "pageState" in mHasNextCommentPage before
        // posting 4096.
        getXhyAppServiceImp().doGetCommentList(XhyApplication.getUserId() + "", "-1", mDataId, new SimpleDataCallback<JSONObject>() {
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

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                mHasNextCommentPage = obj.getInt("pageState");
                mHandler.sendEmptyMessage(4096);
            }
        });
        // Runs separately from the comment request, and nothing here fixes the order in which the
        // two replies arrive.
        getXhyAppServiceImp().doGetDataById(mDataId, XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                // Parsed as TYPE_NEWS, matching the type used for both bars.
                dataBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_NEWS);
                mHandler.sendEmptyMessage(20480);
            }
        });
        // Posted right away, before either reply can come back.
        mHandler.sendEmptyMessage(24576);
    }

    @Override
    public void onClick(View v) {
        int targetId = v.getId();
        switch (targetId) {
            case R.id.iv_left_icon_back:
                // From V the screen just closes. After a push notification, MainActivity_Swipe is
                // reopened as single top. Otherwise position, replies and id go back to the caller
                // with RESULT_CANCELED.
                if (mIsFromV) {
                    finish();
                } else {
                    // IS_FROM_JPUSH is cleared once it has been used, so a later back press takes
                    // the normal path. apply() writes it asynchronously.
                    if (mSharedPreference.getBoolean(Constant.IS_FROM_JPUSH, false)) {
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity_Swipe.class);
                        // With SINGLE_TOP, an instance that is already on top of the stack is
                        // reused instead of a new one being created.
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
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and nulled. clearCache(false) leaves the disk cache files in
        // place.
        if (mWvDetail != null) {
            mWvDetail.clearCache(false);
            mWvDetail.destroy();
            mWvDetail = null;
        }
        if (mHandler != null) {
            // Drops a pending 20480, whose handler would otherwise use mWvDetail after it has been
            // set to null.
            mHandler.removeMessages(20480);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush and the Umeng analytics agent are paired: each is resumed here and paused in
        // onPause.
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
