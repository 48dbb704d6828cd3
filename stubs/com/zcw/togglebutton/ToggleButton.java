/*
 * Unlike zcw's toggle, a View that draws itself, this stub is the platform Switch and looks like
 * one.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stand-in for zcw's ToggleButton, which is not served: a switch that reports each change to its
 * OnToggleChanged listener.
 */
public class ToggleButton extends Switch {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleChanged(final OnToggleChanged listener) {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onToggle(isChecked);
            }
        });
    }
}
