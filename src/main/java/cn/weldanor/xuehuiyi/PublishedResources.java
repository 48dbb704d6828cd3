/*
 * Shows the current user's published-resource statistics. setContentView builds the layout, adds
 * an action-bar fragment and a list fragment in one transaction, then asks the app service for the
 * user's resource numbers. The callback parses the JSON into a bean and posts message 0 to a
 * Handler, which writes the read, praise, comment and rank values into text views. A loading
 * dialog is shown when the request starts and dismissed when it completes, and onStart sets the
 * action-bar title.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.PublishResourceBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.fragment.TypeDataFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.utils.LogUtils;

import org.json.JSONObject;

public class PublishedResources extends BaseActivity {

    private TypeDataFragment mDataFragment;
    private ActionBarFragment mActionBarFragment;
    private PublishResourceBean mPublishResourceBean;
    private TextView mTvReadCount, mTvCommentCount, mTvPraiseCount, mTvCurrentRank;
    private TextView mNoResourceTips;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_published_resources);

        mDataFragment = TypeDataFragment.getInstance(0, 1, true);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Both fragments go into a single transaction, so one commit attaches the title bar and
        // the content list together.
        transaction.add(R.id.include_title_top, mActionBarFragment, "title");
        transaction.add(R.id.fl_content, mDataFragment, "content");
        transaction.commit();

        // The request is keyed by the project name and the logged-in user's id.
        getXhyAppServiceImp().doGetResourcesNumber(Constant.PROJECT_NAME, XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                showSimpleLoadDialog();
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                // The bean is assigned before the message is sent, so the handler reads the parsed
                // values rather than null.
                mPublishResourceBean = JsonPaserTools.getResourcesNumberByDv(obj);
                LogUtils.println(obj.toString());
                // The text views are not touched here; message 0 hands the update to the Handler,
                // whose handleMessage applies it.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Closes the dialog opened in this callback's onStart.
                dismissSimpleLoadDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.published_resouces);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; any other message is ignored.
            if (msg.what == 0) {
                // Appending an empty string turns each value into text, so setText never treats a
                // number as a string resource id.
                mTvReadCount.setText(mPublishResourceBean.getReadCount() + "");
                mTvPraiseCount.setText(mPublishResourceBean.getLaudCount() + "");
                mTvCommentCount.setText(mPublishResourceBean.getCommentCount() + "");
                mTvCurrentRank.setText(mPublishResourceBean.getPaiMing() + "");
            }
        }
    };

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mTvReadCount = getViewById(R.id.tv_read_count);
        mTvPraiseCount = getViewById(R.id.tv_praise_count);
        mTvCommentCount = getViewById(R.id.tv_comment_count);
        mTvCurrentRank = getViewById(R.id.tv_text_rank);

        mNoResourceTips = getViewById(R.id.tv_no_resource_tip);
    }

    @Override
    protected void initializeEvents() {

    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }
}
