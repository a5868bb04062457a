/*
 * Drives the live-analysis screen under Robolectric and checks the option chain and turnover
 * sections against the stub server's tables. Each test opens a section from the activity setUp
 * starts and waits until the section's list has an adapter. It then compares the rows on screen
 * with values recomputed from Data.table rows. assertChain and assertSegment hold those
 * recomputations, so every test of a section checks it by the same rule. A test that switches
 * underlying or tab passes the switching action to LiveAnalysisTest.reload, so rows are read only
 * after that action.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.market.ui.BusinessGrowthFragment;
import app.market.ui.OptionChainFragment2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class LiveDerivativesTest {

    private LiveAnalysisActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = LiveAnalysisTest.start();
    }

    @Test
    public void optionChainOfNiftyThenIndexSpinnerWithGo() {
        OptionChainFragment2 chain = LiveAnalysisTest.open(activity, "Option Chain");
        assertEquals("Option Chain", activity.getSupportActionBar().getTitle());
        // assertChain reads the list's rows, so the test waits until the list has an adapter
        // before the first check.
        TestSupport.waitFor(() -> chain.optionListView.getAdapter() != null);
        assertChain(chain, "NIFTY", LiveAnalysisTest.rows(chain.optionListView, R.id.STRIKE_PRICE));

        // The index is looked up by name in indexNames, so reordering the spinner entries does not
        // break the test. The chain is read after the Go click that reload performs.
        chain.indexSpinner.setSelection(Arrays.asList(chain.indexNames).indexOf("BANKNIFTY"));
        assertChain(chain, "BANKNIFTY", LiveAnalysisTest.reload(chain.optionListView, R.id.STRIKE_PRICE,
                () -> chain.goButton.performClick()));
    }

    @Test
    public void optionChainOfStockFromSpinner() {
        OptionChainFragment2 chain = LiveAnalysisTest.open(activity, "Option Chain");
        TestSupport.waitFor(() -> chain.optionListView.getAdapter() != null);
        String stock = null;
        for (Map<String, String> row : Data.table("stocks")) {
            // The stock == null check keeps the first stocks row that is F&O and offered by the
            // stock spinner. Later matches are ignored.
            if (stock == null && "true".equals(row.get("fno")) && Arrays.asList(chain.stockSymbols).contains(row.get("symbol"))) {
                stock = row.get("symbol");
            }
        }
        assertNotNull("stocks.csv holds no F&O stock of the option chain's stock spinner", stock);
        int position = Arrays.asList(chain.stockSymbols).indexOf(stock);
        String symbol = stock;
        assertChain(chain, symbol, LiveAnalysisTest.reload(chain.optionListView, R.id.STRIKE_PRICE,
                () -> chain.stockSpinner.setSelection(position)));
    }

    @Test
    public void businessGrowthBySegmentWithTotals() {
        BusinessGrowthFragment growth = LiveAnalysisTest.open(activity, "Turnover & Business Growth");
        TestSupport.waitFor(() -> growth.listView.getAdapter() != null);
        // The order follows the tab positions, with index 0 the tab shown when the section opens.
        // The spellings must match the segment column of the tbg table.
        String[] segments = {"equity", "currency", "irf", "comodity"};
        assertSegment(growth, segments[0], LiveAnalysisTest.rows(growth.listView, R.id.product));
        for (int tab = 1; tab < segments.length; tab++) {
            // This is a per-iteration copy of tab, because the loop variable changes and cannot be
            // captured by the lambda.
            int position = tab;
            assertSegment(growth, segments[tab], LiveAnalysisTest.reload(growth.listView, R.id.product,
                    () -> growth.tabLayout.getTabAt(position).view.performClick()));
        }
        // This is checked once, after every tab has loaded, against the shared timestamp from
        // LiveAnalysisTest.
        assertEquals("As on " + LiveAnalysisTest.timestamp() + " IST", growth.timeText.getText().toString());
    }

    /** The option chain loads where the decimal separator is a comma. */
    @Test
    @Config(qualifiers = "de")
    public void optionChainLoadsWithCommaDecimalLocale() {
        // The "de" qualifier gives a comma decimal separator. assertChain parses the heading value
        // and the strikes with Double.parseDouble, which accepts only a dot, so the displayed
        // numbers must stay dot-formatted.
        OptionChainFragment2 chain = LiveAnalysisTest.open(activity, "Option Chain");
        TestSupport.waitFor(() -> chain.optionListView.getAdapter() != null);
        assertChain(chain, "NIFTY", LiveAnalysisTest.rows(chain.optionListView, R.id.STRIKE_PRICE));
    }

    @Test
    public void optionChainRowsStayBoundOffline() {
        OptionChainFragment2 chain = LiveAnalysisTest.open(activity, "Option Chain");
        TestSupport.waitFor(() -> chain.optionListView.getAdapter() != null);
        List<String> strikes = LiveAnalysisTest.rows(chain.optionListView, R.id.STRIKE_PRICE);
        // The expected strikes are read first, while online.
        ListAdapter adapter = chain.optionListView.getAdapter();
        // The view built for position 0 is passed back as the convertView for every position, the
        // way a ListView reuses rows.
        View recycled = adapter.getView(0, null, chain.optionListView);
        // Once offline, each position must overwrite the reused view with its own strike from data
        // the adapter already holds.
        TestSupport.setOnline(false);
        for (int i = 0; i < strikes.size(); i++) {
            View row = adapter.getView(i, recycled, chain.optionListView);
            assertEquals(strikes.get(i), ((TextView) row.findViewById(R.id.STRIKE_PRICE)).getText().toString());
        }
    }

    @Test
    public void businessGrowthSegmentThatFailsShowsNoData() {
        BusinessGrowthFragment growth = LiveAnalysisTest.open(activity, "Turnover & Business Growth");
        TestSupport.waitFor(() -> growth.listView.getAdapter() != null);
        // The property is set before the tab click so the stub server fails the
        // snapshot-derivatives-old lookup. It is cleared in finally so a timed-out wait cannot
        // leave later tests failing.
        System.setProperty("stubs.fail", "snapshot-derivatives-old");
        try {
            growth.tabLayout.getTabAt(1).view.performClick();
            TestSupport.waitFor(() -> growth.listView.getAdapter() == null);
        } finally {
            System.clearProperty("stubs.fail");
        }
        // After the failure the empty view shows and both totals are blank instead of keeping the
        // equity tab's figures.
        assertEquals(View.VISIBLE, growth.emptyView.getVisibility());
        assertEquals("", growth.volumeText.getText().toString());
        assertEquals("", growth.valueText.getText().toString());
    }

    /** Leaving a section while its load runs: the result is dropped and the dialog closes. */
    @Test
    public void sectionsLeftDuringLoadEndQuietly() {
        for (String label : new String[] {"Option Chain", "Turnover & Business Growth"}) {
            // Each round takes its own latch, so loads started by the entry click stay held until
            // runHeldLoads.
            CountDownLatch hold = TestSupport.holdLoads();
            shadowOf(activity).clickMenuItem(android.R.id.home);
            View entry = LiveAnalysisTest.entry(activity, label);
            // If the entry's parent has zero height, drawer2 is clicked first so the entry can be
            // clicked.
            if (((View) entry.getParent()).getLayoutParams().height == 0) {
                activity.findViewById(R.id.drawer2).performClick();
            }
            entry.performClick();
            // Idling the main looper runs the fragment change, so the section and its progress
            // dialog exist while the load is still held.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment section = LiveAnalysisTest.section(activity);
            Dialog dialog = label.equals("Option Chain") ? ((OptionChainFragment2) section).progressDialog
                    : ((BusinessGrowthFragment) section).progressDialog;
            assertTrue(dialog.isShowing());
            TestSupport.runHeldLoads(hold);
            // commitNow removes the section synchronously, and settle then drains pending work.
            // Only after that are the section's absence and the closed dialog checked.
            activity.getSupportFragmentManager().beginTransaction().remove(section).commitNow();
            TestSupport.settle();
            assertNull(LiveAnalysisTest.section(activity));
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * The chain is the underlying's: its name heads the table, the strikes step by the contract's
     * strike step around the at-the-money strike of the value shown, and the call OI total is the
     * sum of the rows' call OI.
     */
    private static void assertChain(OptionChainFragment2 chain, String underlying, List<String> strikes) {
        String heading = chain.timeView.getText().toString();
        assertTrue(heading, heading.startsWith("Underlying Index : " + underlying + " "));
        // For a heading "Underlying Index : NIFTY 22347.5 ...", splitting on spaces gives
        // "Underlying", "Index", ":", "NIFTY", "22347.5", so index 4 is the value.
        double value = Double.parseDouble(heading.split(" ")[4]);
        double step = 0;
        // A row for the underlying itself sets step and ends the loop. Otherwise each STOCKS row
        // whose minPrice is at most the value overwrites step, so the last such row read applies.
        // If no row qualifies, step stays 0.
        for (Map<String, String> contract : Data.table("contracts")) {
            if (contract.get("underlying").equals(underlying)) {
                step = LiveAnalysisTest.num(contract, "strikeStep");
                break;
            }
            if (contract.get("underlying").equals("STOCKS") && LiveAnalysisTest.num(contract, "minPrice") <= value) {
                step = LiveAnalysisTest.num(contract, "strikeStep");
            }
        }
        // Each neighbouring pair must differ by step, within 0.001 to allow for floating-point
        // parsing.
        for (int i = 1; i < strikes.size(); i++) {
            assertEquals(step, Double.parseDouble(strikes.get(i)) - Double.parseDouble(strikes.get(i - 1)), 0.001);
        }
        // The middle row, strikes.size()/2, must be the value rounded to the nearest step. For
        // example, 22347.5 with step 50 gives round(446.95) = 447, which is 22350.
        assertEquals(Math.round(value / step) * step, Double.parseDouble(strikes.get(strikes.size() / 2)), 0.001);
        double callOi = 0;
        for (String oi : LiveAnalysisTest.rows(chain.optionListView, R.id.c_OI)) {
            // A "-" cell counts as zero open interest.
            callOi += oi.equals("-") ? 0 : Double.parseDouble(oi);
        }
        // The sum is cast to long, which truncates any fraction, to compare with the integer
        // callOiView shows.
        assertEquals((long) callOi, Long.parseLong(chain.callOiView.getText().toString()));
    }

    private static void assertSegment(BusinessGrowthFragment growth, String segment, List<String> products) {
        List<String> names = new ArrayList<>();
        long volume = 0;
        double value = 0;
        // Rows of the segment are taken in table order, so products must appear in that same
        // order. volume sums contracts and value sums value.
        for (Map<String, String> row : Data.table("tbg")) {
            if (segment.equals(row.get("segment"))) {
                names.add(row.get("name"));
                volume += Long.parseLong(row.get("contracts"));
                value += LiveAnalysisTest.num(row, "value");
            }
        }
        assertEquals(names, products);
        assertEquals(String.valueOf(volume), growth.volumeText.getText().toString());
        // The expected value is rounded to two places and formatted with "#.##", which drops
        // trailing zeros, so 1234.50 shows as "1234.5".
        assertEquals(new DecimalFormat("#.##").format(Data.round2(value)), growth.valueText.getText().toString());
    }
}
