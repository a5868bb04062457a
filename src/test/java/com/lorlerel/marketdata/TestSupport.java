package com.lorlerel.marketdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared by the tests and the start runner: the local data server, waiting for loads, screen texts. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the local data server of stubs/ (once per JVM) and brings the network up; then does, once
     * for the test's app, Android's part at app start that Robolectric leaves out.
     */
    public static void startServer() throws Exception {
        stubs.server.LocalServer.start();
        startHost();
        // Every setUp goes through here, so stub switches set by an earlier case are cleared
        // before the next one.
        System.clearProperty("stubs.status");
        System.clearProperty("stubs.storeVersion");
        System.clearProperty("stubs.fail");
    }

    /** Creates the content providers the manifest declares, as Android does when the app starts. */
    private static void startHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // provider.name has to be a fully qualified class name. Each provider is created and
            // registered under its manifest authority.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        // A real WebView's constructor lets CookieSyncManager.getInstance() be called; Robolectric's
        // shadow wants createInstance first.
        CookieSyncManager.createInstance(app);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper (and its delayed posts) until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Looper time moves only through idleFor, 100 ms per
        // round.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked after each round, so even one that already holds gets a 100
            // ms round first.
            if (condition.getAsBoolean()) {
                // Loads started alongside the awaited one are drained within the same deadline.
                finishLoads(end);
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                // The pause gives background threads real time, which idleFor does not.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Loads started together with the awaited one (a control's listener may start two) finish too. */
    private static void finishLoads(long end) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops quietly at the deadline instead of failing, since the caller's condition already
        // held.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs the results posted by the last tasks to finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds back the background step of the loads started from now on (AsyncTask's serial queue) until
     * the returned latch is counted down, so a test can act between a load's start and its work.
     */
    public static CountDownLatch holdLoads() {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so every AsyncTask started with execute()
        // queues behind this blocker. Tasks sent straight to THREAD_POOL_EXECUTOR are not held.
        // Every latch must be counted down, or the serial queue stays blocked.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    /**
     * Lets the loads held by holdLoads do their background step and waits, without running the main
     * looper, until their results wait on the main thread.
     */
    public static void runHeldLoads(CountDownLatch hold) {
        // Idling first lets pending starts run their main-thread part and queue their background
        // steps before the release.
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        // Loops while nothing has been posted to the main looper or the pool is still busy, and
        // gives up quietly after 15 s. The looper is never run, so results stay pending for the
        // caller.
        while ((shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background loads finish: runs the looper for a while. */
    public static void settle() {
        // Always takes 1.5 s of wall time, because no condition ends it early.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] found = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is captured in the same
        // call.
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Starts SplashActivity as the launcher does and follows it to MainPage. */
    public static ActivityController<MainPage> launchToMainPage() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash.get());
        // Any other first screen fails here.
        if (!MainPage.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("splash opened " + next.getComponent());
        }
        return Robolectric.buildActivity(MainPage.class, next).setup();
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
