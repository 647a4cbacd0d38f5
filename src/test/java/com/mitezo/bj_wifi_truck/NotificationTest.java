/*
 * Follows one pushed notice from the server to Main's menu and into the notification list. While
 * App.isNewNotification is set, Main's menu button and the menu's notification row show a mark.
 * Opening the list loads the notices and clears the flag, and Main drops the mark when it is
 * resumed. Main's controller is kept so Main can be paused while the list is open and resumed
 * afterwards.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.gui.main.MainActivity;
import com.mitezo.bj_wifi_truck.gui.main.NotificationListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stub.Stubs;

public class NotificationTest extends MainTestBase {

    /** The push channel bound at the start reaches the operator at login; only then does a pushed notice arrive. */
    @Test
    public void pushedNotificationDotsTheMenuUntilTheListIsOpened() {
        ActivityController<MainActivity> controller = signInMain("13900040011", 0);
        MainActivity main = controller.get();
        App app = App.getInstance();
        assertNotNull(app.getBaiduChannelId());
        assertEquals(R.drawable.menu, menuButton(main));
        click(main, R.id.btnMenu);
        // Row 1 is the notification row; its dot stays hidden while nothing new has arrived.
        assertEquals(View.GONE, rowDot(main, 1));

        Stubs.pushNotification("13900040011", "维护通知", "今晚十点汇盒服务维护");
        // Waits until App records the new notice before checking the marks.
        waitFor(app::isNewNotification);
        assertEquals(R.drawable.menu_dott, menuButton(main));
        assertEquals(View.VISIBLE, rowDot(main, 1));
        assertEquals(View.GONE, rowDot(main, 2));

        row(main, 1);
        // Main is paused here, as it would be when the list covers it, so the later resume redraws
        // its marks.
        controller.pause();
        Activity list = next(main, NotificationListActivity.class);
        loaded();
        assertFalse(app.isNewNotification());
        ListView listView = (ListView) list.findViewById(R.id.notification_list);
        assertEquals(1, listView.getAdapter().getCount());
        View item = listView.getAdapter().getView(0, null, listView);
        assertEquals("维护通知", ((TextView) item.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("今晚十点汇盒服务维护", ((TextView) item.findViewById(R.id.notification_content)).getText().toString());
        // A rotated copy of the list screen loads the notices again and must end up with the same
        // single row.
        ListView turned = (ListView) rotated(list).findViewById(R.id.notification_list);
        waitFor(() -> turned.getAdapter() != null && turned.getAdapter().getCount() == 1);
        click(list, R.id.btnBack);
        assertTrue(list.isFinishing());

        controller.resume();
        // Resuming Main redraws both its button and the menu row from the cleared flag.
        assertEquals(R.drawable.menu, menuButton(main));
        assertEquals(View.GONE, rowDot(main, 1));
    }

    private static int menuButton(MainActivity main) {
        // Returns the drawable resource the background was created from, which tells menu and
        // menu_dott apart.
        return shadowOf(main.findViewById(R.id.btnMenu).getBackground()).getCreatedFromResId();
    }

    /** The dot of a row as the menu's list shows it. */
    private static int rowDot(MainActivity main, int position) {
        // Waits until the list has laid out a child at that index, then reads the dot from the row
        // as shown rather than from a fresh getView.
        waitFor(() -> menu(main).getListView().getChildCount() > position);
        return menu(main).getListView().getChildAt(position).findViewById(R.id.row_new_notifiction).getVisibility();
    }
}
