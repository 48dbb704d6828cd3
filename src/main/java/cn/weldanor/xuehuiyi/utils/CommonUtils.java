/*
 * Inflates a layout resource with no parent view, so the root's layout_ parameters are not
 * applied.
 */
package cn.weldanor.xuehuiyi.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class CommonUtils {

    public static View initView(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
