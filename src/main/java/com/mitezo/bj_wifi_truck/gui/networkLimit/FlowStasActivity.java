/*
 * Shows the daily usage records handed over by FlowQueryActivity as a list and as an animated bar
 * chart. onCreate copies the "flowDaily" extra into mFlowRecordList before initView runs, because
 * initView gives that list to FlowListAdapter and the chart. setBarChartData scales each day
 * against the top value from Util.getMaxValue in the same way as the query screen's fold-line
 * graph, then fills in the current month's date range.
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.adapter.FlowListAdapter;
import com.mitezo.bj_wifi_truck.component.FlowDailyRecord;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.Util;
import com.mitezo.bj_wifi_truck.view.BarChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlowStasActivity extends BaseActivity {
    private static final String TAG = FlowStasActivity.class.getSimpleName();

    /**
     * Milliseconds between the chart's 101 animation steps, about 3 s in total.
     */
    private static int PROGRESS_MOVING_TIME = 30;

    private ListView mListViewFlow;
    private ArrayList<FlowDailyRecord> mFlowRecordList = new ArrayList<>();
    private FlowListAdapter mFlowListAdapter;
    /**
     * One slot per day of a month; -1 marks days without a record.
     */
    private double[] dailyStrength = new double[31];

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_stas);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This literal key must match FlowQueryActivity.FLOW_DAILY, the key under which the
            // sender puts the list.
            List<Parcelable> parcels = extras.getParcelableArrayList("flowDaily");
            for (Parcelable par : parcels) {
                mFlowRecordList.add((FlowDailyRecord) par);
            }
        }
        // Runs after the extras are read so that the adapter and the chart see the received
        // records.
        initView();
    }

    private void initView() {

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                Animation.getPageSlideOutAnim(FlowStasActivity.this);
            }
        });

        mListViewFlow = (ListView) findViewById(R.id.listViewFlow);

        mFlowListAdapter = new FlowListAdapter(this, mFlowRecordList);

        mListViewFlow.setAdapter(mFlowListAdapter);

        setBarChartData();
    }

    private void setBarChartData() {
        //已使用流量比例
        //填入資料
        int maxValue = 0;
        if (mFlowRecordList.size() > 0) {
            for (FlowDailyRecord record : mFlowRecordList) {
                if (record.getUsage() > maxValue) {
                    maxValue = record.getUsage();
                }
            }
        }

        // The top value is both the chart's label and the divisor below; with no records the scan
        // leaves 0 as the input.
        maxValue = Util.getMaxValue(maxValue);

        // 設定流量上限字串
        TextView txtViewLimit = (TextView) findViewById(R.id.txtViewLimit);
        txtViewLimit.setText(Util.convertQuotaUnit(maxValue));

        // 重置為 -1
        for (int i = 0; i < dailyStrength.length; i++){
            // Resetting to -1 keeps days with no record apart from days whose usage is zero.
            dailyStrength[i] = -1;
        }

        // 儲存流量百分比
        int count = 0;
        for (FlowDailyRecord record : mFlowRecordList) {
            double percentage = (double) record.getUsage() / maxValue;
            // At most 31 records are plotted; e.g. usage 250 against a top of 1000 stores 0.25.
            if (count < 31) {
                dailyStrength[count] = percentage;
                count++;
            }
        }

        //顯示本月流量長條圖
        final BarChart mViewBarChart = (BarChart)findViewById(R.id.viewBarChart);
        mViewBarChart.setStrength(dailyStrength);
        new Thread() {
            public void run() {
                // The thread steps the chart from 0 to 100 through setProgressNotInUiThread, so
                // the drawing side handles calls from off the main thread.
                for (int i = 0; i <= 100; i++) {
                    mViewBarChart.setProgressNotInUiThread(i);
                    try {
                        sleep(PROGRESS_MOVING_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        // 查本月估計日期

        int monthIdx = Calendar.getInstance().get(Calendar.MONTH);

        int maxMonthDates = Calendar.getInstance().getActualMaximum(Calendar.DATE);

        TextView txtViewStartDate = (TextView) findViewById(R.id.txtViewStartDate);
        // MONTH is zero-based, so +1 gives the shown month; the end label below uses the day count
        // of the current month.
        txtViewStartDate.setText("   " + (monthIdx + 1) + "月1日");

        TextView txtViewEndDate = (TextView) findViewById(R.id.txtViewEndDate);
        txtViewEndDate.setText(maxMonthDates + "日");
    }
}
