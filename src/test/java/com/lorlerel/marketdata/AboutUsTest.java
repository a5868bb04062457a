/*
 * Drives the AboutUs screen under Robolectric after TestSupport.startServer. Each account button,
 * clicked in turn, must start an ACTION_VIEW intent whose data is the link at the same index. Both
 * the Up menu item and a back press must leave the activity finishing.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void brokerButtonsOpenTheirAccountLinks() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // buttons and links pair by index, so a new button needs its link at the same position.
        int[] buttons = {R.id.open_account, R.id.upstox, R.id.zerodha, R.id.angel, R.id.alice_blue};
        String[] links = {"http://upstox.com/3-in-1account/IndusStox/register?f=REFERRAL_ID",
                "http://upstox.com/open-account/?f=REFERRAL_ID",
                "https://zerodha.com/open-account?c=REFERRAL_ID",
                "http://tinyurl.com/y7mtntg2",
                "https://app.aliceblueonline.com/OpenAccount.aspx?C=REFERRAL_ID&C=REFERRAL_ID"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so reading it after every
            // click ties each intent to the button just pressed.
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }
    }

    @Test
    public void upAndBackCloseTheScreen() {
        AboutUs up = Robolectric.buildActivity(AboutUs.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());

        AboutUs back = Robolectric.buildActivity(AboutUs.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }
}
