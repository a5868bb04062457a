// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

import android.content.Context;

import d.b.b.b.e.a.pm2;

/** Native ad loader: the context and the loader built by pm2.J1(). */
public class e_2 {

    public final Context a;
    public final pm2 b;

    public e_2(Context context, pm2 loader) {
        this.a = context;
        this.b = loader;
    }
}
