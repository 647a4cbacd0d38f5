/*
 * Ends the user's session on explicit logout or when a stored cookie has expired. Both paths clear
 * the Network cookie store, delete the session file in the app's files directory and mark the App
 * logged out; only logout also clears the App's data, and only the expiry check sends the user to
 * the login screen.
 */
package com.mitezo.bj_wifi_truck.util;

import android.content.Context;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.casa.network.Network;
import com.mitezo.casa.utils.Logger;

import java.net.HttpCookie;
import java.util.List;

public class AccountUtils {

    private static final String TAG = AccountUtils.class.getSimpleName();

    /** log out */
    public static void logout(Context context) {
        Logger.d(TAG, "Logout");

        App app = (App) context.getApplicationContext();

        Network.getInstance().getCookieManager().getCookieStore().removeAll();
        Network.getInstance().deleteSessionFile(context.getFilesDir());

        app.setLogin(false);
        app.clearAllData();
    }

    /**
     * Stops at the first expired cookie, so the reset and redirect happen at most once; with no
     * expired cookie nothing changes. The context must be an Activity, because startLoginActivity
     * casts it to finish it.
     */
    public static void checkAccount(Context context){
        Logger.d(TAG, "Check cookie");
        App app = (App) context.getApplicationContext();

        List<HttpCookie> cookieList = Network.getInstance().getCookieManager().getCookieStore().getCookies();
        for (HttpCookie c : cookieList) {
            if (c.hasExpired()) {
                Logger.d(TAG, "Cookie expird");

                Network.getInstance().getCookieManager().getCookieStore().removeAll();
                Network.getInstance().deleteSessionFile(context.getFilesDir());

                app.setLogin(false);
                IntentUtils.startLoginActivity(context);
                Toast.makeText(context.getApplicationContext(), "登入过期请重新登入", Toast.LENGTH_LONG).show();

                break;
            }
        }

    }
}
