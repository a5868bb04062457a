// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

/** Ad request, built from its builder. */
public class f_2 {

    /**
     * The builder is ignored. The SDK's request keeps what its builder set.
     */
    public f_2(a builder) {
    }

    /** Ad request builder. */
    public static class a {
    }
}
