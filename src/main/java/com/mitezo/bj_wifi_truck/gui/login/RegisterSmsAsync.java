/*
 * Asks the server to send an SMS verification code while a progress dialog covers the screen, and
 * shows a toast if the request fails. Callers pass the phone number first and the code type
 * second.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

/**
 * Requests the SMS verification code for a phone number
 *
 */
public class RegisterSmsAsync extends AsyncTask<String, Integer, String>{

    private static final String TAG = RegisterSmsAsync.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    private String mPhoneNumber;

    public RegisterSmsAsync(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(mActivity, "正在加载...", "系统正在处理您的请求");
    }

    @Override
    protected String doInBackground(String... arg0) {
        // Result is "ok" when registerSms returns and "fail" on a network or API error.
        String result = "";
        try {
            mPhoneNumber = arg0[0];
            String type = arg0[1];
            Api.getInstance().registerSms(mPhoneNumber, type);
            result = "ok";
        } catch (NetworkException e) {
            e.printStackTrace();
            result = "fail";
        } catch (ApiException e) {
            e.printStackTrace();
            result = "fail";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog opened in onPreExecute is dismissed whatever the result.
        mProgressDialog.dismiss();
        // Success shows nothing; only "fail" shows the already-used or resend-limit message.
        if("fail".equals(result)) {
            Toast.makeText(mActivity, "该手机号已被使用或在5分钟内无法重複发送短信", Toast.LENGTH_LONG).show();
        }
    }

}
