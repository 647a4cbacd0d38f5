/*
 * Shows the user's order history in a list. Each time the activity resumes, it registers a
 * broadcast receiver for TAG_ORDER_HISTORY_ITEM, shows a loading indicator and starts
 * GetOrderHistoryAsync. When a matching broadcast arrives, the receiver stops the indicator and
 * rebuilds the list from the parcelable records in the intent. The receiver is unregistered in
 * onPause, so results that arrive while the activity is paused are not received.
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.adapter.OrderHistoryAdapter;
import com.mitezo.bj_wifi_truck.component.OrderHistoryRecord;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends BaseActivity {
	private static final String TAG = OrderHistoryActivity.class.getSimpleName();
	
	private OrderHistoryAdapter mHistoryAdapter;
	private ListView mListViewHistory;
	
	private List<OrderHistoryRecord> mHistoryList = new ArrayList<OrderHistoryRecord>();
	
	/**
	 * Used both as the broadcast action and as the receiver's filter. Senders in other classes
	 * must use this exact string.
	 */
	public static final String TAG_ORDER_HISTORY_ITEM = "tagOrderHistoryItem";
	/**
	 * The extras key under which the receiver expects an ArrayList of OrderHistoryRecord
	 * parcelables.
	 */
	public static final String ORDER_HISTORY_RETURN_DATA = "orderHistoryReturnData";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered before initView starts the task. A broadcast sent before
		// registration would be lost and the loading indicator would stay up.
		registerReceiver(mReceiver, new IntentFilter(TAG_ORDER_HISTORY_ITEM));
		
		initView();
	}
	
	@Override
    public void onPause() {
		// Must balance the registerReceiver in onResume. Unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mReceiver);
		super.onPause();
    }
	
	private void initView() {
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Animation.getPageSlideOutAnim(OrderHistoryActivity.this);
			}
		});
		
		mListViewHistory = (ListView)findViewById(R.id.listViewHistory);
		
		// initView runs on every resume, so the loading indicator and the fetch restart each time
		// the activity returns to the foreground.
		startLoad("正在加载...", "系统正在处理您的请求");
		
		GetOrderHistoryAsync controlAsync = new GetOrderHistoryAsync(this);
		// Runs on the shared thread-pool executor instead of the default serial one, so it does
		// not wait behind other AsyncTasks.
		controlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// stopLoad runs before the action is checked, so any delivered intent dismisses the
			// indicator.
			stopLoad();
			
			if (intent.getAction().equals(TAG_ORDER_HISTORY_ITEM)) {
				List<Parcelable> parcels = intent.getExtras().
						getParcelableArrayList(ORDER_HISTORY_RETURN_DATA);
				// The list is cleared first, so repeated broadcasts replace the contents rather
				// than append to them. Every parcelable must be an OrderHistoryRecord or the cast
				// fails.
				mHistoryList.clear();
				for (Parcelable par : parcels) {
					mHistoryList.add((OrderHistoryRecord)par);
				}

				mHistoryAdapter = new OrderHistoryAdapter(OrderHistoryActivity.this, mHistoryList);
				mListViewHistory.setAdapter(mHistoryAdapter);
			}
		}
	};
}
