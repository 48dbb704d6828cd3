/*
 * Custom top bar fragment that shows a different set of icons and texts depending on a layout
 * type. getInstance puts the type in the arguments and onCreate reads it. onCreateView inflates
 * the bar, looks up every view, makes visible the subset that type needs, and attaches cancel or
 * back handlers only to left views that ended up visible. The public setters let the hosting
 * activity change texts, icons, visibility and click handlers; most use the view fields directly,
 * so they need onCreateView to have run. setMiddleCompountDrawable adds a down arrow to the middle
 * text, and clicking it opens a popup list that MyMenuAdapter fills from mMenuList.
 */
package cn.weldanor.xuehuiyi.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.utils.LogUtils;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义头部栏Fragment, 当前页会根据不同的布局类型显示不同的控件
 */
public class ActionBarFragment extends Fragment{
    /**
     * Argument key for the layout type; getInstance writes it and onCreate reads it.
     */
    private static final String ACTION_BAR_TYPE = "ACTION_BAR_TYPE";

    /**
     * Layout types handled in onCreateView. Any other value matches no branch and leaves every
     * view as the layout inflates it.
     */
    public static final int ARG_TYPE_HOME = 1;//首页
    public static final int ARG_TYPE_DETAIL = 2;//详情页
    public static final int ARG_TYPE_NORMAL = 3;//普通使用
    public static final int ARG_TYPE_PERSON_CENTER = 4;//个人中心
    public static final int ARG_TYPE_MAKE_POST = 5;//发帖子

    /**
     * Used when the fragment has no arguments, for example when it is created directly instead of
     * through getInstance.
     */
    private int mCurrentType = ARG_TYPE_NORMAL;
    //控件
    protected BootstrapCircleThumbnail mUserIcon;
    protected ImageView mIvBack;
    protected TextView mTvCancelText;
    protected ImageView mIvMessageAlert;
    protected TextView mRightSaveText;
    protected ImageView mIvHomeBarMenu;
    protected RelativeLayout mRlRightReadCountAndType;
    protected ImageView mIvTopTypeIcon;
    protected TextView mTvTopTypeText;
    protected TextView mTvTopReadCount;
    protected TextView mMiddleText;
    //弹出菜单
    private PopupWindow mPopupMenu;
    /**
     * Backing data for MyMenuAdapter. It is cleared and refilled each time the popup opens, so
     * entries never accumulate.
     */
    private List<String> mMenuList = new ArrayList<>();


    /**
     * The type reaches onCreate only through the arguments Bundle, which the framework keeps when
     * it recreates the fragment.
     */
    public static ActionBarFragment getInstance(int type) {
        ActionBarFragment fragment = new ActionBarFragment();
        Bundle args = new Bundle();
        args.putInt(ACTION_BAR_TYPE, type);
        fragment.setArguments(args);
        LogUtils.println("ActionBarFragment[getInstance]");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments exist but lack the key, Bundle.getInt returns 0. That matches no type, so
        // onCreateView makes no view visible.
        if (getArguments() != null) {
            mCurrentType = getArguments().getInt(ACTION_BAR_TYPE);
        }
        LogUtils.println("ActionBarFragment[onCreate]");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework adds the returned view to the fragment's
        // container itself.
        View view = inflater.inflate(R.layout.fragment_action_bar, null);
        //初始化控件
        mUserIcon = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_left_icon);
        mIvBack = (ImageView) view.findViewById(R.id.iv_left_icon_back);
        mTvCancelText = (TextView) view.findViewById(R.id.tv_left_cancel);
        mIvMessageAlert = (ImageView) view.findViewById(R.id.iv_message_alert);
        mRightSaveText = (TextView) view.findViewById(R.id.tv_right_icon);
        mIvHomeBarMenu = (ImageView) view.findViewById(R.id.iv_home_type);
        mRlRightReadCountAndType = (RelativeLayout) view.findViewById(R.id.rl_right_read_count_type);
        mIvTopTypeIcon = (ImageView) view.findViewById(R.id.iv_type_icon);
        mTvTopTypeText = (TextView) view.findViewById(R.id.tv_type_name);
        mTvTopReadCount = (TextView) view.findViewById(R.id.tv_read_count);
        mMiddleText = (TextView) view.findViewById(R.id.tv_home_title);
        //根据参数显示布局
        if (mCurrentType == ARG_TYPE_HOME){
            mUserIcon.setVisibility(View.VISIBLE);
            mMiddleText.setVisibility(View.VISIBLE);
            mIvHomeBarMenu.setVisibility(View.VISIBLE);
        }else if (mCurrentType == ARG_TYPE_DETAIL){
            mIvBack.setVisibility(View.VISIBLE);
            mRlRightReadCountAndType.setVisibility(View.VISIBLE);
        }else if (mCurrentType == ARG_TYPE_NORMAL){
            mIvBack.setVisibility(View.VISIBLE);
            mMiddleText.setVisibility(View.VISIBLE);
        }else if (mCurrentType == ARG_TYPE_PERSON_CENTER){
            mIvBack.setVisibility(View.VISIBLE);
            mMiddleText.setVisibility(View.VISIBLE);
            mRightSaveText.setVisibility(View.VISIBLE);
        }else if (mCurrentType == ARG_TYPE_MAKE_POST){
            mTvCancelText.setVisibility(View.VISIBLE);
            mMiddleText.setVisibility(View.VISIBLE);
            mRightSaveText.setVisibility(View.VISIBLE);
        }

        //默认布局控件事件
        if (mTvCancelText.getVisibility() == View.VISIBLE){
            mTvCancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
        // For the detail type, the hosting activity must implement View.OnClickListener, because
        // the click is passed to it through a cast. Every other type simply finishes the activity.
        if (mIvBack.getVisibility() == View.VISIBLE){
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A detail screen handles its own back (it returns the reply count).
                    if (mCurrentType == ARG_TYPE_DETAIL) ((View.OnClickListener) getActivity()).onClick(view);
                    else getActivity().finish();
                }
            });
        }

        LogUtils.println("ActionBarFragment[onCreateView]");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 根据类型切换头部栏Icon
     * @param type 类型
     * @param readCount 点击量
     */
    public void setTopBarType(int type, int readCount){
        // The read count is formatted into the read_num string resource. It is set even when type
        // matches no case, which leaves the icon and type text unchanged.
        mTvTopReadCount.setText(getString(R.string.read_num, readCount));
        switch (type){
            case Constant.TYPE_NEWS:
                mIvTopTypeIcon.setImageResource(R.mipmap.home_icon_news);
                mTvTopTypeText.setText(R.string.study_news);
                mTvTopTypeText.setTextColor(getResources().getColor(R.color.home_news));
                break;
            case Constant.TYPE_CASE:
                mIvTopTypeIcon.setImageResource(R.mipmap.home_icon_case);
                mTvTopTypeText.setText(R.string.study_case);
                mTvTopTypeText.setTextColor(getResources().getColor(R.color.home_case));
                break;
            case Constant.TYPE_PROFESSOR_POST:
                mIvTopTypeIcon.setImageResource(R.mipmap.home_icon_profession);
                mTvTopTypeText.setText(R.string.study_profress);
                mTvTopTypeText.setTextColor(getResources().getColor(R.color.home_professor));
                break;
            case Constant.TYPE_ATTACH:
                mIvTopTypeIcon.setImageResource(R.mipmap.home_icon_attach);
                mTvTopTypeText.setText(R.string.study_attach);
                mTvTopTypeText.setTextColor(getResources().getColor(R.color.home_attach));
                break;
            case Constant.TYPE_VIDEO:
                mIvTopTypeIcon.setImageResource(R.mipmap.home_icon_video);
                mTvTopTypeText.setText(R.string.study_video);
                mTvTopTypeText.setTextColor(getResources().getColor(R.color.home_video));
                break;
        }
    }

    /**
     * 设置用户头像图片
     */
    public void setUserIcon(Bitmap userIcon){
        // Sets the image on the thumbnail field directly, so onCreateView must have run first.
        mUserIcon.setImage(userIcon);
    }
    /**
     * 设置用户头像图片
     */
    public void setUserIcon(int resourceId){
        mUserIcon.setImage(resourceId);
    }

    /**
     * 设置middle文字，默认控件
     * @param title
     */
    public void setMiddleText(String title){
        // Does nothing before onCreateView, while the field is still null.
        if (mMiddleText != null) {
            mMiddleText.setText(title);
        }
    }
    /**
     * 设置middle文字，默认控件
     * @param resId
     */
    public void setMiddleText(int resId){
        if (mMiddleText != null) {
            mMiddleText.setText(resId);
        }
    }

    /**
     * 设置MiddleText右侧图标
     */
    public void setMiddleCompountDrawable(){
        // setCompoundDrawables uses the bounds already set on the drawable, so the bounds are
        // taken from its minimum size first.
        Drawable arraowDown = getResources().getDrawable(R.drawable.navigationbar_arrow_down);
        arraowDown.setBounds( 0, 0, arraowDown.getMinimumWidth(), arraowDown.getMinimumHeight());
        mMiddleText.setCompoundDrawables(null, null, arraowDown, null);
        // Each click builds a new popup through intiPopupMenu rather than reusing the previous
        // one.
        mMiddleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intiPopupMenu(mMiddleText);
            }
        });

    }

    /**
     * 初始化弹出菜单
     * @param anchor
     */
    private void intiPopupMenu(View anchor){
        View middleMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.middle_menu, null);
        ListView lvMenu = (ListView) middleMenuView.findViewById(R.id.lv_middle_menu);
        // Clearing the list before adding the five fixed entries means repeated opens show the
        // same five rows.
        mMenuList.clear();
        mMenuList.add("\u0467\ufffd\ufffd\ufffd\ufffd\u032c");
        mMenuList.add("\ufffd\ufffd\u046a\ufffd\ufffd");
        mMenuList.add("\ufffd\ufffd");
        mMenuList.add("\ufffd\ufffd\ufffd\ufffd");
        mMenuList.add("\ufffd\ufffd\ufffd\ufffd");
        lvMenu.setAdapter(new MyMenuAdapter());
        // The last argument makes the window focusable. Together with outside touch and a
        // background drawable, this lets a touch outside the popup close it.
        mPopupMenu = new PopupWindow(middleMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setTouchable(true);
        ColorDrawable dw= new ColorDrawable(android.R.color.transparent);
        mPopupMenu.setBackgroundDrawable(dw);

        // The offsets shift the popup by half the middle text's width and one full height, with
        // CENTER_HORIZONTAL gravity. For example, a 200×48 text gives offsets of 100 and 48.
        if (mPopupMenu != null && !mPopupMenu.isShowing()){
            //显示在中间下方
            mPopupMenu.showAsDropDown(mMiddleText, mMiddleText.getWidth()/2, mMiddleText.getHeight(),
                    Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * 设置右侧按钮文字和点击事件
     * @param text
     * @param onClickListener
     */
    public void setRightTextAndListener(String text, View.OnClickListener onClickListener){
        // Does nothing before onCreateView. A null listener keeps whatever handler the right text
        // already has.
        if (mRightSaveText != null){
            mRightSaveText.setText(text);
            if (onClickListener != null){
                mRightSaveText.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * 设置消息提示图标显示隐藏
     * @param isVisible
     */
    public void setMessageAlertVisibility(boolean isVisible){
        // Hiding uses GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        if (isVisible){
            mIvMessageAlert.setVisibility(View.VISIBLE);
        }else {
            mIvMessageAlert.setVisibility(View.GONE);
        }
    }

    /**
     * 设置用户头像点击事件
     * @param onClickListener
     */
    public void setUserIconListener(View.OnClickListener onClickListener){
        // Like the other setters that use the view fields without a null check, this needs
        // onCreateView to have run first.
        mUserIcon.setOnClickListener(onClickListener);
    }

    /**
     * 设置头部栏菜单点击事件
     * @param onClickListener
     */
    public void setMenuBarListener(View.OnClickListener onClickListener){
        mIvHomeBarMenu.setOnClickListener(onClickListener);
    }

    /**
     * 设置中间按钮文字
     * @param type
     */
    public void setMiddleTextType(int type){
        // Maps a content type to a middle title string; a type with no branch leaves the current
        // text as it is.
        if (type == Constant.TYPE_HOME){
            mMiddleText.setText(R.string.study_dynamic);
        }else if (type == Constant.TYPE_PROFESSOR_POST){
            mMiddleText.setText(R.string.study_profress);
        }else if (type == Constant.TYPE_CASE){
            mMiddleText.setText(R.string.study_case);
        }else if (type == Constant.TYPE_ATTACH){
            mMiddleText.setText(R.string.study_attach);
        }else if (type == Constant.TYPE_VIDEO){
            mMiddleText.setText(R.string.study_video);
        }else if (type == Constant.TYPE_NEWS){
            mMiddleText.setText(R.string.study_news);
        }
    }

    /**
     * 切换左侧图标，显示用户头像或返回按钮
     */
    public void switchLeftIcon(boolean isUserIconVisibility){
        // Afterwards exactly one of the two left views is visible.
        if (isUserIconVisibility){
            mUserIcon.setVisibility(View.VISIBLE);
            mIvBack.setVisibility(View.GONE);
        }else {
            mUserIcon.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);
        }
    }

    public void setIvBackListener(View.OnClickListener onClickListener){
        mIvBack.setOnClickListener(onClickListener);
    }



    /**
     * 弹窗listview菜单适配器
     */
    class MyMenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads mMenuList live, so the adapter reflects the entries added just before it was
            // set.
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // new row is inflated.
            ViewHolder holder = null;
            if (view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_list, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_menu_title);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvTitle.setText(mMenuList.get(position));

            return view;
        }

        class ViewHolder{
            TextView tvTitle;
        }
    }
}
