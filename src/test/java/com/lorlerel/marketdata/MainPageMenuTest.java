/*
 * Drives MainPage's options menu and navigation drawer under Robolectric against the stub server.
 * It checks which screen each item opens, which fragment and title the drawer shows, and that the
 * "No internet connection" toast appears when TestSupport reports the device offline. Each test
 * gets a freshly built activity from setUp. Drawer tests go through selectInOpenDrawer, which
 * opens the drawer, calls the activity's item handler and runs the close animation by hand. The
 * two update tests register a viewer for one store address only and have Robolectric refuse
 * unresolved intents, so the started intent shows whether the menu chose the store app or the web
 * listing.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.market.ui.FeedbackFragment;
import app.market.ui.IndicesFragment2;
import app.market.ui.MainFragment;
import app.market.ui.PreOpenFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MainPage's options menu and navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainPageMenuTest {

    private MainPage activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity is built, so any request the activity makes while
        // it is created reaches it.
        TestSupport.startServer();
        // setup() takes the activity through create, start, resume and a visible window, so its
        // options menu exists for clickMenuItem.
        activity = Robolectric.buildActivity(MainPage.class).setup().get();
    }

    @Test
    public void searchOpensStockActivityWithNoScrip() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.search));
        Intent started = TestSupport.nextStarted(activity);
        assertEquals(StockActivity.class.getName(), started.getComponent().getClassName());
        // The extra is an empty string, not missing, so the stock screen opens with no symbol
        // chosen.
        assertEquals("", started.getStringExtra("myScrip"));
    }

    @Test
    public void watchListMoreAppsAndAboutOpenTheirScreens() {
        int[] items = {R.id.watch_list_view, R.id.more_Apps, R.id.about};
        Class<?>[] screens = {IndicesData.class, MoreApps.class, AboutUs.class};
        // items and screens are parallel arrays: item i must start screens[i]. Each intent is
        // taken off the queue, so the next check sees only its own.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void updateOpensTheStoreApp() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no registered activity resolves, instead of recording it as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the store scheme resolves here, so the first intent the update item tries succeeds.
        handle(storeUri("market://details?id="));
        shadowOf(activity).clickMenuItem(R.id.update);
        assertEquals(storeUri("market://details?id="), TestSupport.nextStarted(activity).getData());
    }

    @Test
    public void updateOpensTheWebListingWithoutAStoreApp() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web address resolves here, so the store intent fails and the started intent
        // shows that the activity fell back to the web listing.
        handle(storeUri("http://play.google.com/store/apps/details?id="));
        shadowOf(activity).clickMenuItem(R.id.update);
        assertEquals(storeUri("http://play.google.com/store/apps/details?id="),
                TestSupport.nextStarted(activity).getData());
    }

    @Test
    public void menuOfflineShowsNoConnection() {
        TestSupport.setOnline(false);
        // false means the handler did not consume the click while offline. The toast and the empty
        // start queue confirm that nothing opened.
        assertFalse(shadowOf(activity).clickMenuItem(R.id.about));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        // Home comes last, after three other fragments, so it also proves that MainFragment
        // returns after being replaced.
        int[] fragmentItems = {R.id.nav_pre_open, R.id.nav_all_indices, R.id.nav_feedback, R.id.nav_home};
        Class<?>[] fragments = {PreOpenFragment.class, IndicesFragment2.class, FeedbackFragment.class,
                MainFragment.class};
        String[] titles = {"Pre-Open Market", "All Indices", "Feedback", "Home"};
        for (int i = 0; i < fragmentItems.length; i++) {
            selectInOpenDrawer(fragmentItems[i]);
            // Each fragment item replaces whatever is in content_frame, and this lookup returns
            // the fragment now shown there.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(fragments[i], shown.getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
        }
        int[] activityItems = {R.id.nav_live_analysis, R.id.nav_best_movers, R.id.nav_movers, R.id.nav_search};
        Class<?>[] screens = {LiveAnalysisActivity.class, BestMoversActivity.class, MoversActivity.class,
                SearchActivity.class};
        for (int i = 0; i < activityItems.length; i++) {
            selectInOpenDrawer(activityItems[i]);
            Intent started = TestSupport.nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the search item is checked for its extra. It passes an empty symbol, like the
            // options-menu search.
            if (screens[i] == SearchActivity.class) {
                assertEquals("", started.getStringExtra("myScrip"));
            }
        }
    }

    @Test
    public void drawerOfflineShowsNoConnection() {
        TestSupport.setOnline(false);
        selectInOpenDrawer(R.id.nav_feedback);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The title stays at Home because, offline, the feedback fragment never replaces the home
        // screen.
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    /** Opens the drawer, picks the item as the NavigationView does and waits for the drawer to close. */
    private void selectInOpenDrawer(int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is already open when the item is
        // selected and the close that follows can be observed.
        drawer.openDrawer(GravityCompat.START, false);
        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
        // Calling the handler directly skips the view click but reaches the same code the
        // NavigationView listener runs.
        activity.onNavigationItemSelected(item);
        // Nothing draws under Robolectric: computeScroll runs the drawer's closing animation.
        TestSupport.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Runs work the handler posted to the main thread, such as a pending fragment transaction,
        // before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri storeUri(String prefix) {
        // The listing address ends in the package name of the app under test, which is the value
        // the menu must build.
        return Uri.parse(prefix + activity.getPackageName());
    }

    /** Registers an app that views the given address. */
    private void handle(Uri uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package and class names only label the resolver entry; nothing is launched from
        // them.
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }
}
