/*
 * Static about screen whose single TextView joins the app name from string resources, a fixed
 * version string and a short description of the client; the back button finishes it with the
 * shared slide-out animation.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;

/**
 * 应用信息：名称、版本与简介
 */
public class AppInfoActivity extends BaseActivity {

    private static final String TAG = AppInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version text is written out here and in DebugActivity, so a new version has to be
        // changed in both places.
        setContentView(R.layout.activity_app_info);

        ((TextView) findViewById(R.id.txtContent)).setText(
                "应用名称: " + getString(R.string.app_name)
                        + "\n版本: v1.3.9"
                        + "\n\n汇盒手机客户端。登录帐号并完成实名认证后绑定汇盒，"
                        + "即可查询和购买流量、查看汇盒电量与已连接的设备、设置汇盒的 WIFI 名称与密码，"
                        + "以及浏览汇盒 TF 卡中的文件。");

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(AppInfoActivity.this);
            }
        });
    }
}
