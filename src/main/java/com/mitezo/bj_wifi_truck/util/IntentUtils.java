/*
 * Starts activities with the slide-in animation, sends the user to a fresh login screen, and
 * checks whether a package is installed.
 */
package com.mitezo.bj_wifi_truck.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mitezo.bj_wifi_truck.gui.login.LoginActivity;

public class IntentUtils {

  private static final String TAG = IntentUtils.class.getSimpleName();

  /**
   * 开始一个activity,并带有动画效果。
   */
  public static void startActivity(Context context, Class nextClass) {

    // A non-Activity context is ignored, so nothing opens.
    if ( context instanceof Activity) {
      Activity activity = (Activity) context;
      Intent intent = new Intent(context, nextClass);
      activity.startActivity(intent, Animation.getPageSlideInAnim(activity));
    }
  }

  public static void startLoginActivity(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    // CLEAR_TASK with NEW_TASK makes login the only activity in a fresh task, and the caller is
    // finished too; context must be an Activity or the cast below throws.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent, Animation.getPageSlideInAnim(context));
    ((Activity)context).finish();
  }

  /**
   * True when the package manager finds the name, false when the lookup throws
   * NameNotFoundException.
   */
  public static boolean checkPackage(Context context, String packageName) {
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

}
