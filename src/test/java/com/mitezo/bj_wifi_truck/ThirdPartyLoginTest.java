/*
 * Drives WeChat and QQ sign-in from the login screen. Static hooks on WXAPIFactory and Tencent
 * choose the account and the behaviour, and the test follows the activities that each click
 * starts. registerThirdParty completes a registration and assertHeadIcon checks the menu header.
 * The hooks are static and outlive a test, so resetHooks restores them after each one.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.gui.login.GetQQIdAsync;
import com.mitezo.bj_wifi_truck.gui.login.QQEntryActivity;
import com.mitezo.bj_wifi_truck.gui.login.RegisterActivity;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;
import com.mitezo.bj_wifi_truck.wxapi.GetUserInfoAsync;
import com.mitezo.bj_wifi_truck.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Stubs;

/**
 * WeChat and QQ sign-in from the login screen. Each test starts with a fresh App (Robolectric makes one per test),
 * so no WeChat/QQ id is remembered at its start (App keeps them in memory only); LoginActivity's static WXapi is made
 * anew by each login screen. Each test uses its own WeChat/QQ account and phone on the shared stand-in server.
 */
public class ThirdPartyLoginTest extends AppTestBase {

    @After
    public void resetHooks() {
        // These values match the initial ones in WXAPIFactory. A test that changes the account,
        // the install flag or the cancel flag would otherwise leak that change into later tests in
        // the same JVM.
        WXAPIFactory.account = "wx_tester";
        WXAPIFactory.setWXAppInstalled(true);
        Tencent.account = "qq_tester";
        Tencent.setUserCancels(false);
    }

    /** A new WeChat user registers in third-party mode, then the next WeChat login goes straight to Main, its WeChat head icon in the menu's header. */
    @Test
    public void weChatLoginRegistersThenGoesStraightIn() {
        // Each test uses its own account name so that its user stays apart from the users
        // registered by the other tests.
        WXAPIFactory.account = "wx_new";
        Activity login = launch();
        click(login, R.id.btnLoginWeChat);
        Activity entry = next(login, WXEntryActivity.class);
        Activity register = next(entry, RegisterActivity.class);
        // The welcome toast is the welcome_message text with the WeChat account name appended.
        waitToast(register.getString(R.string.welcome_message) + "wx_new");
        registerThirdParty(register, "13900070001");

        // On the second launch wx_new is already registered, so the login is expected to reach
        // MainActivity straight from the login screen.
        Activity again = launch();
        click(again, R.id.btnLoginWeChat);
        assertHeadIcon(next(again, MainActivity.class), 2);
    }

    /** A new QQ user registers; after logging out (which forgets the QQ id) the QQ login of this known user goes to Main, its QQ head icon in the menu's header. */
    @Test
    public void qqLoginKnownUserOpensMainWithHeadIcon() {
        Tencent.account = "qq_known";
        Activity login = launch();
        click(login, R.id.btnLoginQQ);
        Activity qq = next(login, QQEntryActivity.class);
        Activity register = next(qq, RegisterActivity.class);
        Activity main1 = registerThirdParty(register, "13900070002");
        // Destroying the account from the menu, confirmed with the dialog's Yes button, must
        // finish Main.
        click(main1, R.id.btnMenu);
        click(main1, R.id.textViewDestroyAccount);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(main1.isFinishing());

        Activity login2 = launch();
        click(login2, R.id.btnLoginQQ);
        // Unlike the WeChat case, this second login still passes through QQEntryActivity before
        // Main.
        Activity qq2 = next(login2, QQEntryActivity.class);
        assertHeadIcon(next(qq2, MainActivity.class), 1);
    }

    /** WeChat not installed: the install dialog; a cancelled QQ login closes its screen; a refused loginSso goes to register. */
    @Test
    public void weChatMissingQqCancelledAndSsoRefused() {
        WXAPIFactory.setWXAppInstalled(false);
        Activity login = launch();
        click(login, R.id.btnLoginWeChat);
        // With WeChat missing, the click opens a dialog instead of WXEntryActivity. The dialog's
        // title is compared with the app's string resource.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.login_no_install_wechat),
                ((TextView) dialog.findViewById(R.id.txtViewTitle)).getText().toString());

        Tencent.setUserCancels(true);
        click(login, R.id.btnLoginQQ);
        Activity qq = next(login, QQEntryActivity.class);
        // With setUserCancels(true) the test only waits until the QQ screen is finishing. No toast
        // and no next screen are checked.
        waitFor(qq::isFinishing);

        // a new WeChat user leaves the register screen; the id App remembers is refused by loginSso next time
        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.account = "wx_leaves";
        click(login, R.id.btnLoginWeChat);
        Activity register = next(next(login, WXEntryActivity.class), RegisterActivity.class);
        click(register, R.id.btnBack);
        click(login, R.id.btnLoginWeChat);
        next(login, RegisterActivity.class);
    }

    /** No answer from the operator at the registration check, or a token that WeChat or QQ refuses, shows an error and opens no register screen. */
    @Test
    public void signInErrorsAreShownNotTakenForNewUsers() {
        Activity login = launch();
        // The operator goes offline inside try, so the finally block brings it back even when an
        // assertion fails and later tests are not affected.
        Stubs.setOperatorOnline(false);
        try {
            click(login, R.id.btnLoginQQ);
            Activity qq = next(login, QQEntryActivity.class);
            waitToast(login.getString(R.string.network_fail));
            // Nothing started from the QQ screen means no RegisterActivity was opened.
            assertNull(shadowOf(qq).getNextStartedActivity());
        } finally {
            Stubs.setOperatorOnline(true);
        }
        // The two async tasks run directly, bypassing the buttons, with tokens the sign-in
        // services refuse. Both must show the same error toast.
        new GetUserInfoAsync(login).execute("expired", "o0");
        waitToast("Environment setting error");
        // The toasts are cleared between the two checks, so the second waitToast cannot pass on
        // the first task's toast.
        ShadowToast.reset();
        new GetQQIdAsync(login).execute("EXPIRED");
        waitToast("Environment setting error");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Third-party register: phone and SMS code only (password rows hidden), then Main. */
    private static Activity registerThirdParty(Activity register, String phone) {
        assertEquals(View.GONE, register.findViewById(R.id.layoutPassword).getVisibility());
        type(register, R.id.editTxtPhoneNumber, phone);
        click(register, R.id.getSmsBtn);
        // The SMS code is read from Stubs once it has been recorded for this phone, then typed in
        // as a user would.
        waitFor(() -> Stubs.lastSmsCode(phone) != null);
        type(register, R.id.editTextVerifyCode, Stubs.lastSmsCode(phone));
        ((CheckBox) register.findViewById(R.id.chkAcknowledge)).setChecked(true);
        click(register, R.id.btnRegister);
        return next(register, MainActivity.class);
    }

    /** The menu's header shows the head image the sign-in service served for this login. */
    private static void assertHeadIcon(Activity main, int loginIdx) {
        ImageView head = (ImageView) main.findViewById(R.id.profile_image);
        assertNotNull(App.getInstance().getUserHeadIcon(loginIdx));
        // assertSame needs the very Bitmap that App holds for this index to be the one drawn in
        // profile_image; an equal copy would fail.
        assertSame(App.getInstance().getUserHeadIcon(loginIdx), ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    private static void click(View v) {
        // performClick returns true only when a click listener was called, so a view with no
        // listener fails here.
        assertTrue(v.performClick());
    }
}
