// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a.b0;

/** Initialization status (nothing to report). */
public class b_2 {
}
