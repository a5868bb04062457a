// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

/** Video options (the stand-in plays no video). */
public class v {

    public v(a builder, Object unused) {
    }

    /** Video options builder; a is "start muted". */
    public static class a {
        public boolean a;
    }
}
