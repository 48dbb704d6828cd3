/*
 * Binds a list of CommentBean rows to comment item views for a list widget, and lets the user
 * praise each comment once. Each getView call inflates a fresh item_comment layout and fills its
 * text, avatar and praise styling from the bean at that position. It also wires the praise view's
 * click to the OnPraiseItemListener. The bean list is shared with the caller and written to: a
 * click sets that bean's praised flag to 1, so later redraws keep the selected styling.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.bean.CommentBean;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommentBean> mCommentBeans;
    /**
     * Told of each first praise with the row position and comment id; the adapter itself only
     * restyles the view and flags the bean.
     */
    private OnPraiseItemListener mPraiseListener;

    public CommentAdapter(Context context, List<CommentBean> beans, OnPraiseItemListener praiseListener) {
        this.mContext = context;
        this.mCommentBeans = beans;
        this.mPraiseListener = praiseListener;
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
        ImageLoader loader = ImageLoader.getInstance();
        // convertView is not reused: every call inflates a new item_comment view with no parent
        // and builds a new holder for it.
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
        holder.time.setText(mCommentBeans.get(position).getReplyTime());
        // The praise text joins the count, the blank string resource and the praise label; for 5
        // praises it reads 5, then blank, then the label.
        holder.praise.setText(
                String.valueOf(mCommentBeans.get(position).getPraiseTimes()) + mContext.getResources().getString(R.string.blank) +
                mContext.getResources().getString(R.string.resource_praise));

        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a bean whose flag is 0 fires the listener; once the flag is set to 1,
                // further clicks on that row do nothing. The position is captured as final, so the
                // click acts on the row this view was built for.
                if (mCommentBeans.get(position).getIsPraised() == 0) {
                    mPraiseListener.priase(position, mCommentBeans.get(position).getCommentId());
                    holder.praise.setBackgroundResource(R.drawable.comment_praise_selected);
                    holder.praise.setTextColor(mContext.getResources().getColor(R.color.comment_praise_selected));
                    mCommentBeans.get(position).setIsPraised(1);
                }
            }
        });

        // Styling is chosen from the flag on every bind, so a praised comment keeps the selected
        // look when its row is redrawn.
        if (mCommentBeans.get(position).getIsPraised() == 1) {
            holder.praise.setBackgroundResource(R.drawable.comment_praise_selected);
            holder.praise.setTextColor(mContext.getResources().getColor(R.color.comment_praise_selected));
        } else {
            holder.praise.setBackgroundResource(R.drawable.comment_praise_normal);
            holder.praise.setTextColor(mContext.getResources().getColor(R.color.comment_praise_normal));
        }

        CommentBean bean = mCommentBeans.get(position);
        // A non-empty icon path is appended to the fixed media prefix and loaded into the round
        // thumbnail; otherwise the default head drawable is shown.
        if (StringUtils.isNotEmpty(bean.getUserIconUrl())) {
            loader.loadImage("http://media.example/" + bean.getUserIconUrl(), holder.headIcon, true);
        } else {
            holder.headIcon.setImage(R.drawable.default_head);
            LogUtils.println("default_head");
        }

        return itemView;
    }

    /**
     * Callback for the first praise of a comment, given the row position and the comment id.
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
