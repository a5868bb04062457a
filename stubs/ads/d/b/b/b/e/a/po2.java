// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import java.util.HashSet;

/** Ad request builder; d holds the test device ids. */
public class po2 {

    public final HashSet<String> d = new HashSet<>();
}
