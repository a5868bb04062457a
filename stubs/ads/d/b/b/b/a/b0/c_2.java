// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a.b0;

/** Initialization listener. */
public interface c_2 {
    void a(b_2 initializationStatus);
}
