/*
 * Shows this month's data usage: remaining quota, today's usage, an animated progress circle of
 * the share already used and a fold-line graph of daily usage. On every onResume the screen
 * registers its receiver and starts GetQuotaUsageAsync. That task's broadcast carries a
 * FlowSummary and a list of FlowDailyRecord. The receiver rebuilds mDailyList from the list,
 * updates the texts and the circle from the summary, and may show a recharge reminder. It then
 * draws the graph. The same mDailyList is forwarded to FlowStasActivity. Both animations run on
 * plain background threads that call setProgressNotInUiThread once every PROGRESS_MOVING_TIME
 * milliseconds.
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.FlowDailyRecord;
import com.mitezo.bj_wifi_truck.component.FlowSummary;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.Util;
import com.mitezo.bj_wifi_truck.view.CircleProgressBar;
import com.mitezo.bj_wifi_truck.view.FoldLineGraph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlowQueryActivity extends BaseActivity {

    private static final String TAG = FlowQueryActivity.class.getSimpleName();

    /**
     * Compared with getRemainUsage in the same units: a remaining value above zero but below this
     * triggers the "running out" reminder, while exactly zero triggers the "used up" one.
     */
    private static final int REMAIN_QUOTA_THRESHOLD = 102400;
    /**
     * Sleep in milliseconds between animation steps; the circle takes percentage+1 steps (80%
     * gives 81 steps, about 2.4 s) and the graph always takes 101 steps (about 3 s).
     */
    private static int PROGRESS_MOVING_TIME = 30;

    /**
     * Action the receiver is registered for in onResume.
     */
    public static final String TAG_FLOW_QUERY = "tagOrderHistoryItem";
    public static final String FLOW_SUMMARY = "flowSummary";
    /**
     * Extra key for the daily records; it is also the key used to forward mDailyList to
     * FlowStasActivity, which reads the literal "flowDaily", so both must stay equal.
     */
    public static final String FLOW_DAILY = "flowDaily";

    private ArrayList<FlowDailyRecord> mDailyList = new ArrayList<>();
    private CircleProgressBar mProgressBar;
    private TextView mTxtViewRemain;
    private TextView mTxtViewTodayUsage;
    private TextView mTxtViewLimit;
    /**
     * One slot per day of a month, at most 31; slots without a record are set to -1 before each
     * redraw.
     */
    private double[] dailyStrength = new double[31];

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            stopLoad();
            // Cleared before the action check, so each broadcast replaces the daily data instead
            // of adding to it.
            mDailyList.clear();
            if (intent.getAction().equals(TAG_FLOW_QUERY)) {
                Bundle bundle = intent.getExtras();
                FlowSummary flowSummary = bundle.getParcelable(FLOW_SUMMARY);
                List<Parcelable> parcels = bundle.getParcelableArrayList(FLOW_DAILY);
                for (Parcelable par : parcels) {
                    mDailyList.add((FlowDailyRecord) par);
                }

                // With a null summary the texts, the circle and the reminder are skipped, but the
                // graph below is still drawn from the daily list.
                if (flowSummary != null) {
                    // 設定剩餘用量
                    mTxtViewRemain.setText(Util.convertQuotaUnit(flowSummary.getRemainUsage()));
                    // 設定今日用量
                    mTxtViewTodayUsage.setText(Util.convertQuotaUnit(flowSummary.getTodayUsage()));
                    // 設定進度圈圈
                    setCircleBar(
                            flowSummary.getUsagePercentage(),
                            Util.convertQuotaUnit(flowSummary.getTotalQuota() - flowSummary.getRemainUsage())
                    );

                    // 判斷是否需要提醒充值
                    if (flowSummary.getRemainUsage() == 0){
                        // The zero case is tested first so that an exhausted quota gets the
                        // stronger message; at most one dialog is shown per broadcast, and a
                        // refetch happens on every resume, so the reminder can come back each time
                        // the screen returns.
                        showRemindChargingDialog("流量用尽，尽快充值");
                    }else if (flowSummary.getRemainUsage() < REMAIN_QUOTA_THRESHOLD){
                        showRemindChargingDialog("流量快用尽，尽快充值");
                    }
                }
                // The graph is drawn outside the summary check, so it updates even when no summary
                // came back.
                setFoldLineData(mDailyList);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_query);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(FlowQueryActivity.TAG_FLOW_QUERY));
        // Data is refetched on every resume, so the screen refreshes after returning from the buy
        // or statistics pages.
        startLoad("正在加载...", "系统正在处理您的请求");
        GetQuotaUsageAsync controlAsync = new GetQuotaUsageAsync(this);
        controlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    private void initView() {

        // One options bundle is built here and reused by both launch buttons below.
        final Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                R.anim.animation_slide_in_left, R.anim.animation_slide_in_right).toBundle();

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                Animation.getPageSlideOutAnim(FlowQueryActivity.this);
            }
        });

        Button btnFlowStas = (Button) findViewById(R.id.btnFlowStas);
        btnFlowStas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FlowQueryActivity.this, FlowStasActivity.class);
                // Passes whatever mDailyList holds at click time; before the first broadcast
                // arrives that list is empty.
                intent.putExtra(FlowQueryActivity.FLOW_DAILY, mDailyList);
                startActivity(intent, bndlanimation);
            }
        });

        Button btnFlowBuy = (Button) findViewById(R.id.btnFlowBuy);
        btnFlowBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FlowQueryActivity.this, FlowBuyActivity.class);
                startActivity(intent, bndlanimation);
            }
        });

        // 剩餘用量
        mTxtViewRemain = (TextView) findViewById(R.id.txtRemainValue);
        // 今日用量
        mTxtViewTodayUsage = (TextView) findViewById(R.id.txtTodayUsageValue);
        // 本月用量上限
        mTxtViewLimit = (TextView) findViewById(R.id.txtViewLimit);
    }

    /**
     * 設定進度圈本月用量資料
     *
     * @param percentage 用量百分比
     * @param useQuota   已使用流量
     */
    private void setCircleBar(final int percentage, final String useQuota) {
        // The circle first gets the used-quota label (total minus remaining, e.g. 1000 − 300 = 700
        // before unit conversion), then counts from 0 up to percentage inclusive.
        mProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressbar);
        mProgressBar.setCurrentValue(useQuota);
        new Thread() {
            public void run() {
                for (int i = 0; i <= percentage; i++) {
                    mProgressBar.setProgressNotInUiThread(i);
                    try {
                        sleep(PROGRESS_MOVING_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 設定本月用量折線圖
     * @param dailyList 流量資料集合
     */
    private void setFoldLineData(List<FlowDailyRecord> dailyList) {
        // Largest single-day usage; stays 0 when the list is empty.
        int maxValue = 0;
        if (dailyList.size() > 0) {
            for (FlowDailyRecord record : dailyList) {
                if (record.getUsage() > maxValue) {
                    maxValue = record.getUsage();
                }
            }
        }

        // 找出流量上限
        maxValue = Util.getMaxValue(maxValue);
        // 設定流量上限字串
        mTxtViewLimit.setText(Util.convertQuotaUnit(maxValue));

        // 重置為 -1
        for (int i = 0; i < dailyStrength.length; i++) {
            dailyStrength[i] = -1;
        }

        // 儲存流量百分比
        int count = 0;
        for (FlowDailyRecord record : dailyList) {
            // Ratio of the day's usage to the graph's top value, e.g. 300 against a top of 1000
            // gives 0.3.
            double percentage = (double)record.getUsage() / maxValue;
            // Only the first 31 records are kept; later ones are read but not stored.
            if (count < 31) {
                dailyStrength[count] = percentage;
                count++;
            }
        }

        //顯示本月流量折線圖
        final FoldLineGraph mViewFoldLine = (FoldLineGraph) findViewById(R.id.viewFoldLine);
        mViewFoldLine.setStrength(dailyStrength);
        new Thread() {
            public void run() {
                // The graph's reveal always runs from 0 to 100, whatever the data.
                for (int i = 0; i <= 100; i++) {
                    mViewFoldLine.setProgressNotInUiThread(i);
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

        // Calendar.MONTH is zero-based, hence the +1 in the start label; the end label is the
        // number of days in the current month, e.g. 28 for February in a non-leap year.
        int maxMonthDates = Calendar.getInstance().getActualMaximum(Calendar.DATE);

        TextView txtViewStartDate = (TextView) findViewById(R.id.txtViewStartDate);
        txtViewStartDate.setText("   " + (monthIdx + 1) + "月1日");

        TextView txtViewEndDate = (TextView) findViewById(R.id.txtViewEndDate);
        txtViewEndDate.setText(maxMonthDates + "日");
    }

    /**
     * Reuses the two-button confirm layout as a single-button notice: the No button is hidden and
     * Yes is widened to fill the row and simply closes the dialog.
     */
    private void showRemindChargingDialog(String title) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);

        TextView text = (TextView) dialog.findViewById(R.id.txtViewTitle);
        text.setText(title);

        Button btnYes = ((Button) dialog.findViewById(R.id.btnYes));

        btnYes.setText("确定");

        ViewGroup.LayoutParams params = btnYes.getLayoutParams();
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT; the params are copied into
        // LinearLayout.LayoutParams for the button's parent layout.
        params.width = -1;
        btnYes.setLayoutParams(new LinearLayout.LayoutParams(params));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnNo)).setVisibility(View.GONE);
        dialog.show();
    }
}
