/*
 * Drives the flow query and flow stats screens from Main after a real sign-in. Each test first
 * seeds today's usage through Stubs.recordUsage and then opens the screens. The query helper taps
 * the device button and waits until the limit text is filled, which marks the load as done. The
 * stats test carries on from that loaded query screen. Text is read from the window's decor view
 * or from a row view, and the reminder is the title of the newest dialog that is still showing.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowQueryActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowStasActivity;
import com.mitezo.casa.network.Network;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stub.Stubs;

/** Flow query and flow stats from the app's start. */
public class FlowTest extends AppTestBase {

    /** A verified user logs in; the login binds the box, then Main opens. */
    static String text(Activity a, int id) {
        // Looks the view up from the decor view, so any view in the activity's window is found,
        // then reads its text as a plain string.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Activity query(Activity main) {
        click(main, R.id.btnDevice);
        Activity q = next(main, FlowQueryActivity.class);
        // The limit text stays empty until the query answers, so a non-empty value means the
        // screen has loaded.
        waitFor(() -> !text(q, R.id.txtViewLimit).isEmpty());
        return q;
    }

    static String reminder() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null ? null : d.findViewById(R.id.txtViewTitle);
        // Gives null when no dialog was ever shown, when the dialog has no title view, or when it
        // has been dismissed.
        return title != null && d.isShowing() ? title.getText().toString() : null;
    }

    @Test
    public void flowQueryShowsUsageAndReminder() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Activity main = signIn("13905140002", 1);
        Stubs.recordUsage("13905140002", today, 2048);
        Activity q = query(main);
        assertEquals("0KB", text(q, R.id.txtRemainValue));
        assertEquals("2MB", text(q, R.id.txtTodayUsageValue));
        // Usage is counted in KB, so 2048 KB shows as 2MB; with nothing bought the limit equals
        // the usage and the remainder is 0KB.
        assertEquals("2MB", text(q, R.id.txtViewLimit));
        // Calendar.MONTH counts from 0, hence the +1; the period runs from the 1st to the last day
        // of the month.
        assertEquals("   " + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月1日", text(q, R.id.txtViewStartDate));
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE) + "日", text(q, R.id.txtViewEndDate));
        assertEquals("流量用尽，尽快充值", reminder());
    }

    @Test
    public void flowStatsListsEachDay() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Activity main = signIn("13905140003", 1);
        Stubs.recordUsage("13905140003", today, 512);
        Activity q = query(main);
        click(q, R.id.btnFlowStas);
        Activity stats = next(q, FlowStasActivity.class);
        ListView list = stats.findViewById(R.id.listViewFlow);
        // There is one row per day from the 1st up to today, so the count is today's day of month
        // and today's row sits at index today - 1.
        assertEquals(today, list.getAdapter().getCount());
        View row = list.getAdapter().getView(today - 1, null, list);
        assertEquals(today + "日", text(row, R.id.txtViewDay));
        assertEquals("512KB", text(row, R.id.txtViewUsage));
        assertEquals("512KB", text(stats, R.id.txtViewLimit));
    }

    @Test
    public void failedLoadToastsAndCloses() {
        Activity main = signIn("13905140004", 1);
        // With the session cookies removed the query cannot load, so the screen shows the fail
        // toast and closes itself.
        Network.getInstance().getCookieManager().getCookieStore().removeAll();
        click(main, R.id.btnDevice);
        Activity q = next(main, FlowQueryActivity.class);
        waitToast("fail");
        assertTrue(q.isFinishing());
    }
}
