// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import d.b.b.b.a.y.d_2;

/** Wraps the native ad options. */
public class y2 {

    public y2(d_2 options) {
    }
}
