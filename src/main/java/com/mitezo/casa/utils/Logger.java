/*
 * Thin wrappers over android.util.Log; d formats only when arguments are given, so d(TAG, "100%")
 * logs the text as it is instead of throwing.
 */
package com.mitezo.casa.utils;

import android.util.Log;

public class Logger {

    /** 有参数时按 String.format 格式化，否则原样输出 */
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
