/*
 * WeChat sign-in callback screen: the WeChat SDK delivers its answer through handleIntent to
 * onResp. A successful SendAuth answer carries a one-time code; a Run task exchanges it at the
 * WeChat OAuth endpoint for access_token and openid off the main thread, then onSuccess hands the
 * pair to GetUserInfoAsync. Any other answer type, a non-zero errCode, or a failed exchange
 * finishes the screen, the last one with a network-failure toast.
 */
package com.mitezo.bj_wifi_truck.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.casa.network.Network;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;
import com.mitezo.casa.utils.Logger;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands its sign-in answer to this screen. The code is traded for an access token and
 * openid, then GetUserInfoAsync takes over.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String QUERY_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled here; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d(TAG, "WeChat resp type: %d errCode: %d", resp.getType(), resp.errCode);
        // errCode 0 means success; a cancelled or denied sign-in ends here without any message.
        if (resp.getType() != SendAuth.TYPE || resp.errCode != 0) {
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        Run.getInstance().submit(new ThreadListener<String[]>() {

            @Override
            public String[] call() throws Exception {
                // A non-2xx reply throws NetworkException, and a JSON reply lacking access_token
                // or openid makes get return null so getAsString throws; both reach onFail through
                // Run.
                String response = Network.getInstance().get(String.format(QUERY_TOKEN, APP_ID, APP_SECRET, code));
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                return new String[]{json.get("access_token").getAsString(), json.get("openid").getAsString()};
            }

            @Override
            public void onSuccess(String[] tokenAndOpenId) {
                // The pair is ordered access token, then openid; this screen stays open and is
                // passed on to GetUserInfoAsync.
                new GetUserInfoAsync(WXEntryActivity.this).execute(tokenAndOpenId);
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
