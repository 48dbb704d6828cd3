/*
 * Pages through the picture urls passed in the "urls" extra with a ViewPager. Each page is a new
 * ImageView that the shared ImageLoader fills, and the pager opens at the "position" extra. The
 * activity is its own click listener, so a tap on any picture finishes it.
 */
package cn.weldanor.xuehuiyi;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.weldanor.xuehuiyi.utils.image.ImageLoader;

/**
 * A post's pictures ("urls"), one at a time from "position", swiped left and right.
 */
public class GalleryUrlActivity extends BaseActivity {
    private ViewPager mViewPager;
    private String[] mUrls;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gallery_url);
        // Read while the content is set up, so the adapter in initializeData already has the
        // array.
        mUrls = getIntent().getStringArrayExtra("urls");
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mViewPager = getViewById(R.id.vp_gallery);
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The intent must carry "urls"; the page count is that array's length.
                return mUrls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryUrlActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Every page shares the activity's onClick, which closes the gallery.
                image.setOnClickListener(GalleryUrlActivity.this);
                // Loads by url into this page's view; the extra boolean is passed to ImageLoader
                // as given.
                ImageLoader.getInstance().loadImage(mUrls[position], image, true);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set after the adapter so the index is applied; without the extra it opens at 0, and
        // ViewPager keeps the index within the page range.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * A tap on the picture closes the gallery.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
