// Stand-in for the ZBar scanner library (me.dm7): a code read by the camera.
package me.dm7.barcodescanner.zbar;

public class Result {

    private final String mContents;

    public Result(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
