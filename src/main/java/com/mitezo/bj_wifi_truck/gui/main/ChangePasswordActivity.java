/*
 * Lets the user change a password, or reset it when opened from the forgot-password flow, by
 * sending the form to the server on a background task. onCreate reads two extras before the views
 * are built: a flag marking the forgot-password entry and a token sent in place of the old
 * password. initView then hides the old-password row in that mode. Tapping complete checks the
 * fields in order and passes either the token or the old password, plus the new and confirm
 * values, to the changePwApi task. On success the account is logged out and the login page opens;
 * on failure only a toast appears.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.login.FindPasswordActivity;
import com.mitezo.bj_wifi_truck.util.AccountUtils;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.IntentUtils;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends BaseActivity {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    private App mApp;
    private EditText edit_text_old_password;//旧密碼
    private EditText edit_text_new_password;//新密碼
    private EditText edit_text_confirm;//確認密碼
    /**
     * These three strings are captured from the inputs on each tap of the complete button.
     */
    private String old_pw;
    private String new_pw;
    private String pw_confirm;
    /**
     * Defaults to false so the normal change-password mode applies when no extras are passed.
     */
    private boolean isFromForgetPage = false;
    private String mParamsToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplicationContext();
        setContentView(R.layout.activity_password_change);
        //check if from forget page
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields keep their defaults, so the page stays in normal mode and the
        // token stays null.
        if (bundle != null) {
            isFromForgetPage = bundle.getBoolean(FindPasswordActivity.PAGE_FROM_FORGET);
            mParamsToken = bundle.getString(FindPasswordActivity.PARAMS_TOKEN);
        }
        initView();
    }

    private void initView() {
        Button btnComplete = (Button)findViewById(R.id.btnComplete);
        edit_text_old_password = (EditText)findViewById(R.id.editTxtOldPassword);
        edit_text_new_password = (EditText)findViewById(R.id.editTxtNewPassword);
        edit_text_confirm = (EditText)findViewById(R.id.editTxtConfirm);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_pw = edit_text_old_password.getText().toString();
                new_pw = edit_text_new_password.getText().toString();
                pw_confirm = edit_text_confirm.getText().toString();
				//check if empty
                if (old_pw.isEmpty() && !isFromForgetPage) {
                    Toast.makeText(getApplicationContext(), "[旧密码] 未填写", Toast.LENGTH_LONG).show();
                }
                else if (new_pw.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "[新密码] 未填写", Toast.LENGTH_LONG).show();
                }
                else if(pw_confirm.isEmpty()){
                    Toast.makeText(getApplicationContext(), "[确认新密码] 未填写", Toast.LENGTH_LONG).show();
                }
                else {
                    //call api to change password
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(3);
                    if (isFromForgetPage)//from forget page
                        params.add(new BasicNameValuePair("token", mParamsToken));
                    else
                        params.add(new BasicNameValuePair("opw", old_pw));
                    params.add(new BasicNameValuePair("npw", new_pw));
                    params.add(new BasicNameValuePair("cpw", pw_confirm));
                    // execute runs doInBackground off the UI thread; every tap with all fields
                    // filled starts a new task.
                    new changePwApi().execute(params);
                }
            }
        });
        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(ChangePasswordActivity.this);
            }
        });
        if(isFromForgetPage){
            ((TextView)findViewById(R.id.txtViewTitle)).setText("密码重置");
//            hide the old password layout
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layoutInfo);
            // The info container is shrunk to 80 dp once the old-password row is hidden; for
            // example at a density of 2.0 this sets 160 pixels.
            ViewGroup.LayoutParams mParams = linearLayout.getLayoutParams(); //取控件当前的布局参数
            int height = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                            getResources().getDisplayMetrics());
            mParams.height = height;
            linearLayout.setLayoutParams(mParams);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layoutOldPassword);
            // GONE removes the row from layout so it takes no space, unlike INVISIBLE.
            relativeLayout.setVisibility(View.GONE);
        }
    }

    private class changePwApi extends AsyncTask<ArrayList<NameValuePair>, Integer, String> {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The loading dialog opened here is closed by stopLoad in onPostExecute on both
            // outcomes.
            startLoad("正在加载...", "系统正在处理您的请求");
        }

        @Override
        protected String doInBackground(ArrayList<NameValuePair>... params_ar) {
            // Any return from changePw without an exception counts as success; only
            // NetworkException and ApiException turn the result into fail.
            String state = "ok";
            try {
                Api.getInstance().changePw(params_ar[0]);
            }
            catch (NetworkException e) {
                e.printStackTrace();
                state = "fail";
            }
            catch (ApiException e) {
                e.printStackTrace();
                state = "fail";
            }
            return state;
        }

        @Override
        protected void onPostExecute(String state) {
            super.onPostExecute(state);
            stopLoad();
            String text = "修改密码";
            // The result string is one of the two values set in doInBackground, so it is never
            // null here.
            if(state.equals("fail")){
                text +="失败";
            }
            else {
                text+="成功";
                //remove credential and back to login
				//log out
                AccountUtils.logout(ChangePasswordActivity.this);
                IntentUtils.startLoginActivity(ChangePasswordActivity.this);
            }
            // The toast is shown in both cases, after any navigation to the login page has been
            // started.
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

}
