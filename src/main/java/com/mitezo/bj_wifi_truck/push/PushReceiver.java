/*
 * Baidu push callbacks that keep the binding ids in the App object and flag new notifications.
 * onBind stores the user id and channel id only when errorCode is 0; onNotificationArrived sets
 * the new-notification flag in App and then broadcasts action_dot so a listening screen can redraw
 * its dot.
 */
package com.mitezo.bj_wifi_truck.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.casa.utils.Logger;

/**
 * Baidu push receiver: keeps the bound user id and channel id, and marks new notifications
 * ("action_dot" redraws the dot on the menu).
 */
public class PushReceiver extends PushMessageReceiver {

    private static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        Logger.d(TAG, "onBind errorCode: %d appid: %s userId: %s channelId: %s", errorCode, appid,
                userId, channelId);
        // A failed bind leaves ids from an earlier successful bind in place.
        if (errorCode == 0) {
            App app = (App) context.getApplicationContext();
            app.setBaiduUserId(userId);
            app.setBaiduChannelId(channelId);
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description,
            String customContentString) {
        Logger.d(TAG, "notification arrived: %s %s", title, description);
        ((App) context.getApplicationContext()).setNewNotification(true);
        Intent intent = new Intent("action_dot");
        // setPackage limits the broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
