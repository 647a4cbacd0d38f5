// Stand-in for the SlidingMenu library: a FrameLayout with the content view and, in front of it,
// the behind (menu) view on the left or right side, shown (VISIBLE) or hidden (GONE).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /**
     * Only LEFT and RIGHT exist here. The library's LEFT_RIGHT mode would put this single menu on
     * the left.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final FrameLayout mContent;
    private final FrameLayout mBehind;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind = new FrameLayout(context);
        // Touches on the menu never reach the content under it.
        mBehind.setClickable(true);
        mBehind.setVisibility(View.GONE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public void setContent(int layoutRes) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutRes, mContent, false));
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    /** LEFT or RIGHT: the side the menu shows on. */
    public void setMode(int mode) {
        ((LayoutParams) mBehind.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        mBehind.requestLayout();
    }

    /** How much of the content stays visible beside the open menu, in pixels. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mBehind.getLayoutParams().width = Math.max(MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == View.VISIBLE;
    }

    /**
     * The menu appears at once through visibility, with no slide animation or dragging as in the
     * library.
     */
    public void showMenu() {
        mBehind.setVisibility(View.VISIBLE);
    }

    /**
     * This shows the same single menu, while the library shows its secondary menu.
     */
    public void showSecondaryMenu() {
        showMenu();
    }

    public void showContent() {
        mBehind.setVisibility(View.GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
