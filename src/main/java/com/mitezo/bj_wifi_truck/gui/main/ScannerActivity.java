/*
 * Full-screen ZBar camera view that hands the first decoded code back to its caller as the
 * key_code extra with RESULT_OK, then finishes. The camera runs only between onResume and onPause;
 * leaving without a scan sets no result, so the caller gets the default canceled result.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitezo.casa.utils.Logger;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans the box's SN code and returns it as the "key_code" extra.
 */
public class ScannerActivity extends Activity implements ZBarScannerView.ResultHandler {

    private static final String TAG = ScannerActivity.class.getSimpleName();

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts, so decodes after a
        // return from the background still reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Logger.d(TAG, "scan result: %s", result.getContents());
        Intent data = new Intent();
        data.putExtra("key_code", result.getContents());
        setResult(RESULT_OK, data);
        finish();
    }
}
