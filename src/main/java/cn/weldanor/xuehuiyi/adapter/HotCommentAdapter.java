/*
 * Binds HotCommentBean rows to the same item_comment layout the plain comment list uses, showing a
 * laud count, a display time and a one-time praise button. getView builds a fresh view on each
 * call and fills it from the bean at that position. It wires the praise click to
 * OnPraiseItemListener and flips the bean's zan flag to 1, so the selected style persists on
 * redraw. setData swaps the backing list without notifying the list widget.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.bean.HotCommentBean;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.util.List;

public class HotCommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<HotCommentBean> mCommentBeans;
    private OnPraiseItemListener mPraiseListener;
    /**
     * One ImageLoader instance, fetched at construction and reused for every avatar.
     */
    private ImageLoader mLoader;
    public HotCommentAdapter(Context context, List<HotCommentBean> beans, OnPraiseItemListener praiseListener) {
        this.mContext = context;
        this.mCommentBeans = beans;
        this.mPraiseListener = praiseListener;
        mLoader = ImageLoader.getInstance();
    }

    /**
     * Replaces only the list reference; getCount and getView read the new list the next time the
     * widget asks, which happens after a notifyDataSetChanged.
     */
    public void setData(List<HotCommentBean> beans) {
        mCommentBeans = beans;
    }

    @Override
    public int getCount() {
        return mCommentBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused: each call inflates a new view and builds a new holder for it.
        View itemView =  LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
        final ViewHolder holder = new ViewHolder();
        holder.headIcon = (BootstrapCircleThumbnail) itemView.findViewById(R.id.iv_comment_icon);
        holder.content = (TextView) itemView.findViewById(R.id.tv_comment_content);
        holder.hospital = (TextView) itemView.findViewById(R.id.tv_comment_hospital);
        holder.userName = (TextView) itemView.findViewById(R.id.tv_comment_username);
        holder.time = (TextView) itemView.findViewById(R.id.tv_comment_time);
        holder.praise = (TextView) itemView.findViewById(R.id.tv_comment_praise);
        itemView.setTag(holder);

        // With a null or empty list the inflated row is returned with nothing filled in.
        if (mCommentBeans == null || mCommentBeans.size() == 0) {
            return itemView;
        }
        holder.content.setText(mCommentBeans.get(position).getContent());
        holder.userName.setText(mCommentBeans.get(position).getUserName());
        // Uses the bean's preformatted display time, not a raw timestamp.
        holder.time.setText(mCommentBeans.get(position).getTimeShow());
        // Reads as the laud count, a space, then the praise label.
        holder.praise.setText(
                mCommentBeans.get(position).getLaud() + " " + mContext.getResources().getString(R.string.resource_praise));

        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zan flag of 0 means not yet praised. Only then does the click call the
                // listener, switch to the selected style and set the flag to 1, so a second click
                // on the same row does nothing.
                if (mCommentBeans.get(position).getIsZanComment() == 0) {
                    mPraiseListener.priase(position, mCommentBeans.get(position).getCommentId());
                    holder.praise.setBackgroundResource(R.drawable.comment_praise_selected);
                    holder.praise.setTextColor(mContext.getResources().getColor(R.color.comment_praise_selected));
                    mCommentBeans.get(position).setIsZanComment(1);
                }
            }
        });

        // Style is set from the flag on each bind, so a row praised earlier is drawn as selected
        // when it scrolls back in.
        if (mCommentBeans.get(position).getIsZanComment() == 1) {
            holder.praise.setBackgroundResource(R.drawable.comment_praise_selected);
            holder.praise.setTextColor(mContext.getResources().getColor(R.color.comment_praise_selected));
        } else {
            holder.praise.setBackgroundResource(R.drawable.comment_praise_normal);
            holder.praise.setTextColor(mContext.getResources().getColor(R.color.comment_praise_normal));
        }

        HotCommentBean bean = mCommentBeans.get(position);
        // A non-empty picture path gets the fixed media prefix; an empty one shows the default
        // head drawable and logs that.
        if (StringUtils.isNotEmpty(bean.getUserPic())) {
            mLoader.loadImage("http://media.example/" + bean.getUserPic(), holder.headIcon, true);
        } else {
            holder.headIcon.setImage(R.drawable.default_head);
            LogUtils.println("default_head");
        }

        return itemView;
    }

    /**
     * Callback for the first praise of a hot comment, given the row position and the comment id.
     */
    public interface OnPraiseItemListener {
        void priase(int position, int commentId);
    }

    class ViewHolder {
        BootstrapCircleThumbnail headIcon;
        TextView content;
        TextView hospital;
        TextView userName;
        TextView time;
        TextView praise;
    }
}
