/*
 * Asks the server to send a password-reset SMS code to the phone number in the first parameter,
 * showing a progress dialog meanwhile. API error 500 maps to a phone-not-registered text, 501 to a
 * no-resend-within-five-minutes text, and any other code to a generic error text. Network failures
 * give "fail".
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class ForgetPassword1Async extends AsyncTask<String, Integer, String> {
	private static final String TAG = ForgetPassword1Async.class.getSimpleName();
	private ProgressDialog mProgressDialog;
    private Activity mActivity;
    
    public ForgetPassword1Async(Activity activity) {
    	mActivity = activity;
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
			Api.getInstance().forgetPassword1(arg0[0]);
			result = "ok";
		} catch (NetworkException e) {
			result = "fail";
			e.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
			switch (e.getErrNo()) {
			case 500:
				result = "手机未注册";
				break;
			case 501:
				result = "该手机号在5分钟内无法重複发送短信";
				break;
			default:
				result = "错误";
				break;
			}
		}
		
		return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        
        // Only failures are toasted; success is silent, and FindPasswordActivity has already
        // started its countdown.
        if (!"ok".equals(result)) {
        	Toast.makeText(mActivity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }
}
