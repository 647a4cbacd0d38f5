/*
 * Shows the data-plan options the user can buy and sends the chosen one on to OrderSubmitActivity.
 * initView shows a loading indicator and starts GetBuyOptionsAsync on the thread pool. That task
 * returns its OrderRecord list only as a broadcast with action TAG_QUERY_BUY_ITEM. The receiver
 * gets it only while registered, between onResume and onPause. It fills mOrderBuyList, sets the
 * adapter and stops the loading indicator. The submit button then reads the adapter's selected
 * position and uses it as an index into that same list.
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
import com.mitezo.bj_wifi_truck.adapter.OrderBuyAdapter;
import com.mitezo.bj_wifi_truck.component.OrderRecord;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity: 流量購買設定頁面
 */
public class FlowBuyActivity extends BaseActivity {

    private static final String TAG = FlowBuyActivity.class.getSimpleName();

    /**
     * Broadcast action shared with GetBuyOptionsAsync; the task's intent action and the filter
     * registered in onResume must both use this constant or the result is never received.
     */
    public static final String TAG_QUERY_BUY_ITEM = "tagQueryBuyItem";
    /**
     * Extra key under which GetBuyOptionsAsync puts its list of OrderRecord objects.
     */
    public static final String BUY_ITEM_RETURN_DATA = "buyItemReturnData";

    private Button mBtnSubmit;
    private ListView mListViewBuy;
    /**
     * The receiver only appends to this list, so every broadcast adds its records after those
     * already held.
     */
    private List<OrderRecord> mOrderBuyList = new ArrayList<>();
    private OrderBuyAdapter mOrderBuyAdapter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The loading indicator is dismissed before the action check, so any delivered
            // broadcast ends it, even one carrying an empty list.
            stopLoad();
            if (intent.getAction().equals(TAG_QUERY_BUY_ITEM)){
                List<Parcelable> parcels = intent.getExtras().getParcelableArrayList(BUY_ITEM_RETURN_DATA);
                for (Parcelable par : parcels) {
                    mOrderBuyList.add((OrderRecord) par);
                }
                // A new adapter is built on every broadcast instead of refreshing the old one, so
                // the submit handler always reads the selection from the adapter now shown.
                mOrderBuyAdapter = new OrderBuyAdapter(FlowBuyActivity.this, mOrderBuyList);
                mListViewBuy.setAdapter(mOrderBuyAdapter);

                // With no options the submit button is disabled, which keeps its handler from
                // calling get on an empty list.
                if (mOrderBuyList.size() == 0){
                    mBtnSubmit.setEnabled(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_buy);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so results that arrive while the
        // screen is paused are dropped.
        registerReceiver(mReceiver, new IntentFilter(FlowBuyActivity.TAG_QUERY_BUY_ITEM));
    }

    @Override
    public void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    private void initView() {

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                Animation.getPageSlideOutAnim(FlowBuyActivity.this);
            }
        });

        Button btnHistory = (Button) findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FlowBuyActivity.this, OrderHistoryActivity.class);
                startActivity(intent, Animation.getPageSlideInAnim(FlowBuyActivity.this));
            }
        });

        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mOrderBuyAdapter is only assigned by the receiver, so this handler depends on a
                // broadcast having arrived before the click.
                int selectedIdx = mOrderBuyAdapter.getSelectedPosition();
                Intent intent = new Intent(FlowBuyActivity.this, OrderSubmitActivity.class);
                intent.putExtra(OrderSubmitActivity.TAG_ORDER_SELECT, mOrderBuyList.get(selectedIdx));
                startActivity(intent, Animation.getPageSlideInAnim(FlowBuyActivity.this));
            }
        });

        mListViewBuy = (ListView) findViewById(R.id.listViewOrder);
        // Stays visible until the receiver calls stopLoad.
        startLoad("正在加载...", "系统正在处理您的请求");
        GetBuyOptionsAsync controlAsync = new GetBuyOptionsAsync(this);
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        controlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
