/*
 * Main screen of the app, showing a rotating image banner, four feature buttons and a sliding side
 * menu hosted by MenuListFragment. onCreate builds the layout, installs the menu, wires the
 * buttons through initView and registers one receiver for three broadcast actions; onDestroy
 * undoes the receiver, the pending back-press reset and the banner timer. The banner is a
 * ViewPager over many repeated image views, advanced on the UI thread by a java.util.Timer that is
 * restarted on every page change. The menu button's background shows a dot whenever the App
 * reports a new notification, refreshed both in onResume and on the "action_dot" broadcast.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.adapter.BannerAdapter;
import com.mitezo.bj_wifi_truck.api.DeviceTFApi;
import com.mitezo.bj_wifi_truck.gui.BaseMenuActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowBuyActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowQueryActivity;
import com.mitezo.bj_wifi_truck.gui.tf.ExplorerActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.ErrorUtils;
import com.mitezo.casa.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseMenuActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String ADMIN_PERMISSION_REQUEST = "请您先绑定汇盒";

    // 再按一次退出,需要等候时间(单位:ms)
    private static final int BACK_TIME = 3000;

    // 轮播间歇时间间隔(单位:ms)
    public static final int BANNER_ROTATE_INTERVAL = 3000;

    // 点击两次返回,退出按钮
    private boolean isBack = false;
    /**
     * Used only to post resetBackRunnable, so that a first back press expires after BACK_TIME.
     */
    private Handler mHandler = new Handler();

    /**
     * Clears the "pressed once" flag, so a second back press more than BACK_TIME after the first
     * shows the hint again instead of exiting.
     */
    private Runnable resetBackRunnable = new Runnable() {
        public void run() {
            MainActivity.this.isBack = false;
        }
    };

    private Context mContext;
    private App mApp;
    private DeviceTFApi mDeviceTFApi;

    private ViewPager mPager;// 轮播
    private BannerAdapter mAdapter;// 轮播适配器
    /**
     * The banner cycles these images in order; adding an entry here also enlarges mLoopBanner,
     * which is sized from this array's length.
     */
    private static final int[] IMAGE_ARRAY = { R.drawable.banner1,
            R.drawable.banner2 };
    private Timer mTimer;// 计时器
    /**
     * How many times the image set is repeated in the pager; with two images this gives 200 pages,
     * so swiping rarely reaches either end.
     */
    private static final int BANNER_LOOP_COUNT = 100;

    public MainActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplicationContext();
        mContext = this;
        mDeviceTFApi = new DeviceTFApi();
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new MenuListFragment()).commit();
        setSlidingActionBarEnabled(true);

        initView();

        // The same receiver is registered once per action; the single unregisterReceiver call in
        // onDestroy removes all three registrations.
        registerReceiver(mReceiver, new IntentFilter("bindingNotify"));
        registerReceiver(mReceiver, new IntentFilter("action_device"));
        registerReceiver(mReceiver, new IntentFilter("action_dot"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume because the flag can change while another screen is on top,
        // for example after the notification list has been read.
        if (mApp.isNewNotification()) {
            ((Button) findViewById(R.id.btnMenu))
                    .setBackgroundResource(R.drawable.menu_dott);
        } else {
            ((Button) findViewById(R.id.btnMenu))
                    .setBackgroundResource(R.drawable.menu);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        // Destroying the main screen marks the session as logged out in the shared App state.
        mApp.setLogin(false);
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(resetBackRunnable);
        // Stops the Timer thread; without this the rotation task would keep posting to a destroyed
        // activity.
        cancelTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open side menu and never counts toward the double-press exit.
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().toggle();
            } else {
                // isBack is true only within BACK_TIME of the previous press, so two presses in
                // that window finish the activity.
                if (isBack) {
                    finish();
                } else {
                    isBack = true;
                    Toast.makeText(this, "再按一次进行退出", Toast.LENGTH_LONG).show();
                    mHandler.postDelayed(resetBackRunnable, BACK_TIME);
                }
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        // Built once here and reused by the flow purchase button; the other buttons use
        // Animation.getPageSlideInAnim instead.
        final Bundle animBundle = ActivityOptions.makeCustomAnimation(
                getApplicationContext(), R.anim.animation_slide_in_left,
                R.anim.animation_slide_in_right).toBundle();

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSecondaryMenu();
            }
        });

        findViewById(R.id.btnDevice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 流量查询
                if (mApp.getUserReal() == 1) {
                    // Like the next two buttons, this one opens its screen only when getUserReal()
                    // returns 1; any other value is handed to ErrorUtils.showUserReal, which gets
                    // the actual status.
                    Intent intent = new Intent(MainActivity.this,
                            FlowQueryActivity.class);
                    startActivity(intent,
                            Animation.getPageSlideInAnim(MainActivity.this));
                } else {
                    ErrorUtils.showUserReal(getApplicationContext(),
                            mApp.getUserReal());
                }

            }

        });

        findViewById(R.id.btnDeviceStatus).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 设备状态

                        if (mApp.getUserReal() == 1) {
                            Intent intent = new Intent(MainActivity.this,
                                    DeviceStatusActivity.class);
                            startActivity(intent,
                                    Animation.getPageSlideInAnim(MainActivity.this));
                        } else {
                            ErrorUtils.showUserReal(getApplicationContext(),
                                    mApp.getUserReal());
                        }
                    }

                });

        findViewById(R.id.btnFlowBuy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 流量购买
                if (mApp.getUserReal() == 1) {
                    Intent intent = new Intent(MainActivity.this,
                            FlowBuyActivity.class);
                    startActivity(intent, animBundle);
                } else {
                    ErrorUtils.showUserReal(getApplicationContext(),
                            mApp.getUserReal());
                }
            }

        });

        findViewById(R.id.layoutVideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 视频设备
                explorerTF();
            }

        });

        // initViewPager must run first, because updatePageContent uses mPager and starts the
        // rotation timer.
        initViewPager();
        updatePageContent();
    }

    private void displayWebPage(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * 初始化轮播
     */
    private void initViewPager() {
        // The listener below restarts the countdown on each page change, so a manual swipe gives
        // the new page a full BANNER_ROTATE_INTERVAL before the next automatic step.
        mPager = (ViewPager) findViewById(R.id.pager);
        // 监听器
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int option) {
                // Automatic steps from the timer also fire onPageSelected, so each step replaces
                // the timer with a fresh one at the same interval.
                cancelTimer();
                startTimer();
            }
        });
    }

    /**
     * 启动轮播
     */
    private void startTimer() {
        // Any previous timer must be cancelled first, as callers do, or two timers would both
        // advance the pager.
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the pager is only touched inside
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPager = (ViewPager) findViewById(R.id.pager);
                        if (mPager != null) {
                            int option = mPager.getCurrentItem();
                            // Advances one page until the last index, then jumps back to 0 without
                            // animation; with 200 pages, index 199 goes to 0 and index 5 goes to
                            // 6.
                            if (option < mLoopBanner.length - 1) {
                                mPager.setCurrentItem(++option);
                            } else {
                                mPager.setCurrentItem(0, false);// 过度动画没有考虑
                            }
                        }
                    }
                });
            }
        };

        // First step after 3000 ms, then every 3000 ms while the timer lives.
        mTimer.scheduleAtFixedRate(timerTask, BANNER_ROTATE_INTERVAL,
                BANNER_ROTATE_INTERVAL);
    }

    /**
     * 停止轮播
     */
    private void cancelTimer() {
        // Setting mTimer to null makes repeated calls harmless, which matters because
        // onPageSelected, updatePageContent and onDestroy all call this.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // 用于轮播
    private List<View> viewList = null;
    /**
     * Only the length of this array is used: it fixes the page count as image count times
     * BANNER_LOOP_COUNT, so 2 x 100 = 200.
     */
    private int[] mLoopBanner = new int[IMAGE_ARRAY.length * BANNER_LOOP_COUNT];

    /**
     * 轮播内容添加
     */
    private void updatePageContent() {
        // Needs mPager from initViewPager; rebuilding from scratch keeps old pages from piling up
        // if this runs again.
        mPager.removeAllViews();
        viewList = new ArrayList<View>();
        for (int i = 0; i < mLoopBanner.length; i++) {
            // Cycles through the images by index modulo their count, so page 3 with two images
            // gets IMAGE_ARRAY[1].
            addFlipperView(IMAGE_ARRAY[i % IMAGE_ARRAY.length]);
        }

        // The adapter gets the same page count as viewList holds, one inflated view per page.
        mAdapter = new BannerAdapter(mLoopBanner.length, viewList);
        mPager.setAdapter(mAdapter);
        // 启动计时器
        if (mLoopBanner.length > 0) {
            // Only starts rotating when there is at least one page; an empty banner never gets a
            // timer.
            cancelTimer();
            startTimer();
        }
    }

    /**
     * Each call inflates a fresh view and appends it to viewList, so viewList must be created
     * before the first call.
     */
    private void addFlipperView(final int imagedrawable) {
        ImageView image;
        View view;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.image_content, null, false);
        image = (ImageView) view.findViewById(R.id.image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(imagedrawable);
        viewList.add(view);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "bindingNotify" broadcast carries its message text ready to show in the
            // "bindingReturnValue" extra.
            if (intent.getAction().equals("bindingNotify")) {
                Toast.makeText(getApplicationContext(),
                        intent.getStringExtra("bindingReturnValue"),
                        Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals("action_device")) {
                // A missing "device_err_no" reads as 0 and falls to default; only code 6005
                // produces a message, and every other code is ignored here.
                switch (intent.getIntExtra("device_err_no", 0)) {
                case 6005:
                    Toast.makeText(getApplicationContext(), "请先实名认证在进行绑定",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }

            } else if (intent.getAction().equals("action_dot")) {
                // Same dot logic as onResume, applied immediately when the flag changes while this
                // screen is visible.
                if (mApp.isNewNotification()) {
                    ((Button) findViewById(R.id.btnMenu))
                            .setBackgroundResource(R.drawable.menu_dott);
                } else {
                    ((Button) findViewById(R.id.btnMenu))
                            .setBackgroundResource(R.drawable.menu);
                }

            }
        }
    };

    /**
     * 去往文件管理器
     */
    private void explorerTF() {
        // mContext is this activity, set in onCreate, so the cast to Activity holds.
        ExplorerActivity.actionActivity((Activity) mContext);
    }

}
