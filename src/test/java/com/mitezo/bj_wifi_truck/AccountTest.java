/*
 * Robolectric tests that drive the account screens through their views against a stubbed server in
 * Stubs: the update offer and APK download, login errors, registering and resetting a password by
 * SMS code, changing the password and logging out, and keeping the account across a fresh App
 * object. Each test creates users with its own phone numbers, so no test relies on another's
 * accounts; the main looper is idled by hand wherever a broadcast or a countdown has to run.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.login.FindPasswordActivity;
import com.mitezo.bj_wifi_truck.gui.login.LoginActivity;
import com.mitezo.bj_wifi_truck.gui.login.RegisterActivity;
import com.mitezo.bj_wifi_truck.gui.main.ChangePasswordActivity;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import stub.Stubs;

/** The update check, phone login, register, forgotten and changed password, logout, binding the box. */
public class AccountTest extends AppTestBase {

    /**
     * Starts the login screen, taps the given button and returns the activity of the expected
     * class that the tap opened.
     */
    private static Activity from(int button, Class<? extends Activity> screen) {
        Activity login = launch();
        click(login, button);
        return next(login, screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitSms(String phone) {
        // Waits for two things: the stub has issued a code for this phone, and the most recent
        // dialog is no longer showing.
        waitFor(() -> Stubs.lastSmsCode(phone) != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The phone's telephony (a system app holding BROADCAST_SMS) delivers the code the way Android does it. */
    /** An incoming SMS with this text, as the phone app broadcasts it. */
    private static void receiveSms(Activity screen, String body) throws Exception {
        // The fake phone package is installed first and the SMS is then sent from that package's
        // context, so the broadcast comes from a sender holding BROADCAST_SMS rather than from the
        // app itself.
        PackageInfo phone = new PackageInfo();
        phone.packageName = "com.android.phone";
        phone.applicationInfo = new ApplicationInfo();
        phone.applicationInfo.packageName = phone.packageName;
        phone.requestedPermissions = new String[] {"android.permission.BROADCAST_SMS"};
        phone.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(screen.getPackageManager()).installPackage(phone);
        // an SMS-DELIVER PDU: no SMSC, sender 10690000, UCS-2 text
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x51, 0x22, 0x02, 0x00, 0x23});
        // The body is written as UTF-16BE after its length in bytes; write(int) keeps only the low
        // eight bits, so a body must stay under 128 characters.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text);
        // The pdus array and the format extra are the ones
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        // The RECEIVE_SMS argument limits delivery to receivers in apps that hold that permission.
        screen.createPackageContext(phone.packageName, 0).sendBroadcast(sms, "android.permission.RECEIVE_SMS");
        // Idling the main looper runs the receiver and what it posts before the test reads the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerServerVersionOffersDownload() throws Exception {
        String url = "https://api.service.example/apk/app-v1.3.10.apk";
        // From here on the stub reports v1.3.10 with this download address; the finally block puts
        // back v1.3.9 whatever happens.
        Stubs.setApk("v1.3.10", url);
        try {
            Activity login = launch();
            // an earlier download is still there: it makes way for the new one
            File old = new File(login.getExternalFilesDir(null), "install.apk");
            // The file is written before the offer is accepted, so its absence afterwards shows
            // the download cleared it.
            Files.writeString(old.toPath(), "v1.3.9");
            // ProgressDialog extends AlertDialog, so progress boxes are skipped and the wait ends
            // at the first other alert, the update offer.
            waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                    && ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().endsWith("v1.3.10"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click handler enqueue the download before the request count is read.
            shadowOf(Looper.getMainLooper()).idle();
            DownloadManager dm = (DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertFalse(old.exists());
            // a part that is not a plain number compares as text: v1.3.9a is newer than v1.3.9
            Stubs.setApk("v1.3.9a", url);
            launch();
            // The wait needs a dialog other than the first one; otherwise the old offer would
            // already satisfy it.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("v1.3.9a"));
        } finally {
            // Restoring in finally keeps a failed assertion from leaving the newer version in
            // place for other tests.
            Stubs.setApk("v1.3.9", "https://api.service.example/apk/app-v1.3.9.apk");
        }
    }

    @Test
    public void loginRefusesEmptyFieldsUnknownPhoneAndWrongPassword() {
        Stubs.createUser("13900000311", "secret1", 0);
        Activity login = launch();
        // Each tap reports only the first problem, in this order: empty phone, empty password,
        // wrong password for a known phone, then unknown phone.
        click(login, R.id.btnLogin);
        waitToast("手机号未填写");
        type(login, R.id.editTxtPhoneNumber, "13900000311");
        click(login, R.id.btnLogin);
        waitToast("密码未填写");
        type(login, R.id.editTxtPassword, "secret2");
        click(login, R.id.btnLogin);
        waitToast("密码错误");
        type(login, R.id.editTxtPhoneNumber, "13900000399");
        click(login, R.id.btnLogin);
        waitToast("帐号不存在");
        // None of the four taps logged in.
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void registerBySmsCode() throws Exception {
        String phone = "13900000321";
        Activity register = from(R.id.btnRegister, RegisterActivity.class);
        type(register, R.id.editTxtPhoneNumber, phone);
        click(register, R.id.getSmsBtn);
        // waitSms returns once the stub has issued a code, so the countdown is already running
        // when it is checked.
        waitSms(phone);
        View countdown = register.findViewById(R.id.countDownBtn);
        assertTrue(countdown.getVisibility() == View.VISIBLE && !countdown.isEnabled());
        assertEquals("60秒", text(register, R.id.countDownBtn));
        // idleFor advances the main looper's clock, so the 60-second countdown runs out without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(countdown.getVisibility() == View.GONE && countdown.isEnabled());

        // another SMS leaves the field alone; the code is read from a message with other numbers
        receiveSms(register, "您本月话费余额 12.50 元");
        // The message has no verification wording and no run of four or more digits, so the code
        // field stays empty.
        assertEquals("", text(register, R.id.editTextVerifyCode));
        // The code sits between Chinese text and another number, 5, which the screen must not pick
        // up.
        receiveSms(register, "您的验证码是" + Stubs.lastSmsCode(phone) + "，5分钟内有效");
        assertEquals(Stubs.lastSmsCode(phone), text(register, R.id.editTextVerifyCode));
        type(register, R.id.editTxtPassword, "secret1");
        type(register, R.id.editTxtVerifyPassword, "secret1");
        click(register, R.id.btnRegister);
        // A valid code and matching passwords are still refused while the terms box is unchecked.
        waitToast("同意使用条款需打勾");
        ((CheckBox) register.findViewById(R.id.chkAcknowledge)).setChecked(true);
        click(register, R.id.btnRegister);
        waitToast("注册成功");
        // Registering lands on MainActivity directly, with no separate login.
        next(register, MainActivity.class);
    }

    @Test
    public void registerRefusesTakenPhoneWrongCodeAndShortPassword() {
        Stubs.createUser("13900000331", "secret1", 0);
        Activity register = from(R.id.btnRegister, RegisterActivity.class);
        type(register, R.id.editTxtPhoneNumber, "13900000331");
        click(register, R.id.getSmsBtn);
        // The taken phone gets no SMS; the toast covers both a used number and a repeat inside
        // five minutes.
        waitToast("该手机号已被使用或在5分钟内无法重複发送短信");
        ((CheckBox) register.findViewById(R.id.chkAcknowledge)).setChecked(true);
        type(register, R.id.editTextVerifyCode, "000000");
        type(register, R.id.editTxtPassword, "secret1");
        type(register, R.id.editTxtVerifyPassword, "secret1");
        click(register, R.id.btnRegister);
        // Registration checks the phone again on submit, even with the box ticked and a code
        // typed.
        waitToast("手机号已注册");

        type(register, R.id.editTxtPhoneNumber, "13900000332");
        click(register, R.id.getSmsBtn);
        waitSms("13900000332");
        // The code field still holds 000000 from before, so this submit fails on its code.
        click(register, R.id.btnRegister);
        waitToast("验证码错误");
        type(register, R.id.editTextVerifyCode, Stubs.lastSmsCode("13900000332"));
        // A three-character password is refused even with the right code in place.
        type(register, R.id.editTxtPassword, "123");
        type(register, R.id.editTxtVerifyPassword, "123");
        click(register, R.id.btnRegister);
        waitToast("密码过短");
    }

    @Test
    public void forgotPasswordResetsItAndNewPasswordLogsIn() throws Exception {
        String phone = "13900000341";
        Stubs.createUser(phone, "secret1", 0);
        Activity find = from(R.id.btnForgetPassword, FindPasswordActivity.class);
        type(find, R.id.editTxtPhoneNumber, phone);
        click(find, R.id.getSmsBtn);
        waitSms(phone);
        // A message that is just 验证码 followed by the digits is enough to fill the field.
        receiveSms(find, "验证码" + Stubs.lastSmsCode(phone));
        assertEquals(Stubs.lastSmsCode(phone), text(find, R.id.editTextVerifyCode));
        click(find, R.id.btnNextStep);
        Activity reset = next(find, ChangePasswordActivity.class);
        // ChangePasswordActivity also serves the reset, titled 密码重置 and without the old-password
        // row.
        assertEquals("密码重置", text(reset, R.id.txtViewTitle));
        assertEquals(View.GONE, reset.findViewById(R.id.layoutOldPassword).getVisibility());
        type(reset, R.id.editTxtNewPassword, "secret9");
        type(reset, R.id.editTxtConfirm, "secret9");
        click(reset, R.id.btnComplete);
        waitToast("修改密码成功");
        // After the reset the app returns to login, where only the new password is tried.
        Activity login = next(reset, LoginActivity.class);
        type(login, R.id.editTxtPhoneNumber, phone);
        type(login, R.id.editTxtPassword, "secret9");
        click(login, R.id.btnLogin);
        next(login, MainActivity.class);
    }

    @Test
    public void forgotPasswordRefusesUnknownPhoneRepeatAndWrongCode() {
        Stubs.createUser("13900000351", "secret1", 0);
        Activity find = from(R.id.btnForgetPassword, FindPasswordActivity.class);
        type(find, R.id.editTxtPhoneNumber, "13900000359");
        click(find, R.id.getSmsBtn);
        // An unknown phone is refused before any SMS goes out.
        waitToast("手机未注册");
        type(find, R.id.editTxtPhoneNumber, "13900000351");
        click(find, R.id.getSmsBtn);
        waitSms("13900000351");
        // A second request for the same phone right after the first is refused.
        click(find, R.id.getSmsBtn);
        waitToast("该手机号在5分钟内无法重複发送短信");
        type(find, R.id.editTextVerifyCode, "000000");
        click(find, R.id.btnNextStep);
        waitToast("验证码错误");
        // A wrong code starts no further screen.
        assertEquals(null, shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void changePasswordFromMenuThenLogout() {
        String phone = "13900000361";
        Stubs.createUser(phone, "secret1", 0);
        Activity main = next(login(phone, "secret1"), MainActivity.class);
        click(main, R.id.btnMenu);
        click(main, R.id.textViewChangePassword);
        Activity change = next(main, ChangePasswordActivity.class);
        // Reached from the menu, the same screen shows the old-password row, unlike the reset
        // flow.
        assertEquals(View.VISIBLE, change.findViewById(R.id.layoutOldPassword).getVisibility());
        type(change, R.id.editTxtOldPassword, "wrong1");
        type(change, R.id.editTxtNewPassword, "secret8");
        type(change, R.id.editTxtConfirm, "secret8");
        click(change, R.id.btnComplete);
        // A wrong old password fails even with matching new ones.
        waitToast("修改密码失败");
        // Only the old password is retyped; the new and confirm fields keep secret8.
        type(change, R.id.editTxtOldPassword, "secret1");
        click(change, R.id.btnComplete);
        waitToast("修改密码成功");
        // Success sends the user back to login, and the next login has to use secret8.
        Activity login = next(change, LoginActivity.class);
        type(login, R.id.editTxtPhoneNumber, phone);
        type(login, R.id.editTxtPassword, "secret8");
        click(login, R.id.btnLogin);

        main = next(login, MainActivity.class);
        click(main, R.id.btnMenu);
        // The account entry asks for confirmation; btnYes finishes the main screen, clears the
        // login flag and empties the saved phone, as the next login screen shows.
        click(main, R.id.textViewDestroyAccount);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick());
        assertTrue(main.isFinishing());
        assertFalse(App.getInstance().isLogin());
        assertEquals("", text(launch(), R.id.editTxtPhoneNumber));
    }

    @Test
    public void verifiedUserBindsBoxAndLoginScreenKeepsAccount() throws Exception {
        String phone = "13900000371";
        // This user is created with 1 as the third argument, unlike the 0 in the other tests, and
        // the login data below reports has_bind 1.
        Stubs.createUser(phone, "secret1", 1);
        next(login(phone, "secret1"), MainActivity.class);

        // a restart: a new App object on the same storage, and the login screen again
        App fresh = new App();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, App.getInstance().getBaseContext());
        assertEquals(phone, fresh.getUserAccount());
        // With only the login flag cleared, the login screen still fills in the saved phone.
        App.getInstance().setLogin(false);
        assertEquals(phone, text(launch(), R.id.editTxtPhoneNumber));
        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("mobile", phone));
        values.add(new BasicNameValuePair("pw", "secret1"));
        // The stub is asked directly through Api.login rather than through the screens, to read
        // the has_bind value in its data.
        JsonObject data = Api.getInstance().login(values).getAsJsonObject("data");
        assertEquals(1, data.get("has_bind").getAsInt());
    }
}
