/*
 * Drives MainPage's home fragment under Robolectric against the stub server, computing each
 * expected value from the stubs data tables. openHome launches to MainPage, takes the MainFragment
 * in content_frame and waits until both its gainers and losers lists have adapters. The tests
 * cover the NIFTY 50 summary and movers, also under a comma-decimal locale, and clicks on rows,
 * more-buttons and account links. They also cover refresh by button and by pull, a pull whose
 * connection drops mid-load, the holiday list's two types, the update dialog, and the banner and
 * native ads.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.market.ui.HolidayFragment;
import app.market.ui.MainFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import d.d.a.nativeads.NativeAdLoader;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ActivityController<MainPage> main;
    /**
     * This is the fragment in content_frame when openHome ran; a test that replaces it looks the
     * new one up again.
     */
    private MainFragment home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private void openHome() {
        main = TestSupport.launchToMainPage();
        home = (MainFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Rows are read only after both lists have adapters; waiting for both covers whichever
        // load finishes last.
        TestSupport.waitFor(() -> home.gainersList.getAdapter() != null && home.losersList.getAdapter() != null);
    }

    /** NIFTY 50's members in stubs/data, by percent change, highest first. */
    private static List<Map<String, String>> nifty50ByChange() {
        return Data.table("stocks").stream()
                .filter(s -> List.of(s.get("indices").split("\\|")).contains("NIFTY 50"))
                .sorted(Comparator.comparingDouble((Map<String, String> s) -> -pChange(s)))
                .collect(Collectors.toList());
    }

    private static double pChange(Map<String, String> s) {
        // This is a fraction, not a percent: lastPrice 102 over previousClose 100 gives 0.02. Only
        // its sign and order are used here.
        return (Data.num(s, "lastPrice") - Data.num(s, "previousClose")) / Data.num(s, "previousClose");
    }

    private static String rowSymbol(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the text read is what the
        // adapter sets for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void homeShowsNiftySummaryAndTopMovers() {
        openHome();
        List<Map<String, String>> nifty = nifty50ByChange();
        Map<String, String> market = Data.table("market").get(0);
        assertEquals("NIFTY 50", home.indexNameView.getText().toString());
        assertEquals(market.get("marketStatusMessage"), home.statusView.getText().toString());
        assertEquals("Next Trading Date : " + market.get("tradeDate"), home.nextTradeView.getText().toString());
        // Unchanged stocks fall in neither count.
        long advances = nifty.stream().filter(s -> pChange(s) > 0).count();
        long declines = nifty.stream().filter(s -> pChange(s) < 0).count();
        assertEquals(String.valueOf(advances), home.advanceView.getText().toString());
        assertEquals(String.valueOf(declines), home.declinesView.getText().toString());
        // The gainers list shows at most five rows: three advances give three rows, twelve give
        // five.
        assertEquals(Math.min(5, advances), home.gainersList.getAdapter().getCount());
        assertEquals(nifty.get(0).get("symbol"), rowSymbol(home.gainersList, 0));
        // The first loser row is the stock with the lowest change, the last one in the
        // highest-first list.
        assertEquals(nifty.get(nifty.size() - 1).get("symbol"), rowSymbol(home.losersList, 0));
        // the version check ran before the home loads (one serial executor): the same version shows no dialog
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleShowsNiftySummaryAndTopMovers() {
        openHome();
        List<Map<String, String>> nifty = nifty50ByChange();
        long advances = nifty.stream().filter(s -> pChange(s) > 0).count();
        assertEquals(String.valueOf(advances), home.advanceView.getText().toString());
        assertFalse(home.lastPriceView.getText().toString().isEmpty());
        assertEquals(Math.min(5, advances), home.gainersList.getAdapter().getCount());
        assertEquals(nifty.get(0).get("symbol"), rowSymbol(home.gainersList, 0));
        assertEquals(nifty.get(nifty.size() - 1).get("symbol"), rowSymbol(home.losersList, 0));
    }

    @Test
    public void rowsAndMoreButtonsOpenTheirScreens() {
        openHome();
        home.gainersList.performItemClick(null, 0, 0);
        Intent gainer = TestSupport.nextStarted(main.get());
        assertEquals(StockActivity.class.getName(), gainer.getComponent().getClassName());
        assertEquals(rowSymbol(home.gainersList, 0), gainer.getStringExtra("myScrip"));
        home.losersList.performItemClick(null, 1, 1);
        // nextStarted is read after each click, so every intent is matched to the control that
        // started it.
        assertEquals(rowSymbol(home.losersList, 1), TestSupport.nextStarted(main.get()).getStringExtra("myScrip"));
        home.gainersButton.performClick();
        assertEquals(MainGainers.class.getName(), TestSupport.nextStarted(main.get()).getComponent().getClassName());
        home.losersButton.performClick();
        assertEquals(MainLosers.class.getName(), TestSupport.nextStarted(main.get()).getComponent().getClassName());
    }

    @Test
    public void brokerButtonsOpenTheirLinks() {
        openHome();
        View[] buttons = {home.zerodhaButton, home.paisaButton, home.upstoxButton, home.angelButton, home.aliceButton,
                home.bothButton};
        // hosts pairs with buttons by index; only the host is compared, so upstoxButton and
        // bothButton share one.
        String[] hosts = {"zerodha.com", "www.5paisa.com", "upstox.com", "tinyurl.com", "app.aliceblueonline.com", "upstox.com"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent intent = TestSupport.nextStarted(main.get());
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(hosts[i], intent.getData().getHost());
        }
    }

    @Test
    public void refreshButtonAndSwipeReloadAndOfflineFails() throws Exception {
        openHome();
        String last = home.lastPriceView.getText().toString();
        // Blanking the price first lets the wait detect the reload writing it back; otherwise the
        // condition would hold at once.
        home.lastPriceView.setText("");
        home.refreshButton.performClick();
        TestSupport.waitFor(() -> last.equals(home.lastPriceView.getText().toString()));

        home.lastPriceView.setText("");
        swipeDown(home.swipeRefresh);
        TestSupport.waitFor(() -> last.equals(home.lastPriceView.getText().toString()));
        // After the reload the pull spinner must be off again.
        assertFalse(home.swipeRefresh.isRefreshing());

        TestSupport.setOnline(false);
        home.refreshButton.performClick();
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
    }

    /** The connection drops between a pull's start and its loads' work: the spinner and dialog stop on the main thread. */
    @Test
    public void swipeWhileConnectionDropsCrashesNoWorker() throws Exception {
        openHome();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler receives uncaught exceptions from any thread, so a crash in a load's
        // worker lands in crashes; the finally restores the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The pull starts while loads are held on this latch, the connection then goes
            // offline, and countDown lets the held work go on.
            CountDownLatch hold = TestSupport.holdLoads();
            swipeDown(home.swipeRefresh);
            TestSupport.setOnline(false);
            hold.countDown();
            TestSupport.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means no thread ended with an uncaught throwable.
        assertEquals(List.of(), crashes);
        assertFalse(home.swipeRefresh.isRefreshing());
        assertFalse(home.loadingDialog.isShowing());
    }

    /** What a pull on the home list does: the layout shows its spinner and calls its refresh listener. */
    private static void swipeDown(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so
        // reflection reads it; if the library renames the field, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, as a pull would, so tests can check
        // that the code turns it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void holidaysListTradingThenClearing() {
        openHome();
        shadowOf(main.get()).clickMenuItem(R.id.holiday);
        // The fragment swap after the menu click is not immediate, so the test waits for a
        // HolidayFragment in content_frame.
        TestSupport.waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HolidayFragment);
        HolidayFragment holidays = (HolidayFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Market Holidays", main.get().getSupportActionBar().getTitle());
        assertHolidays(holidays, "trading");
        ((RadioButton) holidays.getView().findViewById(R.id.clearing)).performClick();
        assertHolidays(holidays, "clearing");
    }

    private static void assertHolidays(HolidayFragment holidays, String type) {
        // The expected rows are those of the given type in file order. Each type needs at least
        // one row, or rows.size() - 1 is -1.
        List<Map<String, String>> rows = Data.table("holidays").stream()
                .filter(h -> h.get("type").equals(type)).collect(Collectors.toList());
        // The wait ends once the list holds as many rows as the data has of this type.
        TestSupport.waitFor(() -> holidays.holidayList.getAdapter() != null
                && holidays.holidayList.getAdapter().getCount() == rows.size());
        View last = holidays.holidayList.getAdapter().getView(rows.size() - 1, null, holidays.holidayList);
        // Only the last row's date and description are compared.
        assertEquals(rows.get(rows.size() - 1).get("tradingDate"), ((TextView) last.findViewById(R.id.date)).getText().toString());
        assertEquals(rows.get(rows.size() - 1).get("description"), ((TextView) last.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() {
        System.setProperty("stubs.storeVersion", "9.9");
        main = TestSupport.launchToMainPage();
        // The version check does not finish within launch, so the test waits until the latest
        // dialog is an AlertDialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = TestSupport.nextStarted(main.get());
        // The positive button must open the store's details page for this app's own package name.
        assertEquals("market://details?id=" + main.get().getPackageName(), store.getDataString());
    }

    @Test
    public void bannerAndNativeAdAreShown() {
        openHome();
        ViewGroup banner = main.get().findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        ViewGroup nativeAd = home.getView().findViewById(R.id.native_ad);
        // The native ad arrives after launch; the wait ends when its slot has exactly one child.
        TestSupport.waitFor(() -> nativeAd.getChildCount() == 1);
        UnifiedNativeAdView ad = (UnifiedNativeAdView) nativeAd.getChildAt(0);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertFalse(((TextView) ad.getHeadlineView()).getText().toString().isEmpty());
    }

    @Test
    public void secondNativeAdLoadShowsTheNewAdInPlaceOfTheOld() {
        Context context = RuntimeEnvironment.getApplication();
        // The loader runs on its own, with the application context and a bare FrameLayout, with no
        // activity involved.
        NativeAdLoader loader = new NativeAdLoader();
        FrameLayout box = new FrameLayout(context);
        loader.loadAd(context, box);
        TestSupport.waitFor(() -> box.getChildCount() == 1);
        // The first ad is kept by reference, so the wait ends when the field holds a different
        // object.
        Object first = loader.nativeAd;
        loader.loadAd(context, box);
        TestSupport.waitFor(() -> loader.nativeAd != first);
        // There is still one child after the second load, and it is a UnifiedNativeAdView, so the
        // new ad took the old one's place rather than sitting beside it.
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof UnifiedNativeAdView);
    }
}
