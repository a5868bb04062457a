// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

import android.content.Context;

import d.b.b.b.a.b0.b_2;
import d.b.b.b.a.b0.c_2;

/** MobileAds-style entry points. */
public class p {

    /** Initialize: there is nothing to set up, so the listener hears at once. */
    public static void o(Context context, c_2 listener) {
        listener.a(new b_2());
    }

    /** Null check: returns the reference, or throws with the message when it is null. */
    public static <T> T j(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
