// Stand-in for the ZBar scanner library (me.dm7): the camera view. There is no camera here; a test
// presents a code with scan(contents), which reaches the handler only while the camera is started.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler mResultHandler;
    private boolean mCameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        mCameraStarted = true;
    }

    public void stopCamera() {
        mCameraStarted = false;
    }

    /** Test hook: holds a code in front of the camera. Returns whether it was read. */
    public boolean scan(String contents) {
        if (!mCameraStarted || mResultHandler == null) {
            return false;
        }
        // Unlike the library, which stops the preview after a result, this stub keeps handing on
        // every scan.
        mResultHandler.handleResult(new Result(contents));
        return true;
    }
}
