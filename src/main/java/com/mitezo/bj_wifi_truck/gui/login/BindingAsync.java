/*
 * Binds this phone to the device. onPreExecute optionally shows a progress dialog and reads the
 * WiFi MAC address on the main thread. doInBackground sends that address with the push IDs to
 * Api.bindServer and checks the reply through detecLocalDevice. onPostExecute broadcasts the
 * outcome text under BINDING_NOTIFY for a receiver in the same app: a success text, a
 * device-not-found text, or "fail" on any network or API error.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class BindingAsync extends AsyncTask<String, Integer, String> {
	public static final String BINDING_NOTIFY = "bindingNotify";
	public static final String BINDING_RETURN_VALUE = "bindingReturnValue";
	private static final String TAG = BindingAsync.class.getSimpleName();
	private ProgressDialog mProgressDialog;
	private Activity mActivity;
	/**
	 * Also guards the dismiss in onPostExecute, because mProgressDialog is created only when this
	 * is true.
	 */
	private boolean isShowLoading;
	private App mApp;
	private String macAddress;

	public BindingAsync(Activity activity, boolean isShowLoading) {
		mActivity = activity;
		this.isShowLoading = isShowLoading;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowLoading) {
			mProgressDialog = ProgressDialog.show(mActivity, "正在加载...", "处理装置绑定");
		}
		mApp = (App) mActivity.getApplicationContext();
		macAddress = getMacAddress(mApp);
	}

	@Override
	protected String doInBackground(String... params) {
		String result;
		try {
			// A null Baidu user or channel ID is replaced by "123", so the call always gets four
			// non-null strings.
			JsonObject bind = Api.getInstance().bindServer(macAddress, "android", (mApp.getBaiduUserId() == null) ? "123" : mApp.getBaiduUserId(), (mApp.getBaiduChannelId() == null) ? "123" : mApp.getBaiduChannelId());
			String status = Api.getInstance().detecLocalDevice(bind);
			if ("ok".equals(status)) {
				JsonObject json = Api.getInstance().getUserIdentity();
				JsonObject data = json.getAsJsonObject("data");
				result = "绑定成功，可以上网啦";
			} else {
				result = "绑定失败，没有找到装置";
			}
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
		
		if (isShowLoading) {
			mProgressDialog.dismiss();
		}
		
		Intent intent = new Intent();
		intent.setAction(BindingAsync.BINDING_NOTIFY);
		// setPackage keeps the broadcast inside this app; the receiver reads the result text under
		// BINDING_RETURN_VALUE.
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra(BindingAsync.BINDING_RETURN_VALUE, result);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * Reads the MAC from the current WiFi connection info; called in onPreExecute so the value is
	 * ready before doInBackground runs.
	 */
	private static String getMacAddress(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();

		return wifiInf.getMacAddress();
	}
}
