/*
 * Helpers for tests that work on the main screen under Robolectric. clickMenuRow opens the sliding
 * menu and clicks the row with the given title. press clicks a button of the newest alert dialog,
 * then idles the main looper so the click's handlers have run before the test goes on.
 */
package com.mitezo.bj_wifi_truck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.shadows.ShadowAlertDialog;


/** Steps shared by tests that start on the main screen: phone login of a new user, a sliding-menu row, a dialog button. */
public abstract class SignedInTestBase extends AppTestBase {

    public static void clickMenuRow(Activity main, String title) {
        click(main, R.id.btnMenu);
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView makes the adapter build a new row for position i.
            // Only its row_title text is compared, and that same row is handed to
            // performItemClick.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.row_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
