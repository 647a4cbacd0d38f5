// Stand-in for the Baidu push SDK: the receiver base class that turns the stand-in's broadcasts
// into onBind and onNotificationArrived calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only bind results and arrived notifications reach a subclass in this stub, while the Baidu SDK's
 * receiver also dispatches other events, such as unbind and message callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_RECEIVE.equals(intent.getAction())
                && "method_bind".equals(intent.getStringExtra("method"))) {
            String appid = null;
            String userId = null;
            String channelId = null;
            String requestId = null;
            try {
                JSONObject content = new JSONObject(intent.getStringExtra("content"));
                appid = content.optString("appid", null);
                userId = content.optString("user_id", null);
                channelId = content.optString("channel_id", null);
                requestId = content.optString("request_id", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onBind(context, intent.getIntExtra("error_msg", 0), appid, userId, channelId, requestId);
        } else if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
            onNotificationArrived(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);
}
