/*
 * Password recovery screen in two steps: request an SMS code for a phone number, then submit that
 * code to get a reset token. ForgetPassword1Async sends the code request while a CountdownButton
 * starts. ForgetPassword2Async checks the code and answers with a CHECK_SMS_CODE_READY broadcast
 * that carries a success flag and the token. mReceiver turns a positive answer into
 * ChangePasswordActivity with the token and PAGE_FROM_FORGET, and also fills the code field from
 * incoming SMS. The receiver is live only between onResume and onPause, so answers that arrive
 * while the screen is paused are lost.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.CountdownButton;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.main.ChangePasswordActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.utils.StringUtil;

public class FindPasswordActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = FindPasswordActivity.class.getSimpleName();

	/**
	 * Action and extra keys shared with ForgetPassword2Async and ChangePasswordActivity; changing
	 * one side breaks the hand-off.
	 */
	public static String CHECK_SMS_CODE_READY = "checkSmsCodeReady";
	public static String PAGE_FROM_FORGET = "pageFromForget";
	public static String PARAMS_TOKEN = "paramsToken";

    private EditText edit_txt_phone_number;
    private EditText edit_txt_verify_code;
    private CountdownButton btnCountDown;
    private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		
		initView();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // Register Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(RegisterActivity.GET_SMS_CODE);
        filter.addAction(FindPasswordActivity.CHECK_SMS_CODE_READY);
        // Raw incoming-SMS broadcast, used to auto-fill the verification code.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mReceiver);
        super.onPause();
    }
	
	private void initView() {
		edit_txt_phone_number = (EditText) findViewById(R.id.editTxtPhoneNumber);
		edit_txt_verify_code = (EditText) findViewById(R.id.editTextVerifyCode);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Animation.getPageSlideOutAnim(FindPasswordActivity.this);
			}
		});

		Button btnNextStep = (Button) findViewById(R.id.btnNextStep);
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_txt_phone_number.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "手机号未填写", Toast.LENGTH_LONG).show();
				} else if (edit_txt_verify_code.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "验证码未填写", Toast.LENGTH_LONG).show();
				} else {
					String verifyCode = edit_txt_verify_code.getText().toString();
					String phoneNumber = edit_txt_phone_number.getText().toString();
					// Order matters: ForgetPassword2Async passes element 0 as the code and element
					// 1 as the phone to Api.forgetPassword2.
					String[] params = {verifyCode, phoneNumber};
					new ForgetPassword2Async(FindPasswordActivity.this).execute(params);
				}
			}
		});

		Button btnGetSms = (Button) findViewById(R.id.getSmsBtn);
		btnGetSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_txt_phone_number.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "手机号未填写", Toast.LENGTH_LONG).show();
				} else {
					// The second element is the request type index taken from GetSmsAsync.
					String[] params = {edit_txt_phone_number.getText().toString(), String.valueOf(GetSmsAsync.TYPE_FORGET_PASSWORD_IDX)};
					new ForgetPassword1Async(FindPasswordActivity.this).execute(params);
			        // The countdown starts as soon as the request is sent, whether it later
			        // succeeds or not.
			        btnCountDown.setVisibility(View.VISIBLE);
			        btnCountDown.callOnClick();
				}
			}
		});

        // Bound after the listeners are set up; this works because btnCountDown is only read when
        // the SMS button is clicked.
        btnCountDown = (CountdownButton) findViewById(R.id.countDownBtn);
	}
	
	// Receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Bundle bundle = intent.getExtras();
        	if (intent.getAction().equals(RegisterActivity.GET_SMS_CODE)) {
			} else if (intent.getAction().equals(FindPasswordActivity.CHECK_SMS_CODE_READY)) {
				boolean isReady = bundle.getBoolean("smsReturnData");
				if (isReady) {
					// Kept so it can be forwarded to ChangePasswordActivity under PARAMS_TOKEN.
					mToken = bundle.getString("tokenReturnData");
					Intent intentNext = new Intent(FindPasswordActivity.this, ChangePasswordActivity.class);
					intentNext.putExtra(FindPasswordActivity.PAGE_FROM_FORGET, true);
					intentNext.putExtra(FindPasswordActivity.PARAMS_TOKEN, mToken);
					startActivity(intentNext, Animation.getPageSlideInAnim(FindPasswordActivity.this));
				} else {
					Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_LONG).show();
				}
        	} else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") && bundle != null) {
        		try {
        			// "pdus" holds one raw PDU per SMS part, so a long message arrives as several
        			// entries.
        			Object[] pdus = (Object[]) bundle.get("pdus");
	        		SmsMessage[] msgs = new SmsMessage[pdus.length];
	        		String body = "";
	        		for (int i=0; i < msgs.length; i++) {
	        			msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	        			// Parts are joined in order, e.g. the parts "Your code is 12" and "34"
	        			// give "Your code is 1234" before extraction.
	        			body += msgs[i].getMessageBody();
	        		}
	        		// StringUtil.smsCode pulls the code out of the body; null means none was found
	        		// and the field is left as it is.
	        		String number = StringUtil.smsCode(body);
	        		if (number != null) {
	        			edit_txt_verify_code.setText(number);
	        		}
        		} catch (Exception e) {
        			// Any parse failure is only logged, so a malformed SMS does not propagate out
        			// of onReceive.
        			e.printStackTrace();
        		}
			}
        }
    };
}
