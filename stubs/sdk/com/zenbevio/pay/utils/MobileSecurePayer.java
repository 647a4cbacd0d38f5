// Stand-in for the bank-card payment SDK's MobileSecurePayer (billing: unpaid unless a test's own
// call sets it paid). When paid it notifies the order's notify_url as the gateway would, then
// answers the app's handler with a signed result (MD5 over the sorted k=v pairs + "&key=").
package com.zenbevio.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MobileSecurePayer {

    private static final String TAG = "MobileSecurePayer";
    private static final String MD5_KEY = "YOUR_MD5_KEY";

    private static boolean sPaid;

    /** Test hook: the next payments succeed (true) or the user cancels them (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * The payment SDK shows its own payment screen over the given activity. This stub shows
     * nothing and ignores both activity and isTest, and only setPaid decides whether a payment
     * succeeds or is cancelled.
     */
    public boolean pay(final String content, final Handler handler, final int what,
            Activity activity, boolean isTest) {
        // A cancel is queued to the handler before pay returns, with no action from anyone, unlike
        // the SDK, whose answer comes only after the user leaves its screen.
        if (!sPaid) {
            handler.obtainMessage(what, "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}")
                    .sendToTarget();
            return true;
        }
        new Thread(() -> {
            try {
                JSONObject order = new JSONObject(content);
                Map<String, String> answer = new TreeMap<>();
                answer.put("ret_code", "0000");
                answer.put("ret_msg", "交易成功");
                answer.put("result_pay", "SUCCESS");
                answer.put("no_order", order.optString("no_order"));
                answer.put("money_order", order.optString("money_order"));
                answer.put("oid_paybill", String.valueOf(System.currentTimeMillis()));

                notifyMerchant(order.getString("notify_url"), answer);

                answer.put("sign", sign(answer));
                handler.obtainMessage(what, new JSONObject(answer).toString()).sendToTarget();
            } catch (Exception e) {
                Log.e(TAG, "pay", e);
                Map<String, String> error = new TreeMap<>();
                error.put("ret_code", "9999");
                error.put("ret_msg", e.toString());
                handler.obtainMessage(what, new JSONObject(error).toString()).sendToTarget();
            }
        }).start();
        return true;
    }

    /** The gateway's form POST to the merchant server: no_order, money_order, oid_paybill, result_pay. */
    private static void notifyMerchant(String notifyUrl, Map<String, String> answer) throws Exception {
        StringBuilder form = new StringBuilder();
        for (String key : new String[]{"no_order", "money_order", "oid_paybill", "result_pay"}) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(key).append('=').append(URLEncoder.encode(answer.get(key), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            Log.d(TAG, "notify " + notifyUrl + ": " + conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }

    /** Lowercase hex MD5 of the sorted non-empty "k=v" pairs joined by "&", plus "&key=" + key. */
    private static String sign(Map<String, String> sorted) throws Exception {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        content.append("&key=").append(MD5_KEY);
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest(content.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
