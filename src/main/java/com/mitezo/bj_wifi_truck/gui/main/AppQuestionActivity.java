/*
 * Static FAQ screen: five question-and-answer pairs are joined into one string, with a blank line
 * between pairs, and shown in one TextView, so adding a question means editing this literal. The
 * back button closes the screen with the same slide-out animation as the other info screens.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;

/**
 * 常见问题与解答
 */
public class AppQuestionActivity extends BaseActivity {

    private static final String TAG = AppQuestionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to provide the txtContent and btnBack ids that the code below looks up.
        setContentView(R.layout.activity_app_question);

        ((TextView) findViewById(R.id.txtContent)).setText(
                "问: 提示找不到汇盒怎么办？\n答: 请确认手机已连接汇盒的 WIFI，再重新打开页面。\n\n"
                        + "问: 为什么要实名认证？\n答: 上网需要实名，认证通过并绑定汇盒后才能使用流量。\n\n"
                        + "问: 流量不足如何充值？\n答: 在流量查询页面点击购买，选择套餐后用支付宝或银行卡支付。\n\n"
                        + "问: 忘记密码怎么办？\n答: 在登录页点击忘记密码，用短信验证码重设密码。\n\n"
                        + "问: 如何查看 TF 卡中的文件？\n答: 连接汇盒 WIFI 后打开文件浏览，选择汇盒即可打开、下载、复制或删除文件。");

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(AppQuestionActivity.this);
            }
        });
    }
}
