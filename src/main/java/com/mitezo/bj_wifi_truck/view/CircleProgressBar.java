/*
 * Draws a ring progress indicator: a grey full circle, a blue arc sweeping clockwise from the top
 * in proportion to mProgress / mMaxProgress, and two centred lines of text, a fixed title above
 * the centre and the caller's value string below it. The setters only store state; setProgress and
 * setProgressNotInUiThread also request a redraw, on and off the UI thread respectively, while
 * setMaxProgress and setCurrentValue take effect at the next draw. Text sizes and offsets are
 * given in dp and converted to pixels on each draw.
 */
package com.mitezo.bj_wifi_truck.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleProgressBar extends View
{
    private int mMaxProgress = 100; // 最大進度
    private int mProgress = 30; // 當前進度
    private int mProgressStrokeWidth = 12; // 進度 stroke線寬
    private String mCurrentValue; // 中心數值
    private Paint mPaint; // 畫筆
    private RectF mOval; // 圓圈外形
    // stroke 顏色:
    private static final int CIRCLE_BACKGROUND = Color.rgb(216, 216, 216);
    private static final int CIRCLE_FOREGROUND = Color.rgb(8, 75, 138);
    // 字型大小:
    private static final int MAX_VALUE_TEXT_SIZE = 20;
    private static final int TITLE_TEXT_SIZE = 18;

    /*
     * 建構子:
     */
    public CircleProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        /*
         * 設置畫筆:
         */
        mOval = new RectF();
        mPaint = new Paint();
    }
    /**
     * Scales by densityDpi / 160, the baseline density; at 480 dpi, 10 dp becomes 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, CircleProgressBar context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        /*
         * 畫圓圈:
         */
        if (width != height)
        {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        /*
         * 設置畫筆的顏色,是否為實心(FILL)等:
         */
        mPaint.setAntiAlias(true); // 消除鋸齒
        mPaint.setColor(CIRCLE_BACKGROUND); // 設置圓弧的顏色
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mProgressStrokeWidth); // 線條寬度
        mPaint.setStyle(Paint.Style.STROKE); // 畫空心圓
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Insetting by half the stroke width (12 / 2 = 6 px) keeps the whole stroke inside the
        // view, since a stroke is centred on its path.
        mOval.left = mProgressStrokeWidth / 2; // 左上角
        mOval.top = mProgressStrokeWidth / 2; // 左上角
        mOval.right = width - mProgressStrokeWidth / 2; // 右下角
        mOval.bottom = height - mProgressStrokeWidth / 2; // 右下角
        // Start angle -90 is twelve o'clock, and positive sweeps run clockwise.
        canvas.drawArc(mOval, -90, 360, false, mPaint); // 繪製底色圓圈
        //設置進度顏色
        mPaint.setColor(CIRCLE_FOREGROUND);
        // With the defaults 30 / 100 the arc sweeps 108 degrees over the grey circle.
        canvas.drawArc(mOval, -90, 360 * ((float)mProgress /
                mMaxProgress), false, mPaint); // 繪製進度圓弧
        //畫中央的字串
        float shift_size = convertDpToPixel(10f, this);
        float current_text_size = convertDpToPixel(TITLE_TEXT_SIZE, this);
        mPaint.setStrokeWidth(1);
        String text = "已用流量";
        mPaint.setTextSize(current_text_size);
        // FILL style gives solid glyphs; the ring before it was drawn with STROKE.
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, width / 2, height / 2 - shift_size, mPaint);
        float stroke_width = convertDpToPixel(2f, this);
        mPaint.setStrokeWidth(stroke_width);
        text = mCurrentValue;
        float text_size = convertDpToPixel(MAX_VALUE_TEXT_SIZE, this);
        float shift_size1 = convertDpToPixel(30f, this);
        mPaint.setTextSize(text_size);
        // Until setCurrentValue supplies a non-null string only the title is drawn.
        if (text != null) {
            canvas.drawText(text, width / 2, height / 2 + shift_size1, mPaint);
        }
    } // onDraw
    public int getMaxProgress()
    {
        return mMaxProgress;
    }
    public void setMaxProgress(int mMaxProgress)
    {
        this.mMaxProgress = mMaxProgress;
    }
    /*
     * 設置進度
     */
    public void setProgress(int progress)
    {
        this.mProgress = progress;
        this.invalidate(); // 強制重繪
    }
    /*
     * 設置進度
     */
    public void setProgressNotInUiThread(int progress)
    {
        this.mProgress = progress;
        this.postInvalidate();
    }

    /*
     * 設置中心數值
     */
    public void setCurrentValue(String value)
    {
        mCurrentValue = value;
    }
} // class CircleProgressBar
