// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

/** Ad request, built from its builder. */
public class mo2 {

    public mo2(po2 builder) {
    }
}
