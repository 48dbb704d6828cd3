/*
 * Shows the likes, an optional poll and a paged list of comments for one data item whose id comes
 * from getInstance. onCreateView binds the views and starts four service requests: item detail
 * with its liker list, the first comment page, the item's like data and the poll content. Each
 * callback parses its JSON into a field and posts a message code to mHandler, and handleMessage
 * reads that field to update the views. Comment paging uses the last loaded comment's id as the
 * cursor, and the server's pageState decides whether the load-more footer stays. The host activity
 * must be a BaseActivity, and it calls sendCommentToSB and clickLaudAction from outside.
 */
package cn.weldanor.xuehuiyi.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.BaseActivity;
import cn.weldanor.xuehuiyi.LoginActivity;
import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.adapter.CommentAdapter;
import cn.weldanor.xuehuiyi.adapter.LaudRecylerAdapter;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.CommentBean;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.OptionVoteBean;
import cn.weldanor.xuehuiyi.bean.VoteBean;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;
import cn.weldanor.xuehuiyi.uis.Dialog;
import cn.weldanor.xuehuiyi.uis.ListViewForScrollView;
import cn.weldanor.xuehuiyi.utils.IOUtils;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Must be created through getInstance, because mDataId is later parsed as an integer for the like
 * calls and is only set from the arguments bundle.
 */
public class PraiseAndCommentFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ListViewForScrollView mLvComments;
    private CommentAdapter mCommentsAdapter;
    private LaudRecylerAdapter mLaudAdapter;
    private LinearLayout mLlNoOneLaudTips;
    /**
     * Set from "pageState" in every comment-page response before the handler runs. 0 tells each
     * list branch of the handler to remove the load-more footer.
     */
    private int mHasNextCommentPage = 0;   //评论是否还有下一页
    /**
     * Backing list of CommentAdapter. The first-page callback replaces it, load-more appends to
     * it, and a newly sent comment is inserted at index 0.
     */
    private List<CommentBean> mCommentBeans = new ArrayList<CommentBean>();
    /**
     * Holds only the most recent load-more page. Each load-more response replaces it before the
     * handler appends it to mCommentBeans.
     */
    private List<CommentBean> mMoreComments = new ArrayList<CommentBean>();
    private View mLoadMore;
    private BootstrapCircleThumbnail mBctLaudIcon;
    private LinearLayout mLlLaudAction;  //点下整个区域的点赞操作
    private SharedPreferences mSharedPreference;
    private TextView mTvLaudListTitle;
    private static final String ARG_DATA_ID = "dataId";
    private String mDataId; //主键id
    private DetailBean mPostBean;
    private TextView mTvCommentsTitle;
    private LinearLayout mLlSofa; //没有一个评论时的提示
    /**
     * Has two roles: a list item click sets it to the comment being replied to, and
     * sendCommentToSB overwrites it with the parsed new comment that HANDLE_NOTIFY_LIST inserts.
     */
    private CommentBean answerBean = new CommentBean(); //回复的对象
    private TextView mTvComeToLaud;
    private RadioGroup mRgVote;
    private LinearLayout mLlVoteArea;
    private TextView mTvVoteContent;
    private TextView mTvVoteAction;
    private VoteBean mVoteBean;
    private VoteBean mAfterVoteBean;
    /**
     * Compared with the "state" value of a comment-like response, which the handler receives in
     * arg1.
     */
    private int isPraiseSuccess = 1; //点赞成功
    private int isPraiseFailure = 0; //点赞失败
    /**
     * Each message code is distinct, so handleMessage can tell which callback posted and which
     * field it filled.
     */
    private static final int HANDLE_NOTIFY_LIST = 20480;
    private static final int HANDLER_LAUD_LIST = 4096;
    private static final int HANDLER_CLICK_PRAISE = 12288;
    private static final int HANDLER_LAUD_FINISH = 24576;
    private static final int HANDLER_FIRST_COMMENT_LIST = 0x2000;
    private static final int HANDLER_LOAD_MORE_COMMENT_LIST = 0x4000;
    private static final int HANDLER_VOTE_ACTION = 32768;
    private static final int HANDLER_VOTE_FINISH = 28672;
    /**
     * Callbacks store their parsed data in fields and then post one of the codes above. Each
     * branch here reads those fields, so a branch must not run before its field is written.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A response can arrive after the fragment has left its activity. Without this return,
            // getString, getResources and the adapter constructors would run with no activity.
            if (getActivity() == null) return;

            // First comment page. An empty page shows the sofa tip in place of the list, and the
            // title gets no count.
            if (msg.what == HANDLER_FIRST_COMMENT_LIST) {
                if (mCommentBeans.size() == 0) {
                    mLlSofa.setVisibility(View.VISIBLE);
                    mLvComments.setVisibility(View.GONE);
                    mTvCommentsTitle.setText(getString(R.string.newest_comments, ""));
                } else {
                    // A like on a comment row sends a request, and its response comes back here as
                    // HANDLER_CLICK_PRAISE with the server state in arg1 and the row position in
                    // arg2.
                    mCommentsAdapter = new CommentAdapter(getActivity(), mCommentBeans, new CommentAdapter.OnPraiseItemListener() {
                        @Override
                        public void priase(final int position, final int commentId) {
                            XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetZanComment(String.valueOf(XhyApplication.getUserId()), String.valueOf(commentId), new SimpleDataCallback<JSONObject>() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                }

                                @Override
                                public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                    super.onFinish(obj, flag);

                                    int state = obj.getInt("state");
                                    //1:点赞成功   0：已经点过赞
                                    Message msg = new Message();
                                    msg.what = HANDLER_CLICK_PRAISE;
                                    msg.arg1 = state;
                                    // The position is carried through the message so the handler
                                    // can increment that exact entry of mCommentBeans.
                                    msg.arg2 = position;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                }
                            });

                        }
                    });
                    mLvComments.setAdapter(mCommentsAdapter);
                    mLvComments.setVisibility(View.VISIBLE);
                    // The footer was added in onCreateView. It is dropped once the server says
                    // there is no further page, so the user cannot ask for more.
                    if (mHasNextCommentPage == 0) {
                        mLvComments.removeFooterView(mLoadMore);
                    }
                }


            } else if (msg.what == HANDLER_LOAD_MORE_COMMENT_LIST) {

                // An empty extra page only hides the footer. Otherwise the page is appended to the
                // same list object the adapter holds, so notifyDataSetChanged is enough.
                if (mMoreComments.size() == 0) {
                    mLoadMore.setVisibility(View.GONE);
                } else {
                    mCommentBeans.addAll(mMoreComments);
                    // Load more is requested only when mCommentBeans is non-empty, so by then the
                    // first-page branch has already built mCommentsAdapter over that list.
                    mCommentsAdapter.notifyDataSetChanged();
                }

                // pageState from the load-more response decides whether the footer stays.
                if (mHasNextCommentPage == 0) {
                    mLvComments.removeFooterView(mLoadMore);
                }

            } else if (msg.what == HANDLE_NOTIFY_LIST) {
                ((BaseActivity) getActivity()).hindCommentView();
                // answerBean here holds the comment parsed from the send response. Index 0 puts it
                // above older comments.
                mCommentBeans.add(0, answerBean);

                // Gives answerBean a fresh empty bean so it no longer refers to the object now
                // held in the list.
                answerBean = new CommentBean();

                // The adapter is rebuilt instead of notified, because when the first page was
                // empty no adapter exists yet.
                mCommentsAdapter = new CommentAdapter(getActivity(), mCommentBeans, new CommentAdapter.OnPraiseItemListener() {

                    @Override
                    public void priase(final int position, final int commentId) {
                        XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetZanComment(String.valueOf(XhyApplication.getUserId()), String.valueOf(commentId), new SimpleDataCallback<JSONObject>() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                super.onFinish(obj, flag);

                                int state = obj.getInt("state");
                                //1:点赞成功   0：已经点过赞
                                Message msg = new Message();
                                msg.what = HANDLER_CLICK_PRAISE;
                                msg.arg1 = state;
                                msg.arg2 = position;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                        });
                    }
                });

                // There is now at least one comment, so the "be the first" tip is hidden.
                if (mLlSofa.getVisibility() == View.VISIBLE) mLlSofa.setVisibility(View.GONE);

                // The list is GONE only when the first page came back empty. Either way the new
                // adapter is attached, so that the list on screen shows the new comment.
                if (mLvComments.getVisibility() == View.GONE) {
                    mLvComments.setVisibility(View.VISIBLE);
                }
                mLvComments.setAdapter(mCommentsAdapter);

                // The same footer rule applies after a new comment, using the last known
                // pageState.
                if (mHasNextCommentPage == 0) {
                    mLvComments.removeFooterView(mLoadMore);
                }

            } else if (msg.what == HANDLER_LAUD_FINISH) {

                // arg1 is the "state" from the like response. Only 1 changes the view. Any other
                // value, such as 0 for an earlier like, leaves everything as it was.
                if (msg.arg1 == 1) {
                    //成功
                    //1：成功  0：已经点赞
                    ToastUtils.show(getActivity(), R.string.laud_success);
                    // arg2 carries the "laudCount" from the like response, and it is formatted
                    // into the your_laud_order text.
                    int yourLaudNum = msg.arg2;
                    SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.your_laud_order, yourLaudNum));
                    // Enlarges the single character at index 3 (span [3,4)) to 32 px on screens up
                    // to 480 px wide and to 42 px otherwise. For example, a width of 720 gives 42.
                    // The formatted text must be at least 4 characters long, or setSpan throws.
                    if (XhyApplication.getInstance().getScreenWidth() <= 480) {
                        style.setSpan(new AbsoluteSizeSpan(32), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置textview的样式
                    } else {
                        style.setSpan(new AbsoluteSizeSpan(42), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置textview的样式
                    }
                    mTvComeToLaud.setText(style);

                    // Shows the user's avatar from the path stored in preferences. When no file
                    // exists at that path, the default head is shown instead.
                    String userImagePath = mSharedPreference.getString("userImagePath", "");
                    if (new File(userImagePath).exists()) {
                        // If the bitmap fails to load, the error is only logged and the icon keeps
                        // its previous image.
                        try {
                            mBctLaudIcon.setImage(IOUtils.getBitmap(getActivity(), new File(userImagePath)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mBctLaudIcon.setImage(R.drawable.default_head);
                    }

                    // The bottom bar is added only when the activity's own request has answered,
                    // so its icon changes only when it is there.
                    BottomActionFragment bottomActionFragment = (BottomActionFragment) getFragmentManager().findFragmentById(R.id.id_bottom_content);
                    //把底部点赞修改下图标
                    if (bottomActionFragment != null) bottomActionFragment.setBottomLaud();
                }

            } else if (msg.what == HANDLER_CLICK_PRAISE) {

                // On success the count is raised locally by one rather than fetched again. The
                // position indexes mCommentBeans, the same list the adapter renders.
                if (msg.arg1 == isPraiseSuccess) {
                    int position = msg.arg2;
                    mCommentBeans.get(position).setPraiseTimes(mCommentBeans.get(position).getPraiseTimes() + 1);
                    mCommentsAdapter.notifyDataSetChanged();
                } else if (msg.arg1 == isPraiseFailure) {
                }
            } else if (msg.what == HANDLER_LAUD_LIST) {

                // mLaudList comes from the detail response. A null or empty list hides the avatar
                // row and shows the "no likes yet" tip.
                if (mLaudList != null && mLaudList.size() != 0) {
                    mLaudAdapter = new LaudRecylerAdapter(getActivity(), mLaudList);
                    mRecyclerView.setAdapter(mLaudAdapter);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mLlNoOneLaudTips.setVisibility(View.VISIBLE);
                }

                // Both titles show a count in brackets only when the detail reports a non-zero
                // count.
                if (mPostBean.getCommentNum() == 0) {
                    mTvCommentsTitle.setText(getString(R.string.newest_comments, ""));
                } else {
                    mTvCommentsTitle.setText(getString(R.string.newest_comments_with_blanket, mPostBean.getCommentNum()));
                }

                if (mPostBean.getLaudCount() == 0) {
                    mTvLaudListTitle.setText(getString(R.string.laud_list));
                } else {
                    mTvLaudListTitle.setText(getString(R.string.laud_list_with_blanket, mPostBean.getLaudCount()));
                }

                //是否已经点过赞
                if (mPostBean.getIsLaud() == 1) {
                    //已赞过
                    SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.your_laud_order, mPostBean.getYourLaudNum()));
                    // For a user who has already liked the item, this draws the same styled text
                    // and avatar as a fresh like, using the order number from the detail response.
                    if (XhyApplication.getInstance().getScreenWidth() <= 480) {
                        style.setSpan(new AbsoluteSizeSpan(32), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置textview的样式
                    } else {
                        style.setSpan(new AbsoluteSizeSpan(42), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置textview的样式
                    }
                    mTvComeToLaud.setText(style);

                    String userImagePath = mSharedPreference.getString("userImagePath", "");
                    if (new File(userImagePath).exists()) {
                        try {
                            mBctLaudIcon.setImage(IOUtils.getBitmap(getActivity(), new File(userImagePath)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mBctLaudIcon.setImage(R.drawable.default_head);
                    }
                    // Removing the listener disables the like area. clickLaudAction's performClick
                    // then finds no listener and does nothing.
                    mLlLaudAction.setOnClickListener(null);
                }
            } else if (msg.what == HANDLER_VOTE_FINISH) {
                // Posted only when a poll exists and the user has not voted, so it builds the
                // selectable options.
                if (mVoteBean.getIsVote() == 1) {
                    //需要显示投票视图
                    mLlVoteArea.setVisibility(View.VISIBLE);
                    mTvVoteContent.setText(mVoteBean.getVoteTitle());
                    List<OptionVoteBean> optionVoteBeans = mVoteBean.getOptionVoteBeans();

                    // Cleared first so that handling this message again does not add a second set
                    // of options.
                    mRgVote.removeAllViews(); //RadioGroup先清空
                    for (int i = 0; i < optionVoteBeans.size(); i++) {
                        OptionVoteBean option = optionVoteBeans.get(i);
                        // Each button's id is its 1-based option index. For example, the third
                        // option gets id 3, which getCheckedRadioButtonId sends to doUserVote as
                        // the chosen option.
                        RadioButton button = new RadioButton(getActivity());
                        button.setButtonDrawable(R.drawable.vote_button_selector);// 去系统默认图
                        button.setPadding(20, 0, 0, 0);
                        // 设置文本
                        button.setText(option.getOption());
                        //设置ID
                        button.setId(i + 1);
                        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(20, 10, 0, 10);
                        mRgVote.addView(button, lp);

                        // The first option starts checked, so a vote sent without touching the
                        // list carries option 1.
                        if (i == 0) {
                            //默认选中第一个
                            button.setChecked(true);
                        }
                    }

                    // Submitting the vote replaces mVoteBean with the result returned by the
                    // server, and HANDLER_VOTE_ACTION redraws the area as results.
                    mTvVoteAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //调用投票接口
                            XhyAppServiceImp.getXhyServiceInstance(getActivity()).doUserVote(mDataId, XhyApplication.getUserId(), mRgVote.getCheckedRadioButtonId(), new SimpleDataCallback<JSONObject>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                    super.onFinish(obj, flag);

                                    mVoteBean = JsonPaserTools.getVoteBean(obj);
                                    mHandler.sendEmptyMessage(HANDLER_VOTE_ACTION);
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                }
                            });
                        }
                    });
                }
            } else if (msg.what == HANDLER_VOTE_ACTION) {
                //投票后刷新视图
                mLlVoteArea.setVisibility(View.VISIBLE);
                // The result rows replace the radio buttons inside the same RadioGroup, so the
                // user can no longer pick an option.
                mRgVote.removeAllViews();
                mTvVoteContent.setText(mVoteBean.getVoteTitle());
                for (int i = 0; i < mVoteBean.getOptionVoteBeans().size(); i++) {
                    OptionVoteBean bean = mVoteBean.getOptionVoteBeans().get(i);
                    // getVoteOptionNumber is 1-based, matching the button ids, while i is 0-based.
                    // For example, a vote for option 2 highlights the row at i == 1.
                    if (mVoteBean.getVoteOptionNumber() - 1 == i) {
                        mRgVote.addView(getProgressView(bean.getOption(), 1, bean.getVoteNumber()));
                    } else {
                        mRgVote.addView(getProgressView(bean.getOption(), 0, bean.getVoteNumber()));
                    }
                }

                // The vote action is shown as done in grey, and its click listener is removed so
                // the user cannot vote again.
                mTvVoteAction.setText(R.string.vote_action_done);
                mTvVoteAction.setTextColor(getResources().getColor(R.color.little_gray));
                mTvVoteAction.setOnClickListener(null);
            }
        }
    };
    /**
     * Written by the detail callback just before HANDLER_LAUD_LIST is posted.
     */
    private List<String> mLaudList;

    /**
     * The id travels in the arguments bundle, so onCreate can read it back when the fragment is
     * recreated.
     */
    public static PraiseAndCommentFragment getInstance(String dataId) {
        PraiseAndCommentFragment fragment = new PraiseAndCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DATA_ID, dataId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDataId stays null, and the later integer parses of it would fail.
        if (getArguments() != null) {
            mDataId = getArguments().getString(ARG_DATA_ID);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_praise_and_comment, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The likers' avatars scroll in a single horizontal row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mTvLaudListTitle = (TextView) view.findViewById(R.id.tv_laud_list_title);
        mLlNoOneLaudTips = (LinearLayout) view.findViewById(R.id.ll_no_one_to_laud_tips);
        mTvComeToLaud = (TextView) view.findViewById(R.id.tv_come_to_laud);
        mBctLaudIcon = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_come_to_laud);
        mLlLaudAction = (LinearLayout) view.findViewById(R.id.ll_laud_action);
        mLlSofa = (LinearLayout) view.findViewById(R.id.ll_sofa);
        mLvComments = (ListViewForScrollView) view.findViewById(R.id.lv_uptodata_comments);
        mLoadMore = inflater.inflate(R.layout.lsitview_bottom, null);
        // The footer is added before any adapter is set, because older ListView versions accept
        // footers only before setAdapter.
        mLvComments.addFooterView(mLoadMore);
        mTvCommentsTitle = (TextView) view.findViewById(R.id.tv_comments_title);
        mRgVote = (RadioGroup) view.findViewById(R.id.rg_vote);
        // The divider draws a gray line between the poll rows.
        mRgVote.setDividerDrawable(new ColorDrawable(Color.GRAY));
        mLlVoteArea = (LinearLayout) view.findViewById(R.id.ll_vote_area);
        mTvVoteContent = (TextView) view.findViewById(R.id.tv_vote_content);
        mTvVoteAction = (TextView) view.findViewById(R.id.tv_vote_action);

        // The listener only logs the checked id. The vote click reads the selection directly from
        // mRgVote.
        mRgVote.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                LogUtils.println("checkPosition===" + mRgVote.getCheckedRadioButtonId() + ",i===" + checkedId);
            }
        });

        // The app's preferences, which hold the client-mode flag and the avatar path.
        mSharedPreference = getActivity().getSharedPreferences(BaseActivity.BASE_SHAREPREFERENCE, Context.MODE_PRIVATE);
        mLlLaudAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The client-mode flag defaults to true, so a missing key is treated as "not
                // logged in" and the user is asked to log in instead of liking. Choosing ok opens
                // LoginActivity.
                if (mSharedPreference.getBoolean(Constant.USER_CLIENT_MODE, true)) {

                    ((BaseActivity) getActivity()).showMyMuiltiChoiceDialog(R.string.tips_title, R.string.loging_first, new Dialog.DialogListener() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void ok() {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });
                } else {
                    // Sends the like for this item. The response reaches HANDLER_LAUD_FINISH with
                    // "state" in arg1 and "laudCount" in arg2.
                    XhyAppServiceImp.getXhyServiceInstance(getActivity()).doDataLaud(Integer.parseInt(mDataId), XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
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
                            int laudCount = obj.getInt("laudCount");
                            //1:点赞成功   0：已经点过赞
                            Message msg = new Message();
                            msg.what = HANDLER_LAUD_FINISH;
                            msg.arg1 = state;
                            msg.arg2 = laudCount;
                            mHandler.sendMessage(msg);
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
            }
        });

        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no comments loaded there is no last comment id to page from, so nothing is
                // requested.
                if (mCommentBeans.size() == 0) {
                } else {
                    // Cursor paging: the id of the last comment shown asks for the page after it.
                    // The first page uses "-1" instead.
                    XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetCommentList(XhyApplication.getUserId() + "",
                            mCommentBeans.get(mCommentBeans.size() - 1).getCommentId() + "",
                            mDataId,
                            new SimpleDataCallback<JSONObject>() {
                                @Override
                                public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                    super.onFinish(obj, flag);
                                    // pageState is stored before posting, so the handler's footer
                                    // check sees the value from this response.
                                    mHasNextCommentPage = obj.getInt("pageState");

                                    if (mMoreComments.size() != 0) mMoreComments.clear();
                                    mMoreComments = JsonPaserTools.getCommentsList(obj);
                                    mHandler.sendEmptyMessage(HANDLER_LOAD_MORE_COMMENT_LIST);
                                }
                            });
                }
            }
        });


        // Tapping a comment makes it the reply target and opens the host's comment popup, which
        // addresses the reply to that comment's author.
        mLvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                answerBean = mCommentBeans.get(position);
                // No popup opens for a comment written by the current user.
                if (XhyApplication.getUserId() == answerBean.getUserId()) {
                    return; //自己回复自己的评论
                } else
                    ((BaseActivity) getActivity()).showPopCommentWindow(true, answerBean.getUserId() + "", answerBean.getUserName(), mDataId);
            }
        });


        // Loads the item detail, parsed as a professor post. It supplies the liker avatars, the
        // comment and like counts and whether the user has already liked the item.
        XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataById(mDataId, XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);
                mPostBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_PROFESSOR_POST);
                mLaudList = mPostBean.getLaudUrlsList();
                mHandler.sendEmptyMessage(HANDLER_LAUD_LIST);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Exception e) {

                super.onError(e);
            }
        });


        // "-1" as the cursor asks for the first comment page.
        XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetCommentList(XhyApplication.getUserId() + "",
                "-1",
                mDataId,
                new SimpleDataCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                        super.onFinish(obj, flag);
                        mHasNextCommentPage = obj.getInt("pageState");
                        // Replaces the list reference, so the adapter built in the handler renders
                        // this page. Any entry added to the old list before this point is lost.
                        mCommentBeans = JsonPaserTools.getCommentsList(obj);
                        mHandler.sendEmptyMessage(HANDLER_FIRST_COMMENT_LIST);
                    }
                });

        // The like-data response is only logged. No view depends on it.
        XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetDataLaud(Integer.valueOf(mDataId), XhyApplication.getUserId(), new SimpleDataCallback<JSONObject>() {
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
                LogUtils.println("xhy===" + obj.toString());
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

        // Loads the poll. A poll exists only when isVote is 1, and isVoted then decides whether
        // results or the selectable form are shown. Otherwise no message is posted.
        XhyAppServiceImp.getXhyServiceInstance(getActivity()).doGetVoteContent(mDataId, String.valueOf(XhyApplication.getUserId()), new SimpleDataCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                super.onFinish(obj, flag);

                mVoteBean = JsonPaserTools.getVoteBean(obj);
                if (mVoteBean.getIsVote() == 1) {
                    if (mVoteBean.getIsVoted() == 1) {
                        //已经投票了,就如解析出来显示
                        mHandler.sendEmptyMessage(HANDLER_VOTE_ACTION);
                    } else {
                        //没有投票     显示投票的样式
                        mHandler.sendEmptyMessage(HANDLER_VOTE_FINISH);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

        return view;
    }

    /**
     * Called by the host activity to post a reply. The receiver name and the text are URL-encoded
     * as UTF-8. The parsed response becomes answerBean, and HANDLE_NOTIFY_LIST puts it at the top
     * of the list. An encoding failure is logged and nothing is sent.
     */
    public void sendCommentToSB(final String newCommentInfo, String receiveUserId, String receiveName, int dataId) {
        try {
            XhyAppServiceImp.getXhyServiceInstance(getActivity()).doSendComment(XhyApplication.getUserId() + "", receiveUserId, URLEncoder.encode(receiveName, "utf-8"), Constant.CLIENT_TYPE,
                    String.valueOf(dataId), URLEncoder.encode(newCommentInfo, "utf-8"), new SimpleDataCallback<JSONObject>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                        }

                        @Override
                        public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                            super.onFinish(obj, flag);
                            answerBean = JsonPaserTools.getOneComment(obj);
                            mHandler.sendEmptyMessage(HANDLE_NOTIFY_LIST);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host start the same like flow as tapping the like area, including the login prompt
     * in client mode.
     */
    public void clickLaudAction() {
        mLlLaudAction.performClick();
    }

    /**
     * Builds one poll result row. A row marked voted gets the vote_choose_done suffix and blue
     * percentage text, and other rows are grey. The percentage text such as "45%" loses its "%"
     * and sets the bar to 45.
     */
    private View getProgressView(String title, int isVoted, String percentage) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_vote, null);
        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_progress);
        final TextView tvPercentage = (TextView) view.findViewById(R.id.tv_percentage);
        // The row is inflated without a parent, so explicit layout params are set here for the
        // addView call that uses none.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_choice);
        if (isVoted == 1) {
            tvTitle.setText(title + getString(R.string.vote_choose_done));
            tvPercentage.setTextColor(getResources().getColor(R.color.blue));
        } else {
            tvTitle.setText(title);
            tvPercentage.setTextColor(getResources().getColor(R.color.little_gray));
        }

        String per = percentage.replace("%", "");
        bar.setProgress(Integer.parseInt(per));
        tvPercentage.setText(percentage);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
