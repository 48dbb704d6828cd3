/*
 * Unlike yalantis' menu, whose rows unfold one by one in an animation, this stub opens and closes
 * at once as a plain dialog, and it uses neither the item's divider colour nor the animation
 * duration.
 */
package com.yalantis.contextmenu.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

/**
 * Stand-in for yalantis' ContextMenuDialogFragment, which is not served: a column of rows (icon
 * and title) at the top right, under the action bar. The hosting activity, when it implements
 * them, is the listener of taps and long taps; a tap also closes the menu.
 */
public class ContextMenuDialogFragment extends DialogFragment {
    private MenuParams mParams;
    private OnMenuItemClickListener mClickListener;
    private OnMenuItemLongClickListener mLongClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams params) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.mParams = params;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMenuItemClickListener) {
            mClickListener = (OnMenuItemClickListener) context;
        }
        if (context instanceof OnMenuItemLongClickListener) {
            mLongClickListener = (OnMenuItemLongClickListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mParams.getMenuObjects().size(); i++) {
            column.addView(row(mParams.getMenuObjects().get(i), i));
        }
        dialog.setContentView(column);
        dialog.setCanceledOnTouchOutside(mParams.isClosableOutside());
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = mParams.getActionBarSize();
        window.setAttributes(lp);
        return dialog;
    }

    private View row(MenuObject item, final int position) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(item.getBgColor());
        int size = mParams.getActionBarSize();
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        TextView title = new TextView(getActivity());
        title.setText(item.getTitle());
        title.setPadding(size / 3, 0, size / 3, 0);
        row.addView(title);
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(item.getResource());
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onMenuItemClick(v, position);
                }
                dismiss();
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongClickListener != null) {
                    mLongClickListener.onMenuItemLongClick(v, position);
                }
                return true;
            }
        });
        return row;
    }
}
