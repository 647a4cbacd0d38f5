/*
 * Opens the menu's screens from Main and checks what each one shows and sends. Feedback keeps the
 * latest question and its reply, About shows the version and starts a mail, and device setting
 * hints and saves the box's SSID. Each screen is opened through a menu row, and the test waits
 * until its loading dialog closes. The last test starts at the login screen, where repeated taps
 * on the profile image open the debug screen.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mitezo.bj_wifi_truck.gui.DebugActivity;
import com.mitezo.bj_wifi_truck.gui.device.DeviceSettingActivity;
import com.mitezo.bj_wifi_truck.gui.main.AboutUsActivity;
import com.mitezo.bj_wifi_truck.gui.main.AppInfoActivity;
import com.mitezo.bj_wifi_truck.gui.main.AppQuestionActivity;
import com.mitezo.bj_wifi_truck.gui.main.FeedbackActivity;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;

import org.junit.Test;

import stub.Stubs;

/** The screens the menu opens, and the debug screen the login screen hides. */
public class ScreensTest extends MainTestBase {

    @Test
    public void feedbackShowsLatestQuestionWithReply() {
        MainActivity main = signInMain("13900040021", 0).get();
        Activity feedback = feedback(main);
        // A user who has never asked a question sees no question block.
        assertEquals(View.GONE, feedback.findViewById(R.id.layoutQuestion).getVisibility());
        // A message of spaces alone counts as blank.
        type(feedback, R.id.editTextMessage, "   ");
        click(feedback, R.id.btnComplete);
        waitToast("不能空白");
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.editTextMessage, "汇盒怎么充电？");
        click(feedback, R.id.btnComplete);
        waitToast("问题送出");
        assertTrue(feedback.isFinishing());

        // Opening the screen again loads the question just sent, still without a reply.
        feedback = feedback(main);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.layoutQuestion).getVisibility());
        assertEquals("汇盒怎么充电？", text(feedback, R.id.txtViewQuestion));
        assertEquals("客服尚未回应", text(feedback, R.id.txtViewReply));
        Stubs.replyQuestion("13900040021", "用附带的USB线充电");
        // Each opening loads the data anew, so a reply given in the meantime shows on the next
        // visit.
        assertEquals("用附带的USB线充电", text(feedback(main), R.id.txtViewReply));
    }

    private static Activity feedback(MainActivity main) {
        // Row 3 is the feedback row.
        row(main, 3);
        Activity feedback = next(main, FeedbackActivity.class);
        loaded();
        return feedback;
    }

    @Test
    public void aboutShowsVersionMailsSupportAndOpensInfoAndQuestions() {
        MainActivity main = signInMain("13900040022", 0).get();
        row(main, 4);
        Activity about = next(main, AboutUsActivity.class);
        assertEquals("v1.3.9_2015112501", text(about, R.id.about_us_version));
        click(about, R.id.about_us_email);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to a mailto address, and its subject carries the version and the signed-in
        // account.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
        assertEquals("问题回报版本：v1.3.9_2015112501 帐号：13900040022", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // a phone with no mail app
        shadowOf(about.getApplication()).checkActivities(true);
        click(about, R.id.about_us_email);
        waitToast("没有可以发送邮件的应用");
        // Checking is switched off again so the info and question screens below can open.
        shadowOf(about.getApplication()).checkActivities(false);

        openAndBack(about, R.id.about_app_info, AppInfoActivity.class);
        openAndBack(about, R.id.about_app_question, AppQuestionActivity.class);
    }

    private static void openAndBack(Activity from, int id, Class<? extends Activity> cls) {
        click(from, id);
        Activity screen = next(from, cls);
        // Each of these screens fills txtContent with text.
        assertFalse(text(screen, R.id.txtContent).isEmpty());
        click(screen, R.id.btnBack);
        assertTrue(screen.isFinishing());
    }

    /** The hint is the SSID after its "-" (the whole SSID without one); save answers 设定成功 or the server's error. */
    @Test
    public void deviceSettingHintsSsidAndSavesIt() {
        MainActivity main = signInMain("13900040023", 1).get();
        Activity setting = setting(main);
        String uid = App.getInstance().getUserId_2();
        // Before any save, the hint is the last four characters of the user id.
        assertEquals(uid.substring(uid.length() - 4), hint(setting));

        // An empty SSID is refused before anything is sent.
        click(setting, R.id.btnSave);
        waitToast("[SSID号] 未填写");
        type(setting, R.id.editTextSsid, "MyHuiHe");
        type(setting, R.id.editTextPassword, "1234");
        click(setting, R.id.btnSave);
        // The server's code and message are shown in parentheses; the server answers 501 for a
        // password shorter than eight characters.
        waitToast("设定失败 (501 : 密码至少8位)");
        type(setting, R.id.editTextPassword, "12345678");
        click(setting, R.id.btnSave);
        waitToast("设定成功");

        // A new visit reads the saved SSID back as the hint.
        assertEquals("MyHuiHe", hint(setting(main)));
    }

    private static String hint(Activity setting) {
        return ((EditText) setting.findViewById(R.id.editTextSsid)).getHint().toString();
    }

    private static Activity setting(MainActivity main) {
        // Row 2 opens device setting for a verified user.
        row(main, 2);
        Activity setting = next(main, DeviceSettingActivity.class);
        loaded();
        return setting;
    }

    /** The seventh tap (DEBUG_COUNT) on the profile image opens the debug screen. */
    @Test
    public void tapsOnProfileImageOpenDebugScreen() {
        Activity login = launch();
        for (int i = 0; i < 6; i++) {
            click(login, R.id.profile_image);
        }
        // Six taps start nothing.
        assertNull(started(login));
        click(login, R.id.profile_image);
        Activity debug = next(login, DebugActivity.class);
        String channel = App.getInstance().getBaiduChannelId();
        assertNotNull(channel);
        // The debug screen lists the push channel id that App holds.
        assertTrue(text(debug, R.id.txtContent).contains("百度 channel id: " + channel));
    }
}
