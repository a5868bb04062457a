// Stand-in for the Google Mobile Ads SDK, which is not served: only the names and members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import d.b.b.b.a.c_2;
import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;

/** A banner view. Loading reports a loaded banner to the listener on the main thread; no network. */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private g_2 adSize;
    private c_2 adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    /** Load: posted, so a listener set right after this call still hears of the loaded banner. */
    public void b(f_2 request) {
        // Ad unit id and size are never checked; the SDK's load throws when either is unset.
        handler.post(() -> {
            if (adListener != null) {
                adListener.A();
            }
        });
    }

    /** Destroy: drops a load report not yet delivered. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
