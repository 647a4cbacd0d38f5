/*
 * Helpers for tests that start at Main. signInMain builds Main straight from loginIntent and
 * returns its controller. The other helpers open the sliding menu rows, press back, pop started
 * intents and wait for loading dialogs to close.
 */
package com.mitezo.bj_wifi_truck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.gui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Signs a new user in from the launcher; keeps Main's controller so a test can leave Main and come back. */
public abstract class MainTestBase extends AppTestBase {

    public static ActivityController<MainActivity> signInMain(String phone, int real) {
        // setup takes Main through create, start and resume, so Main is on screen when the
        // controller is returned.
        return Robolectric.buildActivity(MainActivity.class, loginIntent(phone, real)).setup();
    }

    public static ListFragment menu(MainActivity main) {
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    /** Opens the sliding menu and taps a row. */
    public static void row(MainActivity main, int position) {
        click(main, R.id.btnMenu);
        ListView list = menu(main).getListView();
        // getView builds a fresh row only for this click; the list then reports a tap at that
        // position to its item listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    public static void back(Activity a) {
        // Sends a whole press, down then up, the way a hardware back key does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static String started(Activity a) {
        // Popping the intent means each started screen is reported only once; the result is null
        // when nothing was started since the last call.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the loading dialog is gone. */
    public static void loaded() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the newest dialog is checked, and having no dialog at all also counts as
            // loaded.
            return d == null || !d.isShowing();
        });
    }
}
