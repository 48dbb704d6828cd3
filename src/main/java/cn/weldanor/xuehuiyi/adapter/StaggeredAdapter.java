/*
 * Feeds a waterfall grid of DuitangInfo cards from its own copy of the entries. The constructor
 * and setDatas copy element by element, and only setDatas notifies. getView reuses convertView
 * through a ViewHolder tag and URL-decodes the message twice. It sizes the picture height from the
 * decoded text length and whether the item is a video, then sets per-type badge, colours, overlays
 * and placeholders. Each adapter owns one ImageFetcher whose setImageBackgroundType and isNoBg
 * values are changed per row after that row's loadImage call. Remote avatars for professor posts
 * go through the shared ImageLoader instead.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.utils.DensityUtil;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.dodola.model.DuitangInfo;
import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态瀑布流adapter
 */
public class StaggeredAdapter extends BaseAdapter {
    /**
     * Filled only by copying, so later changes to the list the caller passed in don't reach this
     * adapter.
     */
    private List<DuitangInfo> mListInfos = new ArrayList<>();
    private Context mContext;
    private ImageLoader mImageLoader;
    private ImageFetcher mImageFetcher;


    /**
     * 构造函数
     *
     * @param context   上下文环境
     * @param listInfos 动态数据源
     */
    public StaggeredAdapter(Context context, List<DuitangInfo> listInfos) {
        mContext = context;
        // The shared ImageLoader is used only for professor avatars; card pictures go through
        // mImageFetcher.
        mImageLoader = ImageLoader.getInstance();
        // A null list throws a NullPointerException at size(); an empty one gives an empty grid.
        for (int i = 0; i < listInfos.size(); ++i) {
            mListInfos.add(listInfos.get(i));
        }
        // Each adapter builds its own fetcher here, and the per-row state set on it in getView
        // belongs to this instance only.
        mImageFetcher = new ImageFetcher(mContext, 240);
        mImageFetcher.setExitTasksEarly(false);
    }

    /**
     * 设置数据源
     *
     * @param infos 动态数据源
     */
    public void setDatas(List<DuitangInfo> infos) {
        // Clearing first means passing the list from getDatas() empties it before the copy,
        // leaving zero items.
        mListInfos.clear();
        for (int i = 0; i < infos.size(); ++i) {
            mListInfos.add(infos.get(i));
        }
        // Unlike addDatasToList, this refreshes the grid at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DuitangInfo duitangInfo = mListInfos.get(position);
        // Views are inflated and looked up only when nothing is recycled. The holder rides on the
        // view's tag so later reuse skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.infos_list, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ScaleImageView) convertView
                    .findViewById(R.id.news_pic);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
            holder.publisher = (TextView) convertView.findViewById(R.id.tv_publisher);
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.replyNums = (TextView) convertView.findViewById(R.id.tv_reply_nums);
            holder.headIcon = (BootstrapCircleThumbnail) convertView.findViewById(R.id.iv_head);
            holder.headIconCopy = new ImageView(mContext);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Starts empty so a failed decode leaves no title, a hidden title view and a size of 0
        // below.
        String con = "";
        try {
            // Decoding twice turns doubly encoded text into plain text, e.g. "%2541" becomes "%41"
            // and then "A". A null msg throws a NullPointerException, which the catch swallows.
            con = URLDecoder
                    .decode(duitangInfo.getMsg(), Constant.ENCODING_UTF8);
            con = URLDecoder
                    .decode(con, Constant.ENCODING_UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs whether decoding succeeded or threw, so the recycled title
            // view is always reset.
            if (StringUtils.isNotEmpty(con)) {
                holder.contentView.setText(con);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setText("");
                holder.contentView.setVisibility(View.GONE);
            }
        }

        // Visibility is reset both ways because views are recycled. The company text itself is set
        // in the type branches.
        if (!StringUtils.isNotEmpty(duitangInfo.getCompany())) {
            holder.company.setVisibility(View.GONE);
        } else {
            holder.company.setVisibility(View.VISIBLE);
        }
        holder.replyNums.setText(mContext.getString(R.string.read_num, duitangInfo.getReadCount()));
        // The load is issued before this row's background type and isNoBg are set on the fetcher
        // further down.
        mImageFetcher.loadImage(duitangInfo.getIsrc(), holder.imageView);
        //根据标题长度调整图片高度
        int size = con.length();
        if (duitangInfo.getType() != Constant.TYPE_VIDEO) {
            if (size < 15) {
                // A fresh RelativeLayout.LayoutParams replaces any params the layout file gave
                // news_pic.
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        mContext, 150)));
            } else if (size < 30) {
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        mContext, 180)));
            } else {
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        mContext, 210)));
            }
        } else {
            if (size < 15) {
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        mContext, 220)));
            } else if (size < 30) {
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        mContext, 270)));
            } else {
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        mContext, 320)));
            }
        }

        // The image is cropped to fill whichever height was chosen above.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each branch resets the play overlay and avatar visibility, because a recycled view may
        // carry another type's state, such as a video's play icon.
        if (duitangInfo.getType() == Constant.TYPE_NEWS) {//新闻
            holder.publisher.setText(duitangInfo.getShowName());
            holder.company.setText(duitangInfo.getCompany());
            holder.typeIcon.setImageResource(R.mipmap.home_icon_news);
            holder.typeName.setText(R.string.study_news);
            // The image view's tag holds the type's label string.
            holder.imageView.setTag(mContext.getString(R.string.study_news));
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.home_news));
            mImageFetcher.setImageBackgroundType(Constant.TYPE_NEWS);
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.home_news));
            holder.ivPlay.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.headIcon.setVisibility(View.GONE);
            // When the item has no image, the type placeholder is set directly on the view after
            // the fetcher call.
            if (!duitangInfo.isImg()) {
                holder.imageView.setImageResource(R.drawable.news_default);
            }
        } else if (duitangInfo.getType() == Constant.TYPE_CASE) {//病例
            holder.publisher.setText(duitangInfo.getShowName());
            holder.company.setText(duitangInfo.getCompany());
            holder.typeIcon.setImageResource(R.mipmap.home_icon_case);
            holder.typeName.setText(R.string.study_case);
            holder.imageView.setTag(mContext.getString(R.string.study_case));
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.home_case));
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.home_case));
            mImageFetcher.setImageBackgroundType(Constant.TYPE_CASE);
            holder.ivPlay.setVisibility(View.GONE);
            holder.headIcon.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            if (!duitangInfo.isImg()) {
                holder.imageView.setImageResource(R.drawable.case_default);
            }
        } else if (duitangInfo.getType() == Constant.TYPE_PROFESSOR_POST) {//专家
            holder.publisher.setText(duitangInfo.getShowName());
            holder.company.setText(duitangInfo.getCompany());
            holder.typeIcon.setImageResource(R.mipmap.home_icon_profession);
            holder.typeName.setText(R.string.study_profress);
            holder.imageView.setTag(mContext.getString(R.string.study_profress));
            // This overwrites the study_profress label set two lines up. The badge becomes the
            // publisher name, then the blank string resource, then a fixed character.
            holder.typeName.setText(duitangInfo.getShowName() + mContext
                    .getString(R.string.blank) + "\u02F5");
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.home_professor));
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.home_professor));
            mImageFetcher.setImageBackgroundType(Constant.TYPE_PROFESSOR_POST);
            holder.ivPlay.setVisibility(View.GONE);
            holder.headIcon.setVisibility(View.VISIBLE);
            if (!duitangInfo.isImg()) {
                holder.imageView.setImageResource(R.drawable.professor_default);
            }
            // A non-empty userPic is appended to a fixed base address and loaded into the avatar.
            // Otherwise getIsNiming() of 1 picks nickname_head and any other value picks
            // default_head.
            if (StringUtils.isNotEmpty(duitangInfo.getUserPic())) {
                mImageLoader.loadImage("http://media.example/" + duitangInfo.getUserPic(),
                        holder.headIcon, true);
            } else {
                if (duitangInfo.getIsNiming() == 1) {
                    holder.headIcon.setImage(R.drawable.nickname_head);
                } else {
                    holder.headIcon.setImage(R.drawable.default_head);
                }
            }
        } else if (duitangInfo.getType() == Constant.TYPE_ATTACH) {//附件
            holder.publisher.setText(duitangInfo.getShowName());
            holder.company.setText(duitangInfo.getCompany());
            holder.typeIcon.setImageResource(R.mipmap.home_icon_attach);
            holder.imageView.setTag(mContext.getString(R.string.study_attach));
            holder.typeName.setText(R.string.study_attach);
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.home_attach));
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.home_attach));
            mImageFetcher.setImageBackgroundType(Constant.TYPE_ATTACH);
            holder.ivPlay.setVisibility(View.GONE);
            holder.headIcon.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            if (!duitangInfo.isImg()) {
                holder.imageView.setImageResource(R.drawable.attach_default);
            }
        } else if (duitangInfo.getType() == Constant.TYPE_VIDEO) {//视频
            holder.publisher.setText(duitangInfo.getShowName());
            holder.company.setText(duitangInfo.getCompany());
            holder.typeIcon.setImageResource(R.mipmap.home_icon_video);
            holder.imageView.setTag(mContext.getString(R.string.study_video));
            holder.typeName.setText(R.string.study_video);
            holder.typeName.setTextColor(mContext.getResources().getColor(R.color.home_video));
            holder.imageView.setBackgroundColor(mContext.getResources().getColor(R.color.home_video));
            mImageFetcher.setImageBackgroundType(Constant.TYPE_VIDEO);
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.headIcon.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        //bitmap默认背景颜色的问题
        if (StringUtils.isEmpty(duitangInfo.getIsrc())) {
            mImageFetcher.isNoBg(true);
        } else {
            mImageFetcher.isNoBg(false);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mListInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mListInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs are not stable across setDatas calls.
        return position;
    }

    /**
     * 获得数据源
     *
     * @return 数据源
     */
    public List<DuitangInfo> getDatas() {
        // The adapter's own copy is returned, so edits to it change what getView shows.
        return mListInfos;
    }

    /**
     * 添加数据源
     *
     * @param duitangInfo 数据源
     */
    public void addDatasToList(DuitangInfo duitangInfo) {
        // Appends without notifying; the grid only shows the new item after notifyDataSetChanged.
        mListInfos.add(duitangInfo);
    }

    /**
     * 加载控件
     */
    class ViewHolder {
        /**
         * Its height is replaced on every getView according to the title length and type.
         */
        ScaleImageView imageView;
        ImageView typeIcon;
        TextView typeName;
        TextView contentView;
        TextView publisher;
        TextView company;
        TextView replyNums;
        BootstrapCircleThumbnail headIcon;
        ImageView headIconCopy;
        ImageView ivPlay;
    }

}
