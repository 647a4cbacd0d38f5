/*
 * Holds the user's session data for the whole process. Only the account is written to the "user"
 * SharedPreferences, and every other field lives in this Application object and is lost when the
 * process ends. onCreate stores the instance, so getInstance() returns null until the framework
 * has created the Application. clearAllData leaves mLogin unchanged; that flag only changes
 * through setLogin.
 */
package com.mitezo.bj_wifi_truck;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

/**
 * 全局的用户数据。帐号存在 SharedPreferences 中，重启后登录页仍可填入；其余数据只在内存中
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    private static final String PREFS_NAME = "user";
    private static final String KEY_USER_ACCOUNT = "user_account";

    /**
     * Set in onCreate. It is static so any class can reach the user data without holding a
     * Context.
     */
    private static App sInstance;

    private boolean mLogin;
    private String mUserPwd;
    private String mUserId;
    private String mUserPhoneNumber;
    /** 0 手机号, 1 QQ, 2 微信 */
    private int mLoginIdx;
    private int mUserReal;
    private String mBaiduUserId;
    private String mBaiduChannelId;
    private String mThirdPartyUserIdWeChat;
    private String mThirdPartyUserIdQQ;
    private String mNickNameWeChat;
    /** 按登录方式存放头像：1 QQ, 2 微信 */
    private Bitmap[] mUserHeadIcons = new Bitmap[3];
    private boolean mNewNotification;
    private String mBankIdNumber;
    private String mBankUserName;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static App getInstance() {
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        // MODE_PRIVATE limits the file to this app, and every account read and write goes through
        // this one "user" file.
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    public boolean isLogin() {
        return mLogin;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    public String getUserAccount() {
        // Returns null when no account has been saved, for example on first start or after
        // clearAllData.
        return getPrefs().getString(KEY_USER_ACCOUNT, null);
    }

    public void setUserAccount(String account) {
        // apply() writes to disk in the background, but the new value is visible to getUserAccount
        // at once.
        getPrefs().edit().putString(KEY_USER_ACCOUNT, account).apply();
    }

    public void setUserPwd(String pwd) {
        mUserPwd = pwd;
    }

    // The plain name is taken: ContextWrapper has its own getUserId(), returning an int.
    public String getUserId_2() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserPhoneNumber() {
        return mUserPhoneNumber;
    }

    public void setUserPhoneNumber(String phoneNumber) {
        mUserPhoneNumber = phoneNumber;
    }

    public int getLoginIdx() {
        return mLoginIdx;
    }

    public void setLoginIdx(int loginIdx) {
        mLoginIdx = loginIdx;
    }

    public int getUserReal() {
        return mUserReal;
    }

    public void setUserReal(int real) {
        mUserReal = real;
    }

    public String getBaiduUserId() {
        return mBaiduUserId;
    }

    public void setBaiduUserId(String userId) {
        mBaiduUserId = userId;
    }

    public String getBaiduChannelId() {
        return mBaiduChannelId;
    }

    public void setBaiduChannelId(String channelId) {
        mBaiduChannelId = channelId;
    }

    public String getThirdPartyUserIdWeChat() {
        return mThirdPartyUserIdWeChat;
    }

    public void setThirdPartyUserIdWeChat(String id) {
        mThirdPartyUserIdWeChat = id;
    }

    public String getThirdPartyUserIdQQ() {
        return mThirdPartyUserIdQQ;
    }

    public void setThirdPartyUserIdQQ(String id) {
        mThirdPartyUserIdQQ = id;
    }

    public void setNickNameWeChat(String nickName) {
        mNickNameWeChat = nickName;
    }

    public Bitmap getUserHeadIcon(int idx) {
        // idx must be 0, 1 or 2, the three slots of the array; any other value throws
        // ArrayIndexOutOfBoundsException. A slot that was never set gives null.
        return mUserHeadIcons[idx];
    }

    public void setUserHeadIcon(Bitmap bitmap, int idx) {
        mUserHeadIcons[idx] = bitmap;
    }

    public boolean isNewNotification() {
        return mNewNotification;
    }

    public void setNewNotification(boolean newNotification) {
        mNewNotification = newNotification;
    }

    public String getBankIdNumber() {
        return mBankIdNumber;
    }

    public void setBankIdNumber(String idNumber) {
        mBankIdNumber = idNumber;
    }

    public String getBankUserName() {
        return mBankUserName;
    }

    public void setBankUserName(String name) {
        mBankUserName = name;
    }

    /** 退出登录时清除用户数据（推送绑定的百度 id 属于本机，保留） */
    public void clearAllData() {
        // clear() removes every key in the "user" file, the saved account included, so
        // getUserAccount returns null afterwards.
        getPrefs().edit().clear().apply();
        mUserPwd = null;
        mUserId = null;
        mUserPhoneNumber = null;
        mLoginIdx = 0;
        mUserReal = 0;
        mThirdPartyUserIdWeChat = null;
        mThirdPartyUserIdQQ = null;
        mNickNameWeChat = null;
        // A fresh three-slot array drops all old bitmap references at once and keeps the same
        // index range for later calls.
        mUserHeadIcons = new Bitmap[3];
        mNewNotification = false;
        mBankIdNumber = null;
        mBankUserName = null;
    }
}
