/*
 * Binds a list of DuitangInfo entries to ListView rows for the collection screens. getView picks
 * one of two row layouts depending on whether the item is a professor post. From the item's type
 * it then chooses a thumbnail placeholder, the text, icon and colour of the top-left type badge,
 * and a fallback title. It finishes by filling in time, read count, publisher and company. The
 * list passed to the constructor is kept by reference. addData and clearAllDatas change it in
 * place and never call notifyDataSetChanged, so the ListView only updates when the caller
 * notifies.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.dodola.model.DuitangInfo;

import java.util.List;

/**
 * 收藏等界面中的listview adapter
 */
public class MyDataTypeAdapter extends BaseAdapter {
    /**
     * Used both to inflate the row layouts and to resolve colours and strings in getView.
     */
    private Context mContext;
    private List<DuitangInfo> mduitangInfos;
    private ImageLoader mImageLoader;
    /**
     * Fixed at construction; when false, getView hides the ll_left_type container in every row it
     * builds.
     */
    private boolean mIsTypeIconShow = false;//左上角类型显示标示

    /**
     * 构造方法
     *
     * @param ctx               上下文环境
     * @param duitangInfos      数据源
     * @param isTypeIconShow    左上角类型显示标示
     */
    public MyDataTypeAdapter(Context ctx, List<DuitangInfo> duitangInfos, boolean isTypeIconShow) {
        // The caller's list is stored as is, so edits the caller makes to it show up here after
        // the next notify.
        mduitangInfos = duitangInfos;
        // One loader instance serves every row's remote thumbnail.
        mImageLoader = ImageLoader.getInstance();
        mContext = ctx;
        mIsTypeIconShow = isTypeIconShow;
    }

    /**
     * 获得数据源
     *
     * @return 数据源
     */
    public List<DuitangInfo> getDatas() {
        return mduitangInfos;
    }

    /**
     * 添加数据源
     *
     * @param data 数据源
     */
    public void addData(DuitangInfo data) {
        // Appends without notifying, so getCount only reaches the ListView after
        // notifyDataSetChanged is called.
        mduitangInfos.add(data);
    }


    @Override
    public int getCount() {
        return mduitangInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mduitangInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when items are added before others or the
        // list is cleared.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DuitangInfo bean = mduitangInfos.get(position);
        // The incoming view is replaced by a fresh inflation below, so the holder here is only a
        // local bundle of this call's lookups.
        ViewHolder holder = new ViewHolder();
        // Professor posts get their own row layout; every other type, including unknown ones, uses
        // the other layout.
        if (bean.getType() == Constant.TYPE_PROFESSOR_POST) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_collection_profession,
                    null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_collection_profession_other_type,
                    null);
        }
        //研究点附件案例 item
        holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
        holder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
        holder.ivType = (ImageView) view.findViewById(R.id.iv_icon);
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        holder.tvPublisher = (TextView) view.findViewById(R.id.tv_publisher);
        holder.tvComment = (TextView) view.findViewById(R.id.tv_comment);
        //左上角类型
        holder.ivLeftType = (ImageView) view.findViewById(R.id.iv_left_icon);
        holder.tvLeftType = (TextView) view.findViewById(R.id.tv_type_name);
        holder.mLlLeftType = (LinearLayout) view.findViewById(R.id.ll_left_type);

        if (!mIsTypeIconShow) {
            if (holder.mLlLeftType != null) {
                holder.mLlLeftType.setVisibility(View.GONE);
            }
        }

        // Each known type loads the remote thumbnail only when isrc is non-empty and otherwise
        // shows its own placeholder drawable. An unknown type leaves thumbnail and badge as
        // inflated.
        if (bean.getType() == Constant.TYPE_NEWS) {
            if (StringUtils.isEmpty(bean.getIsrc())) {
                holder.ivType.setImageResource(R.drawable.news_default);
            } else {
                mImageLoader.loadImage(bean.getIsrc(), holder.ivType, true);
            }
            holder.tvLeftType.setText(R.string.study_news);
            holder.ivLeftType.setImageResource(R.mipmap.home_icon_news);
            holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_news));
        } else if (bean.getType() == Constant.TYPE_CASE) {
            if (StringUtils.isEmpty(bean.getIsrc())) {
                holder.ivType.setImageResource(R.drawable.case_default);
            } else {
                mImageLoader.loadImage(bean.getIsrc(), holder.ivType, true);
            }
            holder.tvLeftType.setText(R.string.study_case);
            holder.ivLeftType.setImageResource(R.mipmap.home_icon_case);
            holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_case));
        } else if (bean.getType() == Constant.TYPE_ATTACH) {
            if (StringUtils.isEmpty(bean.getIsrc())) {
                holder.ivType.setImageResource(R.drawable.attach_default);
            } else {
                mImageLoader.loadImage(bean.getIsrc(), holder.ivType, true);
            }
            holder.tvLeftType.setText(R.string.study_attach);
            holder.ivLeftType.setImageResource(R.mipmap.home_icon_attach);
            holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_attach));
        } else if (bean.getType() == Constant.TYPE_PROFESSOR_POST) {
            if (StringUtils.isEmpty(bean.getIsrc())) {
                holder.ivType.setImageResource(R.drawable.professor_default);
            } else {
                mImageLoader.loadImage(bean.getIsrc(), holder.ivType, true);
            }
            holder.tvLeftType.setText(R.string.study_profress);
            holder.ivLeftType.setImageResource(R.mipmap.home_icon_profession);
            holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_professor));
        } else if (bean.getType() == Constant.TYPE_VIDEO) {
            if (StringUtils.isEmpty(bean.getIsrc())) {
                // Video items reuse the professor placeholder drawable.
                holder.ivType.setImageResource(R.drawable.professor_default);
            } else {
                mImageLoader.loadImage(bean.getIsrc(), holder.ivType, true);
            }
            holder.tvLeftType.setText(R.string.study_video);
            holder.ivLeftType.setImageResource(R.mipmap.home_icon_video);
            holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_video));
        }


        //设置主题
        if (StringUtils.isNotEmpty(bean.getMsg())) {
            holder.tvTitle.setText(bean.getMsg());
        } else {
            // An empty message falls back to the type's label, e.g. a news item with no msg shows
            // study_news. Video and unknown types keep the layout's default title.
            if (bean.getType() == Constant.TYPE_NEWS) {
                holder.tvTitle.setText(R.string.study_news);
            } else if (bean.getType() == Constant.TYPE_CASE) {
                holder.tvTitle.setText(R.string.study_case);
            } else if (bean.getType() == Constant.TYPE_ATTACH) {
                holder.tvTitle.setText(R.string.study_attach);
            } else if (bean.getType() == Constant.TYPE_PROFESSOR_POST) {
                holder.tvTitle.setText(R.string.study_profress);
            }
        }
        //设置细节，时间，机构，阅读数
        holder.tvTime.setText(bean.getShowTime());
        // read_num is a format string that takes the read count as its argument.
        holder.tvComment.setText(mContext.getResources().getString(R.string.read_num, bean.getReadCount()));
        holder.tvPublisher.setText(bean.getShowName());
        holder.tvCompany.setText(bean.getCompany());
        return view;
    }

    /**
     * 清除所有数据
     */
    public void clearAllDatas() {
        // Empties the same list object the caller passed in, and does not notify.
        mduitangInfos.clear();
    }

    /**
     * 初始化控件
     */
    class ViewHolder {
        /**
         * Holds the lookups of one row.
         */
        TextView tvTime;
        TextView tvCompany;
        ImageView ivType;
        TextView tvTitle;
        TextView tvPublisher;
        TextView tvComment;

        ImageView ivLeftType;
        TextView tvLeftType;
        LinearLayout mLlLeftType;
    }
}
