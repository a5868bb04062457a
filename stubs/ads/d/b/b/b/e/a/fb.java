// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

/** Adapter creator. */
public class fb {
}
