/*
 * Draws 31 vertical bars, one per day of a month, each rising from the bottom edge to a height
 * scaled by both the day's value in mStrength and the current progress. setStrength replaces the
 * daily values but does not redraw, while setProgressNotInUiThread stores the progress and
 * requests a redraw, so new values appear at the next draw such a call triggers.
 */
package com.mitezo.bj_wifi_truck.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View
{
    private int mMaxProgress = 100; // 最大進度
    private int mProgress; // 當前進度
    private int mProgressStrokeWidth = 8; // 進度 stroke線寬
    private Paint mPaint; // 畫筆
    private static final int MONTH_DATE_COUNT = 31;
    /**
     * Daily values, all zero until setStrength replaces them, so every bar starts with zero
     * height.
     */
    private double mStrength[] = new double[MONTH_DATE_COUNT];
    private double mCurrentValue;
    private double mMaxValue;
    /*
     * 建構子:
     */
    public BarChart(Context context, AttributeSet attrs)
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
        mPaint.setColor(0xffffffff);
        canvas.drawColor(Color.TRANSPARENT);
        // Integer division: for width 320 the step is (320 - 8) / 31 = 10, so bar i stands at x =
        // 8 + 10i.
        final int step = (width - mProgressStrokeWidth) / MONTH_DATE_COUNT;
        float target_y = 0;
        for (int i = 0; i < MONTH_DATE_COUNT; i++) {
            // The top of a bar sits at (max - progress × value) / max of the height; with progress
            // 50 and value 0.5 that is 0.75 × height, a bar a quarter of the view tall.
            target_y = (mMaxProgress - ((float)mProgress * (float)mStrength[i])) / mMaxProgress * height;
            canvas.drawLine(mProgressStrokeWidth + step * i, height
                    , mProgressStrokeWidth + step * i, target_y, mPaint);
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
     * Arrays of any other length are ignored silently; the array reference itself is kept, so
     * later changes by the caller show on the next draw.
     */
    public void setStrength(double strength[]) {
        if (strength.length == MONTH_DATE_COUNT) {
            mStrength = strength;
        }
    }
} // class BarChart
