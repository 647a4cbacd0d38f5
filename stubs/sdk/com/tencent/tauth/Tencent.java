// Stand-in for the Tencent QQ SDK: signs in the phone's QQ user (account) at the QQ sign-in
// stand-in (https://graph.qq.com) and keeps the session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Tencent {

    /** The QQ user signed in on this phone. Tests may change it. */
    public static String account = "qq_tester";

    private static boolean sUserCancels;

    /** Test hook: the user cancels the QQ sign-in screen. */
    public static void setUserCancels(boolean cancel) {
        sUserCancels = cancel;
    }

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * This stub opens no QQ app or web page and ignores scope, so no one is asked to approve
     * anything: it fetches a token over HTTP for the static account, whereas the QQ SDK sends the
     * user to the QQ app or its web page to approve.
     */
    public int login(final Activity activity, String scope, final IUiListener listener) {
        new Thread(() -> {
            if (sUserCancels) {
                activity.runOnUiThread(listener::onCancel);
                return;
            }
            String url = null;
            try {
                url = "https://graph.qq.com/oauth2.0/token?client_id="
                        + URLEncoder.encode(mToken.getAppId(), "UTF-8")
                        + "&account=" + URLEncoder.encode(account, "UTF-8");
                JSONObject answer = new JSONObject(httpGet(url));
                activity.runOnUiThread(() -> listener.onComplete(answer));
            } catch (Exception e) {
                UiError error = new UiError(-1, e.toString(), url);
                activity.runOnUiThread(() -> listener.onError(error));
            }
        }).start();
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** A GET to the QQ sign-in stand-in; the body as text. */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            return new String(conn.getInputStream().readAllBytes(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
