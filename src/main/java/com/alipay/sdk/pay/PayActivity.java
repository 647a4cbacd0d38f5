/*
 * Shows the chosen plan's name and price, and when the pay button is tapped it builds an Alipay
 * order string from them, runs PayTask on a worker thread through Run and reads the result text. A
 * resultStatus of 9000 passes the plan id and the trade_no from the result to RechargeFlowAsync. A
 * 6001 shows a cancel toast and anything else shows a failure toast. The OrderRecord arrives in
 * the intent extras under OrderSubmitActivity.TAG_ORDER_SELECT and is read in onCreate before
 * initView uses it.
 */
package com.alipay.sdk.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.OrderRecord;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.OrderSubmitActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.wxapi.RechargeFlowAsync;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;
import com.mitezo.casa.utils.Logger;

/**
 * Alipay payment of the order passed in. Once paid, RechargeFlowAsync records the purchase with
 * the plan id and Alipay's trade number.
 */
public class PayActivity extends BaseActivity {

    private static final String TAG = PayActivity.class.getSimpleName();

    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";

    private OrderRecord mOrderRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // initView and the payment both read this record, so the starting intent has to carry
            // it in its extras.
            mOrderRecord = extras.getParcelable(OrderSubmitActivity.TAG_ORDER_SELECT);
        }

        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtViewBuyTitle)).setText(mOrderRecord.getName());
        ((TextView) findViewById(R.id.txtViewPrice)).setText(mOrderRecord.getDescription());

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(PayActivity.this);
            }
        });

        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        // The order string is built on the main thread before the dialog opens, so each tap gets
        // its own out_trade_no.
        final String orderInfo = getOrderInfo();
        startLoad("处理中", "正在支付");
        Run.getInstance().submit(new ThreadListener<String>() {

            @Override
            public String call() throws Exception {
                // Runs in call(), off the main thread, because PayTask.pay waits until the user is
                // done in Alipay and then returns its result text.
                return new PayTask(PayActivity.this).pay(orderInfo, true);
            }

            @Override
            public void onSuccess(String result) {
                // Every outcome, whether success, cancel or failure, starts by closing the dialog,
                // so none of them leaves it open.
                stopLoad();
                Logger.d(TAG, "pay result: %s", result);
                // Example: a result holding resultStatus={9000} gives "9000". Without that marker
                // the value is null, matches neither case and reaches the failure toast.
                String resultStatus = getValue(result, "resultStatus={", "}");
                if ("9000".equals(resultStatus)) {
                    // Example: a result containing &trade_no="123" followed by more text gives
                    // 123, the text up to the next quote.
                    String tradeNo = getValue(result, "&trade_no=\"", "\"");
                    RechargeFlowAsync rechargeFlowAsync = new RechargeFlowAsync();
                    // The plan id and Alipay's trade number go in with the fixed "1", and
                    // execute() then runs the recharge record in the background.
                    rechargeFlowAsync.setRechargePara(PayActivity.this, mOrderRecord.getId(), tradeNo, "1");
                    rechargeFlowAsync.execute();
                } else if ("6001".equals(resultStatus)) {
                    Toast.makeText(getApplicationContext(), "支付已取消", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                stopLoad();
                // An exception thrown inside call(), including one from PayTask, ends with the
                // same failure toast as an unknown resultStatus.
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Order for Alipay: key="value" pairs joined by "&". out_trade_no is new for every payment.
     */
    private String getOrderInfo() {
        // The current time in milliseconds, written as decimal digits, serves as the merchant
        // trade number for this attempt.
        String outTradeNo = String.valueOf(System.currentTimeMillis());
        // subject takes getName() and total_fee takes getDescription(), which OrderRecord fills
        // with the plan's title and price text.
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + mOrderRecord.getName() + "\""
                + "&total_fee=\"" + mOrderRecord.getDescription() + "\"";
    }

    /**
     * The text between start and the next end. Example: ("resultStatus={9000};", "resultStatus={", "}")
     * gives "9000"; null when start is missing.
     */
    private static String getValue(String text, String start, String end) {
        // The search starts at the beginning of text, so only the first occurrence of start
        // counts.
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        // The end marker is searched for only after the start marker. Example: ("a={1};b={2}",
        // "b={", "}") gives "2", not text from the earlier pair.
        return text.substring(from, text.indexOf(end, from));
    }
}
