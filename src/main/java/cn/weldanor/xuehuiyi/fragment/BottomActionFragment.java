/*
 * Drives the bottom action bar of a detail page, with collect, share, like and comment buttons.
 * getInstance packs the item's data into fragment arguments, onCreate unpacks them and picks a
 * type label, and onCreateView binds the views and sets the starting like and collect state.
 * onClick sends each tap to its action. Collecting runs CollectionAsyncTask, which writes the
 * local database off the main thread, then flips mIsCollected and the icon on the main thread.
 * Like and comment are gated on the shared preference flag USER_CLIENT_MODE, where true or missing
 * leads to a login prompt.
 */
package cn.weldanor.xuehuiyi.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.weldanor.xuehuiyi.BaseActivity;
import cn.weldanor.xuehuiyi.LoginActivity;
import cn.weldanor.xuehuiyi.PersonCenterActivity;
import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.CollectionBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.uis.Dialog;
import cn.trinea.android.common.util.ToastUtils;

//底部操作按钮
public class BottomActionFragment extends Fragment implements View.OnClickListener {
    protected LinearLayout mLlBottomCollection;
    protected LinearLayout mLlBottomShare;
    protected LinearLayout mLlBottomLaud;
    protected LinearLayout mLlBottomMakeComment;
    protected ImageView mIvBottomLaud;
    protected ImageView mIvBottomCollection;
    //类型：1新闻 2病例 3论坛帖子 4文件 5视频
    private int mType;
    /**
     * Must hold a numeric string, because it is parsed with Integer.valueOf and Integer.parseInt,
     * and it is also formatted into some share URLs.
     */
    private String mDataId;
    //是否点赞过，用于设定默认值
    private int mIsLaud;
    //文章作者
    private String mCreateUser;
    //文章标题
    private String mDetailName;
    //文章分享地址
    private String mShareUrl;
    //pdf文章地址
    private String mPdfUrl;
    //文章是否已经收藏过
    private boolean mIsCollected;
    //离线数据库操作结果存储
    private long mResult = -1;
    /**
     * Opened in onCreate and read in onClick for the USER_CLIENT_MODE and isInfoComplete flags.
     */
    private SharedPreferences mSharedPreference;
    //文章相关信息
    private static final String ARG_TYPE = "type";
    private static final String ARG_DATA_ID = "dataId";
    private static final String ARG_IS_LAUD = "isLaud";
    private static final String ARG_CREATER_USER = "creater_user";
    private static final String ARG_COMMENT_NUM = "comment_num";
    private static final String ARG_DETAIL_TITLE = "title";
    private static final String ARG_SHARE_URL = "shareUrl";
    private static final String ARG_PDF_URL = "pdfUrl";

    //收藏的类型
    private String mTypeName;

    //创建Fragment
    public static BottomActionFragment getInstance(int type, String dataId,
                                                   String createUser, String commentCount, int isLaud, String title,String shareUrl,String pdfUrl) {
        // Values go through a Bundle set with setArguments, so onCreate can read them back when
        // the framework recreates the fragment.
        BottomActionFragment fragment = new BottomActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DATA_ID, dataId);
        bundle.putString(ARG_CREATER_USER, createUser);
        bundle.putString(ARG_COMMENT_NUM,commentCount);
        bundle.putInt(ARG_TYPE, type);
        bundle.putInt(ARG_IS_LAUD, isLaud);
        bundle.putString(ARG_DETAIL_TITLE, title);
        bundle.putString(ARG_SHARE_URL,shareUrl);
        bundle.putString(ARG_PDF_URL,pdfUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = this.getArguments().getInt(ARG_TYPE);
            mDataId = this.getArguments().getString(ARG_DATA_ID);
            mIsLaud = this.getArguments().getInt(ARG_IS_LAUD);
            mCreateUser = this.getArguments().getString(ARG_CREATER_USER);
            mDetailName = this.getArguments().getString(ARG_DETAIL_TITLE);
            mShareUrl = this.getArguments().getString(ARG_SHARE_URL);
            mPdfUrl = this.getArguments().getString(ARG_PDF_URL);
            // The chain sets the label stored with a collection entry. A type matching none of the
            // five constants leaves mTypeName null, and null is then saved as the entry's type
            // name.
            if(mType==Constant.TYPE_PROFESSOR_POST){
                mTypeName=getResources().getString(R.string.profressor_post);
            }else if(mType==Constant.TYPE_ATTACH){
                mTypeName=getResources().getString(R.string.study_attach);
            }else if(mType==Constant.TYPE_CASE){
                mTypeName=getResources().getString(R.string.study_case);
            }else if(mType==Constant.TYPE_NEWS){
                mTypeName=getResources().getString(R.string.study_news);
            }else if(mType==Constant.TYPE_VIDEO){
                mTypeName=getResources().getString(R.string.study_video);
            }
        }
        // Runs whether or not arguments exist. It needs an attached activity, which onCreate has.
        mSharedPreference=getActivity().getSharedPreferences(BaseActivity.BASE_SHAREPREFERENCE, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_action, null);
        mLlBottomCollection = (LinearLayout) view.findViewById(R.id.ll_bottom_collection);
        mLlBottomShare = (LinearLayout) view.findViewById(R.id.ll_bottom_share);
        mLlBottomLaud = (LinearLayout) view.findViewById(R.id.ll_bottom_laud);
        mLlBottomMakeComment = (LinearLayout) view.findViewById(R.id.ll_bottom_comment);
        mIvBottomLaud = (ImageView) view.findViewById(R.id.iv_laud);
        mIvBottomCollection = (ImageView) view.findViewById(R.id.iv_collect);
        //评论和分享是公用的
        mLlBottomShare.setOnClickListener(this);
        mLlBottomMakeComment.setOnClickListener(this);
        //如果已经赞过，则点击时不做任何响应
        if (mIsLaud == 1) {
            mIvBottomLaud.setImageResource(R.mipmap.bottom_laud_yes);
        } else {
            // An already liked page gets no like listener at all, and onClick later removes it
            // after a successful like.
            mLlBottomLaud.setOnClickListener(this);
        }
        // Integer.valueOf requires mDataId to be a numeric string, or it throws
        // NumberFormatException. When the item is already stored, the icon shows it and a tap
        // removes it.
        if (XhyDBService.getInstance(getActivity()).isCollectionExist(Integer.valueOf(mDataId))) {
            mIvBottomCollection.setImageResource(R.mipmap.bottom_collect_icon_done);
            mIsCollected = true;
        }
        // Always attached, because a tap toggles in either direction depending on mIsCollected.
        mLlBottomCollection.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bottom_collection:
                //开启异步任务进行收藏操作，防止主线程阻塞
                CollectionAsyncTask asyncTask = new CollectionAsyncTask();
                asyncTask.execute();
                break;

            // The share link depends on type. Video and professor posts format video_share_url
            // with mDataId, news and case append ?isShare=1 to mShareUrl, and attachments format
            // attach_share_url. Any other type opens no share dialog.
            case R.id.ll_bottom_share:
                //学会新闻/研究者发文/学会论坛分享地址不同
                if (mType == Constant.TYPE_VIDEO) {
                    XhyApplication.getInstance().showShare( mDetailName, getString(R.string.study_video),getString(R.string.video_share_url,mDataId));
                } else if (mType == Constant.TYPE_NEWS) {
                    XhyApplication.getInstance().showShare(mDetailName,getString(R.string.study_news) ,mShareUrl+"?isShare=1");
                } else if (mType==Constant.TYPE_PROFESSOR_POST) {
                    // The share title is the author name followed by the someone_say string, not
                    // the article title.
                    XhyApplication.getInstance().showShare(mCreateUser+getString(R.string.someone_say),getString(R.string.professor_share), getString(R.string.video_share_url,mDataId));
                } else if (mType == Constant.TYPE_CASE) {
                    XhyApplication.getInstance().showShare( mDetailName,getString(R.string.study_case), mShareUrl+"?isShare=1");
                }else if(mType==Constant.TYPE_ATTACH){
                    // attach_share_url receives three format arguments in this order: PDF address,
                    // title, data id.
                    XhyApplication.getInstance().showShare( mDetailName,getString(R.string.study_attach), getString(R.string.attach_share_url,mPdfUrl,mDetailName,mDataId));
                }
                break;

            // When USER_CLIENT_MODE is true or absent, a dialog offers login and cancel does
            // nothing. Otherwise the like is handed to the content fragment.
            case R.id.ll_bottom_laud:
                //点赞，如果未登录，跳转至登录界面
                if(mSharedPreference.getBoolean(Constant.USER_CLIENT_MODE,true)){
                    ((BaseActivity)getActivity()).showMyMuiltiChoiceDialog(R.string.tips_title, R.string.loging_first, new Dialog.DialogListener() {
                        @Override
                        public void ok() {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }else {
                    // Assumes the fragment in R.id.id_content is a PraiseAndCommentFragment.
                    // Another type throws ClassCastException, and an empty container makes the
                    // next line throw NullPointerException.
                    PraiseAndCommentFragment fragment = (PraiseAndCommentFragment) getFragmentManager()
                            .findFragmentById(R.id.id_content);
                    fragment.clickLaudAction();
                    // Dropping the listener blocks a second like, matching the already liked state
                    // in onCreateView. The icon itself changes only through setBottomLaud or the
                    // check in onCreateView.
                    mLlBottomLaud.setOnClickListener(null);
                }
                break;
            // There are three outcomes. A guest gets the login prompt. A logged in user whose
            // isInfoComplete flag is true gets the comment popup for mDataId. A logged in user
            // without it, where a missing flag counts as incomplete, is offered
            // PersonCenterActivity.
            case R.id.ll_bottom_comment:
                //点击评论框时，会发现未登录用户不支持评论功能
                if(mSharedPreference.getBoolean(Constant.USER_CLIENT_MODE, true)){
                    ((BaseActivity)getActivity()).showMyMuiltiChoiceDialog(R.string.tips_title, R.string.loging_first, new Dialog.DialogListener() {
                        @Override
                        public void ok() {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }else {
                    //发现登录用户如果未完善信息，会提示完善信息
                    if(mSharedPreference.getBoolean("isInfoComplete", false)){
                        ((BaseActivity)getActivity()).showPopCommentWindow(false, "", "", mDataId);
                    }else {
                        ((BaseActivity)getActivity()).showMyMuiltiChoiceDialog(R.string.tips_title, R.string.tips_content_need_more_info, new Dialog.DialogListener() {
                            @Override
                            public void ok() {
                                startActivity(new Intent(getActivity(), PersonCenterActivity.class));
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }

                }
                break;
        }
    }

    //收藏或取消收藏文章的异步任务，操作离线数据库
    public class CollectionAsyncTask extends AsyncTask {
        /**
         * Runs on a background thread. As an inner class it reads the outer fields directly and
         * stores the database result in the outer mResult, which onPostExecute reads afterwards.
         * The web view URL is always saved as an empty string.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            CollectionBean collectionBean = new CollectionBean();
            collectionBean.setUserId(XhyApplication.getUserId());
            collectionBean.setCollectionName(mDetailName);
            // Parsing throws NumberFormatException for a non-numeric id, the same precondition as
            // onCreateView.
            collectionBean.setDataId(Integer.parseInt(mDataId));
            collectionBean.setType(mType);
            collectionBean.setCollectionWebviewUrl("");
            collectionBean.setTypeName(mTypeName);
            collectionBean.setPublisher(mCreateUser);
            // mIsCollected decides between delete and add. It starts from the database in
            // onCreateView and changes only in onPostExecute.
            if (mIsCollected) {
                mResult = XhyDBService.getInstance(getActivity()).deleteCollection(collectionBean);
            } else {
                mResult = XhyDBService.getInstance(getActivity()).addCollection(collectionBean);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on the main thread after doInBackground. -1 counts as failure, and any other result
         * counts as success. mIsCollected still holds the state from before the operation, so the
         * branch shows the message for what was just done. For example, with mIsCollected false
         * and add returning a value other than -1, the icon becomes done, the success toast shows,
         * and mIsCollected becomes true.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (mResult == -1) {
                ToastUtils.show(getActivity(), R.string.collection_operation_error, Toast.LENGTH_SHORT);
            } else{
                //如果取消收藏，收藏按钮为无，toast显示收藏已取消
                if (mIsCollected) {
                    mIvBottomCollection.setImageResource(R.mipmap.bottom_collect_icon);
                    ToastUtils.show(getActivity(), R.string.collection_loading_cancel, Toast.LENGTH_SHORT);
                } else {
                    //如果收藏，收藏按钮为已收藏，toast显示收藏成功
                    mIvBottomCollection.setImageResource(R.mipmap.bottom_collect_icon_done);
                    ToastUtils.show(getActivity(), R.string.collection_loading_success, Toast.LENGTH_SHORT);
                }
                // Flipped only on success, so after a failed write the flag still agrees with the
                // database and the next tap retries the same operation.
                mIsCollected = !mIsCollected;
            }
        }
    }

    //当前页面已赞过的图标显示
    public void setBottomLaud() {
        // Only swaps the icon and leaves any like listener in place. The views exist only after
        // onCreateView, so calling this earlier throws NullPointerException.
        mIvBottomLaud.setImageResource(R.mipmap.bottom_laud_yes);
    }
}
