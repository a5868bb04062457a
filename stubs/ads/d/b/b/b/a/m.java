// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package d.b.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Interstitial ad: loading reports A() to its listener on the main thread; showing shows nothing. */
public class m {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private c_2 adListener;

    public m(Context context) {
    }

    /** Sets the ad unit id. */
    public void c(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load: posted, so a listener set right after this call still hears of the loaded ad. */
    public void a(f_2 request) {
        // The ad unit id is never checked; the SDK's load throws when it is unset.
        handler.post(() -> {
            if (adListener != null) {
                adListener.A();
            }
        });
    }

    /** Sets the ad listener. */
    public void b(c_2 adListener) {
        this.adListener = adListener;
    }

    /** Show: there is no ad content to show. */
    public void e() {
    }
}
