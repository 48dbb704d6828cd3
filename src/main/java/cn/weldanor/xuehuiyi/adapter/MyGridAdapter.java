/*
 * Feeds a grid with one square cell per picture path, plus a last cell with the add icon. The
 * adapter keeps its own copy of the paths, and setImgsPaths replaces that copy and refreshes the
 * grid.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.weldanor.xuehuiyi.R;

/**
 * The pictures chosen for a post, then the tile that adds more.
 */
public class MyGridAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Filled by copying, so changes to the caller's list show only after setImgsPaths.
     */
    private final List<String> mImgsPaths = new ArrayList<String>();

    public MyGridAdapter(List<String> imgsPaths, Context context) {
        mContext = context;
        mImgsPaths.addAll(imgsPaths);
    }

    public void setImgsPaths(List<String> imgsPaths) {
        mImgsPaths.clear();
        mImgsPaths.addAll(imgsPaths);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile: three paths give four cells, and position 3 is the
        // tile.
        return mImgsPaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add tile has no item, so it returns null.
        return position < mImgsPaths.size() ? mImgsPaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell; both branches below set its image, so no old picture remains.
        ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.post_pic_size);
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < mImgsPaths.size()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes at a quarter of each side, one sixteenth of the pixels. decodeFile returns
            // null for an unreadable file, which leaves the cell empty.
            opt.inSampleSize = 4;
            image.setImageBitmap(BitmapFactory.decodeFile(mImgsPaths.get(position).trim(), opt));
        } else {
            image.setImageResource(R.drawable.add_pic_ic);
        }
        return image;
    }
}
