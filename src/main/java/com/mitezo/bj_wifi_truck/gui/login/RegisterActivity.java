/*
 * Registers a new user from a phone number, an SMS verification code and, for a plain account, a
 * password typed twice, then opens MainActivity on success. Tapping the SMS button starts
 * RegisterSmsAsync and the countdown button, and a broadcast receiver fills the code field from an
 * incoming SMS or jumps to the main screen on a binding notice. doRegistration validates the input
 * and copies it into fields that RegisterApi reads on its background thread, so they are set
 * before execute. The App's login index decides whether a password is required and which
 * third-party sign-on fields are sent.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.component.CountdownButton;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.utils.StringUtil;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Key of the user id inside the response's data object.
	 */
	private static String TAG_USER_ID = "uid";
	public static final String LOGIN_FROM_THIRD_PARTY = "loginFromThirdParty";
	public static final String TOKEN_RETURN_DATA = "tokenReturnData";
	public static final String SMS_RETURN_DATA = "smsReturnData";
	public static String GET_SMS_CODE = "getSmsCode";
	private EditText edit_txt_phone_number, edit_txt_password, edit_txt_verify_password, edit_txt_verify_code;
	private CheckBox mChkBoxTerm;
	private App mApp ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mApp = (App) getApplicationContext();
		initView();
	}

	/**
	 * The receiver is registered here and removed in onPause, so each visible period holds exactly
	 * one registration of it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_SMS_CODE);
		filter.addAction("bindingNotify");
		registerReceiver(mReceiver, filter);
		IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Passing BROADCAST_SMS as the required permission accepts SMS broadcasts only from
		// senders holding that permission.
		registerReceiver(mReceiver, smsFilter, "android.permission.BROADCAST_SMS", null);
	}

	@Override
	public void onPause() {
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(GET_SMS_CODE)) {

            } else if(intent.getAction().equals("bindingNotify")) {
                String bindingReturnValue = intent.getExtras().getString("bindingReturnValue");
                // A binding notice goes straight to the main screen, and finish() removes this
                // screen from the back stack.
                Intent intentMain = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(intentMain, Animation.getPageSlideInAnim(RegisterActivity.this));
                finish();
            } else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					try {
						// Each element is one PDU as a byte array; a long SMS arrives as several,
						// joined in order into body below.
						Object[] pdus = (Object[]) bundle.get("pdus");
						SmsMessage[] msgs = new SmsMessage[pdus.length];
						String body = "";
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							body += msgs[i].getMessageBody();
						}
						// only a verification message fills in its code, read from all of its parts
						String s = StringUtil.smsCode(body);
						if (s != null) {
							edit_txt_verify_code.setText(s);
						}

					} catch (Exception e) {
						// Any parsing failure, such as a missing pdus entry, is only logged and
						// leaves the code field unchanged.
						e.printStackTrace();
					}
				}
			}
		}
	};

	private void initView() {
		edit_txt_phone_number = (EditText) findViewById(R.id.editTxtPhoneNumber);
		edit_txt_password = (EditText) findViewById(R.id.editTxtPassword);
		edit_txt_verify_password = (EditText) findViewById(R.id.editTxtVerifyPassword);
		edit_txt_verify_code  = (EditText) findViewById(R.id.editTextVerifyCode);
		mChkBoxTerm = (CheckBox) findViewById(R.id.chkAcknowledge);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Animation.getPageSlideOutAnim(RegisterActivity.this);
			}
		});

		findViewById(R.id.getSmsBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(edit_txt_phone_number.getText().toString().isEmpty()){
					Toast.makeText(getApplicationContext(), "手机号未填写", Toast.LENGTH_LONG).show();
				}else {

					String phoneNo = edit_txt_phone_number.getText().toString();
					// The number is stored in App before the SMS request is sent.
					mApp.setUserPhoneNumber(phoneNo);
					// RegisterSmsAsync reads the phone number from the first parameter and this
					// type from the second.
					String type = String.valueOf(GetSmsAsync.TYPE_REGISTER_IDX);
					String[] params = {
							phoneNo, type
					};
					new RegisterSmsAsync(RegisterActivity.this).execute(params);
					btnCountDown.setVisibility(View.VISIBLE);
					// Performs the countdown button's click from code so its own click handling
					// starts along with the request.
					btnCountDown.callOnClick();
				}
			}
		});

		findViewById(R.id.register_privacy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://api.service.example/tos.html"));
				startActivity(intent);
			}
		});


		// Assigned during initView, before any click handler that uses it can run.
		btnCountDown = (CountdownButton) findViewById(R.id.countDownBtn);
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRegistration();
			}
		});

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// getBoolean returns false when the extra is absent, keeping the default.
			mIsLoginFromThirdParty = bundle.getBoolean(LOGIN_FROM_THIRD_PARTY);
		}
		//如果是第三方登录只需要输入手机号码和手机验证码
		if(mIsLoginFromThirdParty){
			LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
			ViewGroup.LayoutParams params = layoutInfo.getLayoutParams();
			// Converts 80 dp to pixels for the current screen; at a density of 2.0 this gives 160
			// px.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			layoutInfo.setLayoutParams(params);

			RelativeLayout layPassword = (RelativeLayout) findViewById(R.id.layoutPassword);
			layPassword.setVisibility(View.GONE);
		}
	}
	
	private boolean mIsLoginFromThirdParty = false;
	private String mInputPhoneNumber, mInputPassword, mInputVerifyCode;
	private CountdownButton btnCountDown;
	/**
	 * Checks run in order and the first failure shows its toast and returns, so nothing is sent
	 * until every check passes.
	 */
	private void doRegistration() {

		mInputPhoneNumber = edit_txt_phone_number.getText().toString();
		mInputVerifyCode = edit_txt_verify_code.getText().toString();

		if(mInputPhoneNumber.isEmpty()) {
			Toast.makeText(getApplicationContext(), "手机号未填写", Toast.LENGTH_LONG).show();
			return;
		}

		if(mInputVerifyCode.isEmpty()) {
			Toast.makeText(getApplicationContext(), "短信验证码未填写", Toast.LENGTH_LONG).show();
			return;
		}

		if(!mChkBoxTerm.isChecked()) {
			Toast.makeText(getApplicationContext(), "同意使用条款需打勾", Toast.LENGTH_LONG).show();
			return;
		}

		// Only login index 0 requires and compares the two passwords; any other index registers
		// without one.
		if(mApp.getLoginIdx() == 0){
			mInputPassword = edit_txt_password.getText().toString();
			String inputVerifyPassword = edit_txt_verify_password.getText().toString();
			
			if(mInputPassword.isEmpty()) {
				Toast.makeText(getApplicationContext(), "密码未填写", Toast.LENGTH_LONG).show();
				return;
			} 

			if(inputVerifyPassword.isEmpty()) {
				Toast.makeText(getApplicationContext(), "确认密码未填写", Toast.LENGTH_LONG).show();
				return;
			}

			if(!mInputPassword.equals(inputVerifyPassword)) {
				Toast.makeText(getApplicationContext(), "确认密码不相同", Toast.LENGTH_LONG).show();
				return;
			}
			
			new RegisterApi(this).execute();
		}else{
			// An empty password keeps the pw field present in the request.
			mInputPassword = "";
			new RegisterApi(this).execute();
		}
		

		
	}
	
	/**
	 * Sends the registration, stores the returned user data in App and reports a message that
	 * doubles as the success marker.
	 */
	private class RegisterApi extends AsyncTask<String, Integer, String>  {
		
		private Activity mActivity;
		
		public RegisterApi(Activity activity) {
			this.mActivity = activity;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoad("正在加载...", "系统正在处理您的请求");
        }
		
		@Override
		protected String doInBackground(String... arg0) {
			// Capacity 5 covers the most fields ever added: mobile, pw, code, ssotype and
			// ssotoken.
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(5);
			list.add(new BasicNameValuePair("mobile", mInputPhoneNumber));
			list.add(new BasicNameValuePair("pw", mInputPassword));
			list.add(new BasicNameValuePair("code", mInputVerifyCode));
			
			// Index 1 sends getThirdPartyUserIdQQ and index 2 getThirdPartyUserIdWeChat as
			// ssotoken; any other nonzero index sends ssotype alone.
			if(mApp.getLoginIdx() != 0){
				list.add(new BasicNameValuePair("ssotype", String.valueOf(mApp.getLoginIdx())));
				if(mApp.getLoginIdx() == 1){
					list.add(new BasicNameValuePair("ssotoken", mApp.getThirdPartyUserIdQQ()));
				}else if(mApp.getLoginIdx() == 2){
					list.add(new BasicNameValuePair("ssotoken", mApp.getThirdPartyUserIdWeChat()));
				}
			}
			
			try {
				JsonObject result = Api.getInstance().register(list);
				JsonObject data = result.getAsJsonObject("data");
				mApp.setUserId(data.get(TAG_USER_ID).getAsString());
				// After a successful registration the login index returns to 0.
				mApp.setLoginIdx(0);
				mApp.setUserReal(data.get("real").getAsInt());
				
			} catch (NetworkException e) {
				e.printStackTrace();
				return getString(R.string.network_fail);
			} catch (ApiException e) {
				e.printStackTrace();
				// The server error number picks the message shown, for example 503 gives the
				// wrong-code text and 505 the already-registered text; unknown numbers give a
				// generic registration error.
				switch (e.getErrNo()) {
				case 500:
					return "云主机加入资料错误";
				case 501:
					return "手机号格式错误";
				case 502:
					return "邮箱格式错误";
				case 503:
					return "验证码错误";
				case 504:
					return "密码过短";
				case 505:
					return "手机号已注册";
				case 506:
					return "第三方帐号已被注册";
				default:
					return "注册错误";
				}
			}
			
			// Notification registration runs only after registration succeeded; its failures are
			// logged and do not change the result, and a null id is replaced by a fixed value.
			try {
					Api.getInstance().updateNotify("android", 
						mApp.getBaiduUserId() == null?"123": mApp.getBaiduUserId(),
								mApp.getBaiduChannelId() == null?"123": mApp.getBaiduChannelId());
				
			} catch (NetworkException e) {
				e.printStackTrace();							
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return "注册成功";
		}
		
		@Override
		    protected void onPostExecute(String result) {
			super.onPostExecute(result);
			stopLoad();
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			// Only the exact success string opens the main screen; any error message leaves the
			// user on the form to retry.
			if(result.equals("注册成功")) {
				Intent intentMain = new Intent(RegisterActivity.this, MainActivity.class);
		 		startActivity(intentMain, Animation.getPageSlideInAnim(RegisterActivity.this));
		 		finish();
			}
		}
		
	}

}
