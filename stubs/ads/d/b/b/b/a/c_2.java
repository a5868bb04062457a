// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

/** Ad listener base: callers override what they need. */
public abstract class c_2 {

    /** An ad was loaded. */
    public void A() {
    }

    /** An ad failed to load. */
    public void u(int errorCode) {
    }
}
