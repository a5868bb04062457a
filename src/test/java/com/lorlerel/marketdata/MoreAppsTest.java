/*
 * Checks the MoreApps screen against the stub server's "apps" table. The list must show one row
 * per app in table order, and each install button, icon, row card and Get button must open that
 * app's store web listing. A failed or abandoned load must leave the list without an adapter. open
 * builds the screen without waiting, while openLoaded also waits for the background load to fill
 * the list, and the view-based tests rely on that wait.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Data;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * Rows of the stub data, in the order the screen is expected to list them.
     */
    private final List<Map<String, String>> apps = Data.table("apps");
    private MoreApps screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private void open() {
        screen = Robolectric.buildActivity(MoreApps.class).setup().get();
        list = screen.findViewById(R.id.app_list);
    }

    private String link(Map<String, String> app) {
        return "https://play.google.com/store/apps/details?id=" + app.get("packageId");
    }

    private void assertOpens(String link) {
        Intent intent = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }

    private void openLoaded() {
        open();
        // More than one child is required because the tests tap row 1 as well as row 0.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
    }

    /** The server paints each app's icon in one colour chosen from its package name. */
    private int iconColour(Map<String, String> app) {
        // The mask keeps the hash's low three bytes minus bit 0x40 of each, and the OR sets that
        // bit and full alpha, so every channel lies between 0x40 and 0xFF. For example, a hash of
        // 0x12345678 gives 0xFF745678.
        return 0xFF404040 | (app.get("packageId").hashCode() & 0xBFBFBF);
    }

    @Test
    public void listsTheDevelopersAppsAndInstallOpensTheStore() {
        openLoaded();
        assertEquals(apps.size(), list.getAdapter().getCount());
        for (int i = 0; i < apps.size(); i++) {
            Map<String, String> app = apps.get(i);
            // An empty price in the data is shown as FREE.
            String price = app.get("price").isEmpty() ? "FREE" : app.get("price");
            assertEquals(Arrays.asList(app.get("name"), app.get("developer"), app.get("rating"), price, "Install"),
                    TestSupport.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        ImageView icon = list.getChildAt(0).findViewById(R.id.app_icon);
        // Icons load after the rows, so the test waits until the first row's bitmap carries the
        // colour the server drew for that app.
        TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == iconColour(apps.get(0)));
        list.getChildAt(1).findViewById(R.id.install).performClick();
        assertOpens(link(apps.get(1)));
        // The icon belongs to row 0, so its tap must open app 0, not the app whose install button
        // was just pressed.
        icon.performClick();
        assertOpens(link(apps.get(0)));
    }

    @Test
    public void rowOpensDetailCardWhoseGetOpensTheStoreAndCloseDismisses() {
        openLoaded();
        list.getChildAt(0).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        List<String> texts = TestSupport.visibleTexts(card.getWindow().getDecorView());
        assertEquals(Arrays.asList(apps.get(0).get("name"), apps.get(0).get("rating"), "Get", "Close"), texts);

        card.findViewById(R.id.get).performClick();
        assertOpens(link(apps.get(0)));
        card.findViewById(R.id.close).performClick();
        assertFalse(card.isShowing());
    }

    @Test
    public void unreadableDeveloperPageLeavesListEmpty() {
        // The property names the request the stubs should fail, here the developer page the list
        // is read from.
        System.setProperty("stubs.fail", "/store/apps/developer");
        open();
        // A finished load dismisses the progress dialog, so this waits until the failure has been
        // handled.
        TestSupport.waitFor(() -> !screen.progressDialog.isShowing());
        assertNull(list.getAdapter());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void leavingWhileLoadingClosesTheDialogAndDropsTheLoad() {
        // Loads wait on this latch, so the screen is still loading when it is torn down.
        CountDownLatch hold = TestSupport.holdLoads();
        ActivityController<MoreApps> controller = Robolectric.buildActivity(MoreApps.class).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.app_list);
        Dialog dialog = screen.progressDialog;
        // Dialog states are recorded at each step but asserted only after the held load has been
        // released and settled. That ordering also checks that the late result never reaches the
        // list.
        boolean shownWhileLoading = dialog.isShowing();
        controller.pause().stop().destroy();
        boolean shownAfterDestroy = dialog.isShowing();
        hold.countDown();
        TestSupport.settle();
        assertTrue(shownWhileLoading);
        assertFalse(shownAfterDestroy);
        assertNull(list.getAdapter());
    }
}
