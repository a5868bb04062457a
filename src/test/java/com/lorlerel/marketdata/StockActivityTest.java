/*
 * Tests StockActivity under Robolectric against the local stub server. The screen opens either
 * with a symbol in the myScrip extra or with an empty one, which puts it in search mode. Expected
 * texts are recomputed from the stub server's stocks table with the same number formatting the
 * screen uses, so the assertions follow the data rather than fixed values. Waits go through
 * TestSupport, which runs the main looper and drains AsyncTask's pool. holdLoads and runHeldLoads
 * pause a load between its start and its result, so a failure can be injected through stubs.fail.
 * StockDerivativesTest reuses the helpers here.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Returns the first row of the stub stocks table, in table order, whose fno column parses to
     * the wanted flag; a missing or non-"true" value counts as false. The tests pair fno false
     * with a lone Equity tab and fno true with three tabs. Throws an AssertionError if no row
     * matches.
     */
    static Map<String, String> stock(boolean fno) {
        for (Map<String, String> row : Data.table("stocks")) {
            if (Boolean.parseBoolean(row.get("fno")) == fno) {
                return row;
            }
        }
        throw new AssertionError("no stock with fno=" + fno);
    }

    /** The screen's number format: "#.##", then printed as a double. */
    static String fmt(double value) {
        // The round trip through Double prints whole numbers with a trailing zero: 10 formats as
        // "10", parses to 10.0 and prints "10.0", while 3.14159 becomes "3.14". Rounding to two
        // places also hides float noise such as 123.45000000000002. This DecimalFormat follows the
        // default locale, so where that locale writes a decimal comma Double.valueOf would reject
        // the text; the "de" test builds a US-symbol format instead.
        return String.valueOf(Double.valueOf(new DecimalFormat("#.##").format(value)));
    }

    /**
     * An empty myScrip opens search mode, as the tests that pass "" show.
     */
    static StockActivity open(String scrip) {
        Intent intent = new Intent().putExtra("myScrip", scrip);
        return Robolectric.buildActivity(StockActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for both parts of a load: the scroll view holding the quote must be visible, and the
     * total buy quantity, which comes from the order book, must be non-empty. waitFor then lets
     * the other AsyncTask loads still pending finish as well.
     */
    static void waitForQuote(StockActivity activity) {
        TestSupport.waitFor(() -> activity.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
                && text(activity.findViewById(android.R.id.content), R.id.tBqty).length() > 0);
    }

    @Test
    public void symbolExtraShowsQuoteAndOrderBook() {
        Map<String, String> s = stock(false);
        StockActivity activity = open(s.get("symbol"));
        waitForQuote(activity);
        View root = activity.findViewById(android.R.id.content);

        assertEquals(s.get("symbol"), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, root.findViewById(R.id.spinnerL).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals(s.get("symbol"), text(root, R.id.stockName));
        assertEquals(s.get("companyName"), text(root, R.id.cName));
        assertEquals(s.get("series"), text(root, R.id.series));
        assertEquals(fmt(Data.num(s, "lastPrice")), text(root, R.id.stockPrice));
        assertEquals(fmt(Data.num(s, "open")), text(root, R.id.oPrice));
        assertEquals(fmt(Data.num(s, "dayHigh")), text(root, R.id.hPrice));
        assertEquals(fmt(Data.num(s, "dayLow")), text(root, R.id.lPrice));
        assertEquals(fmt(Data.num(s, "lastPrice")), text(root, R.id.cPrice));
        // The expected value is the mean of day high, low and last price: high 110, low 100 and
        // last 105 give 105, printed "105.0".
        assertEquals(fmt((Data.num(s, "dayHigh") + Data.num(s, "dayLow") + Data.num(s, "lastPrice")) / 3),
                text(root, R.id.vwap));
        assertEquals(fmt(Data.num(s, "high52")), text(root, R.id.whigh));
        assertEquals(s.get("high52Date"), text(root, R.id.whighDate));
        assertEquals(fmt(Data.num(s, "low52")), text(root, R.id.wlow));
        assertEquals(s.get("low52Date"), text(root, R.id.wlowDate));
        assertEquals(s.get("isin"), text(root, R.id.isinvalue));
        // P/E and sector P/E are printed as plain doubles without fmt's rounding; for example,
        // 25.3 reads "25.3".
        assertEquals(String.valueOf(Data.num(s, "pe")), text(root, R.id.peValue));
        assertEquals(String.valueOf(Data.num(s, "sectorPe")), text(root, R.id.spV));
        assertEquals(s.get("industry"), text(root, R.id.sindexvalue));
        // Volume is shown as a whole number, so 1234.0 must read "1234".
        assertEquals(String.valueOf((long) Data.num(s, "totalTradedVolume")), text(root, R.id.Volume));
        double prev = Data.num(s, "previousClose");
        double band = Data.num(s, "priceBand");
        // The bands are the previous close minus and plus priceBand percent: a previous close of
        // 200 with a band of 5 gives 190 and 210. The 0.05 tolerance allows for the screen's
        // rounding.
        assertEquals(prev * (1 - band / 100), Double.parseDouble(text(root, R.id.lBand)), 0.05);
        assertEquals(prev * (1 + band / 100), Double.parseDouble(text(root, R.id.uBand)), 0.05);

        // change, its colour and arrow follow the sign of last - previous close
        double change = Data.num(s, "lastPrice") - prev;
        // Only the prefix up to the parenthesised part is checked; a last price of 105 against a
        // previous close of 100 must start with "5.0 (".
        assertTrue(text(root, R.id.changePts).startsWith(fmt(change) + " ("));
        TextView price = root.findViewById(R.id.stockPrice);
        // The colour and the left compound drawable both switch on change < 0, so a zero change
        // gets the same colour and up triangle as a rise.
        assertEquals(Color.parseColor(change < 0 ? "#f7001e" : "#009b2c"), price.getCurrentTextColor());
        assertEquals(change < 0 ? R.drawable.triangle_down : R.drawable.triangle_up,
                shadowOf(price.getCompoundDrawables()[0]).getCreatedFromResId());

        // order book: five bids from the last price down, five asks above it, totals and split
        long buy = 0;
        long sell = 0;
        int[] bidQty = {R.id.bQ1, R.id.bQ2, R.id.bQ3, R.id.bQ4, R.id.bQ5};
        int[] askQty = {R.id.sQ1, R.id.sQ2, R.id.sQ3, R.id.sQ4, R.id.sQ5};
        for (int i = 0; i < 5; i++) {
            buy += Long.parseLong(text(root, bidQty[i]));
            sell += Long.parseLong(text(root, askQty[i]));
        }
        // Prices are expected on a 0.05 grid around the last price, 0.05 apart. A last price of
        // 123.47 is 2469.4 ticks, which rounds to 2469, so bP1 is 123.45, bP5 is 123.25 and sP1 is
        // 123.5. fmt absorbs the float error of the multiplication.
        double tick = Math.round(Data.num(s, "lastPrice") / 0.05) * 0.05;
        assertEquals(fmt(tick), text(root, R.id.bP1));
        assertEquals(fmt(tick - 0.2), text(root, R.id.bP5));
        assertEquals(fmt(tick + 0.05), text(root, R.id.sP1));
        assertEquals(String.valueOf(buy), text(root, R.id.tBqty));
        assertEquals(String.valueOf(sell), text(root, R.id.tSqty));
        // The split is rounded to a whole percent from the sums of the five shown quantities: 300
        // bought and 100 sold give "Buyers : 75 %" and "Sellers : 25 %".
        assertEquals("Buyers : " + Math.round(buy * 100f / (buy + sell)) + " %", text(root, R.id.buyPercent));
        assertEquals("Sellers : " + Math.round(sell * 100f / (buy + sell)) + " %", text(root, R.id.sellPercent));
        // a stock outside F&O has the Equity tab only
        assertEquals(1, activity.tabLayout.getTabCount());
    }

    @Test
    public void searchModeSuggestsSymbolsAndSearchesTypedOne() throws Exception {
        // In search mode spinnerL and the empty view start visible, whereas a symbol extra leaves
        // both gone.
        StockActivity activity = open("");
        View root = activity.findViewById(android.R.id.content);
        assertEquals("Stock Search", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, root.findViewById(R.id.spinnerL).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());

        Map<String, String> s = stock(true);
        String symbol = s.get("symbol");
        AutoCompleteTextView box = root.findViewById(R.id.spinner);
        box.setText(symbol.substring(0, 2));
        List<String> expected = new ArrayList<>();
        // The expected suggestions are read from the assets file through a path relative to the
        // working directory, so the test must run from the module directory. The lines are trimmed
        // and kept in file order, and the adapter must list exactly these, in that order.
        for (String line : Files.readAllLines(Paths.get("src/main/assets/symbols.csv"))) {
            if (line.startsWith(symbol.substring(0, 2))) {
                expected.add(line.trim());
            }
        }
        ListAdapter suggestions = box.getAdapter();
        // The suggestions come from filtering, so the test waits until the count matches instead
        // of reading the adapter at once.
        TestSupport.waitFor(() -> suggestions.getCount() == expected.size());
        for (int i = 0; i < suggestions.getCount(); i++) {
            assertEquals(expected.get(i), suggestions.getItem(i));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.clear).getVisibility());

        // Typing the full symbol and clicking search must load the quote just as a symbol extra
        // does.
        box.setText(symbol);
        root.findViewById(R.id.search).performClick();
        waitForQuote(activity);
        assertEquals(s.get("companyName"), text(root, R.id.cName));
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void emptyFieldAndOfflineShowToasts() {
        StockActivity activity = open("");
        View root = activity.findViewById(android.R.id.content);
        // The empty-box check comes first; the offline check below needs a symbol in the box.
        root.findViewById(R.id.search).performClick();
        assertEquals("Search field empty", ShadowToast.getTextOfLatestToast());

        ((TextView) root.findViewById(R.id.spinner)).setText(stock(false).get("symbol"));
        // The network goes down only after the text is set, so the toast comes from the
        // connectivity check and not from the empty check, and the empty view must stay visible.
        TestSupport.setOnline(false);
        root.findViewById(R.id.search).performClick();
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void clearIconEmptiesTheBox() {
        StockActivity activity = open("");
        TextView box = activity.findViewById(R.id.spinner);
        box.setText("ABC");
        // Clearing must also hide the clear icon, as INVISIBLE rather than GONE.
        activity.findViewById(R.id.clear).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void unknownSymbolShowsEmptyView() {
        StockActivity activity = open("");
        ((TextView) activity.findViewById(R.id.spinner)).setText("NOSUCHSTOCK");
        activity.findViewById(R.id.search).performClick();
        // An unknown symbol shows no quote, so waitForQuote cannot be used; the test waits for the
        // progress dialog to close instead. settle then runs the looper another 1.5 s, so any late
        // result is applied before the checks.
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        TestSupport.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollview).getVisibility());
        assertEquals("", text(activity.findViewById(android.R.id.content), R.id.cName));
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleShowsPrices() {
        Map<String, String> s = stock(false);
        StockActivity activity = open(s.get("symbol"));
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        View root = activity.findViewById(android.R.id.content);
        DecimalFormat us = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        assertEquals(String.valueOf(Double.valueOf(us.format(Data.num(s, "lastPrice")))), text(root, R.id.stockPrice));
        assertEquals(String.valueOf(Double.valueOf(us.format(Data.num(s, "high52")))), text(root, R.id.whigh));
        // In this locale the order book only needs a non-empty price.
        assertTrue(text(root, R.id.bP1).length() > 0);
    }

    @Test
    public void failedQuoteForANewSymbolShowsTheEmptyView() {
        Map<String, String> first = stock(false);
        Map<String, String> next = stock(true);
        StockActivity activity = open("");
        TextView box = activity.findViewById(R.id.spinner);
        box.setText(first.get("symbol"));
        activity.findViewById(R.id.search).performClick();
        waitForQuote(activity);

        // the quote request fails, the trade-info request that follows it succeeds
        System.setProperty("stubs.fail", "quote-equity?symbol=" + next.get("symbol"));
        // holdLoads queues a blocker on AsyncTask's serial executor before the click, so the
        // requests the click starts wait behind it. runHeldLoads then frees them and waits until
        // their results sit on the main looper, not yet run.
        CountDownLatch hold = TestSupport.holdLoads();
        box.setText(next.get("symbol"));
        activity.findViewById(R.id.search).performClick();
        TestSupport.runHeldLoads(hold);
        // The property is cleared only after runHeldLoads has waited for the pool to drain, by
        // which time the quote request has already met the failure.
        System.clearProperty("stubs.fail");
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        TestSupport.settle();
        // The earlier symbol's quote must be wiped: the name field empty, the empty view shown and
        // the scroll view gone.
        assertEquals("", text(activity.findViewById(android.R.id.content), R.id.cName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollview).getVisibility());
    }

    @Test
    public void orderBookWithFewerThanFiveLevelsIsShown() {
        StockActivity activity = open(stock(false).get("symbol"));
        waitForQuote(activity);
        // The JSON goes straight to parseTradeInfo after the real load, so its values replace the
        // stub's. With two bid levels and one ask level, the unfilled levels must read "0".
        activity.parseTradeInfo("{\"marketDeptOrderBook\":{\"totalBuyQuantity\":300,\"totalSellQuantity\":100,"
                + "\"bid\":[{\"price\":10.5,\"quantity\":200},{\"price\":10.45,\"quantity\":100}],"
                + "\"ask\":[{\"price\":10.55,\"quantity\":100}]},"
                + "\"tradeInfo\":{\"totalTradedVolume\":1234,\"totalTradedValue\":5.5,\"ffmc\":250000}}");
        View root = activity.findViewById(android.R.id.content);
        assertEquals("200", text(root, R.id.bQ1));
        assertEquals("10.45", text(root, R.id.bP2));
        assertEquals("0", text(root, R.id.bQ3));
        assertEquals("100", text(root, R.id.sQ1));
        assertEquals("0", text(root, R.id.sQ5));
        assertEquals("300", text(root, R.id.tBqty));
        assertEquals("1234", activity.tradedVolume);
        // A buy total of 300 against 100 sold is 300 of 400, which gives 75 %.
        assertEquals("Buyers : 75 %", text(root, R.id.buyPercent));
    }
}
