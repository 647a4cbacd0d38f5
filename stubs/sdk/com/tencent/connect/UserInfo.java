// Stand-in for the Tencent QQ SDK: reads the signed-in user's profile from the QQ stand-in
// (https://graph.qq.com/user/get_user_info).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.net.URLEncoder;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String url = null;
            try {
                url = "https://graph.qq.com/user/get_user_info?access_token="
                        + URLEncoder.encode(mToken.getAccessToken(), "UTF-8")
                        + "&oauth_consumer_key=" + URLEncoder.encode(mToken.getAppId(), "UTF-8")
                        + "&openid=" + URLEncoder.encode(mToken.getOpenId(), "UTF-8");
                JSONObject answer = new JSONObject(Tencent.httpGet(url));
                int ret = answer.optInt("ret", -1);
                if (ret == 0) {
                    main.post(() -> listener.onComplete(answer));
                } else {
                    UiError error = new UiError(ret, answer.optString("msg"), answer.toString());
                    main.post(() -> listener.onError(error));
                }
            } catch (Exception e) {
                UiError error = new UiError(-1, e.toString(), url);
                main.post(() -> listener.onError(error));
            }
        }).start();
    }
}
