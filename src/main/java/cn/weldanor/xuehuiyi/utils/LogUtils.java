/*
 * Wraps android.util.Log one level at a time; println and printStackTrace log under Constant.TAG,
 * the others under the caller's tag.
 */
package cn.weldanor.xuehuiyi.utils;

import android.util.Log;

import cn.weldanor.xuehuiyi.base.Constant;

/**
 * Logging that only writes while Constant.DEBUG is on.
 */
public class LogUtils {

    public static void println(String msg) {
        if (Constant.DEBUG) {
            // String.valueOf turns a null message into the text "null" instead of passing null on
            // to Log.
            Log.d(Constant.TAG, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (Constant.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Constant.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Constant.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Constant.DEBUG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void printStackTrace(Throwable tr) {
        if (Constant.DEBUG) {
            // The message is empty, so only the stack trace shows.
            Log.e(Constant.TAG, "", tr);
        }
    }
}
