/*
 * Shows a paged list of content items, loaded from the app's service either by a data-type id or,
 * when the fragment type is 1, from a feed for the current project and user. onCreateView inflates
 * the list with a footer, sets up click handling and starts the first request; its callback parses
 * each JSON entry into a DuitangInfo in mListByType, then posts to mHandler, which binds a new
 * adapter and sets the footer and empty-text visibility. Clicking the footer asks for the items
 * after the last shown dataId into mMoreListByType, which the handler appends to mListByType.
 * Tapping a row opens a detail screen chosen by the item's type; video items first fetch full
 * details into mBean before the handler opens the video screen.
 */
package cn.weldanor.xuehuiyi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.AttachActivity;
import cn.weldanor.xuehuiyi.BaseActivity;
import cn.weldanor.xuehuiyi.CaseDetailActivity;
import cn.weldanor.xuehuiyi.NewsDetailActivity;
import cn.weldanor.xuehuiyi.ProfessorPostActivity;
import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.ReviewVideoActivity;
import cn.weldanor.xuehuiyi.adapter.MyDataTypeAdapter;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;
import cn.weldanor.xuehuiyi.uis.ListViewForScrollView;
import cn.trinea.android.common.util.ToastUtils;

import com.dodola.model.DuitangInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Build instances through getInstance, because onCreate reads its settings from the arguments;
 * without arguments the fields keep their defaults, so mFragmentType 0 selects the by-type request
 * with mDataType 0.
 */
public class TypeDataFragment extends Fragment {

    public static final String FRAGMENT_DATA_TYPE = "dataType";
    public static final String FRAGMENT_TYPE = "fragmentType";
    /**
     * Page size: later pages and the by-type first load ask for 12 items, while the feed's first
     * load asks for 12 / 2 = 6.
     */
    private static final int FRAGMENT_LIST_SIZE = 12;
    private ListViewForScrollView mLvTypeInfos; //展示列表主页
    private MyDataTypeAdapter mAdapter;  //适配器
    private List<DuitangInfo> mListByType = new ArrayList<>(); //当前请求返回的对象列表
    private List<DuitangInfo> mMoreListByType = new ArrayList<>(); // a further page, until the handler appends it
    private View bottomView;  //下剧加载的底部View
    private TextView mTvNoDataTips;  //提示没有内容

    /**
     * Message codes for mHandler. 1 rebuilds the list after the first load, 2 appends a further page
     * and refreshes it, and 3 opens the video screen for mBean.
     */
    private static final int HANDLER_REFRESH_TYPE = 1;
    private static final int HANDLER_LOAD_MORE = 2;
    private static final int HANDLER_JUMP_TO_VIDEO = 3;
    /**
     * Written only by the feed's first load; the footer click works out its own cursor from the
     * last item in mListByType.
     */
    private int mLastDataId = 0;
    /**
     * The pageState of the latest response; the handler hides the footer when it is 0 and shows it
     * for any other value.
     */
    private int mPageState = 0;
    /**
     * Detail of the last tapped video; it is set to null when that fetch starts and replaced when
     * the fetch finishes.
     */
    private DetailBean mBean = new DetailBean();
    private int mFragmentType;
    private int mDataType; //当前fragment类型的id值
    public static final String LEFT_TYPE_SHOW = "leftShow";
    private boolean mIsLeftTypeShow;
    /**
     * 异步更新UI
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLER_REFRESH_TYPE) {
                // A fresh adapter is built over mListByType on each first load. Code 2 appends later
                // pages to that same list on this thread.
                mAdapter = new MyDataTypeAdapter(getActivity(), mListByType, mIsLeftTypeShow);
                mLvTypeInfos.setAdapter(mAdapter);
                // With pageState 0 there is no next page, so the footer, which is the load-more
                // button, is hidden.
                if (mPageState == 0) {
                    bottomView.setVisibility(View.GONE);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                }

                // An empty first page shows the no-content text in place of rows.
                if (mListByType == null || mListByType.size() == 0) {
                    mTvNoDataTips.setVisibility(View.VISIBLE);
                } else {
                    mTvNoDataTips.setVisibility(View.GONE);
                }


            } else if (msg.what == HANDLER_LOAD_MORE) {
                // The adapter holds a reference to mListByType, so appending here and notifying is
                // enough to show the new rows. Clearing afterwards means a later load-more message
                // that arrives without a new page appends nothing twice.
                mListByType.addAll(mMoreListByType);
                mMoreListByType.clear();
                // mAdapter is only created by the first-load message, so this path depends on that
                // message having been handled first.
                mAdapter.notifyDataSetChanged();

                if (mPageState == 0) {
                    bottomView.setVisibility(View.GONE);
                    ToastUtils.show(getActivity(), R.string.no_more_infos);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                }

            } else if (msg.what == HANDLER_JUMP_TO_VIDEO) {
                // Copies the fetched video details into extras for the video screen; dataId is
                // passed as a String here, unlike the int dataId the other detail screens get.
                Bundle bundle = new Bundle();
                bundle.putString("dataId", mBean.getDataId() + "");
                bundle.putString("videoUrl", mBean.getHtmlUrl());
                bundle.putString("createUser", mBean.getCreateUser());
                bundle.putString("title", mBean.getTitle());
                bundle.putString("time", mBean.getTime());
                bundle.putString("imgs", mBean.getImgs());
                bundle.putInt("readCount", mBean.getReadCount());
                // The cast needs getLaudUrlsList to return an ArrayList; any other List type would
                // throw ClassCastException at this point.
                bundle.putStringArrayList("laudArray", (ArrayList<String>) mBean.getLaudUrlsList());
                bundle.putInt("commentNum", mBean.getCommentNum());
                bundle.putInt("isLaud", mBean.getIsLaud());
                bundle.putInt("yourLaudNum", mBean.getYourLaudNum());
                bundle.putString("authorPic", mBean.getAuthorPic());
                bundle.putInt("createrUserId", mBean.getCreateUserId());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ReviewVideoActivity.class);
                startActivity(intent);

            }
        }
    };

    /**
     * Packs the content type id, the fragment kind (1 selects the feed request) and the left-type
     * display flag into the arguments that onCreate reads.
     */
    public static TypeDataFragment getInstance(int dataType, int fragmentType, boolean isLeftShow) {
        TypeDataFragment dataFragment = new TypeDataFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_DATA_TYPE, dataType);  //内容类型
        args.putInt(FRAGMENT_TYPE, fragmentType);   //fragment种类
        args.putBoolean(LEFT_TYPE_SHOW, isLeftShow);  //是否显示数据类型
        dataFragment.setArguments(args);
        return dataFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields keep their defaults of 0, 0 and false.
        if (getArguments() != null) {
            mDataType = getArguments().getInt(FRAGMENT_DATA_TYPE);
            mFragmentType = getArguments().getInt(FRAGMENT_TYPE);
            mIsLeftTypeShow = getArguments().getBoolean(LEFT_TYPE_SHOW);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_type_list, null);
        mLvTypeInfos = (ListViewForScrollView) view.findViewById(R.id.lv_type_list);
        mTvNoDataTips = (TextView) view.findViewById(R.id.tv_no_resource_tip);
        //初始化底部view
        bottomView = inflater.inflate(R.layout.lsitview_bottom, null);
        // The footer is added before any adapter is set, which older ListView versions require; it
        // is the load-more button and its visibility follows pageState.
        mLvTypeInfos.addFooterView(bottomView);

        // Fragment type 1 loads the project feed for the current user; every other value loads by
        // mDataType.
        if (mFragmentType == 1) {
            //不同标签页
            XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataListByDv(Constant.PROJECT_NAME, XhyApplication.getUserId(), -1, FRAGMENT_LIST_SIZE / 2, new SimpleDataCallback<JSONObject>() {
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
                    JSONArray dataJson = obj.getJSONArray("dataList");
                    // pageState is stored before parsing, so a failure while parsing an entry
                    // still leaves the new value for the handler.
                    mPageState = obj.getInt("pageState");
                    // As in the by-type branch, a repeated first load replaces the list.
                    mListByType.clear();
                    for (int i = 0; i < dataJson.length(); i++) {
                        JSONObject infoObject = dataJson.getJSONObject(i);
                        DuitangInfo newsInfo = new DuitangInfo();
                        newsInfo.setAlbid("1733789");
                        // When isImg is 1 the entry carries a background image name and height;
                        // the image source is built by prefixing the image host, otherwise it
                        // stays empty and the item is flagged as text-only.
                        int isImg = infoObject.getInt("isImg");

                        if (isImg == 1) {
                            String bgImg = "http://images.example/" + infoObject.getString("bgImg");
                            newsInfo.setHeight(infoObject.getInt("bgHeight"));
                            newsInfo.setIsImg(true);
                            newsInfo.setIsrc(bgImg);
                        } else {
                            newsInfo.setIsImg(false);
                            newsInfo.setIsrc("");
                        }
                        newsInfo.setType(infoObject.getInt("type")); //数据类型
                        newsInfo.setCompany(infoObject.getString("company")); //单位
                        newsInfo.setReplyNums(infoObject.getInt("commentCount")); //评论条数
                        newsInfo.setDataId(infoObject.getInt("dataId")); //文章id
                        newsInfo.setShowName(infoObject.getString("showName")); //作者
                        newsInfo.setReadCount(infoObject.getInt("readCount")); //阅读量
                        newsInfo.setShowTime(infoObject.getString("timeShow"));
                        String con = infoObject.getString("title");
                        // Professor post titles are URL-decoded twice, so a title sent as "%2541"
                        // becomes "%41" and then "A". If decoding throws, the finally block still
                        // stores whatever the title held at that point.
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
                        mListByType.add(newsInfo);
                    }
                    // Records the dataId of the last parsed item, so a response with an empty
                    // dataList cannot supply a value here.
                    mLastDataId = mListByType.get(mListByType.size() - 1).getDataId();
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
                    // The list is rebuilt from onComplete rather than onFinish, so the handler
                    // reads mListByType only after parsing has ended.
                    mHandler.sendEmptyMessage(HANDLER_REFRESH_TYPE);
                }
            });
        } else {
            // The by-type first load starts from cursor -1 with the full page size of 12.
            XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataListByType(mDataType, -1, FRAGMENT_LIST_SIZE, new SimpleDataCallback<JSONObject>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                    super.onFinish(obj, flag);
                    JSONArray dataJson = obj.getJSONArray("dataList");
                    mPageState = obj.getInt("pageState");

                    // A repeated first load replaces the current rows instead of adding to them.
                    if (mListByType.size() != 0) {
                        mListByType.clear();
                    }
                    for (int i = 0; i < dataJson.length(); i++) {
                        JSONObject infoObject = dataJson.getJSONObject(i);
                        DuitangInfo newsInfo = new DuitangInfo();
                        newsInfo.setAlbid("1733789");
                        int isImg = infoObject.getInt("isImg");

                        if (isImg == 1) {
                            String bgImg = "http://images.example/" + infoObject.getString("bgImg");
                            newsInfo.setHeight(infoObject.getInt("bgHeight"));
                            newsInfo.setIsImg(true);
                            newsInfo.setIsrc(bgImg);
                        } else {
                            newsInfo.setIsImg(false);
                            newsInfo.setIsrc("");
                        }
                        newsInfo.setType(infoObject.getInt("type")); //数据类型
                        newsInfo.setCompany(infoObject.getString("company")); //单位
                        newsInfo.setReplyNums(infoObject.getInt("commentCount")); //评论条数
                        newsInfo.setDataId(infoObject.getInt("dataId")); //文章id
                        newsInfo.setShowName(infoObject.getString("showName")); //作者
                        newsInfo.setReadCount(infoObject.getInt("readCount")); //阅读量
                        newsInfo.setShowTime(infoObject.getString("timeShow"));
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
                        mListByType.add(newsInfo);
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // Posts the rebuild once the by-type request is done, after onFinish has
                    // filled mListByType.
                    mHandler.sendEmptyMessage(HANDLER_REFRESH_TYPE);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }
            });


        }


        // position indexes mListByType directly, which holds because the list has a footer but no
        // header views.
        mLvTypeInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DuitangInfo info = mListByType.get(position);
                int type = info.getType();
                // dataId, position, reply count and author are passed to every detail screen; the
                // video branch uses its own extras instead.
                Bundle bundle = new Bundle();
                bundle.putInt("dataId", info.getDataId());
                bundle.putInt("position", position);
                bundle.putInt("replys", info.getReplyNums());
                bundle.putString("author", info.getShowName());
                // Each content type goes to its own screen; a type that matches none of these does
                // nothing on tap.
                if (type == Constant.TYPE_NEWS) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    startActivity(intent);
                } else if (type == Constant.TYPE_CASE) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), CaseDetailActivity.class);
                    startActivity(intent);
                } else if (type == Constant.TYPE_PROFESSOR_POST) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ProfessorPostActivity.class);
                    startActivity(intent);
                } else if (type == Constant.TYPE_ATTACH) { // 资料
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), AttachActivity.class);
                    startActivity(intent);
                } else if (type == Constant.TYPE_VIDEO) { //视频
                    // Videos need full details before opening, so the item is fetched by id with
                    // the ids sent as strings.
                    XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataById(info.getDataId() + "", XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            ((BaseActivity) getActivity()).showServiceError(e);
                        }

                        @Override
                        public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                            super.onFinish(obj, flag);
                            // Parses the response into the video detail that the jump message
                            // reads.
                            mBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_VIDEO);
                            ((BaseActivity) getActivity()).dismissSimpleLoadDialog();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Cleared at the start of each fetch so that a failed fetch leaves
                            // null and onComplete posts no jump.
                            mBean = null;
                            ((BaseActivity) getActivity()).showSimpleLoadDialog();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // The jump is posted from onComplete, after onFinish has stored the
                            // new mBean that the handler reads; a failed request leaves it null.
                            if (mBean != null) mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);
                        }
                    });
                }
            }
        });


        // The next page goes on with the list that the first page came from.
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A single callback serves both request kinds, because both return the same
                // dataList and pageState fields.
                SimpleDataCallback<JSONObject> nextPage = new SimpleDataCallback<JSONObject>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        ((BaseActivity) getActivity()).showSimpleLoadDialog(R.string.resource_loading);
                    }

                    @Override
                    public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                        super.onFinish(obj, flag);
                        // Stored first so the handler can hide the footer and show the no-more
                        // toast when it is 0.
                        mPageState = obj.getInt("pageState");
                        JSONArray dataJson = obj.getJSONArray("dataList");
                        List<DuitangInfo> infos = new ArrayList<>();
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject infoObject = dataJson.getJSONObject(i);
                            DuitangInfo newsInfo = new DuitangInfo();
                            newsInfo.setAlbid("1733789");
                            int isImg = infoObject.getInt("isImg");

                            if (isImg == 1) {
                                String bgImg = "http://images.example/" + infoObject.getString("bgImg");
                                newsInfo.setHeight(infoObject.getInt("bgHeight"));
                                newsInfo.setIsImg(true);
                                newsInfo.setIsrc(bgImg);
                            } else {
                                newsInfo.setIsImg(false);
                                newsInfo.setIsrc("");
                            }
                            newsInfo.setType(infoObject.getInt("type")); //数据类型
                            newsInfo.setCompany(infoObject.getString("company")); //单位
                            newsInfo.setReplyNums(infoObject.getInt("commentCount")); //评论条数
                            newsInfo.setDataId(infoObject.getInt("dataId")); //文章id
                            newsInfo.setShowName(infoObject.getString("showName")); //作者
                            newsInfo.setReadCount(infoObject.getInt("readCount")); //阅读量
                            newsInfo.setShowTime(infoObject.getString("timeShow"));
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
                        // The new page is kept apart from mListByType and handed to the handler,
                        // which appends it on its own thread.
                        mMoreListByType = infos;


                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        ((BaseActivity) getActivity()).dismissSimpleLoadDialog();
                        // Posted after the loading dialog is closed; the handler then appends the
                        // page and refreshes the list.
                        mHandler.sendEmptyMessage(HANDLER_LOAD_MORE);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                };
                // The cursor is the dataId of the last shown row; e.g. with rows ending at dataId
                // 150 the server is asked for 12 items after 150.
                int lastDataId = mListByType.get(mListByType.size() - 1).getDataId();
                // Uses the same request kind as the first load, so the next page continues the
                // same list.
                if (mFragmentType == 1) {
                    XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataListByDv(Constant.PROJECT_NAME, XhyApplication.getUserId(), lastDataId, FRAGMENT_LIST_SIZE, nextPage);
                } else {
                    XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataListByType(mDataType, lastDataId, FRAGMENT_LIST_SIZE, nextPage);
                }
            }
        });

        return view;
    }

}
