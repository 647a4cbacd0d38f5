/*
 * Lets the user read and change the device's WiFi name and password. On creation, initView wires
 * the buttons and immediately starts getSsidApi, which fetches the current SSID and shows it as
 * the hint of the SSID field, closing the screen if the fetch fails. Saving validates both fields
 * and passes them as an "ssid"/"pw" pair list to setSsidApi. Its result text is toasted, and one
 * specific text logs the user out and returns to the login screen.
 */
package com.mitezo.bj_wifi_truck.gui.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.AccountUtils;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.IntentUtils;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceSettingActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = DeviceSettingActivity.class.getSimpleName();

	/**
	 * Key of the SSID inside the "data" object of the getSsid response.
	 */
	private static String TAG_SSID = "ssid";

	private EditText edit_text_ssid;
	private EditText edit_text_pw;
	private String ssid;
	private String ssid_pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		
		initView();
	}

	private void initView() {
		Button btn_ssid = (Button) findViewById(R.id.btnSave);
		edit_text_ssid = (EditText) findViewById(R.id.editTextSsid);
		edit_text_pw = (EditText) findViewById(R.id.editTextPassword);

		btn_ssid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editTxtSsid =edit_text_ssid.getText().toString();
				ssid = editTxtSsid;
				ssid_pw = edit_text_pw.getText().toString();
				// A blank SSID is checked before a blank password, so only one toast shows even
				// when both are empty; the request starts only when both are non-empty.
				if (editTxtSsid.isEmpty()) {
					Toast.makeText(getApplicationContext(), "[SSID号] 未填写", Toast.LENGTH_LONG).show();
				} else if (ssid_pw.isEmpty()) {
					Toast.makeText(getApplicationContext(), "[密码] 未填写", Toast.LENGTH_LONG).show();
				} else {
					// The keys "ssid" and "pw" reach Api.setSsid unchanged, as params[0] of
					// setSsidApi.
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
					params.add(new BasicNameValuePair("ssid", ssid));
					params.add(new BasicNameValuePair("pw", ssid_pw));
					new setSsidApi().execute(params);
				}
			}
		});
    	
    	Button btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Animation.getPageSlideOutAnim(DeviceSettingActivity.this);
			}
		});

        // Started last, after all views are bound, because its UI callback writes to
        // edit_text_ssid.
        new getSsidApi().execute();
	}
	
	private class getSsidApi extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoad("正在加载...","系统正在处理您的请求");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result;
			try {
				JsonObject json = Api.getInstance().getSsid();
				JsonObject data = json.getAsJsonObject("data");
				// The local ssid shadows the field of the same name, so the fetched value never
				// overwrites what the user typed; a JSON null yields no hint at all.
				final String ssid = data.get(TAG_SSID).isJsonNull() ? null : data.get(TAG_SSID).getAsString();

				// doInBackground runs off the main thread, so the hint is set through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (ssid != null) {
							String filterSsid = ssid;
							if (ssid != null && ssid.indexOf("-") != -1) {
								// Only the part after the first hyphen is shown, e.g. "truck-0042"
								// becomes the hint "0042"; a value without a hyphen is shown
								// whole.
								filterSsid = ssid.substring(ssid.indexOf("-") + 1);
							}
							edit_text_ssid.setHint(filterSsid);
						}
					}
				});
				
				result = "ok";
			} catch (NetworkException e) {
				e.printStackTrace();
				result = getString(R.string.network_fail);
			} catch (ApiException e) {
				e.printStackTrace();
				result = "fail";
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			stopLoad();
			// Any result other than "ok" (the network message or "fail") is toasted and the screen
			// is closed.
			if (!"ok".equals(result)) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				finish();
			}
		}		
	}

	private class setSsidApi extends AsyncTask<ArrayList<NameValuePair>, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoad("正在加载...","系统正在处理您的请求");
		}

		@Override
		protected String doInBackground(ArrayList<NameValuePair>... params) {
			String result;
			try {
				Api.getInstance().setSsid(params[0]);
				result = "设定成功";
			} catch (NetworkException e) {
				e.printStackTrace();
				// A network failure during save is reported as "change took effect, reconnect to
				// WiFi" rather than as an error.
				result = "修改已生效，请您重新进行 WIFI 连接";
			} catch (ApiException e) {
				e.printStackTrace();
				result = "设定失败 (" + e.getErrNo() + " : " + e.getErrMessage() + ")";
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			stopLoad();
			
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			
			// This compares against the exact text set in the NetworkException case, so both
			// strings must change together or the logout and return to login stop happening.
			if (result.equals("修改已生效，请您重新进行 WIFI 连接")) {
				// 清除所有参数
				AccountUtils.logout(DeviceSettingActivity.this);
				
				// 跳回登录页
				IntentUtils.startLoginActivity(DeviceSettingActivity.this);
			}
		}	
		
	}
	
}
