// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import d.b.b.b.a.c_2;

/** Wraps the ad listener. */
public class xk2 {

    public final c_2 a;

    public xk2(c_2 listener) {
        this.a = listener;
    }
}
