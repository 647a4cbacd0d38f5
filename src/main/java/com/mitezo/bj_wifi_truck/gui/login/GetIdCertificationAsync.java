/*
 * Uploads the certification form on a worker thread behind a progress dialog, records the returned
 * status in App, and reports the outcome as a toast. It closes the calling activity only on
 * success. Parameters arrive in the order name, serial number, photo path, as
 * GetIdCertificationActivity passes them.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class GetIdCertificationAsync extends AsyncTask<String, Integer, String> {
    private static final String TAG = GetIdCertificationAsync.class.getSimpleName();

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private App mApp;

    public GetIdCertificationAsync(Activity ctx) {
        mActivity = ctx;
        mApp = (App) ctx.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(mActivity,
                "正在加载...", "系统正在处理您的请求");
    }

    @Override
    protected String doInBackground(String... params) {
        String msg = "";

        String nickName = params[0];
        String deviceSn = params[1];
        String uri = params[2];

        try {
            JsonObject element = Api.getInstance().uploadIdCertification(nickName, deviceSn, uri);

            // The status comes from data.real and is stored through App.setUserReal before the
            // success message is chosen.
            JsonObject jsonObject = element.getAsJsonObject("data");

            mApp.setUserReal(jsonObject.get("real").getAsInt());

            // Success
            msg = "上传成功啦！马上开始审核！";

        } catch (NetworkException e) {
            e.printStackTrace();
            msg = mActivity.getString(R.string.network_fail);

        } catch (ApiException e) {
            e.printStackTrace();
            // Codes 500, 501 and 502 get fixed messages: upload failed, serial number wrong,
            // serial number already taken. Any other code shows the server's own message.
            switch (e.getErrNo()) {

                case 500:
                    msg = "上传失败";
                    break;

                case 501:
                    msg = "SN 输入错误";
                    break;
                    
                case 502:
                    msg = "SN 已经被占用";
                    break;

                default:
                    msg = e.getErrMessage();
                    break;
            }
        }


        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);

        mProgressDialog.dismiss();
        Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();

        // Success is recognised by comparing with the literal set in doInBackground, so both
        // strings must stay identical.
        if(msg.equals("上传成功啦！马上开始审核！")) {
            mActivity.finish();
        }
    }
}
