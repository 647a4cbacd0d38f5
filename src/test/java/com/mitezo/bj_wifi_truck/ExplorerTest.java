/*
 * Drives the file explorer through its list. The root holds two entries, 手机 for phone storage and
 * 汇盒 for the box, and below them are the folders of either side. Helpers read row names from
 * WrapFile items, tap and long-press rows, answer dialogs, and wait until the latest
 * ProgressDialog is gone, so each step ends after its background load. The first test follows a
 * box download into huihe/tmp and its ACTION_VIEW opening, then copy, paste, delete and overwrite
 * on the box, checked in files under target/box-sdcard. The second test checks the refusal when
 * storage is unmounted.
 */
package com.mitezo.bj_wifi_truck;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mitezo.bj_wifi_truck.gui.tf.ExplorerActivity;
import com.mitezo.bj_wifi_truck.gui.tf.WrapFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExplorerTest extends SignedInTestBase {

    @Test
    public void browsesPhoneAndBoxOpensDownloadsCopiesAndDeletes() throws Exception {
        // The phone entry needs mounted external storage; the second test sets the opposite.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = signIn("13900060021", 0);
        click(main, R.id.layoutVideo);
        Activity ex = next(main, ExplorerActivity.class);
        assertEquals(List.of("手机", "汇盒"), names(ex));
        tap(ex, "汇盒");
        List<String> top = names(ex);
        // photos/ must come first, while the order of the other entries is not fixed, hence the
        // set comparison.
        assertEquals("photos/", top.get(0));
        assertEquals(Set.of("photos/", "readme.txt", "notes.txt"), new HashSet<>(top));
        tap(ex, "photos/");
        assertEquals(List.of("beach.png"), names(ex));
        back(ex);
        assertEquals(top, names(ex));

        // a box file asks, downloads to the phone's huihe/tmp and opens
        tap(ex, "readme.txt");
        // Accepts the download question that a box file raises.
        press(BUTTON_POSITIVE);
        File tmp = new File(Environment.getExternalStorageDirectory(), "huihe/tmp/readme.txt");
        waitToast("已保存到：" + tmp.getPath());
        assertEquals("汇盒 TF 卡\n", Files.readString(tmp.toPath()));
        assertViewed(ex, tmp);
        back(ex);
        tap(ex, "手机");
        tap(ex, "huihe");
        tap(ex, "tmp");
        tap(ex, "readme.txt");
        // Opening the downloaded copy from the phone side must start the same view intent.
        assertViewed(ex, tmp);

        // copy on the phone, paste into the box's photos and delete it there, paste over the box's readme.txt
        longPress(ex, "readme.txt", "复制");
        // The file is changed after the copy, so the paste below proves that its content is read
        // at paste time.
        Files.writeString(tmp.toPath(), "改过的\n");
        // Three backs lead from tmp to huihe, then to the phone root, then to the two-entry root.
        for (int i = 0; i < 3; i++) {
            back(ex);
        }
        tap(ex, "汇盒");
        tap(ex, "photos/");
        // null long-presses the empty area, whose menu offers paste into the current folder.
        longPress(ex, null, "粘贴");
        waitFor(() -> names(ex).contains("readme.txt"));
        // The box keeps its files under target/box-sdcard, so results are checked on disk.
        File pasted = new File("target/box-sdcard/photos/readme.txt");
        assertEquals("改过的\n", Files.readString(pasted.toPath()));
        longPress(ex, "readme.txt", "删除");
        assertEquals("确定删除 readme.txt 吗？", message());
        press(BUTTON_POSITIVE);
        waitFor(() -> !names(ex).contains("readme.txt"));
        assertFalse(pasted.exists());
        back(ex);
        // Pasting into the box root, where readme.txt already exists, asks before overwriting.
        longPress(ex, null, "粘贴");
        assertEquals("文件已存在，是否覆盖？", message());
        press(BUTTON_POSITIVE);
        // No tap or back follows this press, so the wait for the upload is explicit.
        waitFor(() -> !loading());
        assertEquals("改过的\n", Files.readString(new File("target/box-sdcard/readme.txt").toPath()));

        back(ex);
        assertEquals(List.of("手机", "汇盒"), names(ex));
        // the root list is no folder: a long press there offers no paste
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ex.findViewById(R.id.tf_main_LinearLayout).performLongClick();
        // The latest dialog is still the earlier one, which shows that no new menu was opened.
        assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
        back(ex);
        // Back at the root finishes the activity.
        assertTrue(ex.isFinishing());
    }

    @Test
    public void phoneEntryWithoutStorageSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity main = signIn("13900060022", 0);
        click(main, R.id.layoutVideo);
        Activity ex = next(main, ExplorerActivity.class);
        tap(ex, "手机");
        waitToast("手机存储不可用");
        assertEquals(List.of("手机", "汇盒"), names(ex));
    }

    static List<String> names(Activity ex) {
        List<String> out = new ArrayList<>();
        // list(ex) is looked up on every round. Rows are WrapFile items named by getName, and box
        // folder names end in "/".
        for (int i = 0; i < list(ex).getCount(); i++) {
            out.add(((WrapFile) list(ex).getItemAtPosition(i)).getName());
        }
        return out;
    }

    static ListView list(Activity ex) {
        return ex.findViewById(R.id.tf_ListView);
    }

    static void tap(Activity ex, String name) {
        int i = names(ex).indexOf(name);
        // The row view is built from the adapter so the listener gets a real view, with position
        // and id both i.
        list(ex).performItemClick(list(ex).getAdapter().getView(i, null, list(ex)), i, i);
        waitFor(() -> !loading());
    }

    static void back(Activity ex) {
        ex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !loading());
    }

    /** Long press on a row (on the empty space for null), then an option of the menu it shows. */
    static void longPress(Activity ex, String name, String option) {
        if (name == null) {
            ex.findViewById(R.id.tf_main_LinearLayout).performLongClick();
        } else {
            // The listener is called directly with a null view, so it can only rely on the
            // position.
            list(ex).getOnItemLongClickListener().onItemLongClick(list(ex), null, names(ex).indexOf(name), 0);
        }
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (option.equals(menu.getListView().getItemAtPosition(i))) {
                // Every item equal to option is clicked; if none matches, nothing is clicked and
                // the next step fails instead.
                shadowOf(menu).clickOnItem(i);
            }
        }
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void assertViewed(Activity ex, File file) {
        Intent view;
        // Skips started activities until a view intent turns up, dropping the others from the
        // queue.
        do {
            view = shadowOf(ex).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals(file.getPath() + " text/plain", view.getData().getPath() + " " + view.getType());
    }

    static boolean loading() {
        // A dismissed ProgressDialog stays the latest dialog until another one shows, hence the
        // isShowing check.
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }
}
