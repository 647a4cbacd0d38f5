/*
 * Draws a polyline across 31 evenly spaced day positions, joining each pair of neighbouring days
 * whose values in mStrength are both present; -1 marks a missing day and leaves a gap on both
 * sides of it. Values are fractions of the view height measured up from the bottom. setStrength
 * supplies the values without redrawing, and setProgressNotInUiThread requests the redraw; the
 * stored progress itself is not used when drawing.
 */
package com.mitezo.bj_wifi_truck.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FoldLineGraph extends View
{
    private static final String TAG = FoldLineGraph.class.getSimpleName();
    private static final int LINE_COLOR = Color.rgb(255, 128, 0); // 路線顏色
    private int mMaxProgress = 100; // 最大進度
    private int mProgress; // 當前進度
    private int mProgressStrokeWidth = 8; // 進度 stroke線寬
    private Paint mPaint; // 畫筆
    private static final int MONTH_DATE_COUNT = 31;
    /**
     * All zeros by default, which draws a flat line along the bottom edge.
     */
    private double mStrength[] = new double[MONTH_DATE_COUNT];
    private double mCurrentValue;
    private double mMaxValue;
    /*
     * 建構子:
     */
    public FoldLineGraph(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        /*
         * 設置畫筆:
         */
        mPaint = new Paint();
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        /*
         * 設置畫筆的顏色,是否為實心(FILL)等:
         */
        mPaint.setAntiAlias(true); // 消除鋸齒
        mPaint.setStrokeWidth(mProgressStrokeWidth); // 線條寬度
        mPaint.setStyle(Paint.Style.STROKE); // 空心線條
        mPaint.setColor(LINE_COLOR);
        canvas.drawColor(Color.TRANSPARENT);
        // Integer division: for width 320 the step is (320 - 8) / 31 = 10, so day i sits at x = 8
        // + 10i.
        final int step = (width - mProgressStrokeWidth) / MONTH_DATE_COUNT;
        float now_target_y = 0, next_target_y = 0;
        // -1 表示該日無資料,不畫到該點的線段
        for (int i = 0; i < MONTH_DATE_COUNT - 1; i++) {
            // Segment i joins day i to day i+1, so the loop runs 30 times. Both ends are tested
            // against -1.
            if (mStrength[i] != -1.0 && mStrength[i + 1] != -1.0) {
                // Value 1 maps to the top and 0 to the bottom; e.g. 0.25 with height 200 gives y =
                // 150.
                now_target_y = (float)( 1 - mStrength[i]) * height;
                next_target_y = (float)( 1 - mStrength[i + 1]) * height;
                canvas.drawLine(mProgressStrokeWidth + step * i, now_target_y
                        , mProgressStrokeWidth + step * (i + 1), next_target_y, mPaint);
            }
        }
    } // onDraw

    /*
     * 設置進度
     */
    public void setProgressNotInUiThread(int progress)
    {
        this.mProgress = progress;
        this.postInvalidate();
    }

    /**
     * Other lengths are ignored; the array reference is kept, so caller changes show on the next
     * draw.
     */
    public void setStrength(double strength[]) {
        if (strength.length == MONTH_DATE_COUNT) {
            mStrength = strength;
        }
    }
} // class FoldLineGraph
