/*
 * Tests YearMoversActivity, whose two tabs list stocks at a new 52-week high and at a new 52-week
 * low. Expected lists are built from the stub data through LiveAnalysisTest helpers. A new high
 * has dayHigh above high52, a new low has dayLow below low52, and a spinner splits each list at a
 * last price of 20: position 0 holds 20 and above, position 1 the rest. The tests reach the screen
 * from LiveAnalysisActivity or open it directly. They tap rows to open StockActivity, scroll while
 * offline, switch locale, and leave while loads are pending.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.market.ui.WeekHighLowFragment;
import app.market.ui.WeekHighLowFragment2;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class YearMoversTest {

    @Test
    public void weekMoversShowHighsAndLowsByPrice() throws Exception {
        LiveAnalysisActivity live = LiveAnalysisTest.start();
        shadowOf(live).clickMenuItem(android.R.id.home);
        LiveAnalysisTest.entry(live, "52 Week High/Low").performClick();
        Intent opened = TestSupport.nextStarted(live);
        // The activity is built from the intent the live-analysis screen started, so it receives
        // that intent's extras.
        assertEquals(YearMoversActivity.class.getName(), opened.getComponent().getClassName());

        YearMoversActivity activity = Robolectric.buildActivity(YearMoversActivity.class, opened).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout_id);
        assertEquals("52 W High", tabs.getTabAt(0).getText());
        assertEquals("52 W Low", tabs.getTabAt(1).getText());
        WeekHighLowFragment high = (WeekHighLowFragment) activity.pagerAdapter.fragmentList.get(0);
        WeekHighLowFragment2 low = (WeekHighLowFragment2) activity.pagerAdapter.fragmentList.get(1);
        // A row with dayHigh 105, high52 100 and last price 30 belongs in the default high list;
        // the same row at a last price of 15 appears only after the spinner moves to position 1. A
        // dayHigh equal to high52 is in neither list.
        Predicate<Map<String, String>> newHigh = s -> LiveAnalysisTest.num(s, "dayHigh") > LiveAnalysisTest.num(s, "high52");
        Predicate<Map<String, String>> newLow = s -> LiveAnalysisTest.num(s, "dayLow") < LiveAnalysisTest.num(s, "low52");
        Predicate<Map<String, String>> above20 = s -> LiveAnalysisTest.num(s, "lastPrice") >= 20;

        // Both fragments load when the activity starts, so both adapters are awaited before either
        // list is read, including the one on the second tab.
        TestSupport.waitFor(() -> high.listView.getAdapter() != null && low.listView.getAdapter() != null);
        assertEquals(LiveAnalysisTest.symbols(newHigh.and(above20)), LiveAnalysisTest.rows(high.listView, R.id.symbol));
        assertEquals(LiveAnalysisTest.symbols(newHigh.and(above20.negate())),
                LiveAnalysisTest.reload(high.listView, R.id.symbol, () -> high.spinner.setSelection(1)));
        // openStock taps the first row, so the high list must not be empty here.
        openStock(activity, high.listView);

        tabs.getTabAt(1).view.performClick();
        // Clicking the tab view must move the ViewPager to page 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager_id)).getCurrentItem());
        assertEquals(LiveAnalysisTest.symbols(newLow.and(above20)), LiveAnalysisTest.rows(low.listView, R.id.symbol));
        assertEquals(LiveAnalysisTest.symbols(newLow.and(above20.negate())),
                LiveAnalysisTest.reload(low.listView, R.id.symbol, () -> low.spinner.setSelection(1)));
        openStock(activity, low.listView);
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleListsHighsAndLows() throws Exception {
        // Under the "de" locale, where decimals use a comma, both lists must still match the same
        // predicates.
        YearMoversActivity activity = loaded();
        WeekHighLowFragment high = (WeekHighLowFragment) activity.pagerAdapter.fragmentList.get(0);
        WeekHighLowFragment2 low = (WeekHighLowFragment2) activity.pagerAdapter.fragmentList.get(1);
        Predicate<Map<String, String>> above20 = s -> LiveAnalysisTest.num(s, "lastPrice") >= 20;
        assertEquals(LiveAnalysisTest.symbols(above20.and(s -> LiveAnalysisTest.num(s, "dayHigh") > LiveAnalysisTest.num(s, "high52"))),
                LiveAnalysisTest.rows(high.listView, R.id.symbol));
        assertEquals(LiveAnalysisTest.symbols(above20.and(s -> LiveAnalysisTest.num(s, "dayLow") < LiveAnalysisTest.num(s, "low52"))),
                LiveAnalysisTest.rows(low.listView, R.id.symbol));
    }

    @Test
    public void offlineScrolledRowsStillShowTheirStocks() throws Exception {
        YearMoversActivity activity = loaded();
        WeekHighLowFragment high = (WeekHighLowFragment) activity.pagerAdapter.fragmentList.get(0);
        WeekHighLowFragment2 low = (WeekHighLowFragment2) activity.pagerAdapter.fragmentList.get(1);
        List<String> highs = LiveAnalysisTest.rows(high.listView, R.id.symbol);
        List<String> lows = LiveAnalysisTest.rows(low.listView, R.id.symbol);
        // Only the network goes down. The test expects the rows seen while scrolling to match
        // those read online, so they must come from the loaded data rather than a new request.
        TestSupport.setOnline(false);
        assertEquals(highs, MoversTest.scrolled(high, R.id.symbol));
        assertEquals(lows, MoversTest.scrolled(low, R.id.symbol));
    }

    /** The screen is left after both loads fetched but before their results are shown. */
    @Test
    public void leavingBeforeResultsAreShownNeitherCrashesNorLeavesDialogs() throws Exception {
        TestSupport.startServer();
        // The hold is set before the activity is built, so both fragments' fetches queue behind
        // it.
        CountDownLatch hold = TestSupport.holdLoads();
        YearMoversActivity activity = Robolectric.buildActivity(YearMoversActivity.class).setup().get();
        WeekHighLowFragment high = (WeekHighLowFragment) activity.pagerAdapter.fragmentList.get(0);
        WeekHighLowFragment2 low = (WeekHighLowFragment2) activity.pagerAdapter.fragmentList.get(1);
        // Waits up to 50 looper steps of 100 ms, 5 s in all, for both dialogs to exist; the two
        // fragments name their dialog fields differently.
        for (int i = 0; i < 50 && (high.progressDialog == null || low.dialog == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Both fetches now finish with their results queued on the main looper, not yet shown.
        TestSupport.runHeldLoads(hold);
        // Both fragments are removed in one commitNow, so the queued results run only after
        // removal, when settle idles the looper.
        activity.getSupportFragmentManager().beginTransaction().remove(high).remove(low).commitNow();
        TestSupport.settle();
        assertFalse(high.progressDialog.isShowing());
        assertFalse(low.dialog.isShowing());
    }

    /** YearMoversActivity opened directly, once both tabs' lists have loaded. */
    private static YearMoversActivity loaded() throws Exception {
        // The server is started here because this class has no setUp.
        TestSupport.startServer();
        YearMoversActivity activity = Robolectric.buildActivity(YearMoversActivity.class).setup().get();
        TestSupport.waitFor(() -> ((WeekHighLowFragment) activity.pagerAdapter.fragmentList.get(0)).listView.getAdapter() != null
                && ((WeekHighLowFragment2) activity.pagerAdapter.fragmentList.get(1)).listView.getAdapter() != null);
        return activity;
    }

    /** A tap on the first row opens StockActivity with that row's symbol. */
    private static void openStock(YearMoversActivity activity, ListView list) {
        List<String> symbols = LiveAnalysisTest.rows(list, R.id.symbol);
        // performItemClick with a null view, position 0 and id 0 fires the list's item listener as
        // a tap would.
        list.performItemClick(null, 0, 0);
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(StockActivity.class.getName(), intent.getComponent().getClassName());
        // The first row's symbol must arrive as the myScrip extra that StockActivity reads.
        assertEquals(symbols.get(0), intent.getStringExtra("myScrip"));
    }
}
