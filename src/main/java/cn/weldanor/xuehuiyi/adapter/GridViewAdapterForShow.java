/*
 * Shows a grid of image cells from an array of relative image paths, each titled with a picture
 * label and its 1-based number. The constructor keeps the full URLs, which are the media prefix
 * plus the path, in input order for callers of getBitmapUrls. getView rebuilds the same URL per
 * cell and hands it to xUtils BitmapUtils, which shows a default loading image until the bitmap
 * arrives.
 */
package cn.weldanor.xuehuiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.uis.MyGridView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapterForShow extends ArrayAdapter<String> {

    /**
     * Full image URLs, built once in the constructor in the same order as the input array.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    private Context mContext;
    private BitmapUtils mBitmapUtils;

    public GridViewAdapterForShow(Context context, int textViewResourceId,
                                  String[] objects, MyGridView gv) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mBitmapUtils = new BitmapUtils(mContext);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_load_bg);

        for (int i = 0; i < objects.length; i++) {
            mImageUrls.add("http://media.example/" + objects[i]);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String url = "http://media.example/" + getItem(position);
        View view;
        // A recycled convertView is reused; the cell layout is inflated only when none is given.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.gridview_item_for_show, null);
        } else {
            view = convertView;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.id_item_image);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);

        textView.setText(mContext.getResources().getString(R.string.picture) +
                mContext.getResources().getString(R.string.blank) + (position + 1));

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The cell height is a third of the screen width less 26 pixels; on a 720-pixel screen
        // that gives (720 - 26) / 3 = 231 with integer division.
        params.height = (width - 26)/3;
        imageView.setLayoutParams(params);
        mBitmapUtils.display(imageView, url);
        return view;
    }

    public List<String> getBitmapUrls() {
        return mImageUrls;
    }
}
