/*
 * Fetches the user's data-quota usage off the UI thread, turns the JSON reply into a FlowSummary
 * plus one FlowDailyRecord per day, and broadcasts both inside this app's package. doInBackground
 * does the fetch, parse and broadcast and returns a status string. onPostExecute then runs on the
 * UI thread. It closes the owning activity on any status other than "ok".
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.component.FlowDailyRecord;
import com.mitezo.bj_wifi_truck.component.FlowSummary;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

import java.util.ArrayList;

public class GetQuotaUsageAsync extends AsyncTask<Void, Void, String> {
	private static final String TAG_TOTAL_USAGE = "total";
	private static final String TAG_TODAY_USAGE = "today";
	private static final String TAG_MONTH_USAGE = "month";
	private static final String TAG_REMAIN_USAGE = "remain";

	private static final String TAG_LIST_USAGE = "list";

	private static final String TAG = GetQuotaUsageAsync.class.getSimpleName();
	private final Activity mActivity;
	/**
	 * Filled only by doInBackground and sent whole as a broadcast extra. Each task instance is run
	 * once, so the list starts empty.
	 */
	private ArrayList<FlowDailyRecord> mDailyRecordList = new ArrayList<FlowDailyRecord>();
	private FlowSummary mFlowSummary;

	public GetQuotaUsageAsync(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		try {
			JsonObject data = Api.getInstance().getUserQuotaUsage()
					.getAsJsonObject("data");

			// All four summary fields must be present in "data". They are read as ints before
			// anything else is built.
			int total = data.get(TAG_TOTAL_USAGE).getAsInt();
			int today = data.get(TAG_TODAY_USAGE).getAsInt();
			int month = data.get(TAG_MONTH_USAGE).getAsInt();
			int remain = data.get(TAG_REMAIN_USAGE).getAsInt();

			// The constructor takes its arguments in the order today, month, remain, total, not in
			// the order they were read.
			mFlowSummary = new FlowSummary(today, month, remain, total);

			JsonObject objList = data.getAsJsonObject(TAG_LIST_USAGE);
			// Days are looked up by the keys "1" to n, where n is the number of entries. For
			// example, {"1":10,"2":20} yields records (1,10) and (2,20).
			for (int i = 0, size = objList.entrySet().size(); i < size; ++i) {
				int usage = objList.get(String.valueOf(i + 1)).getAsInt();
				FlowDailyRecord record = new FlowDailyRecord(i + 1, usage);

				mDailyRecordList.add(record);
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			// Network failures return a localized message, which onPostExecute shows as a toast.
			return mActivity.getString(R.string.network_fail);
		} catch (ApiException e) {
			e.printStackTrace();
			return "fail";
		}

		// The broadcast is sent only after parsing succeeds. setPackage keeps it within this app.
		Intent intent = new Intent();
		intent.setAction(OrderHistoryActivity.TAG_ORDER_HISTORY_ITEM);
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra("flowSummary", mFlowSummary);
		intent.putExtra("flowDaily", mDailyRecordList);
		mActivity.sendBroadcast(intent);

		return "ok";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Any result other than "ok" is shown as the toast text before the activity is finished.
		if (!"ok".equals(result)) {
			Toast.makeText(mActivity.getApplicationContext(), result,
					Toast.LENGTH_SHORT).show();

			mActivity.finish();
		}
	}
}
