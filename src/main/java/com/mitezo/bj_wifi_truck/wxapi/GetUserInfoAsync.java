/*
 * Runs in the WeChat login flow once an access token and openid are known: the background step
 * queries the WeChat userinfo endpoint, saves nickname, head image and unionid on the App object
 * and shows a welcome toast, then the UI step starts CheckRegisteredAsync with that unionid. The
 * unionid passes between the two steps through the mUniqueId field, which is set only when the
 * fields were read. Execute it with params[0] as the access token and params[1] as the openid.
 */
package com.mitezo.bj_wifi_truck.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.login.CheckRegisteredAsync;
import com.mitezo.bj_wifi_truck.util.Util;
import com.mitezo.casa.exception.NetworkException;
import com.mitezo.casa.network.Network;

/**
 * Fetches the WeChat profile, stores nickname, head icon and unionid on App, then checks
 * registration. Result 0 is success, 1 is a network failure or an error reply.
 */
public class GetUserInfoAsync  extends AsyncTask<String, Void, Integer> {
    public static final String TAG_UNIQUE_ID = "unionid";
    public static final String QUERY_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    public static final String TAG_NICKNAME = "nickname";
    private static final String TAG_USER_IMAGE_URL = "headimgurl";
    private Activity mActivity;
    private App mApp;
    private String mUniqueId;

    public GetUserInfoAsync(Activity activity) {
        mActivity = activity;
        mApp = (App) mActivity.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(String... params) {
        String access_token = params[0];
        String openid = params[1];
        String url = String.format(QUERY_USER_INFO, access_token, openid);

        try {
            // The reply is parsed as one JSON object; a normal reply must carry nickname,
            // headimgurl and unionid.
            String response = Network.getInstance().get(url);

            JsonElement jsonElement = new JsonParser().parse(response);
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            // An error reply (e.g. an expired token) has errcode and errmsg instead of the fields
            // below.
            if (jsonObject.has("errcode")) {
                return 1;
            }
            final String nickName = jsonObject.get(TAG_NICKNAME).getAsString();
            String userImageUrl = jsonObject.get(TAG_USER_IMAGE_URL).getAsString();
            mUniqueId = jsonObject.get(TAG_UNIQUE_ID).getAsString();
            mApp.setNickNameWeChat(nickName);

            final String messageWelcome = mActivity.getResources().getString(R.string.welcome_message);

            // doInBackground runs off the UI thread, so the toast is posted to the activity's UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity.getApplicationContext(), messageWelcome + nickName, Toast.LENGTH_LONG).show();
                }
            });

            // The head image is downloaded here in the background thread; the value 2 given with
            // it is also passed as the second argument to CheckRegisteredAsync.
            Bitmap bitmap = Util.getbitmap(userImageUrl);
            mApp.setUserHeadIcon(bitmap, 2);
            mApp.setThirdPartyUserIdWeChat(mUniqueId);
        } catch (NetworkException e) {
            e.printStackTrace();
            return  1;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // onPostExecute runs on the UI thread, so runOnUiThread runs its Runnable at once;
        // mUniqueId was set by doInBackground before it returned 0.
        switch (result) {
            case 0:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CheckRegisteredAsync(mActivity).execute(mUniqueId, String.valueOf(2), "true");
                    }
                });
                break;
            case 1:
                // Network failures and WeChat error replies both end here with the same message.
                Toast.makeText(mActivity.getApplicationContext(), "Environment setting error", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
