/*
 * Drives SplashActivity under Robolectric against the local stub server that setUp starts, and
 * checks where the splash leads. One test sets the stubs.status property so the status names
 * another package, and expects a toast and no next activity. The other takes the network down,
 * follows the ConnectionError screen the splash starts, brings the network back, and expects its
 * retry button to open MainPage.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * startServer also clears stubs.status, stubs.storeVersion and stubs.fail, so a property set
     * by one test does not carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void statusForAnotherPackageShowsMessage() {
        // The status names a package other than this app's, which the splash is expected to
        // refuse.
        System.setProperty("stubs.status", "other.pkg:active");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The toast is read only once the splash is finishing, so the status check has already
        // run.
        TestSupport.waitFor(splash::isFinishing);
        assertEquals("App not available without developer permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineOpensConnectionErrorWhoseRetryOpensMainPage() {
        TestSupport.setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent error = TestSupport.nextStarted(splash);
        assertEquals(ConnectionError.class.getName(), error.getComponent().getClassName());

        // ConnectionError is built from the very intent the splash started, so it receives that
        // intent's extras; the network comes back before the click so the retry can succeed.
        ActivityController<ConnectionError> retry = Robolectric.buildActivity(ConnectionError.class, error).setup();
        TestSupport.setOnline(true);
        assertTrue(retry.get().findViewById(R.id.retry).performClick());
        Intent main = TestSupport.nextStarted(retry.get());
        assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
    }
}
