/*
 * Buys flow plans from the app's start and checks each purchase against the server. buy opens the
 * plan list, submit picks a plan and a payment method, and alipay makes the wallet app appear
 * installed before confirming. The tests then pay, cancel or send a bad answer, and read the
 * outcome back through Api. PayTask and MobileSecurePayer each hold a static paid switch that
 * decides whether a payment goes through. unpaid turns both switches off after every test, so no
 * test inherits a paid state.
 */
package com.mitezo.bj_wifi_truck;

import static com.mitezo.bj_wifi_truck.FlowTest.reminder;
import static com.mitezo.bj_wifi_truck.FlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayActivity;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowBuyActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowQueryActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.OrderHistoryActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.OrderSubmitActivity;
import com.mitezo.bj_wifi_truck.view.CircleProgressBar;
import com.zenbevio.activity.StandActivity;
import com.zenbevio.pay.utils.MobileSecurePayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import stub.Stubs;

/** Flow buy on both payment methods, and order history, from the app's start. */
public class PaymentTest extends AppTestBase {

    @After
    public void unpaid() {
        PayTask.setPaid(false);
        MobileSecurePayer.setPaid(false);
    }

    static Activity buy(Activity main) {
        click(main, R.id.btnFlowBuy);
        Activity buy = next(main, FlowBuyActivity.class);
        ListView plans = buy.findViewById(R.id.listViewOrder);
        waitFor(() -> plans.getAdapter() != null);
        // There are three plans; the tests read row 0 as the 100M plan at 10.00 and row 1 as the
        // 500M plan at 30.00.
        assertEquals(3, plans.getAdapter().getCount());
        return buy;
    }

    static Activity submit(Activity buy, int row, int method) {
        // Method 0 leads to the wallet payment screen and method 1 to the bank card screen.
        pick(buy.findViewById(R.id.listViewOrder), row, R.id.radioBtnOrder);
        click(buy, R.id.btnSubmit);
        Activity submit = next(buy, OrderSubmitActivity.class);
        pick(submit.findViewById(R.id.listViewMethod), method, R.id.radioBtnMethod);
        return submit;
    }

    static void pick(ListView list, int row, int radio) {
        // The choice is made by clicking the radio in a row the adapter builds, not by a list item
        // click.
        list.getAdapter().getView(row, null, list).findViewById(radio).performClick();
    }

    static Activity alipay(Activity submit) {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installs an empty package under the wallet's package name; without it, confirm only
        // shows a toast and starts nothing.
        shadowOf(submit.getPackageManager()).installPackage(alipay);
        click(submit, R.id.btnConfirm);
        return next(submit, PayActivity.class);
    }

    /** The server's quota total and order count for the logged-in user. */
    static void assertBought(int kb, int orders) throws Exception {
        // Both values come from the server as JSON: data.total is the quota in KB and data is the
        // array of orders.
        assertEquals(kb, Api.getInstance().getUserQuotaUsage().getAsJsonObject("data").get("total").getAsInt());
        assertEquals(orders, Api.getInstance().getBuyHistory().getAsJsonArray("data").size());
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert was shown or the newest one is closed; otherwise gives its
        // message as text.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void alipayPaysOnlyWhenPaid() throws Exception {
        Activity submit = submit(buy(signIn("13905140011", 1)), 1, 0);
        assertEquals("500M流量包", text(submit, R.id.txtViewBuyTitle));
        click(submit, R.id.btnConfirm);
        waitToast("请先安装支付宝 APK");
        assertNull(shadowOf(submit).getNextStartedActivity());

        Activity pay = alipay(submit);
        // 30.00 is the price of the 500M plan.
        assertEquals("30.00", text(pay, R.id.txtViewPrice));
        click(pay, R.id.btnPay);
        waitToast("支付已取消");
        // With the paid switch off the payment is cancelled, and the server records neither quota
        // nor order.
        assertBought(0, 0);

        PayTask.setPaid(true);
        click(pay, R.id.btnPay);
        waitToast("ok");
        // 500M is 500 × 1024 = 512000 KB, with one order.
        assertBought(512000, 1);
    }

    @Test
    public void bankCardPaysOnlyWhenPaid() throws Exception {
        Activity main = signIn("13905140021", 1);
        // 50MB (51200 KB) is used today, before the 100M plan is bought.
        Stubs.recordUsage("13905140021", Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 51200);
        Activity submit = submit(buy(main), 0, 1);
        click(submit, R.id.btnConfirm);
        Activity stand = next(submit, StandActivity.class);
        type(stand, R.id.name, "张三");
        type(stand, R.id.idcard, "110101199001011234");
        click(stand, R.id.jump_btn);
        // Unpaid, the bank card flow reports a cancel with code 1006 and buys nothing.
        waitFor(() -> "用户中途取消支付，交易状态码:1006".equals(alert()));
        assertBought(0, 0);

        // an answer whose sign does not hold reaches the app's handler
        Handler handler = ReflectionHelpers.getField(stand, "mHandler");
        // Message 1 carries a pay answer as JSON that claims success; the app shows the tampering
        // alert and starts no screen.
        handler.obtainMessage(1, "{\"ret_code\":\"0000\",\"result_pay\":\"SUCCESS\",\"money_order\":\"0.01\",\"sign\":\"00\"}").sendToTarget();
        waitFor(() -> "您的订单信息已被非法篡改。".equals(alert()));
        assertNull(shadowOf(stand).getNextStartedActivity());

        MobileSecurePayer.setPaid(true);
        click(stand, R.id.jump_btn);
        waitFor(() -> "验证订单".equals(alert()));
        // 100M is 102400 KB; the order is already stored by the time the verify-order alert shows.
        assertBought(102400, 1);
        // After two seconds of looper time the bank card screen moves on to the flow query screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity q = next(stand, FlowQueryActivity.class);
        waitFor(() -> !text(q, R.id.txtViewLimit).isEmpty());
        // The remainder is 100MB bought minus 50MB used; at that level the reminder says the flow
        // is nearly used up, not used up.
        assertEquals("50MB", text(q, R.id.txtRemainValue));
        assertEquals("流量快用尽，尽快充值", reminder());
        CircleProgressBar circle = q.findViewById(R.id.circleProgressbar);
        // The circle animates toward its value, so the test waits for it; 50MB left of the 100MB
        // bought gives progress 50.
        waitFor(() -> ReflectionHelpers.<Integer>getField(circle, "mProgress") == 50);
        assertEquals("50MB", ReflectionHelpers.getField(circle, "mCurrentValue"));
    }

    @Test
    public void orderHistoryListsPaidPurchases() {
        String mobile = "13905140031";
        Activity buy = buy(signIn(mobile, 1));
        Activity pay = alipay(submit(buy, 0, 0));
        PayTask.setPaid(true);
        click(pay, R.id.btnPay);
        waitToast("ok");
        click(buy, R.id.btnHistory);
        Activity history = next(buy, OrderHistoryActivity.class);
        ListView list = history.findViewById(R.id.listViewHistory);
        waitFor(() -> list.getAdapter() != null);
        // Only the one paid order is listed.
        assertEquals(1, list.getAdapter().getCount());
        // the user leaves the screen and comes back: loaded again, still one row
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(history);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(history);
        waitFor(() -> alert() == null);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        // Each row shows the buyer's account, the plan title and its price.
        assertEquals(mobile, text(row, R.id.txtViewAccount));
        assertEquals("100M流量包", text(row, R.id.txtViewTitle));
        assertEquals("10.00", text(row, R.id.txtViewPrice));
    }
}
