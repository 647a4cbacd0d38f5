/*
 * Pins the arithmetic and signing rules behind flow display and payment: quota formatting in steps
 * of 1024, chart maxima, and the usage percentage of FlowSummary. It also pins the sorted
 * parameter string and MD5 sign of a PayOrder, the sign check of a payment answer, and the
 * HMAC-SHA1 checksum the server needs before it credits a bought quota. The last test signs in
 * first so the Api calls run for a user. It buys, sends a wrong checksum, then sends the right
 * one.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.component.FlowSummary;
import com.mitezo.bj_wifi_truck.util.SecretHelper;
import com.mitezo.bj_wifi_truck.util.Util;
import com.mitezo.casa.exception.ApiException;
import com.zenbevio.pay.utils.BaseHelper;
import com.zenbevio.pay.utils.Md5Algorithm;
import com.zenbevio.pay.utils.PayOrder;
import com.zenbevio.pay.utils.ResultChecker;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

/** The rules flow query, flow buy and the payments rest on. */
public class FlowRulesTest extends AppTestBase {

    @Test
    public void quotaUnitsAndChartMaximum() {
        assertEquals("0KB", Util.convertQuotaUnit(0));
        // Below 1024 the value stays in KB. 1536 / 1024 = 1.5 keeps one decimal, while whole
        // results such as 1024 drop it.
        assertEquals("1023KB", Util.convertQuotaUnit(1023));
        assertEquals("1MB", Util.convertQuotaUnit(1024));
        assertEquals("1.5MB", Util.convertQuotaUnit(1536));
        assertEquals("1GB", Util.convertQuotaUnit(1048576));
        // the charts divide by it: never 0
        assertEquals(1, Util.getMaxValue(0));
        // Values up to 1024 are kept as they are, and above that the result rounds up to a power
        // of two: 1025 gives 2048 and 1048577 gives 2097152.
        assertEquals(1023, Util.getMaxValue(1023));
        assertEquals(1024, Util.getMaxValue(1024));
        assertEquals(2048, Util.getMaxValue(1025));
        assertEquals(2097152, Util.getMaxValue(1048577));
    }

    @Test
    public void usagePercentage() {
        // A zero total gives 0.
        assertEquals(0, new FlowSummary(0, 0, 0, 0).getUsagePercentage());
        // 51200 against a total of 102400 gives 50.
        assertEquals(50, new FlowSummary(0, 51200, 51200, 102400).getUsagePercentage());
        assertEquals(100, new FlowSummary(0, 102400, 0, 102400).getUsagePercentage());
    }

    @Test
    public void paymentSignAndAnswerCheck() throws Exception {
        PayOrder order = new PayOrder();
        order.setNo_order("100001");
        order.setMoney_order("10.00");
        // The empty acct_name and the sign field are both left out of the signed string, which is
        // sorted by key and joined with &.
        order.setAcct_name("");
        order.setBusi_partner("101001");
        order.setSign("ignored");
        String content = BaseHelper.sortParam(order);
        assertEquals("busi_partner=101001&money_order=10.00&no_order=100001", content);
        // The digest is pinned, so any change to the order or separators in sortParam changes it
        // and fails here.
        assertEquals("1db22b5941d6274848ede30f3c397463", Md5Algorithm.getInstance().sign(content, "YOUR_MD5_KEY"));

        JSONObject answer = new JSONObject().put("ret_code", "0000").put("ret_msg", "交易成功").put("result_pay", "SUCCESS")
                .put("no_order", "100001").put("money_order", "10.00").put("sign", "01869a70054ce96761367ec7e40a5806");
        assertEquals(ResultChecker.RESULT_CHECK_SIGN_SUCCEED, new ResultChecker(answer.toString()).checkSign());
        // Changing one signed field after signing must make the check fail.
        answer.put("money_order", "0.01");
        assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(answer.toString()).checkSign());
        // An answer that is not JSON gives the invalid-parameter result.
        assertEquals(ResultChecker.RESULT_INVALID_PARAM, new ResultChecker("resultStatus={9000}").checkSign());
    }

    @Test
    public void serverRefusesWrongChecksum() throws Exception {
        // Pins getHmacSHA1 to 40 lowercase hex digits for a given key and message.
        assertEquals("efb6d5c568e984cc63f5c5328b879286a90cd6e9", SecretHelper.getHmacSHA1("Jefe", "what do ya want for nothing?"));
        signIn("13905140041", 1);
        JsonObject order = Api.getInstance().buyQuota(pairs("id", "1", "method", "1")).getAsJsonObject("data");
        String id = order.get("id").getAsString();
        // The checksum is HMAC-SHA1 keyed by the order's otp over id, tid and apptime joined, the
        // same values that are sent below.
        String right = SecretHelper.getHmacSHA1(order.get("otp").getAsString(), id + "T1" + "1700000000");
        try {
            // Only the first hex digit is replaced by x, so even a near miss must be refused, with
            // 501.
            Api.getInstance().setQuota(pairs("pid", id, "tid", "T1", "apptime", "1700000000", "checksum", "x" + right.substring(1)));
            fail("a wrong checksum was taken");
        } catch (ApiException e) {
            assertEquals(501, e.getErrNo());
        }
        Api.getInstance().setQuota(pairs("pid", id, "tid", "T1", "apptime", "1700000000", "checksum", right));
        // Only after the right checksum is the quota credited; PaymentTest.assertBought checks
        // 102400 and 1.
        PaymentTest.assertBought(102400, 1);
    }

    private static ArrayList<NameValuePair> pairs(String... kv) {
        ArrayList<NameValuePair> values = new ArrayList<>();
        // kv is read as alternating key and value.
        for (int i = 0; i < kv.length; i += 2) {
            values.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        return values;
    }
}
