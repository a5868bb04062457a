/*
 * Opens MainPage through TestSupport.launchToMainPage, selects the drawer's feedback entry and
 * runs the main looper so the feedback form sits in content_frame. send then fills its name and
 * message and taps send. One test registers a mail activity answering ACTION_SEND for
 * message/rfc822 and checks the recipient, subject and body of the started intent. The other
 * registers none and expects a toast and no started activity.
 */
package com.lorlerel.marketdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private MainPage main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.launchToMainPage().get();
        // Starting an intent nothing resolves throws, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        // The drawer action's fragment change runs on the main looper; idling it lets send find
        // name_text and message_text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String name, String message) {
        View content = main.findViewById(R.id.content_frame);
        ((EditText) content.findViewById(R.id.name_text)).setText(name);
        ((EditText) content.findViewById(R.id.message_text)).setText(message);
        content.findViewById(R.id.send).performClick();
    }

    @Test
    public void sendStartsTheMailApp() {
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception; wrapping it in an AssertionError fails the
        // test without a throws clause.
        try {
            filter.addDataType("message/rfc822");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
        // Both the activity and its filter are needed for the ACTION_SEND intent to resolve;
        // without them the send takes the no-client path that noMailAppShowsToast covers.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, filter);

        assertEquals("Feedback", main.getSupportActionBar().getTitle());
        send("Asha", "Great app");

        Intent mailIntent = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
        assertArrayEquals(new String[] {"feedback@app.example"}, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback from MARKETDATA App", mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is "Name : " plus the name, a newline, then "Message : " plus the message.
        assertEquals("Name : Asha\nMessage : Great app", mailIntent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noMailAppShowsToast() {
        send("Asha", "Great app");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        // null means no intent was recorded as started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
