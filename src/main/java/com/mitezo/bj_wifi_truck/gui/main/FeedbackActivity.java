/*
 * Shows the first question returned by the server with its reply, and lets the user send a new
 * question. onCreate inflates the layout, wires the views in initView and then loads the questions
 * in the background; the question panel stays hidden unless the response holds a non-empty data
 * array. Submitting trims the message, rejects blank text and posts it; a successful post closes
 * the page. Both requests use the shared loading dialog and on failure only print the stack trace.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;

public class FeedbackActivity extends BaseActivity {

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private RelativeLayout mLayoutQuestion;
    private TextView mTxtViewQuestion;
    private TextView mTxtViewReply;
    private EditText mMessageEditText;

    /**
     * Fetches the question list on a worker thread and fills the question panel on success.
     */
    private void loadFaq() {
        startLoad("正在加载...", "系统正在处理您的请求");
        Run.getInstance().submit(new ThreadListener<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                return Api.getInstance().faq();
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                stopLoad();

                // The array check comes first so getAsJsonArray is only used when data really is
                // an array; an empty array keeps the panel hidden.
                if (jsonObject.get("data").isJsonArray() && jsonObject.getAsJsonArray("data").size() != 0) {
                    mLayoutQuestion.setVisibility(View.VISIBLE);
                    // Only element 0 of the array is shown.
                    JsonObject json = jsonObject.getAsJsonArray("data").get(0).getAsJsonObject();
                    mTxtViewQuestion.setText(json.get("question").getAsString());
                    String reply = json.get("reply").getAsString();
                    // An empty reply string shows a placeholder text instead of a blank line.
                    if (TextUtils.isEmpty(reply)) {
                        mTxtViewReply.setText("客服尚未回应");
                    } else {
                        mTxtViewReply.setText(json.get("reply").getAsString());
                    }
                } else {
                    mLayoutQuestion.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // On failure the panel keeps the GONE state set in initView.
                e.printStackTrace();
                stopLoad();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();

        loadFaq();
    }

    /**
     * The message is final so the worker thread's call() can send it.
     */
    private void saveAsk(final String message) {
        startLoad("正在加载...", "系统正在处理您的请求");
        Run.getInstance().submit(new ThreadListener<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                return Api.getInstance().ask(message);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                stopLoad();
                Toast.makeText(getApplicationContext(), "问题送出", Toast.LENGTH_LONG).show();
                // A successful send closes the page; on failure the page and the typed message
                // stay.
                finish();
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                stopLoad();
            }
        });
    }

    private void initView() {
        mTxtViewQuestion = (TextView) findViewById(R.id.txtViewQuestion);
        mTxtViewReply = (TextView) findViewById(R.id.txtViewReply);
        mLayoutQuestion = (RelativeLayout) findViewById(R.id.layoutQuestion);
        // Hidden until loadFaq reports a non-empty result.
        mLayoutQuestion.setVisibility(View.GONE);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
                Animation.getPageSlideOutAnim(FeedbackActivity.this);
            }
        });

        findViewById(R.id.btnComplete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The field is read when the button is tapped, so assigning it further down in
                // initView still happens before any click.
                String message = mMessageEditText.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(getApplicationContext(), "不能空白", Toast.LENGTH_LONG).show();
                } else {
                    saveAsk(message);
                }
            }
        });
        mMessageEditText = (EditText) findViewById(R.id.editTextMessage);
        mMessageEditText.setOnTouchListener(touchListener);
    }

    // Lets the message box scroll inside its scrolling parent until the finger is lifted
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId() == R.id.editTextMessage){
                // Stops the parent from taking over the gesture while the finger moves inside the
                // message box.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        // On lift the parent may intercept touches again, so the rest of the
                        // screen scrolls normally.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false lets the EditText still handle the touch itself, such as placing the
            // cursor and scrolling its own text.
            return false;
        }
    };
}
