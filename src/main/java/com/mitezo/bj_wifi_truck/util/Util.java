/*
 * Static helpers: a connectivity check, a blocking image download, and two routines that turn
 * traffic amounts in KB into display text and chart limits. getbitmap does network IO on the
 * calling thread, so it has to be called off the Android main thread.
 */
package com.mitezo.bj_wifi_truck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitezo.casa.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    private static final int TIMEOUT = 15000;
    private static final DecimalFormat QUOTA_FORMAT = new DecimalFormat("0.##");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** 下载图片，失败时返回 null */
    public static Bitmap getbitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream gives null for bytes that are not an image, so callers see null for
                // that case as well as for an IOException.
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Logger.e(TAG, "" + e);
            return null;
        }
    }

    /** 流量（单位 KB）转为 KB / MB / GB 文字，最多两位小数 */
    public static String convertQuotaUnit(int kb) {
        // Example: 512 gives 512KB, 1536 gives 1.5MB, 2048 gives 2MB because 0.## drops trailing
        // zeros, and 1048576 gives 1GB.
        if (kb < 1024) {
            return kb + "KB";
        } else if (kb < 1024 * 1024) {
            return QUOTA_FORMAT.format(kb / 1024.0) + "MB";
        }
        return QUOTA_FORMAT.format(kb / (1024.0 * 1024)) + "GB";
    }

    /** 图表上限：最大值向上取整到所在单位（KB/MB/GB）的整数，至少 1KB，不为 0 */
    public static int getMaxValue(int maxValue) {
        int unit = 1;
        // unit climbs from KB to MB to GB while maxValue is at least 1024 units, stopping at GB;
        // the result is then rounded up to a whole unit. Example: 1500 gives unit 1024 and 2048;
        // 500 stays 500; 0 gives 1 through Math.max.
        while (unit < 1024 * 1024 && maxValue >= unit * 1024) {
            unit *= 1024;
        }
        return (int) Math.max(unit, ((long) maxValue + unit - 1) / unit * unit);
    }
}
