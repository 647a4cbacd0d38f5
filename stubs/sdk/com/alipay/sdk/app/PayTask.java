// Stand-in for the Alipay SDK's pay call (billing: unpaid unless a test's own call sets it paid).
// Answers in Alipay's result format: resultStatus={..};memo={..};result={..}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean sPaid;

    /** Test hook: the next payments succeed (true) or are cancelled by the user (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * The activity is ignored and no payment screen is shown, unlike the Alipay SDK.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (!sPaid) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        String tradeNo = String.valueOf(System.currentTimeMillis());
        return "resultStatus={9000};memo={};result={" + orderInfo + "&trade_no=\"" + tradeNo + "\"}";
    }
}
