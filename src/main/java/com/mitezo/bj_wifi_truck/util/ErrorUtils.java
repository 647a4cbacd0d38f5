/*
 * Turns a numeric real-name verification status into a long toast. The two methods read the same
 * codes differently: 1 is a binding prompt in showUserReal but a verified notice in
 * showCertification.
 */
package com.mitezo.bj_wifi_truck.util;

import android.content.Context;
import android.widget.Toast;

public class ErrorUtils {

    private static final String TAG = ErrorUtils.class.getSimpleName();

    /**
     * 0 asks for real-name verification via the top-right corner, 1 asks the user to bind first, 2
     * says review is in progress, 3 reports an SN fault; any other value, negatives included, says
     * the review failed and must be resubmitted.
     */
    public static void showUserReal(Context context, int userReal){
        switch (userReal) {
            case 0:
                Toast.makeText(context, "请点击右上角进行实名认证", Toast.LENGTH_LONG).show();
                break;

            case 1:
                Toast.makeText(context, "请您先绑定汇盒", Toast.LENGTH_LONG).show();
                break;

            case 2:
                Toast.makeText(context, "实名认证信息正在审核中...", Toast.LENGTH_LONG).show();
                break;

            case 3:
                Toast.makeText(context, "SN 异常", Toast.LENGTH_LONG).show();
                break;

            default:
                Toast.makeText(context, "审核未通过，请重新提交！", Toast.LENGTH_LONG).show();
        }
    }

    public static void showCertification(Context context, int userReal){
        switch (userReal){
            // Status 0 shows nothing here.
            case 0:
                break;

            case 1:
                Toast.makeText(context, "你已经通过了实名认证", Toast.LENGTH_LONG).show();
                break;

            case 2:
                Toast.makeText(context, "实名认证信息正在审核中...", Toast.LENGTH_LONG).show();
                break;

            case 3:
                Toast.makeText(context, "SN 异常", Toast.LENGTH_LONG).show();
                break;

            default:
                Toast.makeText(context, "审核未通过，请重新提交！", Toast.LENGTH_LONG).show();
        }
    }
}
