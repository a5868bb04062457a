/*
 * Checks MainPage's rate prompt and back handling by building a new MainPage for each launch with
 * Robolectric. The "rateus" shared preferences carry the first-launch time and the dontshowagain
 * flag from one launch to the next within a test. dayPasses makes a day pass by editing that
 * stored time, not by advancing a clock. Dialogs are found through ShadowDialog.getLatestDialog
 * and checked by their texts and buttons.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.RatingBar;

import app.market.ui.MainFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MainPage's rate dialog, back key and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainPageDialogsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void rateDialogShowsOnTheThirdLaunchADayAfterTheFirst() {
        TestSupport.setOnline(false);
        launch();
        MainPage second = launch();
        // Two launches on the same day show no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        dayPasses(second);
        launch();
        // getLatestDialog returns the most recent dialog created in the test, which here is the
        // one the third launch showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains("Remind me later"));
    }

    @Test
    public void noRateDialogWithinADayOfTheFirstLaunch() {
        TestSupport.setOnline(false);
        // Three launches without moving the first-launch time show nothing, so the prompt needs
        // the day to have passed, not only the launches.
        for (int i = 0; i < 3; i++) {
            launch();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingStopsTheDialogAndOpensTheStoreListing() {
        MainPage activity = launchWithRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.appRate)).setRating(5f);
        // Setting a rating alone closes the dialog; no confirm button is pressed.
        assertFalse(dialog.isShowing());
        assertTrue(prefs(activity).getBoolean("dontshowagain", false));
        // The store listing is opened through the market scheme with the app's package name, read
        // from the next started intent.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                TestSupport.nextStarted(activity).getData());
    }

    @Test
    public void remindLaterAsksAgainOnTheNextLaunch() {
        launchWithRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.remind).performClick();
        assertFalse(dialog.isShowing());
        launch();
        // A different dialog instance that is showing proves the next launch built a new prompt.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notNowStopsTheDialog() {
        MainPage activity = launchWithRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.notnow).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs(activity).getBoolean("dontshowagain", false));
        launch();
        // The latest dialog is still the dismissed one, so once dontshowagain is set the next
        // launch created no dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFromASectionGoesHome() {
        MainPage activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The section is chosen by calling the listener directly with the Feedback menu item, not
        // by tapping the drawer.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_feedback));
        // Idling runs the fragment change, so the title is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Feedback", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        // Back from a section returns to MainFragment without finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backFromHomeAsksAndYesFinishes() {
        MainPage activity = launch();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(exit.getWindow().getDecorView()).contains("Do you want to exit?"));
        exit.findViewById(R.id.yes).performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitNoStays() {
        MainPage activity = launch();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    private static MainPage launch() {
        // setup() runs create, start and resume, so each call acts as one full launch.
        return Robolectric.buildActivity(MainPage.class).setup().get();
    }

    /** Two launches, a day, and the third launch that asks for a rating. */
    private static MainPage launchWithRateDialog() {
        TestSupport.setOnline(false);
        launch();
        // The second launch's activity is used only to reach the shared preferences; the day
        // passes before the third launch.
        dayPasses(launch());
        return launch();
    }

    /** Moves the recorded first launch one day back. */
    private static void dayPasses(MainPage activity) {
        SharedPreferences prefs = prefs(activity);
        // The stored time moves back 24 * 60 * 60 * 1000 = 86,400,000 ms, and commit writes it
        // synchronously so the next launch reads it. If no time was stored, the default 0 gives
        // -86,400,000.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 24 * 60 * 60 * 1000L).commit();
    }

    private static SharedPreferences prefs(MainPage activity) {
        return activity.getSharedPreferences("rateus", Context.MODE_PRIVATE);
    }
}
