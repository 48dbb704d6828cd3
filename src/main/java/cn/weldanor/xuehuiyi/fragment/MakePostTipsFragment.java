/*
 * Inflates the tips layout for writing a forum post and fills its three bullet ImageViews with
 * grey circle bitmaps drawn in code by BitmapUtils.drawCirclePoint.
 */
package cn.weldanor.xuehuiyi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.utils.BitmapUtils;

//发布论坛帖子时的提示
public class MakePostTipsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_make_post_tips,null);
        //列表前的小圆点
        ((ImageView)view.findViewById(R.id.iv1)).setImageBitmap(BitmapUtils.drawCirclePoint("#6b6b6b",5));
        ((ImageView)view.findViewById(R.id.iv2)).setImageBitmap(BitmapUtils.drawCirclePoint("#6b6b6b",5));
        ((ImageView)view.findViewById(R.id.iv3)).setImageBitmap(BitmapUtils.drawCirclePoint("#6b6b6b",5));
        return view;
    }
}
