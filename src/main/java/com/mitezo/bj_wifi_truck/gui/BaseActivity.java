/*
 * Each activity gets one ProgressDialog, created on the first startLoad and reused after that.
 * postDelayed runs work on the main thread after a delay.
 */
package com.mitezo.bj_wifi_truck.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 各页面共用：加载对话框（同一时间只显示一个）与延时执行
 */
public class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void startLoad(String title, String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        // show() is called only when the dialog is hidden, so a second startLoad during loading
        // updates the text instead of stacking dialogs.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void startLoad(int titleRes, int messageRes) {
        startLoad(getString(titleRes), getString(messageRes));
    }

    public void stopLoad() {
        // Does nothing if startLoad was never called or the dialog is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
