/*
 * Launches the app's first activity, checks that it is LoginActivity and waits until isLoading
 * turns false. It then prints a text outline of the visible views and checks that no alert other
 * than a progress dialog came up. describe walks the view tree depth first: each edit field is
 * written as [hint: text], each clickable non-empty text in parentheses, and any other non-empty
 * text as it is.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.gui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: App and the launcher activity from the manifest; prints what the first screen shows. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsLoginScreen() {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        waitFor(() -> !isLoading());
        StringBuilder screen = new StringBuilder();
        describe(login.getWindow().getDecorView(), screen);
        System.out.println("== " + login.getTitle() + "\n" + screen);
        // the server answers v1.3.9, the app's own version: no update dialog
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so a leftover loading dialog passes here
        // while any other alert fails the test.
        assertTrue(dialog == null || dialog instanceof android.app.ProgressDialog);
    }

    private static boolean isLoading() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static void describe(View v, StringBuilder out) {
        // An invisible or gone view is skipped together with all of its children, so hidden parts
        // of the layout never show up in the outline.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.append("[").append(((EditText) v).getHint()).append(": ").append(((EditText) v).getText()).append("]\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(v.isClickable() ? "(" + ((TextView) v).getText() + ")" : ((TextView) v).getText()).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
