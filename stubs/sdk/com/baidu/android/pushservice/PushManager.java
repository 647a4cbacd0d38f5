// Stand-in for the Baidu push SDK: binds this install (a stable random user id and channel id) and
// hands the bind answer and arriving notifications to the app's receiver as broadcasts.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    private static final String PREFS = "baidu_push_stand_in";

    /**
     * loginType is ignored. The ids are made locally and kept in shared preferences, rather than
     * coming from the Baidu push service, and the bind answer is broadcast at once.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            userId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            channelId = String.valueOf(UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }

        JSONObject content = new JSONObject();
        try {
            content.put("user_id", userId);
            content.put("channel_id", channelId);
            content.put("appid", apiKey);
            content.put("request_id", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("error_msg", 0);
        intent.putExtra("content", content.toString());
        context.sendBroadcast(intent);
    }

    /**
     * deliver exists only in this stub. The Baidu SDK has no such method; its messages arrive from
     * its servers.
     */
    public static void deliver(Context context, String title, String description) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        context.sendBroadcast(intent);
    }
}
