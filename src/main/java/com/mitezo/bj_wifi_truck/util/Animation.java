/*
 * Supplies the page slide animations: one as an options Bundle for startActivity, one applied
 * directly to an activity's pending transition.
 */
package com.mitezo.bj_wifi_truck.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;

import com.mitezo.bj_wifi_truck.R;

/**
 * Handle animation like page sliding
 */
public class Animation {

    public static Bundle getPageSlideInAnim(Context context){
        return ActivityOptions
                .makeCustomAnimation(context, R.anim.animation_slide_in_left, R.anim.animation_slide_in_right)
                .toBundle();
    }

    /**
     * Takes effect only when called right after startActivity or finish, while a transition is
     * pending.
     */
    public static void getPageSlideOutAnim(Activity myActivity){
        myActivity.overridePendingTransition(R.anim.animation_slide_out_left, R.anim.animation_slide_out_right);
    }
}
