/*
 * Shows the login screen unless App already reports a logged-in user, in which case it opens
 * MainActivity at once and closes. Otherwise it registers the WeChat API, wires every button to
 * one click handler, starts Baidu push and asks the server for the latest APK; a newer version
 * offers a DownloadManager download, and mReceiver opens the package installer when the download
 * completes. Phone login calls Api on a background task, stores the result in App, then either
 * starts BindingAsync or opens MainActivity. The WeChat and QQ buttons reuse a stored third-party
 * id through CheckRegisteredAsync, or start the SDK authorization first.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.DebugActivity;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.IntentUtils;
import com.mitezo.bj_wifi_truck.util.Util;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;
import com.mitezo.casa.network.Network;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;
import com.mitezo.casa.utils.Logger;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登入畫面
 * - 有三種登入方法
 * - A. 手機號碼 => 呼叫 Server API
 * - B. 第三方 微信 => 使用 微信 SDK
 * - C. 第三方 QQ => 使用 QQ SDK
 * - 除了上述手動操作
 * - 會去詢問 Server 端是否有新版的app
 * - 如果有 會有對話框叫使用者決定要不要更新 要更新的話則使用 DownloadManager 下載APP
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log Tag
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * 手機號碼登入相關
     */
    private EditText edit_txt_phone_number;
    private EditText edit_txt_password;

    /**
     * Copied from the inputs on the UI thread before the task is submitted, so the background call
     * and onSuccess read the same values.
     */
    private String phone_number;
    private String password;
    /**
     * Holds this activity; onSuccess casts it to Activity for BindingAsync.
     */
    private Context mContext;

    /**
     * App 建立好全域變數區
     */
    private App mApp;

    /**
     * 微信相關
     */
    private static IWXAPI WXapi;


    /**
     * 開關區
     */
    /**
     * 是否開啟線上更新功能
     */
    private static final boolean ENABLE_APP = true;



    /**
     * Debug 相關 key filed
     */
    private static final int DEBUG_COUNT = 7;
    /**
     * Counts taps on the profile image; see onClick for how the seventh tap opens DebugActivity.
     */
    private int debugCount = 0;

    /**
     * APK Download
     */
    private static final String APK_NAME = "install.apk";
    /**
     * Set only when the user accepts the update dialog.
     */
    private DownloadManager manager;

    /**
     * 接收下載完成與綁定通知廣播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves both registered actions and branches on the action string.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Same path that updateApkDialog gives DownloadManager as the destination, so the
                // installer opens the file just written there.
                Uri uri = Uri.fromFile(new File(getExternalFilesDir(null), APK_NAME));
                Logger.d(TAG, "apk path: %s", uri.toString());
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(install);
            } else if (intent.getAction().equals("bindingNotify")) {
                String bindingReturnValue = intent.getExtras().getString("bindingReturnValue");
                Intent intentMain = new Intent(mContext, MainActivity.class);
                startActivity(intentMain, Animation.getPageSlideInAnim(LoginActivity.this));
                finish();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (App) getApplicationContext();
        // A logged-in user skips the layout and all setup; finish() keeps Back from returning to
        // this screen.
        if (mApp.isLogin()) {
            Intent intentMain = new Intent(this, MainActivity.class);
            startActivity(intentMain, Animation.getPageSlideInAnim(this));
            finish();
        } else {
            // The layout must be set before initView looks up views, and initWeChat must run
            // before any click can use the static WXapi.
            setContentView(R.layout.activity_login);
            initWeChat();
            initView();
            initPush();
            checkVersionDownload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so a download-complete or binding broadcast that
        // arrives while paused is not received.
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(mReceiver, new IntentFilter("bindingNotify"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading dialog whenever this screen leaves the foreground, for example when
        // QQEntryActivity or another screen opens over it.
        stopLoad();
        unregisterReceiver(mReceiver);
    }

    /**
     * 註冊微信
     */
    private void initWeChat() {
        // WXapi is static, so each new LoginActivity replaces the instance that onClick and
        // requestWeChat use.
        WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        WXapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 初始化推播
     */
    private void initPush() {
        Logger.d(TAG, "Init Push");
        PushManager.startWork(getApplicationContext(), 0, getString(R.string.baidu_api_key));
    }


    /**
     * 填入測試帳號與密碼
     */
    private void testAccount() {
        edit_txt_phone_number.setText("13800000000");
        edit_txt_password.setText("13800000000");
    }

    private void initView() {
        edit_txt_phone_number = (EditText) findViewById(R.id.editTxtPhoneNumber);
        // Prefills the last saved account; a failed login sets it to null, so the field then
        // starts empty.
        edit_txt_phone_number.setText(mApp.getUserAccount());
        edit_txt_password = (EditText) findViewById(R.id.editTxtPassword);

        findViewById(R.id.profile_image).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnForgetPassword).setOnClickListener(this);
        findViewById(R.id.btnLoginWeChat).setOnClickListener(this);
        findViewById(R.id.btnLoginQQ).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }


    /**
     * 向伺服器查詢是否有新版APK
     */
    private void checkVersionDownload() {
        // The loading dialog stays up until onSuccess or onFail closes it.
        startLoad("正在加载...", "系统正在处理您的请求");
        Run.getInstance().submit(new ThreadListener<JsonObject>() {

            @Override
            public JsonObject call() throws Exception {
                return Api.getInstance().getApk();
            }

            @Override
            public void onSuccess(JsonObject result) {
                // Expects data.url and data.ver; if either key is missing, getAsString is called
                // on null and onSuccess throws before stopLoad.
                JsonObject data = result.getAsJsonObject("data");
                String url = data.get("url").getAsString();
                String version = data.get("ver").getAsString();
                // Example: server "v1.3.10" against "v1.3.9" gives a positive result and shows the
                // dialog; an equal or older server version shows nothing.
                int compare = compareVersion(version, "v1.3.9");
                Logger.d(TAG, "apk url: %s", url);
                Logger.d(TAG, "server apk ver: %s app ver: %s cmp num: %d", version, "v1.3.9", compare);
                if (compare > 0 && ENABLE_APP) {
                    updateApkDialog(url, version);
                }
                // Runs after the dialog is shown, so the update prompt appears as the loader
                // closes.
                stopLoad();
            }

            @Override
            public void onFail(Throwable e) {
                stopLoad();
            }
        });
    }

    /**
     * Compares "v1.3.10" and "v1.3.9" part by part: parts that are both plain numbers compare as numbers,
     * so 10 is newer than 9; any other part compares as text, so "9a" is newer than "9".
     */
    private static int compareVersion(String a, String b) {
        // replace strips every "v", not only a leading one, and the split is on literal dots.
        String[] x = a.replace("v", "").split("\\."), y = b.replace("v", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The shorter version is padded with "0" parts, so "v1.3" and "v1.3.0" compare equal.
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger keeps long digit runs from overflowing; String.compareTo returns a
            // character difference, so only the sign of the result is meaningful.
            int d = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            // The first differing part decides the result; later parts are not examined.
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * 向微信請求授權登入
     */
    private void requestWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        // Only sends the request; the authorization result reaches the app outside this class.
        WXapi.sendReq(req);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_image:
                // The check runs before the increment: taps one to six raise the count to 6, the
                // seventh sees 6, opens DebugActivity and resets to 0.
                if (debugCount == DEBUG_COUNT - 1) {
                    IntentUtils.startActivity(mContext, DebugActivity.class);
                    debugCount = 0;
                } else {
                    debugCount++;
                }
                break;
            case R.id.btnLogin:
                // Every network action below does nothing at all, with no message, when Util
                // reports no network.
                if (Util.isNetworkAvailable(this)) {
                    phone_number = edit_txt_phone_number.getText().toString();
                    password = edit_txt_password.getText().toString();
                    // break leaves the switch here, so an empty field shows a toast and no request
                    // is sent.
                    if (phone_number.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.login_empty_phone, Toast.LENGTH_LONG).show();
                        break;
                    } else if (password.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.login_empty_password, Toast.LENGTH_LONG).show();
                        break;
                    }
                    startLoad(R.string.loading_title, R.string.loading_message);
                    Run.getInstance().submit(new ThreadListener<JsonObject>() {
                        @Override
                        public JsonObject call() throws Exception {
                            // The server receives the phone number as "mobile" and the password as
                            // "pw".
                            ArrayList<NameValuePair> values = new ArrayList<>(2);
                            values.add(new BasicNameValuePair("mobile", phone_number));
                            values.add(new BasicNameValuePair("pw", password));
                            JsonObject result = Api.getInstance().login(values);
                            // Failures of the push-token update are caught and printed so they
                            // never fail the login; "123" is sent when the Baidu ids are still
                            // null.
                            try {
                                Api.getInstance().updateNotify("android", mApp.getBaiduUserId() == null ? "123" : mApp.getBaiduUserId(), mApp.getBaiduChannelId() == null ? "123" : mApp.getBaiduChannelId());
                            } catch (NetworkException e) {
                                e.printStackTrace();
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        public void onSuccess(JsonObject result) {
                            // Login state and credentials are saved before the response fields are
                            // read, so an exception while reading them leaves the user stored as
                            // logged in.
                            mApp.setLogin(true);
                            mApp.setUserAccount(phone_number);
                            mApp.setUserPwd(password);
                            JsonObject data = result.getAsJsonObject("data");
                            String userId = data.get("uid").getAsString();
                            String userPhone = data.get("mobile").getAsString();
                            if (userId != null) {
                                mApp.setUserId(userId);
                            }
                            if (userPhone != null) {
                                mApp.setUserPhoneNumber(userPhone);
                            }
                            // Only the password field is cleared; the phone number stays for the
                            // next visit.
                            edit_txt_password.setText("");
                            // loginIdx records the login route: 0 for phone or register, 1 for QQ,
                            // 2 for WeChat.
                            mApp.setLoginIdx(0);
                            mApp.setUserReal(data.get("real").getAsInt());
                            // Cookies from the login response are written to the files directory
                            // after login.
                            Network.getInstance().saveCookie(getFilesDir());
                            // Example: real 1 with has_bind 0 starts BindingAsync; real 0, or
                            // has_bind 1, opens MainActivity directly.
                            if (mApp.getUserReal() > 0 && data.get("has_bind").getAsInt() == 0) {
                                new BindingAsync((Activity) mContext, true).execute();
                            } else {
                                Intent intentMain = new Intent(mContext, MainActivity.class);
                                startActivity(intentMain, Animation.getPageSlideInAnim(LoginActivity.this));
                                finish();
                            }
                            stopLoad();
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // A failed login clears the logged-in flag and the saved account.
                            mApp.setLogin(false);
                            mApp.setUserAccount(null);
                            stopLoad();
                            if (e instanceof ApiException) {
                                int resStatusId = R.string.login_fail;
                                int errorNo = ((ApiException) e).getErrNo();
                                // 501 maps to the account message, 502 to the password message,
                                // and any other code to the generic login failure.
                                switch (errorNo) {
                                    case 501:
                                        resStatusId = R.string.login_fail_account;
                                        break;
                                    case 502:
                                        resStatusId = R.string.login_fail_password;
                                        break;
                                }
                                Toast.makeText(getApplicationContext(), resStatusId, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;
            case R.id.btnLoginWeChat:
                if (Util.isNetworkAvailable(this)) {
                    // Without the WeChat app installed, only the download dialog is shown and no
                    // login starts.
                    if (!WXapi.isWXAppInstalled()) {
                        downloadWeChatDialog();
                    } else {
                        mApp.setLoginIdx(2);
                        String weChatId = mApp.getThirdPartyUserIdWeChat();
                        startLoad(R.string.loading_title, R.string.loading_message);
                        // A stored WeChat id skips authorization and checks registration with
                        // login type 2; without one, WeChat authorization is requested first.
                        if (weChatId != null) {
                            new CheckRegisteredAsync(this).execute(new String[]{weChatId, String.valueOf(2), "false"});
                        } else {
                            requestWeChat();
                        }

                    }
                }
                break;
            case R.id.btnLoginQQ:
                if (Util.isNetworkAvailable(this)) {
                    // The loader starts before the id check; if QQEntryActivity opens instead,
                    // onPause hides it again.
                    startLoad(R.string.loading_title, R.string.loading_message);
                    mApp.setLoginIdx(1);
                    String qqId = mApp.getThirdPartyUserIdQQ();
                    if (qqId != null) {
                        new CheckRegisteredAsync(this).execute(new String[]{qqId, String.valueOf(1), "false"});
                    } else {
                        IntentUtils.startActivity(mContext, QQEntryActivity.class);
                    }
                }
                break;
            case R.id.btnRegister:
                if (Util.isNetworkAvailable(this)) {
                    // Registration counts as the phone route, so loginIdx is reset to 0.
                    mApp.setLoginIdx(0);
                    IntentUtils.startActivity(mContext, RegisterActivity.class);
                }
                break;
            case R.id.btnForgetPassword:
                if (Util.isNetworkAvailable(this)) {
                    IntentUtils.startActivity(mContext, FindPasswordActivity.class);
                }
                break;
        }
    }

    /**
     * 顯示下載微信對話框
     */
    private void downloadWeChatDialog() {
        // A plain Dialog with the shared confirm layout; only its title text is set here.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.txtViewTitle)).setText(R.string.login_no_install_wechat);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the WeChat download page in a browser and leaves the dialog open.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/m"));
                startActivity(browserIntent);
            }
        });
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * 新版本安裝檔對話框
     *
     * @param url     下載網址
     * @param version 新版本版號
     */
    private void updateApkDialog(final String url, String version) {
        // The message is the update label followed by the server's version string.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext).setTitle(R.string.login_update)
                .setMessage(getString(R.string.login_update_version) + " " + version);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener; only the positive button starts a download,
                // and the negative one just lets the dialog close.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
                        // The download may run over mobile data as well as Wi-Fi.
                        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        // An older download at the same path would make the new one be saved
                        // under another name, and the old file installed.
                        new File(getExternalFilesDir(null), APK_NAME).delete();
                        down.setDestinationInExternalFilesDir(mContext, null, APK_NAME);
                        // The download id returned by enqueue is not kept; the receiver locates
                        // the file by its fixed name.
                        manager.enqueue(down);
                        break;
                    default:
                        break;
                }
            }
        };
        dialog.setPositiveButton(R.string.login_update_ok, click);
        dialog.setNegativeButton(R.string.login_update_cancel, click);
        dialog.show();
    }

}
