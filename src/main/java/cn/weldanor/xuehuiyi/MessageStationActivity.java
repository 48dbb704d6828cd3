/*
 * Shows the signed-in user's messages in a pull-to-refresh list whose rows can be swiped to delete
 * or tapped to open the related content screen. getData fetches one page at a time and parses it
 * into mNewBeans, then posts a message to mHandler, whose branches move the page into mBeans and
 * update the list, the empty-state view and the refresh or load-more animation. mBeans is the list
 * shared by the adapter, both click listeners and the paging cursor in onLoadMore, so any change
 * to it must be followed by notifyDataSetChanged. A tap on a video row first fetches a DetailBean
 * into mBean, and the HANDLER_JUMP_TO_VIDEO branch reads it to open the player. The first call to
 * initializeViews starts an automatic refresh, which performs the first load.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.MessageStationBean;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.uis.SwipeMenuListViewWithRefreshable;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageStationActivity extends BaseActivity {
    /**
     * Backing list for the adapter. A row's list position is its index here, so the swipe-delete
     * and item-click listeners index into it directly, and a pull-to-refresh empties it.
     */
    private List<MessageStationBean> mBeans = new ArrayList<>();
    private List<MessageStationBean> mNewBeans = new ArrayList<>(); // a page, until the handler appends it
    private MySimpleAdapter mAdapter;
    private SwipeMenuListViewWithRefreshable mLvMessage;
    private LinearLayout mLlNoMessage;
    private ActionBarFragment mActionBarFragment;
    private PullToRefreshLayout mPullToRefreshLayout;
    private DetailBean mBean;

    /**
     * The four handler codes: REFRESH_DATA follows a first-page fetch (lastMsgId -1), LOAD_MORE
     * follows any later page, REFRESH_NEW follows a local delete, and JUMP_TO_VIDEO follows the
     * video detail fetch.
     */
    private static final int HANDLER_REFRESH_DATA = 1;
    private static final int HANDLER_JUMP_TO_VIDEO = 2;
    private static final int HANDLER_REFRESH_NEW = 3;
    private static final int HANDLER_LOAD_MORE = 4;

    /**
     * Holds the pageState value from the latest page response.
     */
    private int mPageState = 1;
    /**
     * Lets only the first initializeViews call start the automatic refresh; it is flipped to false
     * right after.
     */
    private boolean isFirst = true;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
     * branch below runs its list and view updates on that thread's queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_REFRESH_DATA) {
                // The staged page is moved into mBeans and the staging list is emptied, so a later
                // message cannot append the same page twice.
                mBeans.addAll(mNewBeans);
                mNewBeans.clear();
                // With nothing to show, only the empty-state view is made visible and the refresh
                // animation ends; no adapter or listeners are installed in this case.
                if (mBeans == null || mBeans.size() == 0) {
                    mLlNoMessage.setVisibility(View.VISIBLE);
                    mPullToRefreshLayout.refreshFinish(0);
                } else {
                    mLvMessage.setVisibility(View.VISIBLE);
                    mLlNoMessage.setVisibility(View.GONE);
                    // Each first-page load installs a new adapter and new listeners; the adapter
                    // reads mBeans on every call, so it needs no copy of the data.
                    mAdapter = new MySimpleAdapter();
                    mLvMessage.setAdapter(mAdapter);
                    // The menu creator adds exactly one item per row, so menu index 0 in the click
                    // listener below is the delete action.
                    SwipeMenuCreator creator = new SwipeMenuCreator() {

                        @Override
                        public void create(SwipeMenu menu) {
                            // create "delete" item
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    getApplicationContext());
                            // set item background
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                    0x3F, 0x25)));
                            // set item width
                            deleteItem.setWidth(dp2px(90));
                            // set a icon
                            deleteItem.setIcon(R.drawable.ic_delete);
                            // add to menu
                            menu.addMenuItem(deleteItem);
                        }
                    };
                    mLvMessage.setMenuCreator(creator);
                    // listener item click event
                    mLvMessage.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            // The bean is read before it is removed so its msgId is still
                            // available for the server delete request.
                            MessageStationBean item = mBeans.get(position);
                            switch (index) {
                                case 0:
                                    // The row is removed from the local list before the server
                                    // request is sent, and nothing in the callback puts it back,
                                    // so it disappears whatever the server answers.
                                    mBeans.remove(position);
                                    getXhyAppServiceImp().doDeleteMsg(item.getMsgId(), new SimpleDataCallback<JSONObject>() {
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
                                        }


                                        @Override
                                        public void onProgress(int progress, int total) {
                                            super.onProgress(progress, total);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            super.onError(e);
                                        }

                                        @Override
                                        public void onComplete() {
                                            super.onComplete();
                                            dismissSimpleLoadDialog();
                                        }
                                    });
                                    // REFRESH_NEW is posted as soon as the request is issued
                                    // rather than from its callback; the handler redraws the list
                                    // and switches to the empty view if this was the last row.
                                    mHandler.sendEmptyMessage(HANDLER_REFRESH_NEW);
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                    mLvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The clicked position indexes mBeans directly, which holds because
                            // the adapter maps position to the same index.
                            MessageStationBean bean = mBeans.get(position);
                            // IS_JUMP_TO_COMMENT_AREA is written as true before any screen opens;
                            // commit writes it synchronously, so it is stored by the time
                            // startActivity runs.
                            SharedPreferences.Editor editor = mSharedPreference.edit();
                            editor.putBoolean(Constant.IS_JUMP_TO_COMMENT_AREA, true);
                            editor.commit();
                            int type = bean.getType();
                            int dataId = bean.getDataId();
                            // The four non-video types receive dataId as an int extra; a video
                            // goes through a detail fetch instead and gets string extras.
                            Bundle bundle = new Bundle();
                            bundle.putInt("dataId", dataId);
                            if (type == Constant.TYPE_NEWS) {
                                startActivity(NewsDetailActivity.class, bundle);
                            } else if (type == Constant.TYPE_CASE) {
                                startActivity(CaseDetailActivity.class, bundle);
                            } else if (type == Constant.TYPE_PROFESSOR_POST) {
                                startActivity(ProfessorPostActivity.class, bundle);
                            } else if (type == Constant.TYPE_ATTACH) {
                                startActivity(AttachActivity.class, bundle);
                            } else if (type == Constant.TYPE_VIDEO) {
                                // The data id and user id are turned into strings by concatenation
                                // with an empty string, since this call takes string arguments.
                                getXhyAppServiceImp().doGetDataById(dataId + "", XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // mBean is cleared at the start so a bean left from an
                                        // earlier tap cannot open the wrong video if this fetch
                                        // produces nothing.
                                        mBean = null;
                                        showSimpleLoadDialog(R.string.activity_jump);
                                    }

                                    @Override
                                    public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
                                        super.onFinish(obj, flag);
                                        // The parsed bean is stored in the field because the
                                        // handler branch, not this callback, starts the video
                                        // screen.
                                        mBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_VIDEO);
                                        dismissSimpleLoadDialog();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        super.onError(e);
                                        showServiceError(e);
                                    }

                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        // The jump message is posted from onComplete, not
                                        // onFinish, so it is sent after the callback finishes; the
                                        // handler's null check on mBean covers a fetch that
                                        // produced no bean.
                                        mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);
                                    }
                                });
                            }

                        }
                    });
                    // The refresh animation ends only after the adapter and listeners are in
                    // place.
                    mPullToRefreshLayout.refreshFinish(0);
                }
            } else if (msg.what == HANDLER_JUMP_TO_VIDEO) {
                // If the fetch failed or produced no DetailBean, nothing is opened.
                if (mBean == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Unlike the int dataId extra used for other types, every video extra, dataId
                // included, is passed as a string.
                bundle.putString("dataId", mBean.getDataId() + "");
                bundle.putString("videoUrl", mBean.getHtmlUrl());
                bundle.putString("createUser", mBean.getCreateUser());
                bundle.putString("title", mBean.getTitle());
                bundle.putString("time", mBean.getTime());
                startActivity(ReviewVideoActivity.class, bundle);
            } else if (msg.what == HANDLER_REFRESH_NEW) {
                // Reached only after a delete, which is possible only once REFRESH_DATA has
                // created mAdapter.
                mAdapter.notifyDataSetChanged();
                // Only the switch to the empty view is handled here; when rows remain, the list
                // keeps its current visibility.
                if (mBeans == null || mBeans.size() == 0) {
                    mLlNoMessage.setVisibility(View.VISIBLE);
                    mLvMessage.setVisibility(View.GONE);
                }
            } else if (msg.what == HANDLER_LOAD_MORE) {
                // A later page is appended to the end of mBeans under the existing adapter, so
                // scroll position and listeners stay as they are.
                mBeans.addAll(mNewBeans);
                mNewBeans.clear();
                mAdapter.notifyDataSetChanged();
                mPullToRefreshLayout.loadmoreFinish(0);
            }
        }
    };

    /**
     * Installs the layout and adds an ActionBarFragment into R.id.include_title_top under the tag
     * "title".
     */
    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_station);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.include_title_top, mActionBarFragment, "title");
        trans.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title text is set each time the activity starts, after setContentView has queued the
        // fragment transaction.
        mActionBarFragment.setMiddleText(R.string.info_message_station);
    }


    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mLlNoMessage = getViewById(R.id.ll_no_message);
        mPullToRefreshLayout = getViewById(R.id.refresh_view);
        // The list used everywhere is the refresh layout's own pullable view, cast to the
        // swipe-menu list type.
        mLvMessage = (SwipeMenuListViewWithRefreshable) mPullToRefreshLayout.getPullableView();
        mPullToRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Clearing and notifying before the fetch removes the old rows at once; passing -1
                // makes the result go through HANDLER_REFRESH_DATA.
                mBeans.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getData(-1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The msgId of the last loaded message is the paging cursor for the next page.
                // An empty list has no cursor, so the load-more animation just ends.
                if (mBeans.isEmpty()) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    return;
                }
                // For example, if the last loaded message has msgId 42, the next request is
                // getData(42).
                MessageStationBean bean = mBeans.get(mBeans.size() - 1);
                getData(bean.getMsgId());
            }
        });
        // autoRefresh triggers onRefresh above, which makes the first getData(-1) request.
        if (isFirst) {
            mPullToRefreshLayout.autoRefresh();
            isFirst = !isFirst;
        }

    }

    /**
     * Loads one page of messages, which the handler appends to mBeans. Only a caller that passes -1
     * clears the list beforehand.
     */
    private void getData(final int lastMsgId) {
        // Requests pages of 6 messages for the current user, starting after lastMsgId.
        getXhyAppServiceImp().doGetMsgList(XhyApplication.getUserId(), lastMsgId, 6,
                new SimpleDataCallback<JSONObject>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCache(JSONObject obj, DataCallback.DataFlag flag)
                            throws Exception {
                        super.onCache(obj, flag);
                    }

                    @Override
                    public void onFinish(JSONObject obj, DataCallback.DataFlag flag)
                            throws Exception {

                        super.onFinish(obj, flag);
                        // Both getInt and getJSONArray throw if the key is missing, which ends
                        // onFinish before any page is staged.
                        mPageState = obj.getInt("pageState");
                        JSONArray array = obj.getJSONArray("dataList");
                        // The page is built in a fresh list and assigned to mNewBeans only at the
                        // end, so an exception partway through leaves mNewBeans unchanged.
                        List<MessageStationBean> beans = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            MessageStationBean bean = new MessageStationBean();
                            JSONObject message = array.getJSONObject(i);
                            // The server's "title" field fills the bean's content, and its
                            // "content" field, once decoded, fills the bean's comment.
                            bean.setContent(message.getString("title"));
                            String comment = "";
                            try {
                                // The text is URL-decoded twice to undo a double encoding, for
                                // example "%2541" becomes "%41" and then "A", and "+" becomes a
                                // space.
                                comment = URLDecoder.decode(message.getString("content"), Constant.ENCODING_UTF8);
                                comment = URLDecoder.decode(comment, Constant.ENCODING_UTF8);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                bean.setComment(comment);
                            }
                            bean.setTime(message.getString("timeShow"));
                            bean.setName(message.getString("name"));
                            // An empty userPic gives an empty head URL, which the adapter shows as
                            // the default head; otherwise the relative path is prefixed with the
                            // server base address.
                            if (StringUtils.isEmpty(message.getString("userPic"))) {
                                bean.setImgHeadUrl("");
                            } else {
                                bean.setImgHeadUrl("http://app.example/" + message.getString("userPic"));
                            }
                            bean.setType(message.getInt("type"));
                            bean.setHospital(message.getString("hospital"));
                            bean.setDataId(message.getInt("dataId"));
                            bean.setMsgId(message.getInt("msgId"));
                            beans.add(bean);
                        }
                        mNewBeans = beans;
                    }


                    @Override
                    public void onProgress(int progress, int total) {
                        super.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // lastMsgId picks the handler branch: -1 means a first page handled by
                        // REFRESH_DATA, any other value a later page handled by LOAD_MORE.
                        if (lastMsgId == -1) {
                            mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                        }else {
                            mHandler.sendEmptyMessage(HANDLER_LOAD_MORE);
                        }
                    }
                });
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {

    }

    /**
     * Only the back icon is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_icon_back) {
            finish();
        }
    }

    /**
     * Reads mBeans live for count, items and rows, so any change to mBeans must be followed by
     * notifyDataSetChanged.
     */
    class MySimpleAdapter extends BaseAdapter {
        private ImageLoader loader = ImageLoader.getInstance();

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, which matches the index used by the click listeners.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when no recycled view is supplied; its looked-up
            // child views are kept in a ViewHolder stored as the view's tag and reused on later
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageStationActivity.this).inflate(R.layout.message_station_item, null);
                holder = new ViewHolder();
                holder.ivHead = (BootstrapCircleThumbnail) convertView.findViewById(R.id.message_station_item_head);
                holder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_message_station_name);
                holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_message_station_hospital);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_message_station_time);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tv_message_station_comment);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_message_station_content);
                holder.ivType = (ImageView) convertView.findViewById(R.id.iv_message_station_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageStationBean bean = mBeans.get(position);
            // Both the literal text "null" and an empty URL show the default head image instead of
            // loading one.
            if (bean.getImgHeadUrl().equals("null") || StringUtils.isEmpty(bean.getImgHeadUrl())) {
                holder.ivHead.setImage(R.drawable.default_head);
            } else {
                loader.loadImage(bean.getImgHeadUrl(), holder.ivHead, true);
            }
            holder.tvPublisher.setText(bean.getName());
            holder.tvHospital.setText(bean.getHospital());
            holder.tvTime.setText(bean.getTime());
            holder.tvComment.setText(bean.getComment());
            // When the type matches none of the five branches, typeName stays empty and
            // setImageResource is not called for the type icon.
            String typeName = "";
            if (bean.getType() == Constant.TYPE_NEWS) {
                holder.ivType.setImageResource(R.drawable.message_newsreport);
                typeName = getString(R.string.study_news);
            } else if (bean.getType() == Constant.TYPE_CASE) {
                holder.ivType.setImageResource(R.drawable.message_case);
                typeName = getString(R.string.study_case);
            } else if (bean.getType() == Constant.TYPE_ATTACH) {
                holder.ivType.setImageResource(R.drawable.message_attach);
                typeName = getString(R.string.study_attach);
            } else if (bean.getType() == Constant.TYPE_PROFESSOR_POST) {
                holder.ivType.setImageResource(R.drawable.message_bigv);
                typeName = getString(R.string.study_profress);
            } else if (bean.getType() == Constant.TYPE_VIDEO) {
                holder.ivType.setImageResource(R.drawable.message_video);
                typeName = getString(R.string.study_video);
            }
            // The content line is the type name, two R.string.blank strings, then the message's
            // title text.
            holder.tvContent.setText(typeName + getString(R.string.blank)+ getString(R.string.blank) + bean.getContent());
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView does not repeat findViewById on a recycled row.
     */
    class ViewHolder {
        TextView tvPublisher;
        BootstrapCircleThumbnail ivHead;
        TextView tvHospital;
        TextView tvTime;
        TextView tvComment;
        TextView tvContent;
        ImageView ivType;
    }

    /**
     * Converts density-independent pixels to whole pixels for the current display; the cast drops
     * the fraction, so 90 dp at density 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the MobclickAgent analytics session for this screen, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
