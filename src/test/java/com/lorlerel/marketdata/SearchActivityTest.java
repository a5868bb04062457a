/*
 * Checks SearchActivity's quote screen against the stub server. A symbol in the myScrip extra
 * loads at once, and an empty one shows the search field until a symbol is typed and searched. A
 * pull reloads the quote, and failed or offline requests show toasts and, for a failed quote, the
 * empty view. waitForLoad treats a load as done when the progress dialog exists and is hidden and
 * the result layout is visible. The expected rows come from StockActivityTest.stock, and price
 * formats the expected figures.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static SearchActivity open(String scrip) {
        // The symbol travels in the same extra the menu and drawer tests check, and setup() runs
        // create, where the load starts.
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("myScrip", scrip)).setup().get();
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForLoad(SearchActivity activity) {
        // The dialog is null until the first load begins, hence the null check.
        TestSupport.waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing()
                && activity.findViewById(R.id.swipeRefresh).getVisibility() == View.VISIBLE);
    }

    /** The old site's price text without its thousands separators. */
    private static String price(Map<String, String> s, String key) {
        // Locale.US fixes the dot as the decimal separator and %.2f adds no grouping, so 1234.5 is
        // expected as "1234.50".
        return String.format(Locale.US, "%.2f", Data.num(s, key));
    }

    @Test
    public void symbolExtraShowsQuoteAndPeDetails() {
        Map<String, String> s = StockActivityTest.stock(true);
        SearchActivity activity = open(s.get("symbol"));
        waitForLoad(activity);

        assertEquals(s.get("symbol"), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.spinnerL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(s.get("symbol"), text(activity, R.id.stockName));
        assertEquals(s.get("companyName"), text(activity, R.id.cName));
        assertEquals(price(s, "lastPrice"), text(activity, R.id.stockPrice));
        assertEquals(price(s, "open"), text(activity, R.id.oPrice));
        assertEquals(price(s, "dayHigh"), text(activity, R.id.hPrice));
        assertEquals(s.get("isin"), text(activity, R.id.isinvalue));
        assertEquals(s.get("high52Date"), text(activity, R.id.whighDate));
        assertEquals(s.get("industry"), text(activity, R.id.sindexvalue));
        // An empty PE in the data is shown as a dash.
        assertEquals(s.get("pe").isEmpty() ? "-" : s.get("pe"), text(activity, R.id.peValue));
        assertEquals(s.get("sectorPe").isEmpty() ? "-" : s.get("sectorPe"), text(activity, R.id.spV));
        // Only the label is fixed; the percentage after it is not checked.
        assertTrue(text(activity, R.id.buyPercent).startsWith("Buyers : "));
    }

    @Test
    public void emptyExtraThenTypedSymbolLoadsQuote() {
        SearchActivity activity = open("");
        assertEquals("Stock Search", activity.getSupportActionBar().getTitle());
        // With no symbol, the field and the empty view are shown and the title is generic.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinnerL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        activity.findViewById(R.id.search).performClick();
        assertEquals("Search field empty", ShadowToast.getTextOfLatestToast());

        Map<String, String> s = StockActivityTest.stock(false);
        ((TextView) activity.findViewById(R.id.spinner)).setText(s.get("symbol"));
        activity.findViewById(R.id.search).performClick();
        waitForLoad(activity);
        assertEquals(s.get("companyName"), text(activity, R.id.cName));
        assertEquals(price(s, "lastPrice"), text(activity, R.id.stockPrice));
    }

    @Test
    public void swipeRefreshReloads() throws Exception {
        Map<String, String> s = StockActivityTest.stock(false);
        SearchActivity activity = open(s.get("symbol"));
        waitForLoad(activity);
        Dialog first = activity.progressDialog;

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // A new dialog instance shows that the reload ran; waiting only on isShowing would pass on
        // the first load's finished dialog.
        TestSupport.waitFor(() -> activity.progressDialog != first && !activity.progressDialog.isShowing());
        // The screen must end the refresh itself, because pull left the layout refreshing.
        assertFalse(swipe.isRefreshing());
        assertEquals(s.get("companyName"), text(activity, R.id.cName));

        TestSupport.setOnline(false);
        // Offline, the reload fails with a toast and still clears the refresh spinner.
        pull(swipe);
        TestSupport.waitFor(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void unknownSymbolShowsNotFound() {
        SearchActivity activity = open("");
        ((TextView) activity.findViewById(R.id.spinner)).setText("NOSUCHSTOCK");
        activity.findViewById(R.id.search).performClick();
        // The toast comes only after the background request, so the test waits for it.
        TestSupport.waitFor(() -> "Stock name not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefresh).getVisibility());
    }

    /**
     * A pull on the list: the layout shows its spinner and calls the listener the screen set. (On a
     * device the call comes when the spinner's settle animation ends, which needs drawn frames.)
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener field is private to SwipeRefreshLayout, so reflection reads the one the
        // screen registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, as the layout would do during a pull, so the handler starts
        // from the state it must clear.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void failedRequestsForANewSymbolShowNothingOfThePreviousStock() {
        Map<String, String> first = StockActivityTest.stock(true);
        Map<String, String> next = StockActivityTest.stock(false);
        SearchActivity activity = open(first.get("symbol"));
        waitForLoad(activity);
        TextView field = activity.findViewById(R.id.spinner);

        // the PE request fails: the new quote comes without the previous stock's PE figures
        System.setProperty("stubs.fail", "getPEDetails.jsp?symbol=" + next.get("symbol"));
        field.setText(next.get("symbol"));
        activity.findViewById(R.id.search).performClick();
        waitForLoad(activity);
        assertEquals(next.get("companyName"), text(activity, R.id.cName));
        // These fields are empty rather than a dash: the failed PE request leaves them cleared,
        // unlike an empty PE value in the data.
        assertEquals("", text(activity, R.id.peValue));
        assertEquals("", text(activity, R.id.sindexvalue));

        // the quote request fails: the previous quote is not redrawn, the stock is not found
        System.setProperty("stubs.fail", "GetQuote.jsp?symbol=" + first.get("symbol"));
        field.setText(first.get("symbol"));
        activity.findViewById(R.id.search).performClick();
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals("Stock name not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // A failed quote hides the result layout, so no figures from the earlier stock stay
        // visible.
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefresh).getVisibility());
    }

    @Test
    public void goingOfflineBeforeTheLoadsRunShowsConnectionError() {
        SearchActivity activity = open("");
        ((TextView) activity.findViewById(R.id.spinner)).setText(StockActivityTest.stock(false).get("symbol"));
        // The latch is taken before the click, so the requests are queued but none runs until the
        // device is already offline.
        CountDownLatch hold = TestSupport.holdLoads();
        activity.findViewById(R.id.search).performClick();
        TestSupport.setOnline(false);
        hold.countDown();
        TestSupport.settle();
        // showedToast searches every toast shown, not just the latest. The two messages differ
        // only in case, and both are expected.
        assertTrue(ShadowToast.showedToast("Connection Error"));
        assertTrue(ShadowToast.showedToast("Connection error"));
        // After the failures, both the dialog and the refresh spinner are cleared.
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
    }
}
