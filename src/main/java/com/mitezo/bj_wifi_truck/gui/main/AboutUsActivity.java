/*
 * Shows an about screen whose rows open an app info page, a question page, or a mail composer
 * addressed to the support address. onCreate inflates the layout and then initView registers this
 * activity as the click listener for every tappable row, so all taps arrive in the single onClick
 * switch keyed by view id. The mail row builds a subject line from the hard-coded version string
 * and the user's phone number held by the App object.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.IntentUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutUsActivity.class.getSimpleName();
    private static final String EMAIL = "support@company.example";
    private Context mContext;
    private App mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both references are cached because onClick runs later and needs the context to start
        // pages and the App object to read the phone number.
        mContext = this;
        mApp = (App) getApplicationContext();
        // The layout must be inflated before initView, since findViewById only finds views of the
        // current content view.
        setContentView(R.layout.activity_about_us);

        initView();
    }

    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        // -- app info
        findViewById(R.id.about_app_info).setOnClickListener(this);
        // -- email
        findViewById(R.id.about_us_email).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_us_email)).setText(EMAIL);
        //q & a
        findViewById(R.id.about_app_question).setOnClickListener(this);
        // -- app version
        ((TextView) findViewById(R.id.about_us_version)).setText("v1.3.9_2015112501");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                // The page is finished first and then the slide-out transition is applied to this
                // closing page.
                Animation.getPageSlideOutAnim(this);
                break;

            case R.id.about_app_info://查看Apk详情
                IntentUtils.startActivity(mContext, AppInfoActivity.class);
                break;
            case R.id.about_app_question:
                IntentUtils.startActivity(mContext, AppQuestionActivity.class);
                break;
            case R.id.about_us_email:

                // ACTION_SENDTO with a mailto URI limits the choice to mail apps; when none is
                // installed startActivity throws ActivityNotFoundException, which is caught below.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", EMAIL, null));
                // Must match the version text shown in initView so the subject reports the same
                // version the user sees.
                String v_name = "v1.3.9_2015112501";
                String username = mApp.getUserPhoneNumber();
                String email_title = "问题回报版本："+v_name +" 帐号："+ username;
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, email_title);
                try {
                    startActivity(emailIntent);//问题寄件
                } catch (ActivityNotFoundException e) {
                    // A short toast replaces the composer when no mail app can take the intent.
                    Toast.makeText(mContext, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
