// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import android.content.Context;

/** Created by MoversActivity; does nothing. */
public class qo2 {

    public qo2(Context context) {
    }
}
