// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.e.a;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Native ad loader builder; J1() builds the loader, which is this same object, and z1() loads:
 * one plain ad (headline "Ad", no other assets) goes to the native ad listener and then A() to the
 * ad listener, on the main thread. No network.
 */
public class pm2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private s5 nativeAdListener;
    private xk2 adListener;

    public void D6(s5 nativeAdListener) throws RemoteException {
        this.nativeAdListener = nativeAdListener;
    }

    /** Native ad options: the stand-in's ad has nothing they change. */
    public void X1(y2 options) throws RemoteException {
    }

    public void i6(xk2 adListener) throws RemoteException {
        this.adListener = adListener;
    }

    public pm2 J1() throws RemoteException {
        return this;
    }

    public void z1(mo2 request) throws RemoteException {
        // The request is ignored and the load never fails. Since this is posted, listeners set
        // after z1 still hear.
        handler.post(() -> {
            if (nativeAdListener != null) {
                nativeAdListener.a.f(new j5("Ad"));
            }
            if (adListener != null) {
                adListener.a.A();
            }
        });
    }
}
