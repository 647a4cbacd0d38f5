/*
 * Buys a traffic quota with two API calls from a background thread: buyQuota with the product id
 * and payment method returns a purchase id and a one-time key, and setQuota then confirms that
 * purchase with a timestamp and an HMAC-SHA1 checksum built from the key. setRechargePara must be
 * called before execute, since doInBackground and onPostExecute read the fields it sets. The
 * outcome is shown to the user as a raw "ok" or "fail" toast.
 */
package com.mitezo.bj_wifi_truck.wxapi;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.util.SecretHelper;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;
import com.mitezo.casa.utils.Logger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeFlowAsync extends AsyncTask<String, Void, String>{

	public static final String TAG = RechargeFlowAsync.class.getSimpleName();
	private Activity mActivity;
	private String mpid;
	private String mtid;
	private String mBuyMethod;
	
	/**
	 * pid goes to buyQuota as "id", buymethod as "method", and tid to setQuota as "tid".
	 */
	public void setRechargePara(Activity activity, String pid, String tid, String buymethod){
	    this.mActivity = activity;
	    this.mpid = pid;
	    this.mtid = tid;
	    this.mBuyMethod = buymethod;
	}
	
	private JsonObject runSetQuotaApi(String buy_id, String buy_otp)  throws NetworkException, ApiException{

        // Unix time in whole seconds: 1234567 ms becomes "1234".
        final Long tsLong = System.currentTimeMillis()/1000;
        String app_time = tsLong.toString();
        Logger.d(TAG, "app time: %s", app_time);

        // The message is purchase id, tid and time joined with no separator, e.g. "A7" + "T1" +
        // "1234" = "A7T11234", passed with the otp as the first argument.
        String checksum = SecretHelper.getHmacSHA1(buy_otp, buy_id + mtid + app_time);
        Logger.d(TAG, "value:" + buy_id + mtid + app_time);

        Logger.d(TAG, "checksum: %s", checksum);

        ArrayList<NameValuePair> values = new ArrayList<>(4);
        values.add(new BasicNameValuePair("pid", buy_id));
        values.add(new BasicNameValuePair("tid", mtid));
        values.add(new BasicNameValuePair("apptime", app_time));
        values.add(new BasicNameValuePair("checksum", checksum));

        return Api.getInstance().setQuota(values);
    }

	@Override
	protected String doInBackground(String... arg0) {
		String result;
        JsonObject data;

        ArrayList<NameValuePair> values = new ArrayList<>(2);
        values.add(new BasicNameValuePair("id", mpid));
        values.add(new BasicNameValuePair("method", mBuyMethod));

		try {
            // The reply's "data" object must hold "id" and "otp", which feed straight into
            // runSetQuotaApi.
            data = Api.getInstance().buyQuota(values).get("data").getAsJsonObject();

            final String buy_id = data.get("id").getAsString();
            final String buy_otp = data.get("otp").getAsString();
            // The setQuota reply is not inspected; finishing without an exception counts as "ok".
            runSetQuotaApi(buy_id, buy_otp);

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
        Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
    }
}
