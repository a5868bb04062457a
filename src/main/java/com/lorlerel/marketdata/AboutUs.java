/*
 * Shows a screen with an up-enabled action bar, a banner ad and click handlers that open fixed web
 * addresses in another app. onCreate builds a banner sized to the screen width in
 * density-independent pixels and loads it. It keeps the banner's container hidden until the ad
 * listener's callback shows it with a slide-in animation. Each click handler passes one fixed URL
 * to openUrl, which hands it to the system as a view intent. The lifecycle overrides act on the
 * banner only while adView is set.
 */
package com.lorlerel.marketdata;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.ads.util.AdsUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class AboutUs extends AppCompatActivity {
    //Ads
    public FrameLayout adContainer;
    /**
     * Refers to the banner that ends up in adContainer; the pause, resume and destroy overrides
     * use it only while it is non-null.
     */
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().setTitle("About Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ads - Initialize the Mobile Ads SDK.
        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 initializationStatus) {
            }
        });

        // Find the Ad Container
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Add banner Ad
        adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.Add_banner));
        adContainer.addView(adView);

        // This second banner replaces the first: removeAllViews empties the container, so from
        // here on adView is the container's only child, which the getParent() call below relies
        // on.
        adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.Add_banner));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        DisplayMetrics displayMetrics = AdsUtils.getDisplayMetrics(this.getWindowManager().getDefaultDisplay());
        float density = displayMetrics.density;
        // This early in onCreate the container has normally not been measured, so getWidth()
        // returns 0 and the screen width is used instead.
        float adWidthPixels = adContainer.getWidth();
        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // Converts pixels to density-independent pixels: a 1080-pixel-wide screen at density 2.75
        // gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (adWidthPixels / density);
        g_2 adSize = g_2.a(this, adWidth);
        f_2.a adBuilder = AdsUtils.applyAdSize(adView, adSize);
        f_2 adRequest = new f_2(adBuilder);
        // Load the ad
        adView.b(adRequest);

        // The parent is adContainer, where this view was just added; it is final so the listener
        // can reach it.
        final FrameLayout adParent = (FrameLayout) adView.getParent();

        // Hidden before the listener is attached, so the ad area takes no space until the callback
        // below makes it visible and slides it in from the bottom; if that callback never runs,
        // the area stays gone.
        adParent.setVisibility(View.GONE);
        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                // Code to be executed when an ad finishes loading.
                adParent.setVisibility(View.VISIBLE);
                adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow reports android.R.id.home and goes through onBackPressed,
        // which here just finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Returning false tells the framework this item was not handled here.
        return false;
    }

    /**
     * Uri.parse does no validation; startActivity throws ActivityNotFoundException if no installed
     * app can view the address.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Each handler from here down has the (View) signature a layout onClick attribute needs,
     * ignores the view, and opens one fixed address through openUrl.
     */
    public void openAccount(View view) {
        String url = "http://upstox.com/3-in-1account/IndusStox/register?f=REFERRAL_ID";
        openUrl(url);
    }

    public void getUpstocks(View view) {
        String url = "http://upstox.com/open-account/?f=REFERRAL_ID";
        openUrl(url);
    }

    public void getZerodha(View view) {
        String url = "https://zerodha.com/open-account?c=REFERRAL_ID";
        openUrl(url);
    }

    public void getAngel(View view) {
        String url = "http://tinyurl.com/y7mtntg2";
        openUrl(url);
    }

    public void getAliceBlue(View view) {
        String url = "https://app.aliceblueonline.com/OpenAccount.aspx?C=REFERRAL_ID&C=REFERRAL_ID";
        openUrl(url);
    }
    /**
     * Finishes directly, skipping the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }
}
