/*
 * Shows one expert's profile and the list of resources they have posted, and opens a detail screen
 * for a tapped row. Loading is a chain through mHandler: the user-info request sends message
 * 20480, which starts the first-page request, and that request sends 65536, which either shows an
 * empty tip or builds the adapter and item-click listener. Clicking the footer starts a further
 * page request whose rows wait in mMoreResourceList until message 69632 appends them. A video row
 * fetches its detail into mDetailBean first, and HANDLER_JUMP_TO_VIDEO then starts the player
 * screen.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.adapter.MyDataTwoTypeAdapter;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.UserBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.utils.LogUtils;

import com.dodola.model.DuitangInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * V专家详情页面
 */
public class VProfessorDetailActivity extends BaseActivity {
    // Widgets
    private ActionBarFragment mActionBarFragment;
    /**
     * Hidden when the first page is empty, otherwise given mTypeAdapter in the 65536 branch.
     */
    private ListView mLvResource;
    /**
     * Created only once the first page has rows, so it is still null until then.
     */
    private MyDataTwoTypeAdapter mTypeAdapter;

    private TextView mTvLoadingTips;//加载提示
    private View mBottomView;//底部加载更多提示布局

    // Beans
    private int mUserId = -1;
    /**
     * Set by the user-info request and handed to the adapter when the 65536 branch builds it.
     */
    private UserBean mBean;
    /**
     * Copied from each page response's "pageState"; the value 1 keeps the load-more footer, and
     * any other value removes or hides it.
     */
    private int mPageState = 0;
    /**
     * Holds the first page, then every appended page, in the order received; item clicks index
     * into it.
     */
    private List<DuitangInfo> mResourceList = new ArrayList<DuitangInfo>();//存放Resource数据
    private List<DuitangInfo> mMoreResourceList = new ArrayList<DuitangInfo>(); // a further page, until 69632 appends it

    /**
     * The dataId of the last loaded row, sent as the cursor of the next load-more request; -1
     * until a non-empty first page arrives.
     */
    private int mLastDataId = -1;
    /**
     * List index of the last tapped row, stored so that the video jump, which runs later in the
     * handler, can pass it on.
     */
    private int mVideoPostion = -1;

    /**
     * Request code used for every detail screen started from this list.
     */
    private static final int REQUEST_CODE = 3;
    /**
     * Message code sent once a video's detail request completes.
     */
    private static final int HANDLER_JUMP_TO_VIDEO = 1;
    /**
     * Filled by the video detail request and read by the HANDLER_JUMP_TO_VIDEO branch.
     */
    private DetailBean mDetailBean;


    @Override
    protected void onStart() {
        super.onStart();
        // Relies on mActionBarFragment having been created in setContentView.
        mActionBarFragment.setMiddleText(R.string.big_v_detail);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_v_professor_detail);
        // Bundle.getInt returns 0 when the "userId" extra is absent, so the -1 default does not
        // survive this line.
        mUserId = getIntent().getExtras().getInt("userId");

        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // The fragment goes into the title container under the tag "title"; commit schedules it
        // rather than adding it at once.
        trans.add(R.id.include_title_top, mActionBarFragment, "title");
        trans.commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mLvResource = getViewById(R.id.lv_author_resource_list);
        mTvLoadingTips = getViewById(R.id.tv_loading_tips);
        // Inflated with a null parent, so the footer layout keeps no parent layout params.
        mBottomView = getLayoutInflater().inflate(R.layout.lsitview_bottom,null);
        // Added before any adapter exists, so the footer is part of the list from the start.
        mLvResource.addFooterView(mBottomView);
    }

    @Override
    protected void initializeEvents() {
        // Each click sends another request with the current mLastDataId and a page size of 6.
        mBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 从最后一条数据之后加载更多
                getXhyAppServiceImp().doGetDataListByUser(Constant.PROJECT_NAME, mUserId, mLastDataId,
                        6, new SimpleDataCallback<JSONObject>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The dialog stays up until onComplete dismisses it.
                                showSimpleLoadDialog();
                            }

                            @Override
                            public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                super.onCache(obj, flag);
                            }

                            @Override
                            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                super.onFinish(obj, flag);
                                // Load-more resumes after mLastDataId. Its rows wait in
                                // mMoreResourceList until 69632 appends them to the adapter's
                                // list and calls notifyDataSetChanged.
                                JSONArray dataJson = obj.getJSONArray("dataList");
                                // Overwrites the page state, so the 69632 branch decides footer
                                // visibility from this latest page.
                                mPageState = obj.getInt("pageState");
                                // A fresh list per response, kept apart from mResourceList until
                                // the handler merges it.
                                List<DuitangInfo> infos = new ArrayList<DuitangInfo>();
                                // Each row is parsed the same way as in the first-page request; a
                                // missing key makes getInt or getString throw JSONException and
                                // ends onFinish before mMoreResourceList is set.
                                for (int i = 0; i < dataJson.length(); i++) {
                                    JSONObject infoObject = dataJson.getJSONObject(i);
                                    DuitangInfo newsInfo = new DuitangInfo();
                                    // Every row gets the same fixed string passed to setAlbid,
                                    // whatever the server sent.
                                    newsInfo.setAlbid("1733789");

                                    // Only an isImg of exactly 1 selects the image branch; for any
                                    // other value bgHeight is never read, so it may be absent from
                                    // the row.
                                    if (infoObject.getInt("isImg") == 1) {
                                        // 有背景图片
                                        String bgImg = "http://app.example/"
                                                + infoObject.getString("bgImg");
                                        newsInfo.setHeight(infoObject.getInt("bgHeight"));
                                        newsInfo.setIsImg(true);
                                        newsInfo.setIsrc(bgImg);
                                    } else {
                                        // 没有背景图片
                                        newsInfo.setIsImg(false);
                                        newsInfo.setIsrc("");
                                    }

                                    // Read before the title because the title handling below
                                    // depends on it.
                                    newsInfo.setType(infoObject.getInt("type"));

                                    newsInfo.setCompany(infoObject.getString("company"));
                                    newsInfo.setReplyNums(infoObject
                                            .getInt("commentCount"));
                                    newsInfo.setDataId(infoObject.getInt("dataId"));
                                    newsInfo.setShowName(infoObject.getString("showName"));
                                    newsInfo.setReadCount(infoObject.getInt("readCount"));
                                    newsInfo.setShowTime(infoObject.getString("timeShow"));

                                    String con = infoObject.getString("title");
                                    // Professor-post titles come double URL-encoded, so two
                                    // decodes are needed: for example "%2541" becomes "%41" and
                                    // then "A".
                                    if (newsInfo.getType() == Constant.TYPE_PROFESSOR_POST) {// URL解码两次
                                        try {
                                            con = URLDecoder.decode(con, Constant.ENCODING_UTF8);
                                            con = URLDecoder.decode(con, Constant.ENCODING_UTF8);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Runs even if a decode throws, storing whatever con
                                            // held at that point, raw or decoded once.
                                            newsInfo.setMsg(con);
                                        }
                                    } else {
                                        newsInfo.setMsg(con);
                                    }

                                    infos.add(newsInfo);
                                }
                                // Replaces the pending list rather than adding to it.
                                mMoreResourceList = infos;
                            }

                            @Override
                            public void onProgress(int offset, int length) {
                                super.onProgress(offset, length);
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // The dialog is dismissed here rather than in onFinish, so it also
                                // closes on a path that never reaches onFinish.
                                dismissSimpleLoadDialog();
                                // Appending and adapter refresh happen in the handler branch, not
                                // in this callback.
                                mHandler.sendEmptyMessage(69632);
                            }
                        });
            }
        });
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // First link of the loading chain; the list request only starts after this one completes.
        getXhyAppServiceImp().doGetUserInfoById(mUserId, new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                showSimpleLoadDialog();
            }

            @Override
            public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onCache(obj, flag);
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                // Parsed into a UserBean that the adapter later receives with the resource list.
                mBean = JsonPaserTools.getUserInfo(obj);
            }

            @Override
            public void onProgress(int offset, int length) {
                super.onProgress(offset, length);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                dismissSimpleLoadDialog();
                // Sent from onComplete, so the first-page request starts once the user-info
                // request has ended, whether or not mBean was set.
                mHandler.sendEmptyMessage(20480);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A Handler built without a Looper attaches to the creating thread's looper, so each branch
     * below runs on the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 20480, 65536 and 69632 are used only within this class, to sequence the load
            // steps; HANDLER_JUMP_TO_VIDEO is 1.
            int target = msg.what;
            // Fixed cursor -1 and page size 6 request the first page.
            if (target == 20480) {
                // 用户信息加载完成后加载第一页数据
                getXhyAppServiceImp().doGetDataListByUser(Constant.PROJECT_NAME, mUserId, -1,
                        6, new SimpleDataCallback<JSONObject>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                showSimpleLoadDialog();
                            }

                            @Override
                            public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                super.onCache(obj, flag);
                            }

                            @Override
                            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                super.onFinish(obj, flag);
                                JSONArray dataJson = obj.getJSONArray("dataList");
                                // The same page state later decides whether the footer stays in
                                // the list.
                                mPageState = obj.getInt("pageState");

                                // Unlike load-more, rows are added straight into mResourceList,
                                // before any adapter exists.
                                for (int i = 0; i < dataJson.length(); i++) {
                                    JSONObject infoObject = dataJson.getJSONObject(i);
                                    DuitangInfo newsInfo = new DuitangInfo();
                                    // Same fixed string per row as in the load-more parser.
                                    newsInfo.setAlbid("1733789");

                                    // Same image rule as the load-more parser: only isImg == 1
                                    // reads bgImg and bgHeight.
                                    if (infoObject.getInt("isImg") == 1) {
                                        // 有背景图片
                                        String bgImg = "http://app.example/"
                                                + infoObject.getString("bgImg");
                                        newsInfo.setHeight(infoObject.getInt("bgHeight"));
                                        newsInfo.setIsImg(true);
                                        newsInfo.setIsrc(bgImg);
                                    } else {
                                        // 没有背景图片
                                        newsInfo.setIsImg(false);
                                        newsInfo.setIsrc("");
                                    }

                                    newsInfo.setType(infoObject.getInt("type"));

                                    newsInfo.setCompany(infoObject.getString("company"));
                                    newsInfo.setReplyNums(infoObject
                                            .getInt("commentCount"));
                                    newsInfo.setDataId(infoObject.getInt("dataId"));
                                    newsInfo.setShowName(infoObject.getString("showName"));
                                    newsInfo.setReadCount(infoObject.getInt("readCount"));
                                    newsInfo.setShowTime(infoObject.getString("timeShow"));

                                    String con = infoObject.getString("title");
                                    // Same double decode as in load-more; the two parsers must
                                    // stay in step or the two pages will show titles differently.
                                    if (newsInfo.getType() == Constant.TYPE_PROFESSOR_POST) {// URL解码两次
                                        try {
                                            con = URLDecoder.decode(con, Constant.ENCODING_UTF8);
                                            con = URLDecoder.decode(con, Constant.ENCODING_UTF8);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            newsInfo.setMsg(con);
                                        }
                                    } else {
                                        newsInfo.setMsg(con);
                                    }

                                    // 添加数据到集合
                                    mResourceList.add(newsInfo);
                                    // Logs each parsed row with its index within this page.
                                    LogUtils.println("第[" + i + "]条数据：" + newsInfo.toString());
                                }
                                // The dataId of the last row becomes the cursor that the load-more
                                // request sends. An empty first page leaves it as it was.
                                if (!mResourceList.isEmpty()) mLastDataId = mResourceList.get(mResourceList.size() - 1)
                                        .getDataId();
                            }

                            @Override
                            public void onProgress(int offset, int length) {
                                super.onProgress(offset, length);
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                dismissSimpleLoadDialog();
                                // Moves to the display step even when no rows were added, so the
                                // empty-state tip can be shown.
                                mHandler.sendEmptyMessage(65536);
                            }
                        });
            } else if (target == 65536) {
                // An empty first page hides the list, footer included, and shows the tip text in
                // its place.
                if (mResourceList.size() == 0) {
                    mLvResource.setVisibility(View.GONE);

                    mTvLoadingTips.setText("暂无发布的资源");
                    mTvLoadingTips.setVisibility(View.VISIBLE);
                } else {
                    mTvLoadingTips.setVisibility(View.GONE);
                    // Built here rather than in initializeViews because it needs both the loaded
                    // list and mBean.
                    mTypeAdapter = new MyDataTwoTypeAdapter(mResourceList,
                            VProfessorDetailActivity.this, mBean);
                    mLvResource.setAdapter(mTypeAdapter);

                    // With a page state of 1 the footer stays clickable; otherwise it is removed
                    // from the list for good, and later setVisibility calls on it no longer
                    // matter.
                    if (mPageState == 1) {
                        mBottomView.setVisibility(View.VISIBLE);
                    } else {
                        mLvResource.removeFooterView(mBottomView);
                    }

                    // The listener is set only on the non-empty path, so an empty profile has no
                    // click handling.
                    mLvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long l) {
                            if (position == 0) return; // the author's header is no item
                            // The row index is the list position minus one: tapping position 3
                            // stores 2 and reads mResourceList index 2.
                            mVideoPostion = position - 1;

                            DuitangInfo info = mResourceList.get(position -1);
                            int type = info.getType();

                            Bundle bundle = new Bundle();
                            // Every detail screen receives the same bundle, built from the tapped
                            // row.
                            bundle.putInt("dataId", info.getDataId());
                            // Unlike mVideoPostion, this passes the raw list position, so position
                            // 3 is sent as 3.
                            bundle.putInt("position", position);
                            bundle.putInt("replys", info.getReplyNums());
                            bundle.putString("author", info.getShowName());
                            // Marks the detail screen as opened from this profile.
                            bundle.putBoolean("fromV", true);

                            // Each known type opens its own activity; a row of any other type does
                            // nothing on tap.
                            if (type == Constant.TYPE_NEWS) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(VProfessorDetailActivity.this,
                                        NewsDetailActivity.class);
                                startActivityForResult(intent, REQUEST_CODE);
                            } else if (type == Constant.TYPE_CASE) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(VProfessorDetailActivity.this,
                                        CaseDetailActivity.class);
                                startActivityForResult(intent, REQUEST_CODE);
                            } else if (type == Constant.TYPE_PROFESSOR_POST) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(VProfessorDetailActivity.this,
                                        ProfessorPostActivity.class);
                                startActivityForResult(intent, REQUEST_CODE);
                            } else if (type == Constant.TYPE_ATTACH) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(VProfessorDetailActivity.this,
                                        AttachActivity.class);
                                startActivityForResult(intent, REQUEST_CODE);
                            } else if (type == Constant.TYPE_VIDEO) {

                                // Video rows fetch their full detail first; ids are sent as
                                // strings built by concatenation.
                                getXhyAppServiceImp().doGetDataById("" + info.getDataId(),
                                        "" + XhyApplication.getUserId(),
                                        new SimpleDataCallback<JSONObject>() {
                                            @Override
                                            public void onError(Exception e) {
                                                super.onError(e);
                                            }

                                            @Override
                                            public void onFinish(JSONObject obj, DataCallback.DataFlag flag)
                                                    throws Exception {
                                                super.onFinish(obj, flag);
                                                // Parsed as a video detail; dismissing the dialog
                                                // here means it stays up if onFinish is never
                                                // reached.
                                                mDetailBean = JsonPaserTools.getDetailBeanById(obj,
                                                        Constant.TYPE_VIDEO);
                                                dismissSimpleLoadDialog();

                                            }

                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                showSimpleLoadDialog(R.string.activity_jump);
                                            }

                                            @Override
                                            public void onComplete() {
                                                super.onComplete();
                                                // Sent from onComplete, so the jump branch runs even
                                                // when onFinish did not set mDetailBean.
                                                mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);
                                            }
                                        });
                            }
                        }
                    });
                }
            } else if (target == 69632) {
                // Moves the pending rows into the list the item listener indexes, so new rows can
                // be tapped.
                mResourceList.addAll(mMoreResourceList);
                // Clears the pending list so the same rows are not appended twice if another 69632
                // message arrives.
                mMoreResourceList.clear();
                // Assumes mTypeAdapter exists, as it does once the first page has rows.
                mTypeAdapter.notifyDataSetChanged();

                // The new cursor is the dataId of the adapter's last row: if it is 35, the next
                // footer click sends 35.
                mLastDataId = mTypeAdapter.getAllList()
                        .get(mTypeAdapter.getAllList().size() - 1).getDataId();
                // Only hides or shows the footer, so the list keeps its row for later pages.
                if(mPageState == 1){
                    mBottomView.setVisibility(View.VISIBLE);
                }else{
                    mBottomView.setVisibility(View.GONE);
                }
            } else if (target == HANDLER_JUMP_TO_VIDEO) {
                // Copies the fetched video detail field by field into extras for the player
                // screen.
                Bundle bundle = new Bundle();
                // dataId is sent as a string here, whereas the other detail screens get it as an
                // int.
                bundle.putString("dataId", mDetailBean.getDataId() + "");
                bundle.putString("videoUrl", mDetailBean.getHtmlUrl());
                bundle.putString("createUser", mDetailBean.getCreateUser());
                bundle.putString("title", mDetailBean.getTitle());
                bundle.putString("time", mDetailBean.getTime());
                bundle.putInt("position", mVideoPostion);
                bundle.putString("imgs", mDetailBean.getImgs());
                bundle.putInt("readCount", mDetailBean.getReadCount());
                // putStringArrayList takes an ArrayList, so the cast only succeeds when
                // getLaudUrlsList returns one.
                bundle.putStringArrayList("laudArray",
                        (ArrayList<String>) mDetailBean.getLaudUrlsList());
                bundle.putInt("commentNum", mDetailBean.getCommentNum());
                bundle.putInt("isLaud", mDetailBean.getIsLaud());
                bundle.putInt("yourLaudNum", mDetailBean.getYourLaudNum());
                bundle.putString("authorPic", mDetailBean.getAuthorPic());
                bundle.putInt("createrUserId", mDetailBean.getCreateUserId());

                if (mVideoPostion == -1)
                    mVideoPostion++;

                // Started for a result with the same request code as the other detail screens.
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(VProfessorDetailActivity.this, ReviewVideoActivity.class);

                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };

}
