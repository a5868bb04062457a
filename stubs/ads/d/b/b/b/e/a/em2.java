// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

/** Holder of the ad client factory. */
public class em2 {

    public static final em2 j = new em2();

    public final ql2 b = new ql2();
}
