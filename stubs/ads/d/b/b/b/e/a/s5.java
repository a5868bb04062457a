// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import d.b.b.b.a.y.k;

/** Wraps the native ad listener. */
public class s5 {

    public final k.a a;

    public s5(k.a listener) {
        this.a = listener;
    }
}
