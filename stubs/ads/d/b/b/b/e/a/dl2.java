// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import android.content.Context;

/** Request conversion. */
public class dl2 {

    /** The request as the loader takes it: the stand-in's loader takes it as it is. */
    public static mo2 a(Context context, mo2 request) {
        return request;
    }
}
