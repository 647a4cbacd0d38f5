/*
 * Submits an SMS verification code and a phone number to Api.forgetPassword2 and reads the reset
 * token from the response's "data" object. onPostExecute always toasts the raw "ok" or "fail". It
 * then broadcasts CHECK_SMS_CODE_READY within the app, so FindPasswordActivity can either continue
 * or report a wrong code.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class ForgetPassword2Async extends AsyncTask<String, Integer, String> {
	private static final String TAG = ForgetPassword2Async.class.getSimpleName();
	private static String TAG_TOKEN = "token";

	private ProgressDialog mProgressDialog;
	private Activity mActivity;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs those steps in order, so
	 * the value is visible. It stays null whenever an exception is caught.
	 */
	private String mToken;

	public ForgetPassword2Async(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = ProgressDialog.show(mActivity, "正在加载...", "系统正在处理您的请求");
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result;
		try {
			JsonObject json = Api.getInstance().forgetPassword2(arg0[0], arg0[1]);
			JsonObject data = json.getAsJsonObject("data");
			mToken = data.get(TAG_TOKEN).getAsString();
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
		mProgressDialog.dismiss();
		
		Toast.makeText(mActivity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
		
		// callBack
		Intent intent = new Intent();
		intent.setAction(FindPasswordActivity.CHECK_SMS_CODE_READY);
		intent.setPackage(mActivity.getPackageName());
		// FindPasswordActivity branches on this boolean; the token travels in tokenReturnData and
		// is null when the boolean is false.
		intent.putExtra("smsReturnData", "ok".equals(result));
		intent.putExtra("tokenReturnData", mToken);
		mActivity.sendBroadcast(intent);
	}
}
