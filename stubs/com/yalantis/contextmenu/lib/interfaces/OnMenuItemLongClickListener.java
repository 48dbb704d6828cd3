package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/**
 * Stand-in for yalantis' item long click listener.
 */
public interface OnMenuItemLongClickListener {
    void onMenuItemLongClick(View clickedView, int position);
}
