package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/**
 * Stand-in for yalantis' item click listener.
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
