/*
 * Checks the gainers and losers screens, the Nifty movers tabs and the active movers tabs against
 * lists computed here from the stub server's stocks table. Static helpers compute the expected
 * order: stocks filters by segment and direction and sorts by percent change, and equities sorts
 * equity rows by volume or by value. Other helpers read what a fragment shows: column waits for
 * the list adapter and renders each row afresh, scrolled reuses one row view as a scrolling list
 * would, and openRow taps a row and returns the symbol passed to StockActivity. checkSegments
 * steps through the five bottom-navigation items, whose ids and titles are kept in parallel
 * arrays.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.market.ui.GainersFragment;
import app.market.ui.MoversFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Data;

/** The gainers and losers screens (five segments), Active movers and Nifty movers. */
@RunWith(RobolectricTestRunner.class)
public class MoversTest {

    /**
     * SEGMENTS[i] and TITLES[i] belong together, and the same index i also picks the filter from
     * segment(i).
     */
    private static final int[] SEGMENTS = {R.id.navigation_nifty, R.id.navigation_bank, R.id.navigation_jr,
            R.id.navigation_fo, R.id.navigation_all};
    private static final String[] TITLES = {"NIFTY 50", "NIFTY BANK", "NIFTY NEXT 50", "F&O SECURITIES",
            "ALL SECURITIES"};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** The texts of a column of the fragment's loaded list, row by row. */
    static List<String> column(Fragment fragment, int id) {
        // Fragments fill their list after a background load, so this waits until the view exists
        // and its adapter is set.
        TestSupport.waitFor(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.listView)).getAdapter() != null);
        ListView list = fragment.getView().findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no convertView makes the adapter inflate a new row for every position.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The column's texts as one row view shows each row in turn, as a scrolled list reuses it. */
    static List<String> scrolled(Fragment fragment, int id) {
        ListView list = fragment.getView().findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The previous row goes back in as convertView, so a row that bound its texts only on
            // first inflation would repeat earlier symbols.
            row = list.getAdapter().getView(i, row, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the list's row and returns the symbol the started StockActivity is given. */
    static String openRow(Fragment fragment, int position) {
        ListView list = fragment.getView().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // performItemClick calls the list's item listener with the row view, position and id, as a
        // tap would.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        Intent started = TestSupport.nextStarted(fragment.getActivity());
        assertEquals(StockActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("myScrip");
    }

    /** Symbols of stocks.csv that pass the filter, ordered by percent change (largest first when desc). */
    static List<String> stocks(Predicate<Map<String, String>> filter, boolean desc) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> s : Data.table("stocks")) {
            if (filter.test(s)) {
                rows.add(s);
            }
        }
        // When desc is true the arguments are swapped, so with changes of 2.5 and -1.0 the 2.5 row
        // comes first; otherwise the -1.0 row does. List.sort is stable, so rows with equal
        // rounded percentages keep the table's order.
        rows.sort((a, b) -> Double.compare(pChange(desc ? b : a), pChange(desc ? a : b)));
        List<String> symbols = new ArrayList<>();
        for (Map<String, String> s : rows) {
            symbols.add(s.get("symbol"));
        }
        return symbols;
    }

    static double change(Map<String, String> s) {
        // The tests use only the sign of this value, to split gainers (positive) from losers
        // (negative).
        return Data.round2(Data.num(s, "lastPrice") - Data.num(s, "previousClose"));
    }

    static double pChange(Map<String, String> s) {
        // Gives the percent change from the previous close, rounded by Data.round2. For example,
        // lastPrice 105 and previousClose 100 give 5.0.
        return Data.round2((Data.num(s, "lastPrice") - Data.num(s, "previousClose")) / Data.num(s, "previousClose") * 100);
    }

    /** The EQ symbols by traded volume or by traded value (volume times last price), largest first. */
    static List<String> equities(boolean byValue) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> s : Data.table("stocks")) {
            if ("EQ".equals(s.get("segment"))) {
                rows.add(s);
            }
        }
        // Volume ranks by totalTradedVolume alone (multiplier 1), while value multiplies it by
        // lastPrice. So 1,000 shares at 50 (50,000) outrank 2,000 shares at 20 (40,000) by value
        // but not by volume.
        rows.sort(Comparator.comparingDouble((Map<String, String> s) -> Data.num(s, "totalTradedVolume")
                * (byValue ? Data.num(s, "lastPrice") : 1)).reversed());
        List<String> symbols = new ArrayList<>();
        for (Map<String, String> s : rows) {
            symbols.add(s.get("symbol"));
        }
        return symbols;
    }

    static boolean inIndex(Map<String, String> s, String index) {
        // Both sides are wrapped in pipes so that only a whole entry matches. "NIFTY 500|NIFTY
        // BANK" becomes "|NIFTY 500|NIFTY BANK|", which contains "|NIFTY BANK|" but not "|NIFTY
        // 50|".
        return ("|" + s.get("indices") + "|").contains("|" + index + "|");
    }

    /** The stocks of a bottom-navigation segment, in its order. */
    static Predicate<Map<String, String>> segment(int i) {
        // Cases 0 to 2 test index membership and 3 tests F&O eligibility. Case 4, like any other
        // value, accepts every stock that is not an ETF.
        switch (i) {
            case 0: return s -> inIndex(s, "NIFTY 50");
            case 1: return s -> inIndex(s, "NIFTY BANK");
            case 2: return s -> inIndex(s, "NIFTY NEXT 50");
            case 3: return s -> "true".equals(s.get("fno"));
            default: return s -> !"ETF".equals(s.get("segment"));
        }
    }

    /** Taps each segment of the bottom navigation and checks the title and the rows it loads. */
    private static void checkSegments(AppCompatActivity activity, Supplier<Fragment> shown, boolean gainers) {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Stocks with a change of exactly zero pass neither filter.
        Predicate<Map<String, String>> moving = gainers ? s -> change(s) > 0 : s -> change(s) < 0;
        for (int i = 0; i < SEGMENTS.length; i++) {
            // Selecting a segment can replace the shown fragment, so shown is asked again each
            // time rather than held.
            navigation.setSelectedItemId(SEGMENTS[i]);
            assertEquals(TITLES[i], activity.getSupportActionBar().getTitle());
            // Gainers are expected with the largest rise first and losers with the largest fall
            // first, because the gainers flag also picks the sort direction.
            assertEquals(stocks(segment(i).and(moving), gainers), column(shown.get(), R.id.symbol));
        }
    }

    @Test
    public void homeGainersButtonOpensTheSegmentsWhoseRowsOpenTheStock() {
        MainPage main = TestSupport.launchToMainPage().get();
        main.findViewById(R.id.gButton).performClick();
        // The intent the button started is fed to a new MainGainers, as the system would launch
        // it.
        MainGainers gainers = Robolectric.buildActivity(MainGainers.class, TestSupport.nextStarted(main)).setup().get();
        checkSegments(gainers, () -> gainers.moversFragment, true);
        List<String> symbols = column(gainers.moversFragment, R.id.symbol);
        // Row 1 is used rather than row 0 to check that the tap uses the tapped row's position.
        assertEquals(symbols.get(1), openRow(gainers.moversFragment, 1));
    }

    @Test
    public void losersSegmentsListTheirLosers() {
        MainLosers losers = Robolectric.buildActivity(MainLosers.class).setup().get();
        checkSegments(losers, () -> losers.moversFragment, false);
    }

    @Test
    public void offlineLosersStartEmptyAndSegmentsFail() {
        TestSupport.setOnline(false);
        MainLosers losers = Robolectric.buildActivity(MainLosers.class).setup().get();
        // Offline, the losers screen adds no fragment at start.
        assertNull(losers.getSupportFragmentManager().findFragmentById(R.id.movers_content));
        BottomNavigationView navigation = losers.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_bank);
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals("NIFTY 50", losers.getSupportActionBar().getTitle());
        // The failed segment is neither titled nor checked, so the selection stays on NIFTY 50.
        assertFalse(navigation.getMenu().findItem(R.id.navigation_bank).isChecked());
    }

    @Test
    public void offlineScrolledRowsStillShowTheirStocks() {
        List<Fragment> lists = moversLists();
        List<List<String>> shown = new ArrayList<>();
        for (Fragment list : lists) {
            shown.add(column(list, R.id.symbol));
        }
        // Going offline after the lists have loaded shows that the recycled rows are drawn from
        // loaded data, not fetched again.
        TestSupport.setOnline(false);
        for (int i = 0; i < lists.size(); i++) {
            assertEquals(shown.get(i), scrolled(lists.get(i), R.id.symbol));
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleListsEveryMoversScreen() {
        List<Fragment> lists = moversLists();
        List<String> up = stocks(segment(0).and(s -> change(s) > 0), true);
        assertEquals(up, column(lists.get(0), R.id.symbol));
        // Home's gainers and the Nifty gainers tab list the same NIFTY 50 risers.
        assertEquals(up, column(lists.get(1), R.id.symbol));
        assertEquals(equities(false), column(lists.get(2), R.id.symbol));
        assertEquals(equities(true), column(lists.get(3), R.id.symbol));
    }

    /** Home's gainers, the Nifty movers' gainers, and the active movers by volume and by value. */
    private static List<Fragment> moversLists() {
        MainGainers gainers = Robolectric.buildActivity(MainGainers.class).setup().get();
        MoversActivity nifty = Robolectric.buildActivity(MoversActivity.class).setup().get();
        BestMoversActivity active = Robolectric.buildActivity(BestMoversActivity.class).setup().get();
        // Indices into fragmentList follow the tab order: index 0 of the Nifty pager is gainers,
        // and indices 0 and 1 of the active pager are by volume and by value.
        return Arrays.asList(gainers.moversFragment, nifty.pagerAdapter.fragmentList.get(0),
                active.pagerAdapter.fragmentList.get(0), active.pagerAdapter.fragmentList.get(1));
    }

    @Test
    public void activeMoversSortByVolumeAndByValue() {
        BestMoversActivity movers = Robolectric.buildActivity(BestMoversActivity.class).setup().get();
        assertEquals("Sort by Volume", movers.tabLayout.getTabAt(0).getText());
        assertEquals("Sort by Value", movers.tabLayout.getTabAt(1).getText());
        Fragment byVolume = movers.pagerAdapter.fragmentList.get(0);
        Fragment byValue = movers.pagerAdapter.fragmentList.get(1);
        List<String> volume = column(byVolume, R.id.symbol);
        assertEquals(equities(false), volume);
        // Selecting the tab moves the pager, which the next assertion checks before the second
        // list is read.
        movers.tabLayout.getTabAt(1).select();
        assertEquals(1, movers.viewPager.getCurrentItem());
        List<String> value = column(byValue, R.id.symbol);
        assertEquals(equities(true), value);
        assertEquals(volume.get(0), openRow(byVolume, 0));
        assertEquals(value.get(0), openRow(byValue, 0));
    }

    @Test
    public void niftyGainersAndActiveMoversLeftWhileLoading() {
        CountDownLatch hold = TestSupport.holdLoads();
        ActivityController<MoversActivity> nifty = Robolectric.buildActivity(MoversActivity.class).setup();
        ActivityController<BestMoversActivity> active = Robolectric.buildActivity(BestMoversActivity.class).setup();
        GainersFragment gainers = (GainersFragment) nifty.get().pagerAdapter.fragmentList.get(0);
        MoversFragment byValue = (MoversFragment) active.get().pagerAdapter.fragmentList.get(1);
        // Idles the main looper in 100 ms steps, at most 100 times, until both fragments have
        // created their progress dialogs.
        for (int i = 0; i < 100 && (gainers.progressDialog == null || byValue.progressDialog == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The loads' background steps end; the screens close before the results reach them.
        TestSupport.runHeldLoads(hold);
        nifty.pause().stop().destroy();
        active.pause().stop().destroy();
        // Destroying the screens dismissed the dialogs even though the loads' background steps had
        // already ended.
        assertFalse(gainers.progressDialog.isShowing());
        assertFalse(byValue.progressDialog.isShowing());
        TestSupport.settle();
    }

    @Test
    public void niftyMoversGainersAndLosersTabs() {
        MoversActivity movers = Robolectric.buildActivity(MoversActivity.class).setup().get();
        assertEquals("Nifty Gainers", movers.tabLayout.getTabAt(0).getText());
        assertEquals("Nifty Losers", movers.tabLayout.getTabAt(1).getText());
        Fragment gainers = movers.pagerAdapter.fragmentList.get(0);
        Fragment losers = movers.pagerAdapter.fragmentList.get(1);
        List<String> up = column(gainers, R.id.symbol);
        assertEquals(stocks(segment(0).and(s -> change(s) > 0), true), up);
        movers.tabLayout.getTabAt(1).select();
        assertEquals(1, movers.viewPager.getCurrentItem());
        List<String> down = column(losers, R.id.symbol);
        // Losers come out in ascending order, so the largest fall is row 0.
        assertEquals(stocks(segment(0).and(s -> change(s) < 0), false), down);
        assertEquals(up.get(0), openRow(gainers, 0));
        assertEquals(down.get(0), openRow(losers, 0));
    }
}
