/*
 * Singleton client for the app's HTTP backend. Most methods build name/value parameters, send them
 * through Network's get, post or postFile to HOST plus a fixed path, and pass the response text to
 * verify. verify parses the JSON, checks its status field against "ok", and turns any other status
 * or malformed JSON into an ApiException. detecLocalDevice takes a different path: it probes each
 * unbound device on its own thread through getVersion and authorizedRequest, counts successes in
 * the shared statusOkNum field, broadcasts API errors as ACTION_DEVICE intents, and reports "ok"
 * or "fail". Network failures surface as NetworkException from the request methods, except inside
 * the device probes, which ignore them.
 */
package com.mitezo.bj_wifi_truck.api;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;
import com.mitezo.casa.network.Network;
import com.mitezo.casa.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Api {
    private static final String TAG = Api.class.getSimpleName();

    // 服务器地址
    private static final String HOST = "https://api.service.example";

    // POST: 绑定服务器
    private static final String API_BIND_SERVER = "/service/users/bind";
    // POST: 用户注册
    private static final String API_REGISTER = "/member/register";
    // POST: 用户登录
    private static final String API_LOGIN = "/member/login";
    // POST: 链接路由器
    private static final String API_SET_SSID = "/member/ssid";
    // GET: 获取路由器列表
    private static final String API_GET_SSID = "/member/getssid";
    // POST: 修改密码
    private static final String API_CHANGE_PASSWORD = "/member/changePw";
    // POST: 用户自动登陆
    private static final String API_LOGIN_SSO = "/member/loginSso";
    // GET: 下载路由器APK URL
    private static final String API_APK = "/open/apk";
    // GET: 业务套餐列表
    private static final String API_QUOTA_PLAN = "/quota/getitem";
    // GET: 获取流量信息
    private static final String API_GET_QUOTA = "/member/getQuota";
    // GET: 购买套餐
    private static final String API_BUY_QUOTA = "/quota/buy";
    // POST: 订阅
    private static final String API_SET_QUOTA = "/quota/set";
    // GET: 获取订阅交易记录
    private static final String API_QUOTA_LOG = "/quota/log";
    // GET: 用户注册获取验证码
    private static final String API_REGISTER_SMS = "/member/registerSms";
    // GET: 获取验证码
    private static final String API_SMS_CODE = "/member/getSmsCode";
    // POST: 忘记密码第一步
    private static final String API_FORGET_PASSWORD_1 = "/member/forgetStep1";
    // POST: 忘记密码第二部
    private static final String API_FORGET_PASSWORD_2 = "/member/forgetStep2";
    // GET: 获取用户身份信息
    private static final String API_USER_IDENTITY = "/member/ownship";
    // POST: 上传身份认证信息
    private static final String API_CERTIFICATION = "/member/real";
    // POST: 更新用户推送服务器信息
    private static final String API_UPDATE_NOTIFY = "/member/updateNotify";
    // GET: 获取推送列表
    private static final String API_NOTIFICATION_LIST = "/member/pnsList";
    // POST: 发送问题
    private static final String API_ASK = "/member/ask";
    // GET: FAQ列表
    private static final String API_FAQ = "/member/faq";

    /**
     * Intent action and extra keys for the device error broadcast; receivers must filter on and
     * read these same strings.
     */
    public static final String ACTION_DEVICE = "action_device";
    public static final String DEVICE_ERR_NO = "device_err_no";
    public static final String DEVICE_ERR_MSG = "device_err_msg";
    /**
     * Counts devices that are already bound or passed a probe; it is reset at the start of each
     * detecLocalDevice call and incremented from both the calling thread and the probe threads.
     */
    private int statusOkNum = 0;

    private Api() {
    }

    /**
     * INSTANCE is built the first time LazyHolder is touched here, and JVM class initialization
     * creates it only once, even when several threads call this first at the same time.
     */
    public static Api getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final Api INSTANCE = new Api();
    }

    /**
     * Returns the parsed object only when status equals ApiConstanct.OK. For example,
     * {"status":"fail","errno":3,"errmsg":"x"} becomes ApiException(3, "x").
     */
    private JsonObject verify(String response) throws ApiException {
        Logger.d(TAG, "Response: %s", response);

        try {
            JsonElement jsonElement = new JsonParser().parse(response);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (!jsonObject.get(ApiConstanct.STATUS).getAsString().equals(ApiConstanct.OK)) {
                // The server's message key varies, so "errmesg" is preferred and "errmsg" is read
                // when it is missing.
                String str = jsonObject.has("errmesg") ? jsonObject.get("errmesg").getAsString()
                        : jsonObject.get("errmsg").getAsString();
                throw new ApiException(jsonObject.get("errno").getAsInt(), str);
            }

            return jsonObject;
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors are mapped here, to the JSON_FORMAT_ERROR exception type.
            throw new ApiException(ApiException.TYPE.JSON_FORMAT_ERROR);
        }
    }

    public JsonObject bindServer(String mac, String service, String dev_tok, String channel_id) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(4);
        nameValuePairs.add(new BasicNameValuePair("mac", mac));
        nameValuePairs.add(new BasicNameValuePair("service", service));
        nameValuePairs.add(new BasicNameValuePair("device_token", dev_tok));
        nameValuePairs.add(new BasicNameValuePair("channel_id", channel_id));

        // Sends the device's mac, push service name, device_token and channel_id as a POST form.
        return verify(Network.getInstance().post(HOST + API_BIND_SERVER, nameValuePairs));
    }

    /**
     * The caller builds the whole parameter list; this and the similar methods below only choose
     * the path and the HTTP verb.
     */
    public JsonObject register(ArrayList<NameValuePair> nameValuePairs) throws NetworkException, ApiException {
        return verify(Network.getInstance().post(HOST + API_REGISTER, nameValuePairs));
    }

    public JsonObject login(ArrayList<NameValuePair> nameValuePairs) throws NetworkException, ApiException {
        return verify(Network.getInstance().post(HOST + API_LOGIN, nameValuePairs));
    }

    public JsonObject setSsid(ArrayList<NameValuePair> nameValuePairs) throws NetworkException, ApiException {
        return verify(Network.getInstance().post(HOST + API_SET_SSID, nameValuePairs));
    }

    public JsonObject getSsid() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_GET_SSID));
    }

    public JsonObject changePw(ArrayList<NameValuePair> nameValuePairs) throws NetworkException, ApiException {
        return verify(Network.getInstance().post(HOST + API_CHANGE_PASSWORD, nameValuePairs));
    }

    /**
     * Sends the single sign-on token and type to the loginSso path; a non-ok status raises
     * ApiException as usual.
     */
    public JsonObject checkRegistered(String ssotoken, String ssotype) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("ssotoken", ssotoken));
        nameValuePairs.add(new BasicNameValuePair("ssotype", ssotype));

        return verify(Network.getInstance().post(HOST + API_LOGIN_SSO, nameValuePairs));
    }

    /**
     * Takes a full URL rather than a HOST path, because device probes pass the version_api address
     * reported for each device.
     */
    public JsonObject getVersion(String url) throws NetworkException, ApiException {
        return verify(Network.getInstance().get(url));
    }

    public JsonObject buyQuota(ArrayList<NameValuePair> nameValuePairs) throws NetworkException, ApiException {
        // Sends its parameters with GET, unlike setQuota, which POSTs to its own path.
        return verify(Network.getInstance().get(HOST + API_BUY_QUOTA, nameValuePairs));
    }

    public JsonObject setQuota(ArrayList<NameValuePair> nameValuePairs) throws NetworkException, ApiException {
        return verify(Network.getInstance().post(HOST + API_SET_QUOTA, nameValuePairs));
    }

    public JsonObject getBuyHistory() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_QUOTA_LOG));
    }

    public JsonObject registerSms(String number, String type) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair(ApiConstanct.MOBILE, number));
        nameValuePairs.add(new BasicNameValuePair("type", type));

        return verify(Network.getInstance().get(HOST + API_REGISTER_SMS, nameValuePairs));
    }

    public JsonObject getApk() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_APK));
    }

    public JsonObject getSms(String number) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair(ApiConstanct.MOBILE, number));

        return verify(Network.getInstance().get(HOST + API_SMS_CODE, nameValuePairs));
    }

    /**
     * Also uses a caller-supplied full URL; the four values come from the device entry being
     * probed.
     */
    public JsonObject authorizedRequest(String url, String tok, String dest_url, String cp, String cs) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(4);
        nameValuePairs.add(new BasicNameValuePair("tok", tok));
        nameValuePairs.add(new BasicNameValuePair("destUrl", dest_url));
        nameValuePairs.add(new BasicNameValuePair("cp", cp));
        nameValuePairs.add(new BasicNameValuePair("cs", cs));

        return verify(Network.getInstance().get(url, nameValuePairs));
    }

    /**
     * Runs on a worker thread per unbound device. The device entry must hold the string fields
     * version_api, dest_url, tok, cp and cs. The liveness check must succeed before the authorized
     * request is tried.
     */
    private void procDetecLocalDevice(final JsonObject device) {
        String version_api = device.get("version_api").getAsString();
        String dest_url = device.get("dest_url").getAsString();
        String tok = device.get("tok").getAsString();
        String cp = device.get("cp").getAsString();
        String cs = device.get("cs").getAsString();

        JsonObject authResponse = null;

        // 检查设备是否在线
        // 1、检查设备是否存活(version_api)
        // 2、根据返回验证过的tok序列(tok,cp,cs)使用authorizedRequest接口获取一个成功的响应
        try {
            getVersion(version_api);

            // The authorized endpoint is derived from the version URL, so "/x/getVersion?a=1"
            // becomes "/x/authorizedRequest?a=1"; every occurrence of the word is replaced.
            version_api = version_api.replace("getVersion", "authorizedRequest");

            authResponse = authorizedRequest(version_api, tok, dest_url, cp, cs);
            // Counted only after verify accepted the authorized response; an exception from either
            // request skips this line.
            statusOkNum += 1;

            authResponse.get("did").getAsString();
        } catch (NetworkException e) {
            // do nothing
        } catch (ApiException e) {
            // verify threw, so the device's error number and message come from the exception.
            Intent intent = new Intent();
            // The error number and message are taken from the ApiException that either request
            // raised, and sent app-wide through the App instance.
            intent.setAction(ACTION_DEVICE);
            intent.putExtra(DEVICE_ERR_NO, e.getErrNo());
            intent.putExtra(DEVICE_ERR_MSG, e.getErrMessage());
            App.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Expects a "devices" array whose entries each carry an int "is_bind". Nonzero entries count
     * as good at once; zero entries get a probe thread. The result is "ok" when at least one
     * counted. For example, with three devices, one bound and two failing probes, the count is 1,
     * so the result is "ok"; an empty array gives "fail".
     */
    public String detecLocalDevice(JsonObject jsonObject) {
        JsonArray devices = jsonObject.getAsJsonArray("devices");

        int device_size;
        JsonObject device;
        statusOkNum = 0;

        Thread[] connThreads;
        device_size = devices.size();
        connThreads = new Thread[device_size];

        // 1、管理每个设备检查的线程
        for (int i = 0; i < device_size; i++) {
            device = devices.get(i).getAsJsonObject();
            if (device.get("is_bind").getAsInt() == 0) {
                final JsonObject finalDevice = device;
                // Each thread gets its own final copy of the entry, because the loop variable
                // device is reassigned on the next pass.
                connThreads[i] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        procDetecLocalDevice(finalDevice);
                    }
                });

                connThreads[i].start();
            } else {
                statusOkNum += 1;
            }
        }

        // 等待所有子线程运行结束。
        for (int i = 0; i < device_size; i++) {
            try {
                if (connThreads[i] != null) {
                    connThreads[i].join();
                }
            } catch (InterruptedException e) {
            }
            connThreads[i] = null;
        }


        // These strings equal ApiConstanct.OK and ApiConstanct.FAIL, so callers can compare
        // against those constants.
        return statusOkNum != 0 ? "ok" : "fail";
    }

    // 获取套餐列表
    public JsonObject getPricePlanItem() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_QUOTA_PLAN));
    }

    // 获取用户流量信息
    public JsonObject getUserQuotaUsage() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_GET_QUOTA));
    }

    // 忘记密码第一步
    public JsonObject forgetPassword1(String number) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair(ApiConstanct.MOBILE, number));

        // Step one of the reset flow posts only the mobile number; step two adds the code.
        return verify(Network.getInstance().post(HOST + API_FORGET_PASSWORD_1, nameValuePairs));
    }

    // 忘记密码第二步
    public JsonObject forgetPassword2(String code, String number) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair("code", code));
        nameValuePairs.add(new BasicNameValuePair(ApiConstanct.MOBILE, number));

        return verify(Network.getInstance().post(HOST + API_FORGET_PASSWORD_2, nameValuePairs));
    }

    // 获取用户身份信息
    public JsonObject getUserIdentity() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_USER_IDENTITY));
    }

    // 上传身份认证信息
    public JsonObject uploadIdCertification(String name, String sn, String photoPath) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(3);
        nameValuePairs.add(new BasicNameValuePair("sn", sn));
        nameValuePairs.add(new BasicNameValuePair("name", name));

        // The photo at photoPath is uploaded as a file alongside the sn and name fields; the last
        // postFile argument is passed as null.
        return verify(
                Network.getInstance().postFile(
                        HOST + API_CERTIFICATION,
                        nameValuePairs,
                        new File(photoPath),
                        null)
        );
    }

    // 更新用户推送服务器信息
    public JsonObject updateNotify(String service, String userId, String channelId) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(3);
        nameValuePairs.add(new BasicNameValuePair("service", service));
        nameValuePairs.add(new BasicNameValuePair("user_id", userId));
        nameValuePairs.add(new BasicNameValuePair("channel_id", channelId));

        // Posts the push service name, its user id and its channel id to the notify path.
        return verify(Network.getInstance().post(HOST + API_UPDATE_NOTIFY, nameValuePairs));
    }

    // 获取推送信息
    public JsonObject notificationList() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_NOTIFICATION_LIST));
    }

    // 提出问题
    public JsonObject ask(String question) throws NetworkException, ApiException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("question", question));

        return verify(Network.getInstance().post(HOST + API_ASK, nameValuePairs));
    }

    // 获取FAQ列表
    public JsonObject faq() throws NetworkException, ApiException {
        return verify(Network.getInstance().get(HOST + API_FAQ));
    }
}
