/*
 * Runs the app's home screen, which shows either a home feed or a pull-to-refresh list of one
 * content type picked from a popup menu. The home feed is an auto-scrolling slide header above a
 * staggered list, and a side drawer wraps the whole screen. Network callbacks parse JSON into
 * shared fields such as mTopDatas, mInfos, mNewListByType and mBean, then post a numeric code to
 * mHandler, which makes every resulting view change. A home load chains two requests: the slide
 * items first, then the feed rows that follow the last slide's id. Clicks on rows, slides and menu
 * entries open detail screens for a result.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.weldanor.xuehuiyi.adapter.MyDataTypeAdapter;
import cn.weldanor.xuehuiyi.adapter.StaggeredAdapter;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.TopDataBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.jpush.ExampleUtil;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.uis.Dialog;
import cn.weldanor.xuehuiyi.utils.FileUtils;
import cn.weldanor.xuehuiyi.utils.IOUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;
import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.PageInfo;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.DefaultSliderView;
import cn.trinea.android.common.util.ToastUtils;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.dodola.model.DuitangInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.shamanland.fab.FloatingActionButton;
import com.shamanland.fab.ShowHideOnScroll;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the slider click and both menu item click interfaces so the activity itself can be
 * passed as the listener for every slide and for the popup menu; long clicks on menu items do
 * nothing.
 */
public class MainActivity_Swipe extends BaseActivity implements BaseSliderView.OnSliderClickListener,
        OnMenuItemClickListener, OnMenuItemLongClickListener {

    /**
     * IsForeGround
     */
    public static boolean isForeground = false;

    /**
     * Read in initializeViews from preferences with a default of true. When true the user is
     * treated as a guest: avatars stay default, the drawer shows a login prompt and the person
     * centre entry opens the login screen instead.
     */
    private boolean mIsClientMode = false;
    /**
     * Set when the action bar's menu button opens the popup menu; onBackPressed then dismisses
     * that popup and clears the flag instead of leaving the screen.
     */
    private boolean mIsBackFromMenu = false;

    private MenuDrawer mDrawer;
    private RelativeLayout mRlPersonCenter;
    private BootstrapCircleThumbnail mLeftMenuUserIcon;
    private ActionBarFragment mAcionBarFragment;
    private LinearLayout mLlResource, mLlCollection, mLlFeedback, mLlLogOff, mLlAboutUs,
            mLlMyPublishResource, mLlSuggestFriend, mLlMyMessage;
    /**
     * Header view holding the slide indicator. Every home refresh after the first replaces it with
     * a freshly inflated copy, which is why mAnimCircleIndicator is looked up again at that point.
     */
    private View mGallery;
    private FrameLayout mFlContainer;
    private FloatingActionButton mPublishButton;
    private String mUserImagePath;
    private Bitmap mUserHeadIcon;
    private ContextMenuDialogFragment mMenuDialogFragment;
    private ImageView mIvProfessorTips;

    private ArrayList<PageInfo> viewInfos;
    private InfiniteIndicatorLayout mAnimCircleIndicator;

    private TextView mTvMsgCount, mTvUserName, mTvUserHospital;

    // 是否是第一次加载图片
    private boolean mIsGalleryFirstLoad = true;
    /**
     * Unread message count from the last count request; the callback writes it and only the
     * HANDLER_ALERT_COUNT branch of the handler reads it.
     */
    private int mAlertCount = 0;
    /**
     * Message codes matched by mHandler.handleMessage. Each value must stay distinct from the
     * others and from the literal 69632 that the home load-more path posts.
     */
    private static final int HANDLER_JUMP_TO_VIDEO = 1;
    private static final int HANDLER_REFRESH_DATA = 2;
    // 更新消息数量
    private static final int HANDLER_ALERT_COUNT = 5;
    private static final int HANDLER_REFRESH_TYPE = 4;
    private static final int HANDLER_TYPE_TO_MAIN = 8;
    private static final int HANDLER_INTERNET_ERROR = 9;
    private static final int HANDLER_REFRESH_TYPE_LOAD_MORE = 17;
    private static final int HANDLER_LOAD_NO_MORE_DATA = 16;

    /**
     * Request code for the person centre screen; its result makes onActivityResult reread the
     * drawer's name and hospital text from preferences.
     */
    public static final int REQUEST_FOR_PERSON_INFO = 7;

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TOKEN = "token";

    /**
     * Actions accepted by MessageReceiver: the first carries a push message with optional extras,
     * the second a push token that is stored under Constant.USER_TOKEN.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "cn.weldanor.xhy.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_RECEIVED_TOKEN = "cn.weldanor.xhy.TOKEN_ACTION";

    /**
     * Request code for every detail screen started from a row, a slide or the video jump;
     * onActivityResult uses it to copy a changed reply count back into the home feed.
     */
    private static final int REQUEST_CODE = 3;
    private String msgText = "";
    /**
     * Rows requested per page for the type list; every getInfoByType call passes it.
     */
    private int mPageSize = 8;
    /**
     * Which view is showing: Constant.TYPE_HOME means the home feed, any other value the type list
     * for that content type. The handler, the back key and the message badge all branch on it.
     */
    private int mCurrentType;
    private MessageReceiver mMessageReceiver;
    private MyDataTypeAdapter mTypeAdapter;
    private PullToRefreshListView mTypePtr = null;
    private ListView mTypeListView = null;

    /**
     * Row list given to mTypeAdapter at construction; the handler appends each parsed page to it.
     */
    private List<DuitangInfo> mListByType = new ArrayList<DuitangInfo>();
    // The rows of a reply, parsed on the request's thread, until the handler moves them into mListByType; null after a failed request.
    private List<DuitangInfo> mNewListByType;

    /**
     * Marks the screen as foreground and resumes the push and analytics agents. It then refreshes
     * the avatar and starts two requests: the unread count and the version check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        isForeground = true;
        // Reloads the avatar from the local file path saved by the download task, so a picture
        // changed on another screen shows on return. A decode failure is only logged and the
        // current icon stays.
        String imgPath = mSharedPreference.getString("userImagePath", "");
        if (StringUtils.isNotEmpty(imgPath)) {
            Bitmap bmp = null;
            try {
                bmp = IOUtils.getBitmap(MainActivity_Swipe.this, new File(imgPath));
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (bmp != null) {
                mAcionBarFragment.setUserIcon(bmp);
            }

        }
        // The count callback stores the value in mAlertCount and posts HANDLER_ALERT_COUNT, so the
        // badge itself is changed by the handler and not inside the callback.
        getXhyAppServiceImp().doGetMsgCount(XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onCache(obj, flag);
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                mAlertCount = obj.getInt("count");
                mHandler.sendEmptyMessage(HANDLER_ALERT_COUNT);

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
            }
        });
        // Checks for a newer client version. A state of 1 shows a confirm dialog with the server's
        // content text, and confirming opens the returned url with ACTION_VIEW so another app
        // handles it. Any other state shows nothing.
        getXhyAppServiceImp().doCheckVersion(Constant.CLIENT_TYPE, getVersionNumber(), Constant.PROJECT_NAME, new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onCache(obj, flag);
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                int state = obj.getInt("state");
                if(state == 1){
                    final String url = obj.getString("url");
                    showMyMuiltiChoiceDialog(
                            getString(R.string.tips_title),
                            obj.getString("content"),
                            new Dialog.DialogListener() {
                                @Override
                                public void cancel() {

                                }

                                @Override
                                public void ok() {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                }
                            });

                }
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
            }
        });
    }

    /**
     * init datas
     */
    private List<DuitangInfo> mInfos = new ArrayList<DuitangInfo>();
    /**
     * Slide entries for the home header, rebuilt by addTopData; the last entry's dataId is where
     * the feed rows start.
     */
    private List<TopDataBean> mTopDatas = new ArrayList<TopDataBean>();

    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * Adapter index of the last clicked row, set by both item click listeners and sent to detail
     * screens. It is -1 until a row is clicked, and the video jump raises that to 0 before
     * indexing.
     */
    private int mVideoPostion = -1;

    /**
     * Details of the video being opened. Each fetch sets it to null in onStart and onFinish fills
     * it, so a non-null value in onComplete means the reply was parsed.
     */
    private DetailBean mBean = new DetailBean();
    private RelativeLayout mRlMainTis;
    /**
     * Written by the avatar download task on its worker thread and read in its onPostExecute to
     * choose between the downloaded bitmap and the default images.
     */
    private boolean mGetPicSuccess = false;

    /**
     * 得到首页顶部的数据
     *
     */
    private void addTopData(final int fieldId) {
        // First step of a home load: fetches the slide items for fieldId, empties mInfos and
        // rebuilds mTopDatas, then onComplete starts addDownData from the last slide's dataId. For
        // example, slides with ids 40, 41 and 42 make the feed request use lastId 42. If no slide
        // arrived, no feed request is made and HANDLER_REFRESH_DATA is not posted by this path.
        getXhyAppServiceImp().doGetMainTopDataList(Constant.PROJECT_NAME, fieldId, new SimpleDataCallback<JSONObject>() {

            @Override
            public void onComplete() {
                super.onComplete();
                if (!mTopDatas.isEmpty()) // none when the request failed
                addDownData(fieldId, mTopDatas.get(mTopDatas.size() - 1).getDataId());
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                mInfos.clear();
                mTopDatas.clear();
                // Each JSON entry becomes one TopDataBean, in server order, so the header shows
                // slides in that order.
                JSONArray topDataJson = obj.getJSONArray("topDataList");
                for (int i = 0; i < topDataJson.length(); i++) {
                    JSONObject dataObject = topDataJson.getJSONObject(i);
                    TopDataBean bean = new TopDataBean();
                    bean.setDataId(dataObject.getInt("dataId"));
                    bean.setIsImg(dataObject.getInt("isImg"));

                    // isImg 0 forces an empty background, and so does an empty bgImg; otherwise
                    // the media host is prefixed. An empty background later makes the slide use a
                    // default drawable for its type.
                    if (bean.getIsImg() == 0) {
                        bean.setBgImg("");
                    } else {
                        if (StringUtils.isNotEmpty(dataObject.getString("bgImg")))
                            bean.setBgImg("http://media.app.example/" + dataObject.getString("bgImg"));
                        else
                            bean.setBgImg("");
                    }
                    // The title is URL-decoded twice, so a value encoded two times comes out as
                    // plain text. If the read or either decode throws, the finally block still
                    // stores con as it stood: empty when the read or first decode failed, decoded
                    // once when the second failed.
                    String con = "";
                    try {
                        con = URLDecoder.decode(dataObject.getString("title"), Constant.ENCODING_UTF8);
                        con = URLDecoder.decode(con, Constant.ENCODING_UTF8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        bean.setTitle(con);
                    }

                    bean.setType(dataObject.getInt("type"));
                    bean.setCompany(dataObject.getString("company"));
                    bean.setShowName(dataObject.getString("showName"));
                    mTopDatas.add(bean);
                }


            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // A failed request only shows the slow-network toast through the handler;
                // mTopDatas and mInfos keep whatever they held.
                mHandler.sendEmptyMessage(HANDLER_INTERNET_ERROR);
            }
        });
    }

    /**
     * @param fieldId
     * @param lastId
     */
    private void addDownData(final int fieldId, int lastId) {

        // Second step of a home load: replaces mInfos with the feed rows that follow lastId, and
        // onComplete posts HANDLER_REFRESH_DATA, which rebinds the home adapter and rebuilds the
        // slide header from mTopDatas.
        getXhyAppServiceImp().doGetMainDownDataList(Constant.PROJECT_NAME, fieldId, lastId, new SimpleDataCallback<JSONObject>() {

            @Override
            public void onComplete() {
                super.onComplete();
                mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                mInfos.clear();
                // Rows with isImg 1 get the media host prefixed to bgImg and the server's
                // bgHeight; all other rows keep an empty image source and no height.
                JSONArray dataJson = obj.getJSONArray("dataList");
                for (int i = 0; i < dataJson.length(); i++) {
                    JSONObject infoObject = dataJson.getJSONObject(i);
                    DuitangInfo newsInfo = new DuitangInfo();
                    // Every row gets the same fixed Albid value.
                    newsInfo.setAlbid("1733789");
                    String bgImg = "";
                    int isImg = infoObject.getInt("isImg");
                    if (isImg == 1) {
                        bgImg = "http://media.app.example/" + infoObject.getString("bgImg");
                        newsInfo.setHeight(infoObject.getInt("bgHeight"));
                        newsInfo.setIsImg(true);
                    } else {
                        newsInfo.setIsImg(false);
                    }
                    newsInfo.setIsrc(bgImg);
                    newsInfo.setType(infoObject.getInt("type"));
                    newsInfo.setMsg(infoObject.getString("title"));
                    newsInfo.setCompany(infoObject.getString("company"));
                    newsInfo.setReplyNums(infoObject.getInt("commentCount"));
                    newsInfo.setDataId(infoObject.getInt("dataId"));
                    newsInfo.setReadCount(infoObject.getInt("readCount"));
                    newsInfo.setShowName(infoObject.getString("showName"));
                    newsInfo.setIsNiming(infoObject.getInt("isNiming"));
                    // Only professor posts keep the server's userPic; every other type gets an
                    // empty string.
                    if (newsInfo.getType() == Constant.TYPE_PROFESSOR_POST) {
                        newsInfo.setUserPic(infoObject.getString("userPic"));
                    } else {
                        newsInfo.setUserPic("");
                    }

                    mInfos.add(newsInfo);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                mHandler.sendEmptyMessage(HANDLER_INTERNET_ERROR);
            }
        });
    }

    /**
     * @param fieldId
     * @param lastId
     */
    private void addDownDataToLoadMore(final int fieldId, int lastId) {

        // Fetches the rows after lastId and appends them to mInfos without clearing, so the home
        // feed grows page by page. onComplete posts HANDLER_LOAD_NO_MORE_DATA when the last reply
        // was empty, which turns pull-to-load off; otherwise it posts 69632, which rebinds the
        // adapter and closes the load-more footer.
        getXhyAppServiceImp().doGetMainDownDataList(Constant.PROJECT_NAME, fieldId, lastId, new SimpleDataCallback<JSONObject>() {

            @Override
            public void onComplete() {
                super.onComplete();
                if (mIsNoMoreData) {
                    mHandler.sendEmptyMessage(HANDLER_LOAD_NO_MORE_DATA);
                } else {
                    mHandler.sendEmptyMessage(69632);
                }

            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                JSONArray dataJson = obj.getJSONArray("dataList");
                // The flag is recomputed on every reply. Once an empty page has switched
                // pull-to-load off, it comes back on only when HANDLER_REFRESH_DATA runs after a
                // full home reload.
                if (dataJson.length() == 0) {
                    mIsNoMoreData = true;
                } else {
                    mIsNoMoreData = false;
                for (int i = 0; i < dataJson.length(); i++) {
                    JSONObject infoObject = dataJson.getJSONObject(i);
                    DuitangInfo newsInfo = new DuitangInfo();
                    newsInfo.setAlbid("1733789");
                    String bgImg = "";
                    int isImg = infoObject.getInt("isImg");
                    if (isImg == 1) {
                        bgImg = "http://media.app.example/" + infoObject.getString("bgImg");
                        newsInfo.setHeight(infoObject.getInt("bgHeight"));
                        newsInfo.setIsImg(true);
                    } else {
                        newsInfo.setIsImg(false);
                    }
                    newsInfo.setIsrc(bgImg);
                    newsInfo.setType(infoObject.getInt("type"));
                    newsInfo.setMsg(infoObject.getString("title"));
                    newsInfo.setCompany(infoObject.getString("company"));
                    newsInfo.setReplyNums(infoObject.getInt("commentCount"));
                    newsInfo.setDataId(infoObject.getInt("dataId"));
                    newsInfo.setReadCount(infoObject.getInt("readCount"));
                    newsInfo.setShowName(infoObject.getString("showName"));
                    if (newsInfo.getType() == Constant.TYPE_PROFESSOR_POST) {
                        newsInfo.setUserPic(infoObject.getString("userPic"));
                    } else {
                        newsInfo.setUserPic("");
                    }

                    mInfos.add(newsInfo);
                }
            }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                mHandler.sendEmptyMessage(HANDLER_INTERNET_ERROR);
            }
        });
    }

    /**
     * Created with no looper argument while the activity is constructed, so handleMessage runs on
     * the main thread. Network callbacks fill shared fields such as mInfos, mTopDatas,
     * mNewListByType, mBean and mAlertCount, then post a code here, and each branch reads those
     * fields to update the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_JUMP_TO_VIDEO) {
                // Copies the fetched mBean fields into the extras that ReviewVideoActivity
                // receives. The cast needs getLaudUrlsList to return an ArrayList.
                Bundle bundle = new Bundle();
                bundle.putString("dataId", mBean.getDataId() + "");
                bundle.putString("videoUrl", mBean.getHtmlUrl());
                bundle.putString("createUser", mBean.getCreateUser());
                bundle.putString("title", mBean.getTitle());
                bundle.putString("time", mBean.getTime());
                bundle.putInt("position", mVideoPostion);
                bundle.putString("imgs", mBean.getImgs());
                bundle.putInt("readCount", mBean.getReadCount());
                bundle.putStringArrayList("laudArray", (ArrayList<String>) mBean.getLaudUrlsList());
                bundle.putInt("commentNum", mBean.getCommentNum());
                bundle.putInt("isLaud", mBean.getIsLaud());
                bundle.putInt("yourLaudNum", mBean.getYourLaudNum());
                bundle.putString("authorPic", mBean.getAuthorPic());
                bundle.putInt("createrUserId", mBean.getCreateUserId());
                bundle.putInt("isNickname", mBean.getIsNiming());
                // A video opened from a slide before any row click still sees -1 here, and it
                // becomes 0 so the reply lookup below has an index to read.
                if (mVideoPostion == -1) {
                    mVideoPostion = mVideoPostion + 1;
                }
                // The reply count is read at mVideoPostion from whichever adapter the current view
                // shows: the type adapter off home, the home adapter on home.
                if (mCurrentType != Constant.TYPE_HOME) {
                    bundle.putInt("replys", mTypeAdapter.getDatas().get(mVideoPostion).getReplyNums());
                } else {
                    bundle.putInt("replys", mAdapter.getDatas().get(mVideoPostion).getReplyNums());
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MainActivity_Swipe.this, ReviewVideoActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            } else if (msg.what == HANDLER_REFRESH_DATA) {
                // Switches back from the type list to the home container when needed, then binds
                // mInfos, which addDownData has just refilled.
                if (mTypePtr.getVisibility() == View.VISIBLE) {
                    mTypePtr.setVisibility(View.GONE);
                    mFlContainer.setVisibility(View.VISIBLE);
                }
                mAdapter.setDatas(mInfos);
                mAdapter.notifyDataSetChanged();
                mAcionBarFragment.setMiddleText(R.string.study_dynamic);
                // Action bar listeners are set again on every home refresh. The avatar toggles the
                // drawer, and the menu button sets mIsBackFromMenu before showing the popup so
                // that Back closes it.
                mAcionBarFragment.setUserIconListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDrawer.toggleMenu();
                    }
                });
                mAcionBarFragment.setMenuBarListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIsBackFromMenu = true;
                        mMenuDialogFragment.show(getSupportFragmentManager(), "ContextMenuDialogFragment");
                    }
                });
                // The first load reuses the indicator found in initializeViews, stopping its
                // scroll and removing old slides. Later loads take the else branch, which swaps in
                // a newly inflated header and indicator.
                if (mIsGalleryFirstLoad) {
                    mAnimCircleIndicator.stopAutoScroll();
                    mAnimCircleIndicator.mRecyleAdapter.removeAllSliders();
                    viewInfos = new ArrayList<PageInfo>();

                    // One PageInfo per slide item, in mTopDatas order.
                    for (int i = 0; i < mTopDatas.size(); i++) {
                        PageInfo page = new PageInfo(mTopDatas.get(i).getTitle(), mTopDatas.get(i).getBgImg(),
                                mTopDatas.get(i).getType(), mTopDatas.get(i).getDataId());
                        viewInfos.add(page);
                    }
                    for (PageInfo name : viewInfos) {
                        DefaultSliderView textSliderView = new DefaultSliderView(MainActivity_Swipe.this);
                        int type_id;
                        // Slides with a background URL load it with center crop. The others use a
                        // default drawable chosen by content type, and an unknown type passes
                        // resource id 0.
                        if (StringUtils.isNotEmpty(name.getUrl())) {
                            textSliderView.image(name.getUrl())
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(MainActivity_Swipe.this);
                        } else {

                            if (name.getType() == Constant.TYPE_NEWS) {
                                type_id = R.drawable.news_default;
                            } else if (name.getType() == Constant.TYPE_CASE) {
                                type_id = R.drawable.case_default;
                            } else if (name.getType() == Constant.TYPE_ATTACH) {
                                type_id = R.drawable.attach_default;
                            } else if (name.getType() == Constant.TYPE_PROFESSOR_POST) {
                                type_id = R.drawable.professor_default;
                            } else {
                                type_id = 0;
                            }
                            textSliderView.image(type_id)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(MainActivity_Swipe.this);
                        }

                        //add your extra information
                        textSliderView.getBundle().putString("extra", name.getData());
                        // type and dataId go into the slide's bundle for onSliderClick; the id is
                        // stored as a string, which onSliderClick parses back to an int.
                        textSliderView.getBundle().putInt("type", name.getType());
                        textSliderView.getBundle().putString("dataId", name.getDataId() + "");
                        mAnimCircleIndicator.addSlider(textSliderView);
                    }
                    // initFirstPage runs only after every slide has been added; the indicator then
                    // moves to the bottom right and auto scroll restarts with 2000.
                    mAnimCircleIndicator.initFirstPage();
                    mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
                    mAnimCircleIndicator.startAutoScroll(2000);
                    // Cleared here so every later refresh rebuilds the header view instead.
                    mIsGalleryFirstLoad = false;
                } else {
                    // The old header is removed before the new one is added, so the list keeps a
                    // single gallery header.
                    mAdapterView.removeHeaderView(mGallery);
                    mGallery = getLayoutInflater().inflate(R.layout.home_gallery, null);
                    mGallery.setPadding(0, 0, 0, 8);
                    mAdapterView.addHeaderView(mGallery);
                    mAnimCircleIndicator = (InfiniteIndicatorLayout) mGallery.findViewById(R.id.infinite_anim_circle);
                    mAnimCircleIndicator.setInfinite(true);
                    viewInfos = new ArrayList<PageInfo>();

                    for (int i = 0; i < mTopDatas.size(); i++) {
                        PageInfo page = new PageInfo(mTopDatas.get(i).getTitle(), mTopDatas.get(i).getBgImg(),
                                mTopDatas.get(i).getType(), mTopDatas.get(i).getDataId());
                        viewInfos.add(page);
                    }
                    for (PageInfo name : viewInfos) {
                        DefaultSliderView textSliderView = new DefaultSliderView(MainActivity_Swipe.this);
                        int type_id;
                        if (StringUtils.isNotEmpty(name.getUrl())) {
                            textSliderView.image(name.getUrl())
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(MainActivity_Swipe.this);
                        } else {

                            if (name.getType() == Constant.TYPE_NEWS) {
                                type_id = R.drawable.news_default;
                            } else if (name.getType() == Constant.TYPE_CASE) {
                                type_id = R.drawable.case_default;
                            } else if (name.getType() == Constant.TYPE_ATTACH) {
                                type_id = R.drawable.attach_default;
                            } else if (name.getType() == Constant.TYPE_PROFESSOR_POST) {
                                type_id = R.drawable.professor_default;
                            } else {
                                type_id = 0;
                            }
                            textSliderView.image(type_id)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(MainActivity_Swipe.this);
                        }

                        //add your extra information
                        textSliderView.getBundle().putString("extra", name.getData());
                        textSliderView.getBundle().putInt("type", name.getType());
                        textSliderView.getBundle().putString("dataId", name.getDataId() + "");

                        mAnimCircleIndicator.addSlider(textSliderView);
                    }
                    mAnimCircleIndicator.initFirstPage();
                    mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
                    mAnimCircleIndicator.startAutoScroll(2000);
                }
                // These listeners all return false, so they never consume touch or drag events and
                // the pager and indicator keep their own handling.
                mAnimCircleIndicator.getmViewPager().setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                mAnimCircleIndicator.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                mAnimCircleIndicator.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View view, DragEvent dragEvent) {
                        return false;
                    }
                });
                // Restores bezel touch for the drawer and the home left icon; the back icon
                // listener returns to home through HANDLER_TYPE_TO_MAIN.
                mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
                mAcionBarFragment.switchLeftIcon(true);
                mAcionBarFragment.setIvBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCurrentType = Constant.TYPE_HOME;
                        mHandler.sendEmptyMessage(HANDLER_TYPE_TO_MAIN);
                    }
                });
                // Pull-to-load is re-enabled because HANDLER_LOAD_NO_MORE_DATA may have switched
                // it off, and the pull-down refresh header is closed.
                mAdapterView.setPullLoadEnable(true);
                mAdapterView.stopRefresh();
            } else if (msg.what == HANDLER_REFRESH_TYPE) {
                // When arriving from home, the home container is hidden and the type list shown.
                if (mFlContainer.getVisibility() == View.VISIBLE) {
                    mFlContainer.setVisibility(View.GONE);
                    mTypePtr.setVisibility(View.VISIBLE);
                    mTypeListView.setVisibility(View.VISIBLE);
                }
                // A null mNewListByType means no page was parsed, so the old rows stay. Otherwise
                // the adapter's rows are cleared and the first page is appended to mListByType.
                // Setting the field back to null keeps a later message from adding the same page
                // twice.
                if (mNewListByType != null) {
                    mTypeAdapter.clearAllDatas();
                    mListByType.addAll(mNewListByType);
                    mNewListByType = null;
                }
                mTypeAdapter.notifyDataSetChanged();

                // Ends the pull animation and sets the title and left icon for mCurrentType. The
                // publish button is hidden in type views; HANDLER_TYPE_TO_MAIN shows it again.
                mTypePtr.onRefreshComplete();
                mAcionBarFragment.setMiddleTextType(mCurrentType);
                mAcionBarFragment.switchLeftIcon(false);
                mPublishButton.setVisibility(View.GONE);
            } else if (msg.what == HANDLER_ALERT_COUNT) {
                // The badge shows only on the home view. For a count of 5 it uses the small
                // background and shows 5; for 12, the large background and 12; for 99 or more,
                // 99+. A count of 0 hides both the badge and the action bar alert.
                if (mCurrentType != Constant.TYPE_HOME) {
                    mTvMsgCount.setVisibility(View.GONE);
                } else {
                    if (mAlertCount > 9) {
                        mTvMsgCount.setBackgroundResource(R.drawable.message_alert_big);
                    } else {
                        mTvMsgCount.setBackgroundResource(R.drawable.message_alert222);
                    }
                    if (mAlertCount >= 99) {
                        mTvMsgCount.setText("99+");
                    } else {
                        mTvMsgCount.setText(mAlertCount + "");
                    }
                    if (mAlertCount > 0) {
                        mTvMsgCount.setVisibility(View.VISIBLE);
                        mAcionBarFragment.setMessageAlertVisibility(true);
                    } else {
                        mAcionBarFragment.setMessageAlertVisibility(false);
                        mTvMsgCount.setVisibility(View.GONE);
                    }
                }
            } else if (msg.what == HANDLER_TYPE_TO_MAIN) {
                // Returns to the home container without reloading, so the feed keeps its current
                // rows. It also dismisses the load dialog that onKeyDown shows before posting this
                // code.
                mFlContainer.setVisibility(View.VISIBLE);
                mTypePtr.setVisibility(View.GONE);
                mAcionBarFragment.setMiddleText(R.string.study_dynamic);
                mAcionBarFragment.switchLeftIcon(true);
                mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
                mPublishButton.setVisibility(View.VISIBLE);
                dismissSimpleLoadDialog();
            }else if(msg.what == HANDLER_INTERNET_ERROR){
                ToastUtils.show(MainActivity_Swipe.this, "您的网络比较缓慢，请稍后重试", Toast.LENGTH_SHORT);
            }else if(msg.what == 69632){
                // Finished home load-more: rebinds mInfos, which now holds the appended rows, and
                // closes the load-more footer.
                mAdapter.setDatas(mInfos);
                mAdapter.notifyDataSetChanged();
                mAdapterView.stopLoadMore();

            } else if(msg.what == HANDLER_LOAD_NO_MORE_DATA){
                // Turns pull-to-load off after an empty page; HANDLER_REFRESH_DATA turns it on
                // again.
                mAdapterView.setPullLoadEnable(false);
            }  else if(msg.what == HANDLER_REFRESH_TYPE_LOAD_MORE){
                // Load-more for the type list appends the new page without clearing the rows,
                // unlike HANDLER_REFRESH_TYPE.
                if (mNewListByType != null) {
                    mListByType.addAll(mNewListByType);
                    mNewListByType = null;
                }
                mTypeAdapter.notifyDataSetChanged();

                mTypePtr.onRefreshComplete();
            }
        }

    };

    //加载更多时，是否到底了
    private boolean mIsNoMoreData = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initializeEvents registered; the two calls must stay
        // paired.
        unregisterReceiver(mMessageReceiver);
    }
    /**
     * Keeps isForeground true only between onResume and onPause and pauses the push and analytics
     * agents.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Picks the avatar source in order: the cached local file, then the remote URL downloaded
        // by MyInfoAsyncTask, then the default drawables. Guests always get the defaults.
        if (!mIsClientMode) {
            mUserImagePath = mSharedPreference.getString("userImagePath", "");
            if (StringUtils.isNotEmpty(mUserImagePath)) {
            try {
                    // The file is decoded twice, once for each view. A failure is logged, and both
                    // icons stay as they were.
                    mAcionBarFragment.setUserIcon(IOUtils.getBitmap(MainActivity_Swipe.this, new File(mUserImagePath)));
                    mLeftMenuUserIcon.setImage(IOUtils.getBitmap(MainActivity_Swipe.this, new File(mUserImagePath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The download task saves the picture and its path, so on later starts the
                // local-file branch above is taken instead of downloading again.
                final String imgUrl = mSharedPreference.getString(Constant.USER_IMAG_URL, "");
                if (StringUtils.isNotEmpty(imgUrl)) {
                    new MyInfoAsyncTask().execute(imgUrl);

                } else {
                    mAcionBarFragment.setUserIcon(R.drawable.default_head);
                    mLeftMenuUserIcon.setImage(R.drawable.default_head_big);
                }
            }
        } else {
            mAcionBarFragment.setUserIcon(R.drawable.default_head);
            mLeftMenuUserIcon.setImage(R.drawable.default_head_big);
        }

    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        // MenuDrawer.attach wraps the activity, so the content layout and the drawer menu layout
        // are set on the drawer rather than on the activity.
        mDrawer = MenuDrawer.attach(this);
        mDrawer.setContentView(R.layout.activity_main_swipe);
        mDrawer.setMenuView(R.layout.sliding_menu_layout);
        mDrawer.setDropShadowColor(getResources().getColor(R.color.drawer_shadow));
        mDrawer.setDrawOverlay(true);
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (mDrawer.isMenuVisible()) {
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
        });
        // Adds the home action bar fragment into the include_title_top container. The handler and
        // the lifecycle methods later set its title, icons and listeners.
        mAcionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_HOME);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.include_title_top, mAcionBarFragment, "title");
        trans.commit();
        XhyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        // Guest mode defaults to true when the preference was never written.
        mIsClientMode = mSharedPreference.getBoolean(Constant.USER_CLIENT_MODE, true);
        mFlContainer = getViewById(R.id.fl_container);
        // The home feed list is built in code and added to mFlContainer further down this method.
        // The gallery header goes in here, and initializeEvents sets the adapter afterwards.
        mAdapterView = new XListView(this);
        mAdapterView.setSelector(R.color.transplant);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setPullRefreshEnable(true);

        mGallery = getLayoutInflater().inflate(R.layout.home_gallery, null);
        mGallery.setPadding(0, 0, 0, 8);
        mAdapterView.addHeaderView(mGallery);

        // Indicator inside the first gallery header; HANDLER_REFRESH_DATA replaces this reference
        // whenever it inflates a new header.
        mAnimCircleIndicator = (InfiniteIndicatorLayout) mGallery.findViewById(R.id.infinite_anim_circle);
        mAnimCircleIndicator.setInfinite(true);
        mRlPersonCenter = getViewById(R.id.rl_person_center);
        mLlResource = getViewById(R.id.ll_my_resource);
        mLlCollection = getViewById(R.id.ll_collection);
        mLeftMenuUserIcon = getViewById(R.id.iv_menu_left_icon);
        mLlFeedback = getViewById(R.id.ll_feedback);
        mLlLogOff = getViewById(R.id.ll_log_off);
        mLlMyMessage = getViewById(R.id.ll_my_message);
        mLlAboutUs = getViewById(R.id.ll_about_us);
        mLlMyPublishResource = getViewById(R.id.ll_my_publish_resource);
        mLlSuggestFriend = getViewById(R.id.ll_suggest_friend);
        mTvMsgCount = getViewById(R.id.tv_message_alert_nums);
        mRlMainTis = getViewById(R.id.rl_main_tips);
        mIvProfessorTips = getViewById(R.id.iv_professor_tips);
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Positions 0 and 1 are not feed rows and are ignored. The rest map to adapter
                // index position - 2, so a click at position 4 opens the row at index 2, the third
                // row.
                if ((position != 0) && (position != 1)) {

                    mVideoPostion = position - 2;
                    DuitangInfo info = mAdapter.getDatas().get(position - 2);
                    int type = info.getType();
                    Bundle bundle = new Bundle();
                    bundle.putInt("dataId", info.getDataId());
                    bundle.putInt("position", mVideoPostion);
                    bundle.putInt("replys", info.getReplyNums());
                    // Non-video types open their detail screen directly with dataId, position and
                    // replys; videos need a detail fetch first.
                    if (type == Constant.TYPE_NEWS) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MainActivity_Swipe.this, NewsDetailActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);

                    } else if (type == Constant.TYPE_CASE) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MainActivity_Swipe.this, CaseDetailActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if (type == Constant.TYPE_PROFESSOR_POST) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MainActivity_Swipe.this, ProfessorPostActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if (type == Constant.TYPE_ATTACH) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(MainActivity_Swipe.this, AttachActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if (type == Constant.TYPE_VIDEO) {
                        // onStart clears mBean and shows a loading dialog, onFinish parses the
                        // detail into mBean, and onComplete posts the jump only when mBean was
                        // filled. The handler therefore never builds extras from a bean left over
                        // from an earlier video.
                        getXhyAppServiceImp().doGetDataById("" + info.getDataId(), "" + XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                showServiceError(e);
                            }

                            @Override
                            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                super.onFinish(obj, flag);
                                mBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_VIDEO);
                                dismissSimpleLoadDialog();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                mBean = null;
                                showSimpleLoadDialog(R.string.activity_jump);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // mBean stays null when the request failed
                                if (mBean != null) mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);

                            }
                        });

                    }

                }
            }
        });
        // The home adapter wraps mInfos; initializeEvents attaches it to the list.
        mAdapter = new StaggeredAdapter(this, mInfos);
        mPublishButton = (FloatingActionButton) findViewById(R.id.add_bt);

        mRlPersonCenter.setOnClickListener(this);

        mTypePtr = getViewById(R.id.ptr_type_listview);
        // Mode BOTH enables pull-down refresh and pull-up paging on the type list.
        mTypePtr.setMode(PullToRefreshBase.Mode.BOTH);
        mTypeListView = mTypePtr.getRefreshableView();
        mTypeListView.setDividerHeight(0);
        // The type adapter is built on mListByType, the list the handler appends each page to.
        mTypeAdapter = new MyDataTypeAdapter(this, mListByType, false);
        mTypeListView.setAdapter(mTypeAdapter);
        mTypePtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // lastDataId -1 asks for the first page, and getInfoByType routes that result to
                // HANDLER_REFRESH_TYPE, which replaces the rows.
                getInfoByType(mCurrentType, -1, mPageSize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // An empty list loads its first page again.
                getInfoByType(mCurrentType, mTypeAdapter.getDatas().isEmpty() ? -1 : mTypeAdapter.getDatas().get(mTypeAdapter.getDatas().size() - 1).getDataId(), mPageSize);
            }
        });
        mTypePtr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter index is position - 1 and is kept in mVideoPostion, while the
                // bundle's position key carries the raw position.
                mVideoPostion = position - 1;
                DuitangInfo info = mTypeAdapter.getDatas().get(position - 1);
                int type = info.getType();
                Bundle bundle = new Bundle();
                bundle.putInt("dataId", info.getDataId());
                bundle.putInt("position", position);
                bundle.putInt("replys", info.getReplyNums());
                bundle.putString("author",info.getShowName());
                if (type == Constant.TYPE_NEWS) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity_Swipe.this, NewsDetailActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);

                } else if (type == Constant.TYPE_CASE) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity_Swipe.this, CaseDetailActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (type == Constant.TYPE_PROFESSOR_POST) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity_Swipe.this, ProfessorPostActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (type == Constant.TYPE_ATTACH) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity_Swipe.this, AttachActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (type == Constant.TYPE_VIDEO) {
                    getXhyAppServiceImp().doGetDataById("" + info.getDataId(), "" + XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            showServiceError(e);
                        }

                        @Override
                        public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                            super.onFinish(obj, flag);
                            mBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_VIDEO);
                            dismissSimpleLoadDialog();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            mBean = null;
                            showSimpleLoadDialog(R.string.activity_jump);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // mBean stays null when the request failed
                            if (mBean != null) mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);

                        }
                    });

                }

            }
        });
        mFlContainer.addView(mAdapterView);
        mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down on the home feed reloads the slides and then the feed rows from the
                // start.
                addTopData(-1);
            }

            @Override
            public void onLoadMore() {

                // Load-more takes the last row's dataId as its starting point, so an empty feed
                // makes no request.
                if (mAdapter.getDatas() != null && mAdapter.getDatas().size() > 0) {
                    addDownDataToLoadMore(-1, mAdapter.getDatas().get(mAdapter.getDatas().size() - 1).getDataId());
                }
            }
        });
        mTvUserName = (TextView) findViewById(R.id.tv_name);
        mTvUserHospital = (TextView) findViewById(R.id.tv_hospital);
        // Logged-in users see their stored name, or a welcome text when it is empty. The hospital
        // read uses the completion tip as its default, so its empty branch runs only when an empty
        // string was stored; guests get a login prompt and a blank line.
        if (!mIsClientMode) {
            if (StringUtils.isEmpty(mSharedPreference.getString(Constant.USER_NAME, ""))) {
                mTvUserName.setText(R.string.welcome_user);
            } else {
                mTvUserName.setText(mSharedPreference.getString(Constant.USER_NAME, ""));
            }
            if (StringUtils.isEmpty(mSharedPreference.getString(Constant.USER_HOSPITAL_NAME, getString(R.string.tips_complete_personal_infos)))) {
                mTvUserHospital.setText(R.string.tips_complete_personal_infos);
            } else {
                mTvUserHospital.setText(mSharedPreference.getString(Constant.USER_HOSPITAL_NAME, getString(R.string.tips_complete_personal_infos)));
            }

        } else {
            mTvUserName.setText(R.string.loging_first);
            mTvUserHospital.setText(R.string.blank);
        }

        // Each menu entry pairs a label, an icon and white colours; the first one also takes the
        // divider colour.
        MenuObject academic = new MenuObject("返回首页");
        academic.setResource(R.mipmap.home_icon_activity);
        academic.setDividerColor(getResources().getColor(R.color.main_bg_divider));
        academic.setBgColor(getResources().getColor(R.color.white));

        MenuObject news = new MenuObject("新闻报道");
        news.setResource(R.mipmap.home_icon_news);
        news.setDividerColor(getResources().getColor(R.color.white));
        news.setBgColor(getResources().getColor(R.color.white));

        MenuObject cases = new MenuObject("病例");
        cases.setResource(R.mipmap.home_icon_case);
        cases.setDividerColor(getResources().getColor(R.color.white));
        cases.setBgColor(getResources().getColor(R.color.white));

        MenuObject professor = new MenuObject("大V说");
        professor.setResource(R.mipmap.home_icon_profession);
        professor.setDividerColor(getResources().getColor(R.color.white));
        professor.setBgColor(getResources().getColor(R.color.white));

        MenuObject resource = new MenuObject("文献");
        resource.setResource(R.mipmap.home_icon_attach);
        resource.setDividerColor(getResources().getColor(R.color.white));
        resource.setBgColor(getResources().getColor(R.color.white));

        MenuObject attach = new MenuObject("课件");
        attach.setResource(R.mipmap.home_icon_video);
        attach.setDividerColor(getResources().getColor(R.color.white));
        attach.setBgColor(getResources().getColor(R.color.white));

        // The order of this list, not the creation order above, sets the positions that
        // onMenuItemClick switches on: 0 home, 1 professor posts, 2 cases, 3 attach, 4 video, 5
        // news. Both must change together.
        List<MenuObject> menuObjects = new ArrayList<>();
        menuObjects.add(academic);
        menuObjects.add(professor);
        menuObjects.add(cases);
        menuObjects.add(resource);
        menuObjects.add(attach);
        menuObjects.add(news);

        MenuParams menuParams = new MenuParams();

        menuParams.setClosableOutside(true); // 可以点击外围关闭

        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
        menuParams.setMenuObjects(menuObjects);
        menuParams.setAnimationDuration(10);
        mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);

    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {

        // The tip overlay shows until it is tapped; onClick then stores false under
        // IS_FIRST_TO_MAIN.
        if (mSharedPreference.getBoolean(Constant.IS_FIRST_TO_MAIN, true)) {
            mRlMainTis.setVisibility(View.VISIBLE);
        } else {
            mRlMainTis.setVisibility(View.GONE);
        }
        mRlMainTis.setOnClickListener(this);
        /**判断是不是教授登陆***/
        if (mSharedPreference.getString("type", "2").equals("1")) {
            // A stored type of "1", with "2" as the default, shows the publish button, hides and
            // reveals it on scroll through ShowHideOnScroll, shows the tip image and plays a
            // shake; every other type hides both.
            mPublishButton.setVisibility(View.VISIBLE);
            mAdapterView.setOnTouchListener(new ShowHideOnScroll(mPublishButton));
            mIvProfessorTips.setVisibility(View.VISIBLE);
            // The animation moves the button 20 pixels along x from its width offset;
            // CycleInterpolator(12) swings it back and forth 12 times over 2000 ms.
            TranslateAnimation anim = new TranslateAnimation(mPublishButton.getWidth(),mPublishButton.getWidth()+20,mPublishButton.getHeight()
                    ,mPublishButton.getHeight());
            anim.setInterpolator(new CycleInterpolator(12));
            anim.setDuration(2000);
            mPublishButton.startAnimation(anim);
        } else {
            mPublishButton.setVisibility(View.GONE);
            mIvProfessorTips.setVisibility(View.GONE);
        }
        // Sends the stored push token, or -1 when none has been saved yet; MessageReceiver keeps
        // that preference current. The reply is not used.
        getXhyAppServiceImp().doSendTokenToServer(Integer.parseInt(Constant.CLIENT_TYPE), XhyApplication.getUserId(), mSharedPreference.getString(Constant.USER_TOKEN, "-1"), new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onCache(obj, flag);
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);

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
            }
        });
        // Starts the first home load; the chain ends in HANDLER_REFRESH_DATA.
        addTopData(-1);
    }

    @Override
    protected void initializeEvents() {
        mLlResource.setOnClickListener(this);
        mLlCollection.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlLogOff.setOnClickListener(this);
        mLlMyMessage.setOnClickListener(this);
        mLlAboutUs.setOnClickListener(this);
        mLlMyPublishResource.setOnClickListener(this);
        mLlSuggestFriend.setOnClickListener(this);
        mPublishButton.setOnClickListener(this);
        mAdapterView.setAdapter(mAdapter);
        // Registered here and unregistered in onDestroy.
        registerMessageReceiver();
    }

    /**
     * One handler for the action bar icons, the publish button, the tip overlay and every drawer
     * entry, matched by view id. Most drawer entries close the drawer after starting their screen.
     */
    @Override
    public void onClick(View v) {
        final int targetId = v.getId();
        switch (targetId) {
            case R.id.iv_left_icon_back:
                mCurrentType = Constant.TYPE_HOME;
                mHandler.sendEmptyMessage(HANDLER_TYPE_TO_MAIN);
                break;
            case R.id.iv_left_icon:
                mDrawer.toggleMenu();
                break;
            case R.id.add_bt://发布病例
                startActivity(MakePostActivity.class);
                break;
            // Hides the first-run tip and stores false so that initializeData keeps it hidden on
            // later starts.
            case R.id.rl_main_tips:
                mRlMainTis.setVisibility(View.GONE);
                SharedPreferences.Editor editor = mSharedPreference.edit();
                editor.putBoolean(Constant.IS_FIRST_TO_MAIN, false);
                editor.commit();
                break;
            case R.id.rl_person_center:
                // Guests are sent to login and this screen finishes. Members open the person
                // centre for a result that refreshes the drawer text.
                if (mIsClientMode) {
                    startActivity(LoginActivity.class);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity_Swipe.this, PersonCenterActivity.class);
                    startActivityForResult(intent, REQUEST_FOR_PERSON_INFO);
                }
                mDrawer.closeMenu();
                break;
            case R.id.ll_my_message:
                startActivity(MessageStationActivity.class);
                mDrawer.closeMenu();
                break;
            case R.id.ll_my_publish_resource:
                startActivity(PublishedResources.class);
                break;
            case R.id.ll_my_resource:
                startActivity(ResourceActivity.class);
                mDrawer.closeMenu();
                break;
            case R.id.ll_collection:
                startActivity(CollectionActivity.class);
                mDrawer.closeMenu();
                break;
            case R.id.ll_feedback:
                startActivity(FeedBackActivity.class);
                mDrawer.closeMenu();
                break;
            case R.id.ll_suggest_friend:
                startActivity(SuggestFriendActivity.class);
                break;
            case R.id.ll_about_us:
                startActivity(AboutUsActivity.class);
                mDrawer.closeMenu();
                break;
            case R.id.ll_log_off:
                // On confirm, the application's exit() runs, the user id becomes -1, guest mode is
                // switched on and each stored profile field is reset before the login screen
                // opens. apply() queues the disk write and returns at once.
                showMyMuiltiChoiceDialog(R.string.tips_title, R.string.sure_to_lofout, new Dialog.DialogListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void ok() {
                        XhyApplication.getInstance().exit();
                        XhyApplication.setUserId(-1);
                        SharedPreferences.Editor editor = mSharedPreference.edit();
                        editor.putString(Constant.USER_USER_ID, "-1");
                        editor.putBoolean(Constant.USER_CLIENT_MODE, true);
                        editor.putString(Constant.USER_NAME, "");
                        editor.putString(Constant.USER_IMAG_URL, "");
                        editor.putString(Constant.USER_SEX, "");
                        editor.putString(Constant.USER_MOBILE, "");
                        editor.putString(Constant.USER_EMAIL, "");
                        editor.putString(Constant.USER_KESHI, "");
                        editor.putString(Constant.USER_ZHICHENG, "");
                        editor.putString(Constant.USER_PROVINCE_ID, "");
                        editor.putString(Constant.USER_PROVINCE_NAME, "");
                        editor.putString(Constant.USER_CITY_ID, "");
                        editor.putString(Constant.USER_CITY_NAME, "");
                        editor.putString(Constant.USER_HOSPITAL_ID, "");
                        editor.putString(Constant.USER_HOSPITAL_NAME, "");
                        editor.putString(Constant.USER_TYPE, "2");
                        editor.putString(Constant.USER_IMAGE_PATH, "");
                        editor.putBoolean(Constant.USER_INFO_COMPLETE, false);
                        editor.apply();
                        startActivity(LoginActivity.class);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // when the menu is visible, Back should just close it
        // if the menu is visible, it overrides the behavior of Back press
        if (mIsBackFromMenu) {
            // The flag is set only when the action bar menu button opened the popup; this Back
            // closes the popup, and the next Back takes the normal path.
            mIsBackFromMenu = false;
            mMenuDialogFragment.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {//首页循环图

        // type and dataId come from the bundle filled when the slide was built; the id is stored
        // as a string, so it is parsed here.
        int type = slider.getBundle().getInt("type");
        Bundle bundle = new Bundle();
        bundle.putInt("dataId", Integer.parseInt(slider.getBundle().getString("dataId")));
        if (type == Constant.TYPE_NEWS) {
            startActivity(NewsDetailActivity.class, bundle);
        } else if (type == Constant.TYPE_CASE) {
            startActivity(CaseDetailActivity.class, bundle);
        } else if (type == Constant.TYPE_PROFESSOR_POST) {
            startActivity(ProfessorPostActivity.class, bundle);
        } else if (type == Constant.TYPE_ATTACH) {
            startActivity(AttachActivity.class, bundle);
        } else if (type == Constant.TYPE_VIDEO) {
            // Video slides follow the same fetch-then-jump flow as video rows but leave
            // mVideoPostion unchanged. The jump therefore reads the reply count of the last
            // clicked row, or of row 0 when no row has been clicked.
            getXhyAppServiceImp().doGetDataById(slider.getBundle().getString("dataId"), "" + XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    showServiceError(e);
                }

                @Override
                public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                    super.onFinish(obj, flag);
                    mBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_VIDEO);
                    dismissSimpleLoadDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    mBean = null;
                    showSimpleLoadDialog(R.string.activity_jump);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // mBean stays null when the request failed
                    if (mBean != null) mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);

                }
            });
        }
    }

    /**
     * 根据类型得到数据信息
     *
     * @param type
     */
    private void getInfoByType(int type, int lastDataId, int pageSize) {
        // Fetches up to pageSize rows of one type after lastDataId and parses them into a new list
        // stored in mNewListByType. Only the handler touches the adapter: lastDataId -1 posts
        // HANDLER_REFRESH_TYPE to replace the rows, and any other id posts
        // HANDLER_REFRESH_TYPE_LOAD_MORE to append. Pulling up with a last row id of 120 requests
        // the rows after 120 and appends them.
        getXhyAppServiceImp().doGetDataListByType(type, lastDataId, pageSize, new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                JSONArray dataJson = obj.getJSONArray("dataList");
                List<DuitangInfo> infos = new ArrayList<DuitangInfo>();
                for (int i = 0; i < dataJson.length(); i++) {
                    JSONObject infoObject = dataJson.getJSONObject(i);
                    DuitangInfo newsInfo = new DuitangInfo();

                    newsInfo.setAlbid("1733789");
                    int isImg = infoObject.getInt("isImg");
                    if (isImg == 1) {
                        String bgImg = "http://media.app.example/" + infoObject.getString("bgImg");
                        newsInfo.setHeight(infoObject.getInt("bgHeight"));
                        newsInfo.setIsImg(true);
                        newsInfo.setIsrc(bgImg);
                    } else {
                        newsInfo.setIsImg(false);
                        newsInfo.setIsrc("");
                    }
                    newsInfo.setType(infoObject.getInt("type"));
                    newsInfo.setCompany(infoObject.getString("company"));
                    newsInfo.setReplyNums(infoObject.getInt("commentCount"));
                    newsInfo.setDataId(infoObject.getInt("dataId"));
                    newsInfo.setShowName(infoObject.getString("showName"));
                    newsInfo.setReadCount(infoObject.getInt("readCount"));
                    newsInfo.setShowTime(infoObject.getString("timeShow"));
                    // Only professor post titles are URL-decoded twice; other types store the
                    // title as received. A failed decode still stores the text decoded so far,
                    // through finally.
                    String con = infoObject.getString("title");
                    if (newsInfo.getType() == Constant.TYPE_PROFESSOR_POST) {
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

                    infos.add(newsInfo);
                }
                // Assigned only after every row has parsed, so a JSON error part way through
                // leaves the field as it was, normally null.
                mNewListByType = infos;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (lastDataId == -1) {
                    mHandler.sendEmptyMessage(HANDLER_REFRESH_TYPE);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_REFRESH_TYPE_LOAD_MORE);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail screens may return a row position and a new reply count. The home adapter's row
        // is updated only when both are present and the position is in range: position 2 with
        // replys 7 sets row 2 to 7 and redraws if it held another value.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                int replys = data.getIntExtra("replys", -1);
                if (position != -1 && replys != -1 && position < mAdapter.getDatas().size()) {
                    DuitangInfo info = mAdapter.getDatas().get(position);
                    if (info.getReplyNums() != replys) {
                        info.setReplyNums(replys);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_FOR_PERSON_INFO) {
            // After the person centre returns, name and hospital are reread with the same rules as
            // in initializeViews.
            if (StringUtils.isEmpty(mSharedPreference.getString(Constant.USER_NAME, ""))) {
                mTvUserName.setText(R.string.welcome_user);
            } else {
                mTvUserName.setText(mSharedPreference.getString(Constant.USER_NAME, ""));
            }
            if (StringUtils.isEmpty(mSharedPreference.getString(Constant.USER_HOSPITAL_NAME, getString(R.string.tips_complete_personal_infos)))) {
                mTvUserHospital.setText(R.string.tips_complete_personal_infos);
            } else {
                mTvUserHospital.setText(mSharedPreference.getString(Constant.USER_HOSPITAL_NAME, getString(R.string.tips_complete_personal_infos)));
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 only changes the order of delivery for ordered broadcasts.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(MESSAGE_RECEIVED_TOKEN);
        // Only this app, or one signed like it, may send to the message receiver.
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    public void onMenuItemClick(View view, int position) {
        // Positions follow the menuObjects order built in initializeViews. Home reloads the slides
        // and feed; each other entry sets mCurrentType and requests the first page of that type,
        // and the view switches when HANDLER_REFRESH_TYPE is handled.
        switch (position) {
             case 0:
                 mCurrentType = Constant.TYPE_HOME;
                addTopData(-1);
                break;
            case 1:
                mCurrentType = Constant.TYPE_PROFESSOR_POST;
                getInfoByType(mCurrentType, -1, mPageSize);
                break;
            case 2:
                 mCurrentType = Constant.TYPE_CASE;
                getInfoByType(mCurrentType, -1, mPageSize);
                break;
            case 3:
                 mCurrentType = Constant.TYPE_ATTACH;
                getInfoByType(mCurrentType, -1, mPageSize);
                break;
            case 4:
                mCurrentType = Constant.TYPE_VIDEO;
                getInfoByType(mCurrentType, -1, mPageSize);
                break;
            case 5:
                 mCurrentType = Constant.TYPE_NEWS;
                getInfoByType(mCurrentType, -1, mPageSize);
                break;
        }
    }

    @Override
    public void onMenuItemLongClick(View view, int position) {
    }
    /**
     * 极光推送中的广播
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder showMsg = new StringBuilder();
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }else if(MESSAGE_RECEIVED_TOKEN.equals(intent.getAction())){
                // A non-null, non-empty token is committed under Constant.USER_TOKEN, the value
                // that initializeData sends to the server on the next start.
                String token = intent.getStringExtra(KEY_TOKEN);

                if (token != null && StringUtils.isNotEmpty(token)) {
                    SharedPreferences.Editor editor = mSharedPreference.edit();
                    editor.putString(Constant.USER_TOKEN, token);
                    editor.commit();
                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from a type view shows a load dialog and returns home through HANDLER_TYPE_TO_MAIN,
        // which dismisses it. On home it closes an open drawer, or else asks before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentType != Constant.TYPE_HOME) {
                mCurrentType = Constant.TYPE_HOME;
                showSimpleLoadDialog();
                mHandler.sendEmptyMessage(HANDLER_TYPE_TO_MAIN);

            } else {
                if (mDrawer.isMenuVisible()) {
                    mDrawer.closeMenu();
                } else {
                    showMyMuiltiChoiceDialog(R.string.tips_title, R.string.sure_to_leave, new Dialog.DialogListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void ok() {
                            finish();
                        }
                    });
                }

            }
        }
        // false is returned for every key, Back included.
        return false;

    }

    /**
     * Downloads the avatar from the stored image URL on a worker thread, saves it to a file and
     * records the path under userImagePath so later starts load it locally; onPostExecute applies
     * it on the main thread.
     */
    class MyInfoAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // The file name includes the user id, so each account gets its own avatar file.
            String fileName = "userHeadIcon" + XhyApplication.getUserId() + ".jpg";
            String path = strings[0];
            String icon_local_path = "";
            if (StringUtils.isNotEmpty(path)) {
                byte[] bytes = IOUtils.getByteArrayData("http://media.app.example//" + path);
                // Uses the external storage folder when it is mounted, otherwise a folder under
                // the app cache directory.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    icon_local_path = FileUtils.DIR + File.separator + fileName;
                } else {
                    icon_local_path = getCacheDir()
                            + File.separator + FileUtils.DIR + File.separator
                            + fileName;
                }
                // The path is stored right after the write, so onStart and onResume read this file
                // from then on.
                IOUtils.writeFile(new File(icon_local_path), bytes);
                SharedPreferences.Editor editor = mSharedPreference.edit();
                editor.putString("userImagePath", icon_local_path);
                editor.commit();
                try {
                    // The bitmap and the success flag are fields read in onPostExecute. When the
                    // path is empty neither is touched, so the flag keeps its last value, false on
                    // the first run.
                    mUserHeadIcon = IOUtils.getBitmap(MainActivity_Swipe.this, new File(icon_local_path));
                    if (mUserHeadIcon != null) {
                        mGetPicSuccess = true;
                    } else {
                        mGetPicSuccess = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Both cancel callbacks dismiss the loading dialog shown in onPreExecute, as normal
         * completion does.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissSimpleLoadDialog();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            dismissSimpleLoadDialog();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissSimpleLoadDialog();
            // A failed decode falls back to the default head images for both the action bar and
            // the drawer.
            if (mGetPicSuccess) {
                mAcionBarFragment.setUserIcon(mUserHeadIcon);
                mLeftMenuUserIcon.setImage(mUserHeadIcon);
            } else {
                mAcionBarFragment.setUserIcon(R.drawable.default_head);
                mLeftMenuUserIcon.setImage(R.drawable.default_head_big);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSimpleLoadDialog(R.string.resource_loading);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
