/*
 * Exercises LiveAnalysisActivity's sections and side menu, computing every expected list from the
 * stubs data. start runs the stub server, goes online, builds the activity and waits for the
 * default Top 20 movers section to load. open taps a side-menu entry found by its label and waits
 * for the new section's view. reload works a control and waits for the list's adapter to change,
 * and rows reads one column through the adapter. The predicates at the end say what each list
 * should hold, and holdLoads lets tests remove a section mid-load.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.market.ui.ActiveEquitiesFragment;
import app.market.ui.IndexPerformanceFragment;
import app.market.ui.LargeDealsFragment;
import app.market.ui.PriceBandFragment;
import app.market.ui.Top20MoversFragment;
import app.market.ui.VolumeGainersFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class LiveAnalysisTest {

    /**
     * Each test gets a fresh activity from start, with Top 20 movers already loaded.
     */
    private LiveAnalysisActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = start();
    }

    @Test
    public void top20MoversByIndexAndTab() {
        Top20MoversFragment movers = section(activity);
        assertEquals("Top 20 movers", activity.getSupportActionBar().getTitle());
        // The seven groups follow the index spinner's positions 0 to 6: NIFTY 50, NIFTY BANK,
        // NIFTY NEXT 50, non-ETF stocks at 20 or above, non-ETF stocks below 20, stocks whose fno
        // is "true", then every non-ETF stock.
        List<Predicate<Map<String, String>>> groups = Arrays.asList(s -> in(s, "NIFTY 50"), s -> in(s, "NIFTY BANK"),
                s -> in(s, "NIFTY NEXT 50"), s -> equity(s) && num(s, "lastPrice") >= 20,
                s -> equity(s) && num(s, "lastPrice") < 20, s -> "true".equals(s.get("fno")), LiveAnalysisTest::equity);
        TestSupport.waitFor(() -> movers.moversList.getAdapter() != null);
        // Position 0 is the list already shown, so it is read without a reload.
        assertMovers(rows(movers.moversList, R.id.symbol), groups.get(0), true);
        for (int i = 1; i < groups.size(); i++) {
            // The lambda needs a final copy of i.
            int position = i;
            assertMovers(reload(movers.moversList, R.id.symbol, () -> movers.indexSpinner.setSelection(position)),
                    groups.get(i), true);
        }
        // The spinner still sits at position 6, so the losers tab is checked against the
        // all-equity group with gainers set to false.
        List<String> losers = reload(movers.moversList, R.id.symbol, () -> movers.tabLayout.getTabAt(1).view.performClick());
        assertMovers(losers, groups.get(6), false);
        List<String> gainers = reload(movers.moversList, R.id.symbol, () -> movers.tabLayout.getTabAt(0).view.performClick());
        assertMovers(gainers, groups.get(6), true);

        // After switching back to gainers, the first row must open StockActivity with the first
        // symbol in that list.
        movers.moversList.performItemClick(null, 0, 0);
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(StockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(gainers.get(0), intent.getStringExtra("myScrip"));
    }

    @Test
    public void mostActiveEquitiesByTabAndSort() {
        ActiveEquitiesFragment equities = open(activity, "Most Active Equities");
        assertEquals("Most Active Equities", activity.getSupportActionBar().getTitle());
        TestSupport.waitFor(() -> equities.equitiesList.getAdapter() != null);
        // The EQ list must match the volume ranking exactly, order included.
        assertEquals(mostActive("EQ", LiveAnalysisTest::volume), rows(equities.equitiesList, R.id.symbol));
        assertEquals("As on " + timestamp() + " IST", equities.timeView.getText().toString());

        // The value toggle, then the SME and ETF tabs, are checked in sequence, so the chosen sort
        // must survive a tab change; toggling volume on the ETF tab must bring back volume order.
        assertEquals(mostActive("EQ", LiveAnalysisTest::value), reload(equities.equitiesList, R.id.symbol,
                () -> equities.toggleGroup.findViewById(R.id.value).performClick()));
        assertEquals(mostActive("SME", LiveAnalysisTest::value), reload(equities.equitiesList, R.id.symbol,
                () -> equities.tabLayout.getTabAt(1).view.performClick()));
        assertEquals(mostActive("ETF", LiveAnalysisTest::value), reload(equities.equitiesList, R.id.symbol,
                () -> equities.tabLayout.getTabAt(2).view.performClick()));
        assertEquals(mostActive("ETF", LiveAnalysisTest::volume), reload(equities.equitiesList, R.id.symbol,
                () -> equities.toggleGroup.findViewById(R.id.volume).performClick()));
    }

    @Test
    public void indexPerformanceListsEachCategory() {
        IndexPerformanceFragment performance = open(activity, "Index Performance");
        // The fourth tab, labelled OTHER INDICES, gathers both the STRATEGY and the THEMATIC
        // categories.
        List<List<String>> keys = Arrays.asList(Arrays.asList("BROAD MARKET INDICES"), Arrays.asList("SECTORAL INDICES"),
                Arrays.asList("FIXED INCOME INDICES"), Arrays.asList("STRATEGY INDICES", "THEMATIC INDICES"));
        TestSupport.waitFor(() -> performance.listView.getAdapter() != null);
        // Each tab's rows are the indices of its keys, in file order.
        assertEquals(indices(keys.get(0)), rows(performance.listView, R.id.symbol));
        for (int tab = 1; tab < keys.size(); tab++) {
            int position = tab;
            assertEquals(indices(keys.get(tab)), reload(performance.listView, R.id.symbol,
                    () -> performance.tabLayout.getTabAt(position).view.performClick()));
        }
        assertEquals("OTHER INDICES", performance.tabLayout.getTabAt(3).getText());
    }

    @Test
    @Config(qualifiers = "de")
    public void sectionsListRowsWithCommaDecimalLocale() {
        Top20MoversFragment movers = section(activity);
        assertMovers(rows(movers.moversList, R.id.symbol), s -> in(s, "NIFTY 50"), true);
        ActiveEquitiesFragment equities = open(activity, "Most Active Equities");
        TestSupport.waitFor(() -> equities.equitiesList.getAdapter() != null);
        assertEquals(mostActive("EQ", LiveAnalysisTest::volume), rows(equities.equitiesList, R.id.symbol));
        IndexPerformanceFragment performance = open(activity, "Index Performance");
        TestSupport.waitFor(() -> performance.listView.getAdapter() != null);
        assertEquals(indices(Arrays.asList("BROAD MARKET INDICES")), rows(performance.listView, R.id.symbol));
    }

    @Test
    public void sectionRowsStayFilledOffline() {
        Top20MoversFragment movers = section(activity);
        assertSameOffline(movers.moversList);
        ActiveEquitiesFragment equities = open(activity, "Most Active Equities");
        TestSupport.waitFor(() -> equities.equitiesList.getAdapter() != null);
        assertSameOffline(equities.equitiesList);
        IndexPerformanceFragment performance = open(activity, "Index Performance");
        TestSupport.waitFor(() -> performance.listView.getAdapter() != null);
        assertSameOffline(performance.listView);
    }

    @Test
    public void sectionsLeftWhileLoadingCloseQuietly() {
        Top20MoversFragment movers = section(activity);
        // Each section is removed while its tab change's load is held, and its loading dialog must
        // end up closed.
        leaveDuringLoad(movers, () -> movers.tabLayout.getTabAt(1).view.performClick());
        ActiveEquitiesFragment equities = open(activity, "Most Active Equities");
        leaveDuringLoad(equities, () -> equities.tabLayout.getTabAt(1).view.performClick());
        IndexPerformanceFragment performance = open(activity, "Index Performance");
        leaveDuringLoad(performance, () -> performance.tabLayout.getTabAt(1).view.performClick());
    }

    /** Rows drawn after the network goes show the same symbols and prices as before. */
    private static void assertSameOffline(ListView list) {
        List<String> symbols = rows(list, R.id.symbol);
        List<String> prices = rows(list, R.id.ltp);
        // At least two rows and a non-empty first symbol are required, so the later comparisons
        // cannot pass on an empty or blank list.
        assertTrue(symbols.size() > 1 && !symbols.get(0).isEmpty());
        TestSupport.setOnline(false);
        // Redrawing the rows offline must give back the same symbols and prices, so drawing a row
        // must not depend on the network.
        assertEquals(symbols, rows(list, R.id.symbol));
        assertEquals(prices, rows(list, R.id.ltp));
        // The connection goes back online so the test's next section can load.
        TestSupport.setOnline(true);
    }

    /** Starts a load with the control and removes the section after its fetch but before its result shows. */
    private void leaveDuringLoad(Fragment shown, Runnable control) {
        // Loads are held before the control acts, so the new load cannot reach the screen before
        // the section is removed.
        CountDownLatch hold = TestSupport.holdLoads();
        control.run();
        TestSupport.runHeldLoads(hold);
        // commitNow removes the section at once, before settle lets the held load's result try to
        // show.
        activity.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        TestSupport.settle();
        // The latest dialog is the loading one, and it must be closed even though its section is
        // gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void priceBandHittersByTabAndSegment() {
        PriceBandFragment band = open(activity, "Price Band Hitters");
        // Tab 0 lists upper-band hitters, tab 1 lower-band hitters, and tab 2 stocks that hit
        // both.
        List<Predicate<Map<String, String>>> sides = Arrays.asList(s -> hits(s, 1), s -> hits(s, -1),
                s -> hits(s, 1) && hits(s, -1));
        // The spinner positions are 0 for all stocks, 1 for a price below 20, and 2 for a price of
        // 20 or more.
        List<Predicate<Map<String, String>>> segments = Arrays.asList(s -> true, s -> num(s, "lastPrice") < 20,
                s -> num(s, "lastPrice") >= 20);
        TestSupport.waitFor(() -> band.listView.getAdapter() != null);
        assertEquals(symbols(sides.get(0).and(segments.get(0))), rows(band.listView, R.id.symbol));
        // segment carries over between tabs, so each tab is checked at three spinner positions:
        // tab 0 at 0, 1, 2; tab 1 at 2 (kept from before), 0, 1; tab 2 at 1, 2, 0.
        int segment = 0;
        for (int tab = 0; tab < 3; tab++) {
            if (tab > 0) {
                int position = tab;
                assertEquals(symbols(sides.get(tab).and(segments.get(segment))),
                        reload(band.listView, R.id.symbol, () -> band.tabLayout.getTabAt(position).view.performClick()));
            }
            for (int step = 0; step < 2; step++) {
                // The chained assignment advances segment and gives the lambda a final copy; (2 +
                // 1) % 3 wraps to 0.
                int next = segment = (segment + 1) % 3;
                assertEquals(symbols(sides.get(tab).and(segments.get(next))),
                        reload(band.listView, R.id.symbol, () -> band.bandSpinner.setSelection(next)));
            }
        }
    }

    @Test
    public void volumeGainersWithTime() {
        VolumeGainersFragment gainers = open(activity, "Volume Gainers");
        TestSupport.waitFor(() -> gainers.gainersList.getAdapter() != null);
        List<Map<String, String>> spurts = Data.table("stocks").stream()
                .filter(s -> volume(s) >= 2 * num(s, "week1AvgVolume"))
                .sorted(Comparator.comparingDouble((Map<String, String> s) -> -volume(s) / num(s, "week1AvgVolume")))
                .collect(Collectors.toList());
        assertEquals(spurts.stream().map(s -> s.get("symbol")).collect(Collectors.toList()),
                rows(gainers.gainersList, R.id.symbol));
        assertEquals("As on " + timestamp() + " IST", gainers.timeText.getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void priceBandAndVolumeGainersLoadInCommaLocaleAndKeepRowsOffline() {
        PriceBandFragment band = open(activity, "Price Band Hitters");
        TestSupport.waitFor(() -> band.listView.getAdapter() != null);
        List<String> hitters = symbols(s -> hits(s, 1));
        // String.valueOf ignores the locale, so even under "de" each high must show as Java prints
        // the double, for example "101.5" for a dayHigh of 101.50.
        List<String> highs = Data.table("stocks").stream().filter(s -> hits(s, 1))
                .map(s -> String.valueOf(num(s, "dayHigh"))).collect(Collectors.toList());
        assertFalse(hitters.isEmpty());
        assertEquals(hitters, rows(band.listView, R.id.symbol));
        assertEquals(highs, rows(band.listView, R.id.high));
        TestSupport.setOnline(false);
        assertEquals(hitters, rows(band.listView, R.id.symbol));
        assertEquals(highs, rows(band.listView, R.id.high));

        TestSupport.setOnline(true);
        VolumeGainersFragment gainers = open(activity, "Volume Gainers");
        TestSupport.waitFor(() -> gainers.gainersList.getAdapter() != null);
        List<String> spurts = rows(gainers.gainersList, R.id.symbol);
        assertFalse(spurts.isEmpty());
        TestSupport.setOnline(false);
        assertEquals(spurts, rows(gainers.gainersList, R.id.symbol));
    }

    @Test
    public void priceBandAndVolumeGainersLeftWhileLoading() {
        for (String label : new String[] {"Price Band Hitters", "Volume Gainers"}) {
            // The previous latest dialog is kept so the wait below can tell when the section's own
            // dialog appears.
            Dialog last = ShadowDialog.getLatestDialog();
            CountDownLatch hold = TestSupport.holdLoads();
            shadowOf(activity).clickMenuItem(android.R.id.home);
            View entry = entry(activity, label);
            // A zero-height parent means the entry's group is collapsed; drawer2 opens the second
            // group.
            if (((View) entry.getParent()).getLayoutParams().height == 0) {
                activity.findViewById(R.id.drawer2).performClick();
            }
            entry.performClick();
            // This polls up to 100 times, advancing the main looper 100 ms each time, for at most
            // 10 s of looper time.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == last; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A new dialog that is showing is the section's loading dialog.
            assertTrue(dialog != last && dialog.isShowing());
            // The load's background step ends; the section goes before its result reaches the screen.
            TestSupport.runHeldLoads(hold);
            activity.getSupportFragmentManager().beginTransaction().remove(section(activity)).commitNow();
            TestSupport.settle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void largeDealsListsBulkThenBlock() {
        LargeDealsFragment deals = open(activity, "Large Deals");
        assertEquals("Large Deal", activity.getSupportActionBar().getTitle());
        TestSupport.waitFor(() -> deals.dealsList.getAdapter() != null);
        List<String> expected = new ArrayList<>();
        List<String> types = new ArrayList<>();
        // Every BULK deal comes first, then every BLOCK deal, each in file order, with its type
        // shown as Bulk or Block.
        for (String kind : new String[] {"BULK", "BLOCK"}) {
            for (Map<String, String> deal : Data.table("deals")) {
                if (kind.equals(deal.get("kind"))) {
                    expected.add(deal.get("symbol"));
                    types.add(kind.equals("BULK") ? "Bulk" : "Block");
                }
            }
        }
        assertEquals(expected, rows(deals.dealsList, R.id.symbol));
        assertEquals(types, rows(deals.dealsList, R.id.deal_type));
    }

    @Test
    public void sideMenuGroupsAndHomeButton() {
        View menu = activity.findViewById(R.id.nav_drawer);
        View capital = activity.findViewById(R.id.drop_down);
        View derivatives = activity.findViewById(R.id.drop_down2);
        // The side menu starts hidden, and the Up item toggles it.
        assertEquals(View.GONE, menu.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // On first opening, the capital group is expanded and the derivatives group is collapsed.
        assertOpen(capital, true);
        assertOpen(derivatives, false);

        // The groups open one at a time: drawer2 opens derivatives and closes capital, drawer
        // reopens capital and closes derivatives, and a second tap on drawer closes capital,
        // leaving both shut.
        activity.findViewById(R.id.drawer2).performClick();
        assertOpen(capital, false);
        assertOpen(derivatives, true);
        activity.findViewById(R.id.drawer).performClick();
        assertOpen(capital, true);
        assertOpen(derivatives, false);
        activity.findViewById(R.id.drawer).performClick();
        assertOpen(capital, false);
        assertOpen(derivatives, false);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void offlineEntryClosesMenuAndKeepsSection() {
        Fragment shown = section(activity);
        // While offline, choosing an entry closes the menu but keeps the same section object and
        // its title.
        TestSupport.setOnline(false);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        entry(activity, "Most Active Equities").performClick();
        TestSupport.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.nav_drawer).getVisibility());
        assertTrue(shown == section(activity));
        assertEquals("Top 20 movers", activity.getSupportActionBar().getTitle());
    }

    // ---- shared by the live-analysis tests

    static LiveAnalysisActivity start() throws Exception {
        TestSupport.startServer();
        TestSupport.setOnline(true);
        LiveAnalysisActivity activity = Robolectric.buildActivity(LiveAnalysisActivity.class).setup().get();
        // The default section's load finishes first, as a person waits for it before choosing another.
        TestSupport.waitFor(() -> section(activity) instanceof Top20MoversFragment
                && ((Top20MoversFragment) section(activity)).moversList.getAdapter() != null);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T section(LiveAnalysisActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** Taps the side-menu entry with this label and returns the section it shows. */
    static <T extends Fragment> T open(LiveAnalysisActivity activity, String label) {
        // The section before the tap is kept so the wait can tell when a different one has
        // replaced it.
        Fragment before = section(activity);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        View entry = entry(activity, label);
        // Entries in a collapsed group sit under a zero-height parent, so drawer2 opens the second
        // group first.
        if (((View) entry.getParent()).getLayoutParams().height == 0) {
            activity.findViewById(R.id.drawer2).performClick();
        }
        entry.performClick();
        // The new section counts as open only once it differs from the old one and has its view.
        TestSupport.waitFor(() -> section(activity) != before && section(activity).getView() != null);
        return section(activity);
    }

    static View entry(LiveAnalysisActivity activity, String label) {
        return find(activity.findViewById(R.id.main_drawer), label);
    }

    /**
     * A depth-first search for a TextView whose text equals label exactly; the first match in
     * child order wins, and null means no view matched.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition ends at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Works the control, waits for the list's next load and returns the texts it shows in view id. */
    static List<String> reload(ListView list, int id, Runnable control) {
        ListAdapter before = list.getAdapter();
        control.run();
        // A load is seen only as a new adapter object, so a load that reused the old adapter would
        // not end this wait.
        TestSupport.waitFor(() -> list.getAdapter() != before);
        return rows(list, id);
    }

    /** The text of view id in every row of the list, as its adapter draws them. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes each row freshly drawn, and the view at id must be a
            // TextView.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static double num(Map<String, String> stock, String key) {
        // parseDouble throws for a missing key (null) or for non-numeric text, so callers screen
        // special values first, as hits does for "No Band".
        return Double.parseDouble(stock.get(key));
    }

    static List<String> symbols(Predicate<Map<String, String>> filter) {
        return Data.table("stocks").stream().filter(filter).map(s -> s.get("symbol")).collect(Collectors.toList());
    }

    static String timestamp() {
        return Data.table("market").get(0).get("timestamp");
    }

    // ---- what the data files say each list holds

    private static void assertOpen(View group, boolean open) {
        // An expanded group has a height of WRAP_CONTENT and a collapsed one a height of 0.
        assertEquals(open ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, group.getLayoutParams().height);
    }

    private static boolean in(Map<String, String> stock, String index) {
        return Arrays.asList(stock.get("indices").split("\\|")).contains(index);
    }

    private static boolean equity(Map<String, String> stock) {
        // Any segment but ETF, including a missing one, counts as equity.
        return !"ETF".equals(stock.get("segment"));
    }

    private static double pChange(Map<String, String> stock) {
        // The percent change goes through Data.round2: a move from 100 to 101.234 is 1.234 %
        // before rounding.
        return Data.round2((num(stock, "lastPrice") - num(stock, "previousClose")) / num(stock, "previousClose") * 100);
    }

    /** The shown movers are the group's risers (or fallers), the biggest move first. */
    private static void assertMovers(List<String> shown, Predicate<Map<String, String>> group, boolean gainers) {
        List<Map<String, String>> moved = Data.table("stocks").stream().filter(group)
                .filter(s -> gainers ? pChange(s) > 0 : pChange(s) < 0)
                .sorted(Comparator.comparingDouble(s -> gainers ? -pChange(s) : pChange(s)))
                .collect(Collectors.toList());
        // Only the first symbol's position is checked; the rest are compared as a set, so order
        // after the first and any repeats go unchecked, and an empty group makes moved.get(0)
        // throw.
        assertEquals(moved.get(0).get("symbol"), shown.get(0));
        assertEquals(moved.stream().map(s -> s.get("symbol")).collect(Collectors.toSet()), new HashSet<>(shown));
    }

    private static double volume(Map<String, String> stock) {
        return num(stock, "totalTradedVolume");
    }

    private static double value(Map<String, String> stock) {
        // Traded value is volume times price: 1000 shares at 25.5 give 25500.
        return volume(stock) * num(stock, "lastPrice");
    }

    private static List<String> mostActive(String segment, ToDoubleFunction<Map<String, String>> by) {
        return Data.table("stocks").stream().filter(s -> segment.equals(s.get("segment")))
                .sorted(Comparator.comparingDouble(by).reversed()).map(s -> s.get("symbol")).collect(Collectors.toList());
    }

    private static List<String> indices(List<String> keys) {
        // An index is kept when its key is any of the given keys, in file order.
        return Data.table("indices").stream().filter(i -> keys.contains(i.get("key")))
                .map(i -> i.get("index")).collect(Collectors.toList());
    }

    /** Whether the day's high (side 1) or low (side -1) reached the stock's price band. */
    private static boolean hits(Map<String, String> stock, int side) {
        // A "No Band" stock never counts, and it is screened out before num would try to parse
        // that text.
        if ("No Band".equals(stock.get("priceBand"))) {
            return false;
        }
        // The limit sits side × band percent away from the previous close: previousClose 100 with
        // priceBand 5 gives 105 for side 1 and 95 for side -1.
        double limit = Data.round2(num(stock, "previousClose") * (1 + side * num(stock, "priceBand") / 100));
        // The 0.001 margin lets a high or low equal to the limit count despite floating-point
        // error.
        return side > 0 ? num(stock, "dayHigh") >= limit - 0.001 : num(stock, "dayLow") <= limit + 0.001;
    }
}
