/*
 * Checks the Chart screen for a symbol taken from StockActivityTest.stock(true). Opened from
 * StockActivity's chart icon, it must carry the symbol in "myScrip", title itself "<symbol>:
 * Chart", load the chart address in its web view and show its loading dialog. The refresh item
 * must reload that address, and while offline it must show a toast instead.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private static final String CHART_URL = "https://in.tradingview.com/chart/?symbol=NSE%3A";

    private String symbol;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        symbol = StockActivityTest.stock(true).get("symbol");
    }

    private Chart open() {
        return Robolectric.buildActivity(Chart.class, new Intent().putExtra("myScrip", symbol)).setup().get();
    }

    private String expectedUrl() {
        // The symbol goes into the address with & and - replaced by underscores, so "AB&C-D" is
        // expected as "AB_C_D".
        return CHART_URL + symbol.replace("&", "_").replace("-", "_");
    }

    @Test
    public void chartIconOpensChartForShownSymbol() {
        StockActivity activity = StockActivityTest.open(symbol);
        StockActivityTest.waitForQuote(activity);
        activity.findViewById(R.id.chart).performClick();
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(Chart.class.getName(), intent.getComponent().getClassName());
        assertEquals(symbol, intent.getStringExtra("myScrip"));

        Chart chart = Robolectric.buildActivity(Chart.class, intent).setup().get();
        assertEquals(symbol + ": Chart", chart.getSupportActionBar().getTitle());
        assertEquals(expectedUrl(), shadowOf(chart.webView).getLastLoadedUrl());
        assertTrue(chart.loadingDialog.isShowing());
    }

    @Test
    public void refreshReloadsChart() {
        Chart chart = open();
        // Cancelling the dialog first means the isShowing check after refresh can only pass if
        // refresh shows it again.
        chart.loadingDialog.cancel();
        // Loading another address first makes getLastLoadedUrl prove that refresh loaded the
        // chart, rather than still reporting the load from setup.
        chart.webView.loadUrl("https://in.tradingview.com/");
        shadowOf(chart).clickMenuItem(R.id.refresh);
        assertEquals(expectedUrl(), shadowOf(chart.webView).getLastLoadedUrl());
        assertTrue(chart.loadingDialog.isShowing());
    }

    @Test
    public void refreshOfflineShowsToast() {
        Chart chart = open();
        chart.loadingDialog.cancel();
        TestSupport.setOnline(false);
        shadowOf(chart).clickMenuItem(R.id.refresh);
        assertEquals("Connection failed, Try again!", ShadowToast.getTextOfLatestToast());
        // The dialog was cancelled above, so false shows that the offline refresh did not reopen
        // it.
        assertFalse(chart.loadingDialog.isShowing());
    }
}
