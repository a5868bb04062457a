// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import android.content.Context;

/** Makes the native ad loader builder (a pm2). */
public class am2 {

    public am2(ql2 clientFactory, Context context, String adUnitId, fb adapterCreator) {
    }

    public Object b(Context context, boolean unused) {
        return new pm2();
    }
}
