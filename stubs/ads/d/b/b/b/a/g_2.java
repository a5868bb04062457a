// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

import android.content.Context;

/** Banner size: an adaptive banner of the given width in dp. */
public class g_2 {

    private final int width;

    private g_2(int width) {
        this.width = width;
    }

    public static g_2 a(Context context, int width) {
        // The context is ignored and no height is derived from the width, unlike the SDK.
        return new g_2(width);
    }
}
