/*
 * Lists the user's stored collections and lets the user delete or open them. mBeans is loaded once
 * from XhyDBService and shared by the adapter, the swipe-delete listener and the item click
 * listener. Swiping a row shows a delete item that removes the entry from the list, the file store
 * and the database, then posts HANDLER_REFRESH_DATA to show the empty view when nothing is left.
 * Tapping a row opens the detail screen for its type. Videos first fetch their details into mBean,
 * and a successful fetch posts HANDLER_JUMP_TO_VIDEO to open ReviewVideoActivity. The listeners
 * are set in initializeViews, but the adapter they refresh is created in initializeData.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import cn.weldanor.xuehuiyi.bean.CollectionBean;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.utils.FileUtils;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectionActivity extends BaseActivity {

    /**
     * Message codes handled by mHandler: 1 opens the video screen from mBean, 2 rechecks whether
     * the list is empty.
     */
    private static final int HANDLER_JUMP_TO_VIDEO = 1;
    private static final int HANDLER_REFRESH_DATA = 2;
    private SwipeMenuListView mLvCollection;
    private List<CollectionBean> mBeans;
    private LinearLayout mLlNoResource;
    private ActionBarFragment mActionBarFragment;
    private ImageLoader mImageLoader;
    private MySimpleAdapter mAdapter;
    /**
     * Holds the latest fetched video detail; set to null when each request starts and replaced
     * when the response is parsed.
     */
    private DetailBean mBean = new DetailBean();
    /**
     * Bound to the main thread when the activity is built, so the jump and the visibility change
     * run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_JUMP_TO_VIDEO) {
                Bundle bundle = new Bundle();
                bundle.putString("dataId", mBean.getDataId() + "");
                bundle.putString("videoUrl", mBean.getHtmlUrl());
                bundle.putString("createUser", mBean.getCreateUser());
                bundle.putString("title", mBean.getTitle());
                bundle.putString("time", mBean.getTime());
                bundle.putString("imgs", mBean.getImgs());
                bundle.putInt("readCount", mBean.getReadCount());
                // The cast needs the bean's list to be an ArrayList at runtime; any other List
                // type throws ClassCastException.
                bundle.putStringArrayList("laudArray", (ArrayList<String>) mBean.getLaudUrlsList());
                bundle.putInt("commentNum", mBean.getCommentNum());
                bundle.putInt("isLaud", mBean.getIsLaud());
                bundle.putInt("yourLaudNum", mBean.getYourLaudNum());
                bundle.putString("authorPic", mBean.getAuthorPic());
                bundle.putInt("createrUserId", mBean.getCreateUserId());
                // Every field of the fetched detail travels in the bundle, so the video screen
                // needs no second request.
                startActivity(ReviewVideoActivity.class, bundle);
            } else if (msg.what == HANDLER_REFRESH_DATA) {
                // Only switches to the empty view; a non-empty list leaves the views as they are.
                if (mBeans.size() == 0) {
                    mLvCollection.setVisibility(View.GONE);
                    mLlNoResource.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private BitmapUtils mUtils;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collection);
        mUtils = new BitmapUtils(this);
        // Read once when the screen is created. onResume does not reload it, so changes made
        // elsewhere show only after the screen is recreated.
        mBeans = XhyDBService.getInstance(this).getAllCollectionBeans();
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.include_title_top, mActionBarFragment, "title");
        transaction.commit();

    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mLvCollection = getViewById(R.id.lv_collection);
        mLlNoResource = getViewById(R.id.ll_no_resouce);
        // With no entries, no swipe menu or click listeners are set, and the adapter still gets
        // attached in initializeData with zero rows.
        if (mBeans.size() == 0) {
            mLvCollection.setVisibility(View.GONE);
            mLlNoResource.setVisibility(View.VISIBLE);
        } else {
            mLlNoResource.setVisibility(View.GONE);
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // A 90dp-wide delete item converted to pixels, e.g. 180px at density 2.0.
                    deleteItem.setWidth(dp2px(90));
                    deleteItem.setIcon(R.drawable.ic_delete);
                    menu.addMenuItem(deleteItem);
                }
            };
            mLvCollection.setMenuCreator(creator);
            mLvCollection.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                    // The item is taken before removal so its name and database row are still
                    // known for the file and database deletes.
                    CollectionBean item = mBeans.get(position);
                    switch (index) {
                    case 0:
                        // The row leaves the list and the adapter before the file and database
                        // deletes run, then the refresh message checks for an empty list.
                        mBeans.remove(position);
                        // mAdapter is created in initializeData, so this listener depends on that
                        // step having run.
                        mAdapter.notifyDataSetChanged();
                        FileUtils.deleteFile(item.getCollectionName());
                        XhyDBService.getInstance(CollectionActivity.this).deleteCollection(item);
                        mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            });

            mLvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    CollectionBean bean = mBeans.get(position);
                    // A type that matches none of the five constants below opens nothing.
                    int type = bean.getType();
                    int dataId = bean.getDataId();
                    Bundle bundle = new Bundle();
                    // The id goes out as an int, which CaseDetailActivity reads with getInt.
                    bundle.putInt("dataId", dataId);
                    if (type == Constant.TYPE_NEWS) {
                        //资讯
                        startActivity(NewsDetailActivity.class, bundle);
                    } else if (type == Constant.TYPE_CASE) {
                        //病例
                        startActivity(CaseDetailActivity.class, bundle);
                    } else if (type == Constant.TYPE_PROFESSOR_POST) {
                        //专家
                        startActivity(ProfessorPostActivity.class, bundle);
                    } else if (type == Constant.TYPE_ATTACH) {
                        //附件
                        startActivity(AttachActivity.class, bundle);
                    } else if (type == Constant.TYPE_VIDEO) {
                        //视频
                        getXhyAppServiceImp().doGetDataById(dataId + "", XhyApplication.getUserId() + "", new SimpleDataCallback<JSONObject>() {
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
                                // The dialog opens when the request starts and is closed in
                                // onFinish after parsing.
                                showSimpleLoadDialog(R.string.activity_jump);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // The jump is posted from onComplete rather than onFinish. mBean is
                                // cleared in onStart, so a failed request opens nothing.
                                if (mBean != null) mHandler.sendEmptyMessage(HANDLER_JUMP_TO_VIDEO);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void initializeEvents() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on each start, not only once, since the title fragment is added in setContentView.
        mActionBarFragment.setMiddleText(R.string.collection_page);
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        mImageLoader = ImageLoader.getInstance();
        // Created only here. The delete listener set earlier refers to this adapter when it runs.
        mAdapter = new MySimpleAdapter();
        mLvCollection.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Converts density-independent pixels to whole pixels using the screen density, truncating any
     * fraction: 90dp at density 1.5 gives 135px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * listview adapter
     */
    class MySimpleAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a new row keeps its view lookups in a ViewHolder tag so reused
            // rows skip findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with a null parent, so the layout params on the row's root element are
                // dropped.
                convertView = LayoutInflater.from(CollectionActivity.this).inflate(R.layout.item_collection_new, null);
                holder = new ViewHolder();

                holder.ivType = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CollectionBean bean = mBeans.get(position);

            holder.ivType.setBackgroundDrawable(null); // a recycled video row leaves its colour
            if (bean.getType() == Constant.TYPE_NEWS) {
                holder.ivType.setImageResource(R.drawable.news_default);
            } else if (bean.getType() == Constant.TYPE_CASE) {
                holder.ivType.setImageResource(R.drawable.case_default);
            } else if (bean.getType() == Constant.TYPE_ATTACH) {
                holder.ivType.setImageResource(R.drawable.attach_default);
            } else if (bean.getType() == Constant.TYPE_PROFESSOR_POST) {
                holder.ivType.setImageResource(R.drawable.professor_default);
            } else if (bean.getType() == Constant.TYPE_VIDEO) {
                // Video rows get a colour background and no image; the other types set a drawable
                // and keep the background cleared above.
                holder.ivType.setBackgroundColor(getResources().getColor(R.color.home_video));
                holder.ivType.setImageBitmap(null);
            }
            // A stored name is preferred as the title; when it is empty the row falls back to the
            // label for its type.
            if (StringUtils.isNotEmpty(bean.getCollectionName())) {
                holder.tvTitle.setText(bean.getCollectionName());
            } else if (bean.getType() == Constant.TYPE_NEWS) {
                holder.tvTitle.setText(R.string.study_news);
            } else if (bean.getType() == Constant.TYPE_CASE) {
                holder.tvTitle.setText(R.string.study_case);
            } else if (bean.getType() == Constant.TYPE_ATTACH) {
                holder.tvTitle.setText(R.string.study_attach);
            } else if (bean.getType() == Constant.TYPE_PROFESSOR_POST) {
                holder.tvTitle.setText(R.string.study_profress);
            } else if (bean.getType() == Constant.TYPE_VIDEO) {
                holder.tvTitle.setText(R.string.study_video);
            }

            holder.tvPublisher.setText(bean.getPublisher());
            // Logs every bound row, so it runs on each scroll that binds a row.
            LogUtils.println("collection:::" + bean.toString());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids shift after a delete.
            return position;
        }

        @Override
        public int getCount() {
            // Read straight from mBeans, so removals show after notifyDataSetChanged.
            return mBeans.size();
        }
    }

    /**
     * viewHolder
     */
    class ViewHolder {
        ImageView ivType;
        TextView tvTitle;
        TextView tvPublisher;
    }

    @Override
    protected void onResume() {
        super.onResume();

            /* umeng Session计数 */
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
