package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for trinea's ToastUtils, which is not served: shows a toast of a string or a resource.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
