// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a.y;

import d.b.b.b.a.v;

/** Native ad options. */
public class d_2 {

    public d_2(a builder) {
    }

    /** Native ad options builder; e holds the video options. */
    public static class a {
        public v e;

        public d_2 a() {
            return new d_2(this);
        }
    }
}
