/*
 * Checks Main for verified and unverified users: the banner pager, the sliding menu, the gated
 * buttons, and the double back press that leaves. For a user who is not verified, the gated
 * buttons and settings row toast a message chosen by App's real state and start nothing. started
 * pops each started intent, so every check sees only what the tap just before it opened. The exit
 * test destroys Main through its controller and then confirms that the banner has stopped turning.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.mitezo.bj_wifi_truck.gui.login.GetIdCertificationActivity;
import com.mitezo.bj_wifi_truck.gui.main.ChangePasswordActivity;
import com.mitezo.bj_wifi_truck.gui.main.DeviceStatusActivity;
import com.mitezo.bj_wifi_truck.gui.main.MainActivity;
import com.mitezo.bj_wifi_truck.gui.main.MenuListFragment;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowBuyActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowQueryActivity;
import com.mitezo.bj_wifi_truck.gui.tf.ExplorerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class MainTest extends MainTestBase {

    /**
     * These buttons open their screens only for a verified user; their order pairs them with the
     * classes in opens.
     */
    private static final int[] GATED = {R.id.btnDevice, R.id.btnDeviceStatus, R.id.btnFlowBuy};

    @Test
    public void mainScreenBannerMenuButtonsAndExit() {
        ActivityController<MainActivity> controller = signInMain("13900040001", 1);
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The banner adapter reports 200 pages, although only two images appear across the pages
        // it lays out.
        assertEquals(200, pager.getAdapter().getCount());
        // Waits until page 1 is current before reading which images the laid-out pages hold.
        waitFor(() -> pager.getCurrentItem() == 1);
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(shadowOf(pager.getChildAt(i).findViewById(R.id.image).getBackground()).getCreatedFromResId());
        }
        // Every laid-out page shows banner1 or banner2, and both of them appear.
        assertEquals(Set.of(R.drawable.banner1, R.drawable.banner2), shown);

        click(main, R.id.btnMenu);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(menu(main) instanceof MenuListFragment && menu(main).getView().isShown());
        assertEquals(6, menu(main).getListAdapter().getCount());
        // The first back only closes the open menu and does not count toward leaving.
        back(main);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());

        Class<?>[] opens = {FlowQueryActivity.class, DeviceStatusActivity.class, FlowBuyActivity.class};
        for (int i = 0; i < GATED.length; i++) {
            click(main, GATED[i]);
            assertEquals(opens[i].getName(), started(main));
        }
        click(main, R.id.layoutVideo);
        assertEquals(ExplorerActivity.class.getName(), started(main));

        // The first back outside the menu only shows a hint to press again; a second back right
        // after it finishes Main.
        back(main);
        assertEquals("再按一次进行退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // once the screen is gone the banner stands still
        controller.pause().stop().destroy();
        // Real time is waited here, not looper time: a full rotation interval plus one second
        // passes, and the page must stay the same.
        int page = pager.getCurrentItem();
        long end = System.currentTimeMillis() + MainActivity.BANNER_ROTATE_INTERVAL + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void secondBackAfterThreeSecondsOnlyHintsAgain() {
        MainActivity main = signInMain("13900040002", 0).get();
        back(main);
        // Three seconds of looper time between presses is too long for a double press, so the
        // second back only hints again, giving two toasts in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // A back right after the second one does finish Main.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unverifiedUserIsToldWhyAndMenuRowsRoute() {
        MainActivity main = signInMain("13900040003", 0).get();
        App app = App.getInstance();
        // The array is indexed by the user's real state; 1 means verified and has no message, so
        // it is left out of the loop.
        String[] texts = {"请点击右上角进行实名认证", null, "实名认证信息正在审核中...", "SN 异常", "审核未通过，请重新提交！"};
        for (int real : new int[]{0, 2, 3, 4}) {
            app.setUserReal(real);
            for (int id : GATED) {
                ShadowToast.reset();
                click(main, id);
                assertEquals(texts[real], ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            // Row 2 is gated in the same way as the buttons.
            row(main, 2); // 设置
            assertEquals(texts[real], ShadowToast.getTextOfLatestToast());
            // started pops the next started intent, so null means none of these taps started a
            // screen.
            assertNull(started(main));
        }
        // With real still at 4 from the last loop pass, the verification row opens the
        // verification screen.
        row(main, 5); // 实名认证
        assertEquals(GetIdCertificationActivity.class.getName(), started(main));
        app.setUserReal(1);
        row(main, 5);
        assertEquals("你已经通过了实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(started(main));

        click(main, R.id.textViewChangePassword);
        assertEquals(ChangePasswordActivity.class.getName(), started(main));
        // loginIdx 1 is the third-party login, for which changing the password is refused with a
        // toast.
        app.setLoginIdx(1);
        click(main, R.id.textViewChangePassword);
        assertEquals("第三方登陆不支持修改密码!", ShadowToast.getTextOfLatestToast());
        assertNull(started(main));
    }
}
