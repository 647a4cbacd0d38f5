/*
 * Gives every test one harness: servers from Stubs started once per class, AsyncTask work run on a
 * real thread pool, and helpers that launch, rebuild and chain activities and drive their views. A
 * read-write lock ties these together. open and rotated hold the write lock while Robolectric
 * builds an activity, and each background task waits on the read lock before it runs. No result
 * can therefore reach the main looper before its screen exists. waitFor then idles the main looper
 * until the awaited state appears.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.mitezo.bj_wifi_truck.gui.main.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BooleanSupplier;

import stub.Stubs;

/** Runs the app under Robolectric against the stand-ins in stubs/, the way a user drives it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    /** Held while a screen is being built: as on a phone, a screen is up before its first background answer arrives. */
    private static final ReentrantReadWriteLock BUILDING = new ReentrantReadWriteLock();
    /**
     * A cached pool starts a thread for each AsyncTask at once, so tasks never queue behind one
     * another.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    @BeforeClass
    public static void startStubs() {
        // Runs once per test class, before any activity is launched.
        Stubs.start();
    }

    @Before
    public void asyncTasksWaitForScreens() {
        // Set before each test, so AsyncTask background work runs on a pool thread while the test
        // thread drives the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> BACKGROUND.execute(() -> {
            // Locking and unlocking at once only waits out a screen that is being built. The task
            // does not hold the lock while it runs, so a slow call never blocks the next open.
            BUILDING.readLock().lock();
            BUILDING.readLock().unlock();
            task.run();
        }));
    }

    /** Runs the main looper until the condition holds; background calls answer meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 1500 rounds with a 10 ms sleep each, about 15 seconds, before the final check
        // fails the test.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // Idling runs the main-thread work that pool threads have posted, such as results
            // delivered to the screen.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle, so a result posted during the last sleep is still seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Starts the launcher activity as the manifest names it. */
    public static Activity launch() {
        App app = App.getInstance();
        // The component of this intent names the launcher activity class, which open then loads by
        // name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The class is loaded from the intent's component name, so the intent must carry an
            // explicit component.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Taken after the class lookup and released in finally, so background tasks are held
            // only while setup creates, starts and resumes the activity.
            BUILDING.writeLock().lock();
            try {
                return Robolectric.buildActivity(cls, intent).setup().get();
            } finally {
                BUILDING.writeLock().unlock();
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The same screen built again from saved state, as after a rotation. */
    public static Activity rotated(Activity a) {
        BUILDING.writeLock().lock();
        try {
            // An empty Bundle is passed to setup as saved state; the old activity is not destroyed
            // here.
            return Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(new Bundle()).get();
        } finally {
            BUILDING.writeLock().unlock();
        }
    }

    /** Waits for the activity to start another one and answers its intent. */
    public static Intent startedBy(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so started[0] keeps
        // the first one found while the lambda polls until one arrives.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Class names are compared, so an intent for another screen fails here rather than later
        // in open.
        org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the activity to start another one, then opens that one. */
    public static Activity next(Activity from, Class<? extends Activity> expected) {
        return open(startedBy(from, expected));
    }

    /** Types phone and password on a new login screen and taps 登录. */
    public static Activity login(String phone, String password) {
        Activity login = launch();
        type(login, R.id.editTxtPhoneNumber, phone);
        type(login, R.id.editTxtPassword, password);
        click(login, R.id.btnLogin);
        return login;
    }

    /** A new user of this phone (real-name state real) logs in; answers the intent of the main screen login starts. */
    public static Intent loginIntent(String phone, int real) {
        // The account is created with password secret1, and login then uses the same password.
        Stubs.createUser(phone, "secret1", real);
        return startedBy(login(phone, "secret1"), MainActivity.class);
    }

    public static Activity signIn(String phone, int real) {
        return open(loginIntent(phone, real));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, and that fails the test.
        assertTrue(v.performClick());
    }

    public static void waitToast(String text) {
        // Only the latest toast counts: a matching toast that was later covered by another does
        // not satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
