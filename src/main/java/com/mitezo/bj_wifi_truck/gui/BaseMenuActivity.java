/*
 * Base class for screens with a sliding menu. Subclasses pass their title resource to the
 * constructor, and onCreate applies it after the parent's setup and then configures the menu.
 */
package com.mitezo.bj_wifi_truck.gui;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with the sliding menu: the menu opens on the right and leaves a quarter of
 * the content visible.
 */
public class BaseMenuActivity extends SlidingFragmentActivity {

    private int mTitleRes;

    public BaseMenuActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);

        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // The offset is a quarter of the screen width in pixels, measured when the activity is
        // created. Example: a 1080-pixel-wide display gives 270.
        slidingMenu.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 4);
    }
}
