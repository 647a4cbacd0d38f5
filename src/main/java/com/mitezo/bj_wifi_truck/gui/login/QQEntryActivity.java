/*
 * Runs QQ login through the Tencent SDK as soon as it is created: the shared Tencent instance is
 * created once, login starts, and a non-empty success response has its token, expiry and openid
 * copied onto that instance. With a valid session it fetches the QQ profile; on a separate thread
 * it saves the small avatar into App, toasts a welcome with the nickname, and starts GetQQIdAsync
 * with the token. An error or cancel from the SDK finishes the activity.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.util.Util;
import com.mitezo.casa.utils.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQEntryActivity extends Activity {

    /**
     * Log Tag
     */
    private static final String TAG = QQEntryActivity.class.getSimpleName();

    /**
     * Static, so every QQEntryActivity reuses the instance made by the first one.
     */
    public static Tencent mTencent;
    private static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private UserInfo mInfo;
    private App mApp;
    /**
     * Kept from the login response so that updateUserInfo can pass it to GetQQIdAsync.
     */
    private String mToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the login layout as the background while the QQ screens are shown.
        setContentView(R.layout.activity_login);
        mApp = (App) getApplicationContext();
        initQQLogin();
        // initQQLogin must run first so that mTencent is never null here.
        mTencent.login(this, "all", loginListener);
    }


    private void initQQLogin() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, QQEntryActivity.this);
        }
    }


    /**
     * Created as a field initializer, so it already exists when onCreate passes it to login.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };


    /**
     * 當自訂的監聽器實現IUiListener介面後，
     * 必須要實現介面的onComplete, onError, onCancel三個方法。
     * 空的回應不會交給 doComplete，錯誤或取消時結束畫面。
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null or empty {} response returns without doComplete and without finishing the
            // activity.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete(jsonResponse);
        }

        /**
         * Does nothing by default; loginListener overrides it to store the token and load the
         * profile.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    }


    /**
     * 從登入結果取出 access token、有效期限與 openid，
     * 並設定到 Tencent 物件上。
     *
     * @param jsonObject 登入結果
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // A missing key throws and is swallowed, leaving the Tencent token and openid unchanged;
        // updateUserInfo then acts only if the session still tests valid.
        try {
            mToken = jsonObject.getString("access_token");
            Logger.d(TAG, "QQ token: %s", mToken);
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The token and openid are set only when all three values are non-empty.
            if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(mToken, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 取得 QQ 使用者資料，儲存頭像、顯示歡迎訊息，再以 token 取得 QQ id
     */
    private void updateUserInfo() {
        // With no valid session nothing is requested and the activity stays open.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    finish();
                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;

                    // The avatar fetch, welcome toast and id lookup run on a new thread; the toast
                    // is posted back to the UI thread with runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject json = (JSONObject) response;
                            try {
                                String figureUrl = json.getString("figureurl_qq_1");
                                if (figureUrl != null) {
                                    Bitmap bitmap = Util.getbitmap(figureUrl);
                                    mApp.setUserHeadIcon(bitmap, 1);
                                }
                            } catch (JSONException e) {
                            }
                            // A separate try, so a missing avatar key still lets the welcome toast
                            // and the id lookup run.
                            try {
                                final String nickName = json.getString("nickname");
                                final String messageWelcome = getResources().getString(R.string.welcome_message);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), messageWelcome + nickName, Toast.LENGTH_LONG).show();
                                    }
                                });

                            } catch (JSONException e) {
                            }
                            String[] parameters = {mToken};
                            GetQQIdAsync controlAsync = new GetQQIdAsync(QQEntryActivity.this);
                            // Runs on the thread-pool executor, with the token kept from the login
                            // response as its only parameter.
                            controlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);
                        }
                    }.start();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            };
            // UserInfo is built from the session token set in initOpenidAndToken.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

}
