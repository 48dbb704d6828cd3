/*
 * Shows a fixed three-slot ranking of lauding users in a RecyclerView. initData builds three
 * labels from the laud_order string, replacing x with 1, 2 and 3. onBindViewHolder sizes and
 * colours the second character of each label by screen width and rank. It then shows the user's
 * avatar for any slot with a matching laud entry, and a default head with a waiting prompt for the
 * rest.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.util.ArrayList;
import java.util.List;

public class LaudRecylerAdapter extends RecyclerView.Adapter<LaudRecylerAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Avatar paths of lauding users in rank order; since the item count is fixed at three, only
     * the first three are read.
     */
    private List<String> mLaudList;
    /**
     * The three rank labels built by initData; their count sets getItemCount.
     */
    private List<String> mDatas;
    private ImageLoader mLoader = ImageLoader.getInstance();

    public LaudRecylerAdapter(Context context, List<String> laudList) {
        mContext = context;
        mLaudList = laudList;
        initData();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_home, null, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both spans cover index 1 up to 2, that is, only the second character of the label.
        SpannableStringBuilder style = new SpannableStringBuilder(mDatas.get(position));
        // Screens 480 pixels wide or less get size 26, wider ones 42, both in pixels as
        // AbsoluteSizeSpan takes them.
        if (XhyApplication.getInstance().getScreenWidth() <= 480) {
            style.setSpan(new AbsoluteSizeSpan(26),1,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new AbsoluteSizeSpan(42),1,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Ranks one to three each get their own colour, and with three rows every row is coloured.
        if (position == 0) {
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.first_laud)),1,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (position == 1) {
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.second_laud)),1,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (position == 2) {
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.third_laud)),1,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // With one laud entry, for example, row 0 shows the label and avatar, while rows 1 and 2
        // show the default head and wait_u_to_laud instead of the styled label.
        if (position < mLaudList.size()) {
            holder.tvNum.setText(style);
            mLoader.loadImage("http://media.example/" + mLaudList.get(position), holder.ivIcon, true);
        } else {
            holder.ivIcon.setImage(R.drawable.default_head);
            holder.tvNum.setText(R.string.wait_u_to_laud);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvNum;
        BootstrapCircleThumbnail ivIcon;
        public MyViewHolder(View view) {
            super(view);
            tvNum = (TextView) view.findViewById(R.id.id_num);
            ivIcon = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_user_icon);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Called from the constructor, so mDatas holds three labels before getItemCount is first
     * asked.
     */
    protected void initData() {
        mDatas = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            mDatas.add(mContext.getString(R.string.laud_order).replace("x", (i + 1) + ""));
        }
    }
}
