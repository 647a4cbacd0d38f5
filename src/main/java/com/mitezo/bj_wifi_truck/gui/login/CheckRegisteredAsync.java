/*
 * Checks whether a third-party login account is already registered and routes to the next screen.
 * doInBackground passes its two strings in order to Api.checkRegistered and, on success, stores
 * the returned uid and mobile number in App. onPostExecute then opens MainActivity for "ok" and
 * RegisterActivity, flagged loginFromThirdParty, for "fail". Any other text is only toasted.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class CheckRegisteredAsync extends AsyncTask<String, Void, String> {
	@SuppressWarnings("unused")
	private static final String TAG = CheckRegisteredAsync.class.getSimpleName();
	private static String TAG_USER_ID = "uid";
	private static String TAG_MOBILE_PHONE = "mobile";
	private ProgressDialog mProgressDialog;
	/**
	 * When true, the calling activity is finished right after the next screen starts.
	 */
	private boolean isFirstPageClose;
	private App mApp;
	private Activity mActivity;
	
	public CheckRegisteredAsync(Activity activity) {
		isFirstPageClose = false;
		mActivity = activity;
		// The App is fetched in the constructor so doInBackground can store user data without
		// touching the activity.
		mApp = ((App)mActivity.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDialog = ProgressDialog.show(mActivity, "正在加载...",	"系统正在处理您的请求");
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result;
		try {
			// execute must receive at least two strings; fewer throws an index error in the
			// background thread.
			JsonObject json = Api.getInstance().checkRegistered(arg0[0], arg0[1]);
			JsonObject data = json.getAsJsonObject("data");
			String userId = data.get(TAG_USER_ID).getAsString();
			String userPhone = data.get(TAG_MOBILE_PHONE).getAsString();
			mApp.setUserId(userId);
			mApp.setUserPhoneNumber(userPhone);
			result = "ok";
		} catch (NetworkException e) {
			e.printStackTrace();
			// Network failures become the network_fail string, which is neither "ok" nor "fail"
			// and so is only toasted.
			result = mActivity.getString(R.string.network_fail);
		} catch (ApiException e) {
			e.printStackTrace();
			// 501: this third-party account is not registered yet; any other error is shown
			result = e.getErrNo() == 501 ? "fail" : e.getErrMessage();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismissed before branching so the dialog closes on every outcome.
		mProgressDialog.dismiss();

		// 跳转Activity
		if ("ok".equals(result)) {
			// 已注册
			Intent intent = new Intent(mActivity, MainActivity.class);
			mActivity.startActivity(intent, Animation.getPageSlideInAnim(mActivity));
			
			if (isFirstPageClose) {
				mActivity.finish();
			}
		} else if (!"fail".equals(result)) {
			Toast.makeText(mActivity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
		} else {
			// 未注册
			Intent intent = new Intent(mActivity, RegisterActivity.class);
			// Tells RegisterActivity that the user came from a third-party login.
			intent.putExtra("loginFromThirdParty", true);
			mActivity.startActivity(intent, Animation.getPageSlideInAnim(mActivity));
			
			if (isFirstPageClose) {
				mActivity.finish();
			}
		}
	}

}
