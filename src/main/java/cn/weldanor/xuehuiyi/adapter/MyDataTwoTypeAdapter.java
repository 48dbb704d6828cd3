/*
 * Lists one user's published items below a header row that describes that user, using two view
 * types. Position 0 is the header, built from the UserBean, and each later position maps to the
 * DuitangInfo at position minus one, which is why getCount adds one. List rows reuse their view
 * through a ViewHolderList tag and are styled by the item's type constant: news, case, attachment,
 * professor post and video each get a default image, type label, icon and colour. addData and
 * clearAll change the shared list, but only clearAll notifies the list widget.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.bean.UserBean;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.dodola.model.DuitangInfo;

import java.util.List;

public class MyDataTwoTypeAdapter extends BaseAdapter {
    /**
     * Backing list for rows 1 onward. It is the caller's own list, changed in place by addData and
     * clearAll and returned as is by getAllList and getDatas.
     */
    private List<DuitangInfo> mduitangInfos;
    private Context mContext;
    private UserBean mUserBean;
    private ImageLoader mImageLoader;

    public MyDataTwoTypeAdapter(List<DuitangInfo> duitangInfos, Context context, UserBean bean) {
        this.mduitangInfos = duitangInfos;
        mContext = context;
        mUserBean = bean;
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Appends without notifying the list widget, so the new row appears only after a later
     * notifyDataSetChanged.
     */
    public void addData(DuitangInfo info){
        mduitangInfos.add(info);
    }

    /**
     * Empties the list and notifies at once, leaving only the header row, since getCount is then
     * 1.
     */
    public void clearAll(){
        mduitangInfos.clear();
        this.notifyDataSetChanged();
    }

    public List<DuitangInfo> getAllList(){
        return mduitangInfos;
    }

    /**
     * With two view types the widget recycles header and list rows separately, so a list row's
     * convertView is never a header view and the ViewHolderList cast on its tag holds.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a list row.
        return (position == 0 ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header, so list rows start one place on, as in getView.
        return position == 0 ? null : mduitangInfos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is inflated anew on every bind and its holder is never stored as a tag.
        if (position == 0) {
            ViewHolderDetail detialHolder = new ViewHolderDetail();
            convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_v_pro_first, null);
            detialHolder.tvName = (TextView) convertView.findViewById(R.id.tv_author_name);
            detialHolder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            detialHolder.tvResourceNums = (TextView) convertView.findViewById(R.id.tv_resource_num);
            detialHolder.bctIcon = (BootstrapCircleThumbnail) convertView.findViewById(R.id.iv_author);
            detialHolder.tvName.setText(mUserBean.getTrueName());
            detialHolder.tvHospital.setText(mUserBean.getHospitalName());
            detialHolder.tvResourceNums.setText(mUserBean.getDataCountTrue() + "");
            // The user's image path is joined to the fixed media prefix with no empty check.
            mImageLoader.loadImage("http://media.example/" + mUserBean.getImgUrl(), detialHolder.bctIcon, true);
        } else {
            // Shifts past the header: position 3 reads list index 2.
            final DuitangInfo bean = mduitangInfos.get(position - 1);
            ViewHolderList holder;
            if (convertView == null) {
                holder = new ViewHolderList();
                convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_v_pro, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
                holder.ivType = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.tvLeftType = (TextView) convertView.findViewById(R.id.tv_type_name);
                holder.ivLeftType = (ImageView) convertView.findViewById(R.id.iv_type_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderList) convertView.getTag();
            }

            // Item images from getIsrc are loaded as given, without the media prefix, and an empty
            // one falls back to a per-type default drawable. The type label, icon and colour are
            // set in the same branch.
            if (bean.getType() == Constant.TYPE_NEWS) {
                //类型： 1：资讯 2：临床病例 3：专家介绍 4：附件 5：视频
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
                holder.tvCompany.setText(bean.getCompany());
                holder.tvLeftType.setText(R.string.study_profress);
                holder.ivLeftType.setImageResource(R.mipmap.home_icon_profession);
                holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_professor));
            } else if (bean.getType() == Constant.TYPE_VIDEO) {
                if (StringUtils.isEmpty(bean.getIsrc())) {
                    holder.ivType.setImageResource(R.drawable.professor_default);
                } else {
                    mImageLoader.loadImage(bean.getIsrc(), holder.ivType, true);
                }

                holder.tvLeftType.setText(R.string.study_video);
                holder.ivLeftType.setImageResource(R.mipmap.home_icon_video);
                holder.tvLeftType.setTextColor(mContext.getResources().getColor(R.color.home_video));
            }

            // An empty msg falls back to the type's label string for news, case, attachment and
            // professor post; video has no fallback branch.
            if (StringUtils.isNotEmpty(bean.getMsg())) {
                holder.tvTitle.setText(bean.getMsg());
            } else {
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
            holder.tvTime.setText(bean.getShowTime());
            holder.tvPublisher.setText(bean.getShowName());
            // read_num is a format string filled with the item's read count.
            holder.tvComment.setText(mContext.getResources().getString(R.string.read_num, bean.getReadCount()));
        }
        return convertView;
    }

    public List<DuitangInfo> getDatas(){
        return mduitangInfos;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still shows the user header.
        return mduitangInfos.size() + 1;
    }

    class ViewHolderList {
        TextView tvTime;
        TextView tvCompany;
        ImageView ivType;
        TextView tvTitle;
        TextView tvPublisher;
        TextView tvComment;
        TextView tvLeftType;
        ImageView ivLeftType;
    }


    class ViewHolderDetail {
        TextView tvName;
        TextView tvHospital;
        TextView tvResourceNums;
        BootstrapCircleThumbnail bctIcon;
    }
}
