/*
 * Follows the launcher path through TestSupport.launchToMainPage, which fails unless
 * SplashActivity opens MainPage. It then checks that the content frame holds a MainFragment and
 * that the action bar title is Home.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.market.ui.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launcherReachesHome() {
        ActivityController<MainPage> main = TestSupport.launchToMainPage();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        assertEquals("Home", main.get().getSupportActionBar().getTitle());
    }
}
