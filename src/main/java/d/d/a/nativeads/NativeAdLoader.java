/*
 * loadAd builds a loader service for the ad unit id from the my_native_advance string and
 * registers a listener, options and a c_2 callback on it in turn. It then builds an e_2 from the
 * service and sends one request. When an ad reaches the k.a listener, the previously stored ad is
 * destroyed and a fresh UnifiedNativeAdView is inflated and filled from the new ad's values. That
 * view then replaces whatever frameLayout held. loadAd and the listener share the inflater and the
 * last ad through fields, which each call and each delivered ad overwrite.
 */
package d.d.a.nativeads;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lorlerel.marketdata.R;

import d.b.b.b.a.c_2;
import d.b.b.b.a.e_2;
import d.b.b.b.a.p;
import d.b.b.b.a.u;
import d.b.b.b.a.v;
import d.b.b.b.a.y.d_2;
import d.b.b.b.a.y.k;
import d.b.b.b.e.a.am2;
import d.b.b.b.e.a.dl2;
import d.b.b.b.e.a.em2;
import d.b.b.b.e.a.fb;
import d.b.b.b.e.a.j5;
import d.b.b.b.e.a.mo2;
import d.b.b.b.e.a.pm2;
import d.b.b.b.e.a.po2;
import d.b.b.b.e.a.ql2;
import d.b.b.b.e.a.s5;
import d.b.b.b.e.a.xk2;
import d.b.b.b.e.a.y2;

public class NativeAdLoader {

    /**
     * Set from the context on every loadAd call; the listener uses it to inflate each ad view.
     */
    public LayoutInflater inflater;
    /**
     * The ad last passed to the listener, destroyed when the next one arrives.
     */
    public k nativeAd;


    public void loadAd(Context context, FrameLayout frameLayout) {

        // Returns before any field is set or any service is built.
        if (context == null || frameLayout == null)
            return;

        inflater = LayoutInflater.from(context);

        String adUnitId = context.getString(R.string.my_native_advance);
        p.j(context, "context cannot be null");
        ql2 adClientFactory = em2.j.b;
        fb adapterCreator = new fb();

        // Every later setup call goes through loaderService. A RemoteException from any step is
        // logged, and setup carries on with the next step; without a built loader no ad is asked for.
        pm2 loaderService = (pm2) new am2(adClientFactory, context, adUnitId, adapterCreator).b(context, false);



        // The newest ad is stored and shown; an ad stored before it is destroyed and its view
        // removed.
        k.a listener = new k.a() {
            @Override
            public void f(k unifiedNativeAd) {
                // Destroy the ad that is already loaded.
                if (nativeAd != null) {
                    // The cast to j5 reaches its field a, whose destroy() is called; a
                    // RemoteException is logged and the new ad is still shown.
                    j5 previousAd = (j5) nativeAd;

                    try {
                        previousAd.a.destroy();
                    } catch (RemoteException e) {
                        d.b.b.b.b.k.R1("", e);
                    }
                }
                {
                    nativeAd = unifiedNativeAd;
                    // A new view is inflated for each ad without a parent; it is attached to
                    // frameLayout only at the end.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unifiedad_ad, null);

                    // Set the media view.
                    adView.setMediaView((MediaView) adView.findViewById(R.id.ads_media));

                    // Set other ad assets.
                    adView.setHeadlineView(adView.findViewById(R.id.ads_headline));
                    adView.setBodyView(adView.findViewById(R.id.ads_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ads_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ads_app_icon));
                    adView.setStarRatingView(adView.findViewById(R.id.ads_stars));
                    adView.setAdvertiserView(adView.findViewById(R.id.ads_advertiser));

                    j5 currentAd = (j5) unifiedNativeAd;
                    String headline = null;
                    try {
                        // If this remote read throws, headline stays null and the headline
                        // TextView shows empty text.
                        headline = currentAd.a.a();
                    } catch (RemoteException e) {
                        d.b.b.b.b.k.R1("", e);
                    }
                    ((TextView) adView.getHeadlineView()).setText(headline);



                    // Hide the views of assets the ad does not provide.
                    if (unifiedNativeAd.c() == null) {
                        adView.getCallToActionView().setVisibility(View.GONE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.c());

                    }

                    // The icon comes from the drawable field b of currentAd.c.
                    if (currentAd.c == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(
                                currentAd.c.b);
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

                    // The numeric value of d() is converted with floatValue() for the RatingBar.
                    if (unifiedNativeAd.d() == null) {
                        adView.getStarRatingView().setVisibility(View.GONE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(unifiedNativeAd.d().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }

                    if (unifiedNativeAd.b() == null) {
                        adView.getBodyView().setVisibility(View.GONE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.b());
                    }

                    if (unifiedNativeAd.a() == null) {
                        adView.getAdvertiserView().setVisibility(View.GONE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.a());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }

                    // Register the native ad with its view.
                    adView.setNativeAd(unifiedNativeAd);



                    // The field a of this object is used as the monitor while b is read.
                    u videoController = unifiedNativeAd.e();

                    // Attach a callback when the ad has a video.
                    boolean hasVideoContent = false;
                    // hasVideoContent is true only when videoController.b is non-null at the moment it
                    // is read under the lock.
                    synchronized (videoController.a) {
                        hasVideoContent = videoController.b != null;
                    }

                    if(hasVideoContent){
                        // Attaches a NativeAdListener, whose only override is empty.
                        videoController.a(new NativeAdListener());
                    }

                    // Show the ad view in the container.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }
        };

        try {
            // The listener reaches the service wrapped in s5 through D6.
            loaderService.D6(new s5(listener));
        } catch (RemoteException e) {
            d.b.b.b.b.k.V1("Failed to add google native ad listener", e);
        }

        // Options are built in layers: flag a is set on the v.a builder, v is built from it and
        // stored in field e of the d_2.a builder, and d_2 is built and sent wrapped in y2 through
        // X1.
        d_2.a adOptionsBuilder = new d_2.a();
        v.a videoOptionsBuilder = new v.a();
        videoOptionsBuilder.a = true;
        adOptionsBuilder.e = new v(videoOptionsBuilder, null);
        d_2 adOptions = adOptionsBuilder.a();
        try {
            loaderService.X1(new y2(adOptions));
        } catch (RemoteException e) {
            d.b.b.b.b.k.V1("Failed to specify native ad options", e);
        }

        // A() shows the frame, while u(int) ignores its code, so the frame keeps whatever
        // visibility it had.
        c_2 adListener = new c_2() {

            @Override
            public void A() {
                if(context != null || frameLayout != null){
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void u(int errorCode) {
            }
        };


        try {
            loaderService.i6(new xk2(adListener));
        } catch (RemoteException e) {
            d.b.b.b.b.k.V1("Failed to set AdListener.", e);
        }

        e_2 adLoader = null;
        try {
            // e_2 is built from the context and the result of J1(); its fields a and b are used
            // below to send the request.
            adLoader = new e_2(context, loaderService.J1());
        } catch (RemoteException e) {
            d.b.b.b.b.k.R1("Failed to build AdLoader.", e);
            return;
        }

        // A fixed hex string is added to the builder's collection d before mo2 is built from the
        // builder.
        po2 builder = new po2();
        builder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");

        mo2 adRequest = new mo2(builder);

        try {
            // dl2.a combines adLoader.a with the request, and the result goes to z1 on adLoader.b;
            // a RemoteException is logged and loadAd ends.
            adLoader.b.z1(dl2.a(adLoader.a, adRequest));
        } catch (RemoteException e) {
            d.b.b.b.b.k.R1("Failed to load ad.", e);
        }
    }

}
