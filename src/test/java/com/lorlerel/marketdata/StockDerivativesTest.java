/*
 * Tests the Derivatives and Option Chain tabs that StockActivity shows for a stock with F&O
 * contracts. setUp opens the first fno stock from the stub table and waits for its quote. Each
 * test then selects a tab and waits for the fragment in R.id.content to fill its list. The list is
 * compared with the stub contracts table, or checked against its own order and totals. Filters are
 * driven through the fragment's spinners, and one test holds the loads so a fragment can be
 * removed while its result is pending.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.market.model.DerivativeItem;
import app.market.model.OptionChainRow;
import app.market.ui.DerivativesFragment;
import app.market.ui.OptionChainFragment;

import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class StockDerivativesTest {

    private Map<String, String> stock;
    private StockActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // fno true picks a stock that has the two extra tabs.
        stock = StockActivityTest.stock(true);
        activity = StockActivityTest.open(stock.get("symbol"));
        StockActivityTest.waitForQuote(activity);
    }

    private String[] expiries() {
        // Takes the expiry dates of the last STOCKS row in the contracts table whose minPrice is
        // at most the stock's last price. Rows with minPrice 0 and 500 and a last price of 620
        // give the second row's dates. If no row matches, found stays null and split throws. The
        // dates are separated by '|'.
        double last = Data.num(stock, "lastPrice");
        String found = null;
        for (Map<String, String> row : Data.table("contracts")) {
            if (row.get("underlying").equals("STOCKS") && Data.num(row, "minPrice") <= last) {
                found = row.get("expiryDates");
            }
        }
        return found.split("\\|");
    }

    private void selectTab(int position) {
        activity.tabLayout.getTabAt(position).select();
        // A tab switch counts as done once the shared content container is visible; the list
        // inside may still be loading.
        TestSupport.waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void derivativesTabListsAndFiltersContracts() {
        // There are three tabs because setUp picked an F&O stock; for a non-F&O stock
        // StockActivityTest expects Equity alone.
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Equity", activity.tabLayout.getTabAt(0).getText().toString());
        // The Derivatives label is trimmed because its tab text carries surrounding whitespace.
        assertEquals("Derivatives", activity.tabLayout.getTabAt(1).getText().toString().trim());
        assertEquals("Option Chain", activity.tabLayout.getTabAt(2).getText().toString());
        selectTab(1);
        DerivativesFragment fragment = (DerivativesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = fragment.getView().findViewById(R.id.list_item);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // all is the unfiltered count that the clear button must restore.
        int all = list.getAdapter().getCount();
        assertTrue(((TextView) fragment.getView().findViewById(R.id.time)).getText().toString()
                .startsWith("Underlying Index : " + stock.get("symbol") + " "));

        String[] expiries = expiries();
        Spinner expiry = fragment.getView().findViewById(R.id.spinner_expiry);
        // The expiry spinner holds one entry ahead of the dates, so position 1 is expiries[0].
        assertEquals(expiries.length + 1, expiry.getAdapter().getCount());

        Spinner contract = fragment.getView().findViewById(R.id.spinner_contract);
        contract.setSelection(1); // Stock Futures
        // Stock futures are expected one per expiry date.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == expiries.length);
        assertEquals("Stock Futures", ((DerivativeItem) list.getAdapter().getItem(0)).instrumentType);

        contract.setSelection(2); // Stock Options
        ((Spinner) fragment.getView().findViewById(R.id.spinner_option)).setSelection(2); // Put
        expiry.setSelection(1);
        // allMatch is true for an empty list, so the count must also be above zero; otherwise the
        // wait could pass before the filtered rows arrive.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && allMatch(list, "Put", expiries[0]));

        fragment.getView().findViewById(R.id.go_clear).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == all);
    }

    /** A stock's derivatives and its option chain load where the decimal separator is a comma. */
    @Test
    @Config(qualifiers = "de")
    public void tabsLoadWithCommaDecimalLocale() {
        for (int tab = 1; tab <= 2; tab++) {
            selectTab(tab);
            ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()
                    .findViewById(R.id.list_item);
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        }
    }

    @Test
    public void derivativesQueryKeepsAmpersandInSymbol() {
        DerivativesFragment.symbol = "M&M";
        // The static symbol is read when the fragment is built, so it is set before construction.
        // The ampersand must be percent-encoded as %26, or the query would split into a second
        // parameter.
        assertTrue(new DerivativesFragment().derivativeUrl.endsWith("quote-derivative?symbol=M%26M"));
    }

    /** Leaving a tab while its load runs: the result is dropped and the dialog closes. */
    @Test
    public void tabsLeftDuringLoadEndQuietly() {
        for (int tab = 1; tab <= 2; tab++) {
            // Loads are held before the tab is selected, so the fragment shows its dialog while
            // its fetch waits. runHeldLoads lets the fetch end with its result queued on the main
            // looper. The fragment is then removed at once with commitNow, and settle runs that
            // queued result against the removed fragment, which must leave the dialog closed.
            CountDownLatch hold = TestSupport.holdLoads();
            activity.tabLayout.getTabAt(tab).select();
            // One idle pass creates the fragment and shows its dialog without waiting for the
            // load.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            Dialog dialog = tab == 1 ? ((DerivativesFragment) fragment).progressDialog
                    : ((OptionChainFragment) fragment).progressDialog;
            assertTrue(dialog.isShowing());
            TestSupport.runHeldLoads(hold);
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            TestSupport.settle();
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Every row must match both the option type and the expiry; an empty list passes.
     */
    private static boolean allMatch(ListView list, String optionType, String expiry) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DerivativeItem item = (DerivativeItem) list.getAdapter().getItem(i);
            if (!item.optionType.equals(optionType) || !item.expiryDate.equals(expiry)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void optionChainTabShowsChainAndTotals() {
        selectTab(2);
        OptionChainFragment fragment = (OptionChainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = fragment.getView().findViewById(R.id.list_item);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        double last = Data.num(stock, "lastPrice");
        assertTrue(((TextView) fragment.getView().findViewById(R.id.time)).getText().toString()
                .startsWith("Underlying Index : " + stock.get("symbol") + " " + StockActivityTest.fmt(last) + " As on "));
        long callOi = 0;
        long putOi = 0;
        // previous starts at 0, so every strike must be positive and strictly above the one
        // before; the rows must be sorted by strike.
        double previous = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OptionChainRow row = (OptionChainRow) list.getAdapter().getItem(i);
            double strike = Double.parseDouble(row.strikePrice);
            assertTrue(strike > previous);
            previous = strike;
            // "-" means no open interest and counts as 0. Other values are parsed as doubles and
            // truncated, so "1500.0" adds 1500.
            callOi += row.callOpenInterest.equals("-") ? 0 : (long) Double.parseDouble(row.callOpenInterest);
            putOi += row.putOpenInterest.equals("-") ? 0 : (long) Double.parseDouble(row.putOpenInterest);
        }
        View root = fragment.getView();
        // The total fields must equal the sums over all rows.
        assertEquals(String.valueOf(callOi), ((TextView) root.findViewById(R.id.c_OI_total)).getText().toString());
        assertEquals(String.valueOf(putOi), ((TextView) root.findViewById(R.id.p_OI_total)).getText().toString());
        // the strikes span the last price
        assertTrue(Double.parseDouble(((OptionChainRow) list.getAdapter().getItem(0)).strikePrice) < last);
        // After the loop, previous holds the highest strike, which must lie above the last price.
        assertTrue(previous > last);
    }
}
