/*
 * Holds background, width and icon id, which SwipeMenuListView reads to build each item.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for baoyz's swipe menu item, which is not served: its background, width and icon.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
