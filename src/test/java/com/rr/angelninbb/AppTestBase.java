package com.rr.angelninbb;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the server stand-in runs and the app's links point at it
 * before any app class is loaded; helpers start the app as a user who has passed the first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The executor that runs the app's AsyncTasks in the current test. */
    protected static ThreadPoolExecutor tasks;

    static {
        try {
            StubServer.ensureStarted();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Library singletons outlive a test in Robolectric's sandbox, the main looper's messages do not.
     * So each test gets its own AsyncTask thread, a new Glide with a new application-wide request
     * manager and a new SnackbarManager: nothing an earlier test left waiting (an ad task in Glide's
     * get(), a load of the same image, a snackbar that never timed out) holds up a later one.
     */
    @Before
    public void freshSingletons() throws ReflectiveOperationException {
        tasks = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        Field requestManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        requestManager.setAccessible(true);
        requestManager.set(RequestManagerRetriever.get(), null);
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: AsyncTasks and threads work for real. */
    protected static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Permissions granted and stored, intro and changelog of version 51 already seen. */
    protected static void afterFirstStart() {
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("PERMISSION_WRITE", true).putBoolean("PERMISSION_LOCATION", true)
                .putBoolean(LaunchActivity.INTRO_KEY, true).commit();
        app().getSharedPreferences("myapp", Context.MODE_PRIVATE).edit().putInt("version_number", 51).commit();
    }

    protected static MainActivity startMain() {
        afterFirstStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Picks a drawer entry by its identifier, as a tap on it does. */
    protected static void drawer(MainActivity main, long identifier) {
        try {
            Field f = MainActivity.class.getDeclaredField("result");
            f.setAccessible(true);
            ((Drawer) f.get(main)).setSelection(identifier, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
