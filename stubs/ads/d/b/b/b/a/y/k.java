// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a.y;

import d.b.b.b.a.u;

/** Native ad: its assets (null when absent) and its video controller. */
public abstract class k {

    /** Advertiser. */
    public abstract String a();

    /** Body. */
    public abstract String b();

    /** Call to action. */
    public abstract String c();

    /** Star rating. */
    public abstract Double d();

    /** Video controller. */
    public abstract u e();

    /** Listener told of each loaded native ad. */
    public interface a {
        void f(k nativeAd);
    }
}
