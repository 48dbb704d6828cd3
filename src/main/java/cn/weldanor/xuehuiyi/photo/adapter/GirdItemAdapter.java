package cn.weldanor.xuehuiyi.photo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the picker's grid; the chosen ones, kept in mSelectedImage, are marked.
 */
public class GirdItemAdapter extends BaseAdapter {
    /**
     * The paths chosen in the picker, read by the post screen when it returns.
     */
    public static List<String> mSelectedImage = new ArrayList<String>();
    private final Context mContext;
    private final List<String> mPaths;
    private final int mSize;

    public GirdItemAdapter(Context context, List<String> paths, int size) {
        mContext = context;
        mPaths = paths;
        mSize = size;
    }

    /**
     * Marks the picture at position if it was not chosen, else unmarks it.
     */
    public void toggle(int position) {
        String path = mPaths.get(position);
        if (!mSelectedImage.remove(path)) {
            mSelectedImage.add(path);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        image.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 4;
        image.setImageBitmap(BitmapFactory.decodeFile(mPaths.get(position), opt));
        boolean selected = mSelectedImage.contains(mPaths.get(position));
        image.setSelected(selected);
        image.setColorFilter(selected ? Color.argb(0x77, 0, 0, 0) : Color.TRANSPARENT);
        return image;
    }
}
