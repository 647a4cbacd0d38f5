/*
 * Debug screen that shows, in one text block, what the App object currently holds for the
 * signed-in user and the push binding, plus the version text and DeviceApi.BOX_HOST. The text is
 * built once in onCreate, so values that change while the screen is open show only after it is
 * reopened; the back button finishes it and runs the slide-out animation.
 */
package com.mitezo.bj_wifi_truck.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.DeviceApi;
import com.mitezo.bj_wifi_truck.util.Animation;

/**
 * 调试页：显示 App 中保存的用户与推送信息
 */
public class DebugActivity extends BaseActivity {

    private static final String TAG = DebugActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // The cast throws ClassCastException unless the application object is an App.
        App app = (App) getApplicationContext();
        ((TextView) findViewById(R.id.txtContent)).setText(
                "版本: v1.3.9"
                        + "\n用户ID: " + app.getUserId_2()
                        + "\n手机号: " + app.getUserPhoneNumber()
                        + "\n登录方式: " + app.getLoginIdx()
                        + "\n实名状态: " + app.getUserReal()
                        + "\n百度 user id: " + app.getBaiduUserId()
                        + "\n百度 channel id: " + app.getBaiduChannelId()
                        + "\n汇盒地址: " + DeviceApi.BOX_HOST);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(DebugActivity.this);
            }
        });
    }
}
