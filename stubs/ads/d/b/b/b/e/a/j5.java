// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import d.b.b.b.a.u;
import d.b.b.b.a.y.k;

/** The native ad delivered by the loader: a headline, every other asset absent, no video. */
public class j5 extends k {

    /** The ad's source of headline and destroy. */
    public final Source a;
    /** The icon; null as the ad has none. */
    public final Image c = null;
    private final u videoController = new u();

    public j5(String headline) {
        this.a = new Source(headline);
    }

    @Override
    public String a() {
        return null;
    }

    @Override
    public String b() {
        return null;
    }

    @Override
    public String c() {
        return null;
    }

    @Override
    public Double d() {
        return null;
    }

    @Override
    public u e() {
        return videoController;
    }

    /** Headline and destroy, declaring RemoteException as the SDK's remote calls do. */
    public static class Source {
        private final String headline;

        Source(String headline) {
            this.headline = headline;
        }

        public String a() throws RemoteException {
            return headline;
        }

        public void destroy() throws RemoteException {
        }
    }

    /** An image asset. */
    public static class Image {
        public Drawable b;
    }
}
