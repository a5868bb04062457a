// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.b;

import android.util.Log;

/** Ads log lines. */
public class k {

    public static void R1(String message, Throwable t) {
        Log.e("Ads", message, t);
    }

    public static void V1(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
