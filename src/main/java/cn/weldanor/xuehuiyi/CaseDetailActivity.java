/*
 * Shows one case record in a WebView with a top bar, a praise-and-comment fragment and, once data
 * arrives, a bottom action bar. setContentView reads the launch extras and adds the first two
 * fragments; initializeViews configures the WebView, and initializeData requests the record by id.
 * The request callback parses the JSON into dataBean and posts message 20480, so the handler adds
 * the bottom fragment, loads the page and sets the read count. The loading dialog shown at start
 * is closed when the WebView finishes a page, and onDestroy tears down the WebView and drops any
 * pending message.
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

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 病例详情界面
 */
public class CaseDetailActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;
    private PraiseAndCommentFragment mPraiseAndCommentFragment;
    private WebView mWvDetail;
    //跳转说需要的参数
    private String mDataId;
    /**
     * List position and reply count from the launching screen, handed back unchanged in the
     * cancelled result when the back icon is pressed.
     */
    private int mPosition;
    private int mReplys;
    private boolean mIsFromV = false;
    private DetailBean dataBean;
    /**
     * Created with no looper, so it binds to the thread building the activity, and handleMessage
     * runs on the main thread whatever thread the data callback uses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 20480 is the only message handled. It is sent once the detail JSON has been parsed.
            // If parsing gave no bean, or the screen is destroyed (WebView nulled), nothing is
            // added or loaded.
            if (msg.what == 20480) {
                if (null != dataBean && null != mWvDetail) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction tx = fm.beginTransaction();
                    // The comment count is passed as a string.
                    tx.add(R.id.id_bottom_content, BottomActionFragment.getInstance(Constant.TYPE_CASE, mDataId, dataBean.getCreateUser(), String.valueOf(dataBean.getCommentNum()), dataBean.getIsLaud(), dataBean.getTitle(), dataBean.getHtmlUrl(), ""), "bottom");
                    tx.commit();
                    mWvDetail.loadUrl(dataBean.getHtmlUrl());
                    // The read count comes from the parsed bean, so the top bar shows the detail
                    // style with no count until the request returns.
                    mActionBarFragment.setTopBarType(Constant.TYPE_CASE, dataBean.getReadCount());
                }
            }
        }
    };

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_case_detail);
        showSimpleLoadDialog();
        Bundle bundle = getIntent().getExtras();
        // The id arrives as an int and is kept as its decimal string, so 42 becomes "42"; this
        // string goes to both fragments and the request.
        mDataId = bundle.getInt("dataId") + "";
        mPosition = bundle.getInt("position");
        mReplys = bundle.getInt("replys");
        // Read with a false default, so a launch without "fromV" takes the push or normal branch
        // of the back handler.
        mIsFromV = bundle.getBoolean("fromV", false);
        XhyApplication.getInstance().addActivity(this);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_DETAIL);
        mPraiseAndCommentFragment = PraiseAndCommentFragment.getInstance(mDataId);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.include_title_top, mActionBarFragment, "title");
        trans.add(R.id.id_content, mPraiseAndCommentFragment, "detail");
        trans.commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mWvDetail = getViewById(R.id.wv_detail);
        mRlWholeArea = getViewById(R.id.rl_wholeArea);
        // JavaScript and automatic windows are on so the loaded page's scripts run inside this
        // view.
        mWvDetail.getSettings().setJavaScriptEnabled(true);
        mWvDetail.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvDetail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvDetail.getSettings().setAllowFileAccess(true);
        mWvDetail.getSettings().setDefaultTextEncodingName("UTF-8");
        // Wide viewport plus overview mode lays the page out at its own width, then zooms it out
        // to fit the screen.
        mWvDetail.getSettings().setLoadWithOverviewMode(true);
        mWvDetail.getSettings().setUseWideViewPort(true);
        // Having a WebViewClient makes the WebView open navigated links itself.
        mWvDetail.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Called after each page load, including later links followed inside the view.
                dismissSimpleLoadDialog();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {

        // The user id is turned into a string by concatenation, as the request takes both ids as
        // strings.
        getXhyAppServiceImp().doGetDataById(mDataId, XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                // Written on the callback's thread and read only in the handler after the message
                // is posted.
                dataBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_CASE);
                mHandler.sendEmptyMessage(20480);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int targetId = v.getId();
        switch (targetId) {
        case R.id.iv_left_icon_back:
            if (mIsFromV) {
                finish();
            } else if (mSharedPreference.getBoolean(Constant.IS_FROM_JPUSH, false)) {
                Intent intent = new Intent();
                intent.setClass(CaseDetailActivity.this, MainActivity_Swipe.class);
                // SINGLE_TOP reuses the main screen if it is already on top. No finish() is called
                // in this branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                SharedPreferences.Editor editor = mSharedPreference.edit();
                // Clearing the flag makes the next back press on a later detail screen take the
                // normal path.
                editor.putBoolean(Constant.IS_FROM_JPUSH, false);
                editor.apply();
            } else {
                Intent mIntent = new Intent();
                mIntent.putExtra("position", mPosition);
                mIntent.putExtra("replys", mReplys);
                mIntent.putExtra("dataId", mDataId);
                // RESULT_CANCELED still carries position, replys and dataId, with dataId as a
                // string, not the int it arrived as.
                setResult(RESULT_CANCELED, mIntent);
                finish();
            }
            break;

        default:
            break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
            /* umeng Session计数 */
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWvDetail) {
            mWvDetail.clearCache(false);
            mWvDetail.destroy();
            // Nulling the field makes a handler message that still arrives skip its work.
            mWvDetail = null;
        }
        if (mHandler != null) {
            // Drops a pending 20480. One posted later finds the WebView null and is skipped.
            mHandler.removeMessages(20480);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
