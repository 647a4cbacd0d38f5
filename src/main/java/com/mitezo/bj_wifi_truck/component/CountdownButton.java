/*
 * Button that disables itself on a click and counts down sixty seconds in whole seconds. When the
 * count ends it restores its original text, enables itself and hides. mTimer holds the running
 * timer so that a new start cancels it first.
 */
package com.mitezo.bj_wifi_truck.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 短信验证码倒计时按钮：点击后禁用并显示剩余秒数，结束后恢复文字、可用并隐藏
 */
public class CountdownButton extends Button {
    private static final long COUNTDOWN_TIME = 60000;

    private CharSequence mText;
    private CountDownTimer mTimer;

    public CountdownButton(Context context) {
        this(context, null);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text is captured once here, including any set from XML attributes, and put back at
        // the end of each countdown.
        mText = getText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
            }
        });
    }

    private void startCountdown() {
        // callOnClick ignores the enabled state, so a running countdown is restarted, not doubled.
        if (mTimer != null) {
            mTimer.cancel();
        }
        setEnabled(false);
        mTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59500 ms left shows 60秒, and 1 ms left shows 1秒.
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Cleared so that the next start does not call cancel on a timer that has already
                // finished.
                mTimer = null;
                setText(mText);
                setEnabled(true);
                // The screens show this button again before each start.
                setVisibility(View.GONE);
            }
        }.start();
    }
}
