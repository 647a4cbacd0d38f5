/*
 * Requests an SMS code for the number in the first argument, behind a progress dialog. The code
 * from the response's data.code is broadcast inside this app with action
 * RegisterActivity.GET_SMS_CODE and extra smsReturnData. The returned string is a three-way result
 * read by onPostExecute: "ok", the default "fail" left after a network error, or the server's
 * error message.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class GetSmsAsync extends AsyncTask<String, Integer, String> {
    private static final String TAG = GetSmsAsync.class.getSimpleName();
    public static int TYPE_REGISTER_IDX = 0;
    public static int TYPE_FORGET_PASSWORD_IDX = 1;

    private static String TAG_SMS_CODE = "code";

    private ProgressDialog mProgressDialog;
    private Activity mActivity;

    public GetSmsAsync (Activity ctx) {
        mActivity = ctx;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(mActivity,
                "正在加载...",
                "系统正在处理您的请求");
    }

    @Override
    protected String doInBackground(String... number) {
        String msg = "fail";

        try {
            JsonObject element = Api.getInstance().getSms(number[0]);

            JsonObject jsonObject = element.getAsJsonObject("data");

            String smsCode = jsonObject.get(TAG_SMS_CODE).getAsString();

            Intent intent = new Intent();
            intent.setAction(RegisterActivity.GET_SMS_CODE);
            // setPackage limits delivery to receivers in this app's package.
            intent.setPackage(mActivity.getPackageName());
            intent.putExtra("smsReturnData", smsCode);
            mActivity.sendBroadcast(intent);

            // Success
            msg = "ok";

        } catch (NetworkException e) {
            e.printStackTrace();

        } catch (ApiException e) {
            e.printStackTrace();
            msg = e.getErrMessage();
        }

        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);

        mProgressDialog.dismiss();
        if("ok".equals(msg)) {
            Toast.makeText(mActivity.getApplicationContext(), "传送成功", Toast.LENGTH_LONG).show();
        }
        else {
            // The leftover "fail" is shown as the network_fail resource. Any other string is an
            // API message and is shown as it stands.
            Toast.makeText(mActivity.getApplicationContext(), "fail".equals(msg) ? mActivity.getString(R.string.network_fail) : msg, Toast.LENGTH_LONG).show();
        }
    }
}
