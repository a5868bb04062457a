/*
 * Checks the market-watch and all-indices screens against values computed from the stubs data.
 * Each market-watch tab must list exactly the stocks whose indices include the tab's name. The
 * all-indices list must show every index in file order with its level, change and percent.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Data;

/** Market watch (IndicesData, one tab an index) and All indices (IndicesFragment2). */
@RunWith(RobolectricTestRunner.class)
public class IndicesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static List<String> sorted(List<String> values) {
        // Sorting a copy gives an order-free comparison without changing the list passed in.
        List<String> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void eachMarketWatchTabListsItsIndex() {
        IndicesData watch = Robolectric.buildActivity(IndicesData.class).setup().get();
        assertEquals("MARKET WATCH", watch.getSupportActionBar().getTitle());
        assertEquals(21, watch.tabLayout.getTabCount());
        for (int i = 0; i < watch.tabLayout.getTabCount(); i++) {
            // Selecting the tab makes its fragment the currentFragment, whose symbol column is
            // then read.
            watch.tabLayout.getTabAt(i).select();
            String index = watch.tabLayout.getTabAt(i).getText().toString();
            List<String> expected = new ArrayList<>();
            for (Map<String, String> s : Data.table("stocks")) {
                if (MoversTest.inIndex(s, index)) {
                    expected.add(s.get("symbol"));
                }
            }
            // The index name serves as the failure message and names the tab that differs.
            assertEquals(index, sorted(expected), sorted(MoversTest.column(watch.currentFragment, R.id.symbol)));
        }
        Fragment last = watch.currentFragment;
        // After the loop the last tab is shown; tapping its first row is checked against that
        // row's symbol.
        assertEquals(MoversTest.column(last, R.id.symbol).get(0), MoversTest.openRow(last, 0));
    }

    @Test
    public void allIndicesListEveryIndexWithItsValue() {
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_all_indices));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All Indices", main.getSupportActionBar().getTitle());
        Fragment all = main.currentFragment;
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // "#.##" keeps at most two decimals and drops trailing zeros: 1050.00 prints as 1050 and
        // 101.50 as 101.5.
        DecimalFormat format = new DecimalFormat("#.##");
        for (Map<String, String> index : Data.table("indices")) {
            // The level moves with the sum of its constituents' prices, or by its own pChange without any.
            double prev = Data.num(index, "previousClose");
            double before = 0;
            double now = 0;
            for (Map<String, String> s : Data.table("stocks")) {
                if (MoversTest.inIndex(s, index.get("index"))) {
                    before += Data.num(s, "previousClose");
                    now += Data.num(s, "lastPrice");
                }
            }
            // With constituents, previousClose 1000 and sums of 200 before and 210 now give 1000 ×
            // 210 / 200 = 1050; with none, previousClose 1000 and pChange 1.5 give 1015.
            double last = Data.round2(before == 0 ? prev * (1 + Data.num(index, "pChange") / 100) : prev * now / before);
            double change = Data.round2(last - prev);
            names.add(index.get("index"));
            // Continuing the 1050 case: a change of 50 and a percent of 50 / 1000 × 100 = 5 make
            // "1050 50 5 %".
            values.add(format.format(last) + " " + format.format(change) + " " + format.format(Data.round2(change / prev * 100)) + " %");
        }
        assertEquals(names, MoversTest.column(all, R.id.symbol));
        List<String> last = MoversTest.column(all, R.id.ltp);
        List<String> change = MoversTest.column(all, R.id.points);
        List<String> percent = MoversTest.column(all, R.id.per);
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), values.get(i), last.get(i) + " " + change.get(i) + " " + percent.get(i));
        }
        // A filled list keeps the empty view hidden.
        assertFalse(all.getView().findViewById(R.id.empty_view).isShown());
    }
}
