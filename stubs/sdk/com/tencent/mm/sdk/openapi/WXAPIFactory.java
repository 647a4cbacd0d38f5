// Stand-in for the WeChat SDK: the "WeChat app" signs in its user (account) at the WeChat sign-in
// stand-in (https://api.weixin.qq.com) and answers the app's wxapi.WXEntryActivity with a code.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

    /** The WeChat user signed in on this phone. Tests may change it. */
    public static String account = "wx_tester";

    private static boolean sInstalled = true;

    /** Test hook: whether the WeChat app is installed on this phone. */
    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    /**
     * checkSignature is ignored in this stub; in the WeChat SDK it turns on the check of the
     * WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {

        private static final String EXTRA_ERR_CODE = "wx_err_code";
        private static final String EXTRA_CODE = "wx_code";
        private static final String EXTRA_STATE = "wx_state";

        private final Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return sInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only sign-in requests are handled and all others give false, while the WeChat SDK
            // also sends shares and other request types to WeChat.
            if (!sInstalled || !(req instanceof SendAuth.Req)) {
                return false;
            }
            final SendAuth.Req auth = (SendAuth.Req) req;
            // Instead of opening WeChat, the stub fetches a code over HTTP and starts the app's
            // WXEntryActivity itself. The extras it adds are its own, and only this stub's
            // handleIntent reads them.
            new Thread() {
                @Override
                public void run() {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(mContext.getPackageName(),
                            mContext.getPackageName() + ".wxapi.WXEntryActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(EXTRA_STATE, auth.state);
                    try {
                        String answer = get("https://api.weixin.qq.com/connect/oauth2/authorize?appid="
                                + URLEncoder.encode(mAppId, "UTF-8")
                                + "&account=" + URLEncoder.encode(account, "UTF-8")
                                + "&scope=" + URLEncoder.encode(auth.scope, "UTF-8")
                                + "&state=" + URLEncoder.encode(auth.state, "UTF-8"));
                        intent.putExtra(EXTRA_CODE, new JSONObject(answer).getString("code"));
                        intent.putExtra(EXTRA_ERR_CODE, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra(EXTRA_ERR_CODE, -1);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mContext.startActivity(intent);
                        }
                    });
                }
            }.start();
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }

        private static String get(String url) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                return new String(conn.getInputStream().readAllBytes(), "UTF-8");
            } finally {
                conn.disconnect();
            }
        }
    }
}
