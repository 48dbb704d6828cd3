package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for baoyz's swipe menu, which is not served: the items that a swiped row shows.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
