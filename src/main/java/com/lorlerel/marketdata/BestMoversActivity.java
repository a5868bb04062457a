/*
 * Shows two swipeable pages of movers, one fragment per sort order, under a tab strip, with a
 * banner ad. onCreate fills the pager adapter's fragment and title lists in matching order and
 * attaches the adapter to the ViewPager. It then links the TabLayout to the pager and finally
 * builds and loads a banner sized to the screen width. Unlike the other screens here, the banner's
 * container is never hidden. Up navigation and the null-guarded banner calls in the lifecycle
 * overrides follow the same pattern as the other activities.
 */
package com.lorlerel.marketdata;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.ads.util.AdsUtils;
import app.market.data.adapter.MoversPagerAdapter;
import app.market.ui.MoversFragment;
import app.market.ui.MostActiveFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class BestMoversActivity extends AppCompatActivity {

    public MoversPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    //Ads
    public AdView adView;
    public FrameLayout adContainer;

    @Override
    public void onBackPressed() {
        // A plain pass-through, so the up arrow below gets the framework's default back handling.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movers);
        getSupportActionBar().setTitle("ACTIVE MOVERS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
        viewPager = (ViewPager) findViewById(R.id.viewpager_id);

        // Zero elevation removes the action bar's shadow so nothing separates it visually from the
        // tab strip.
        getSupportActionBar().setElevation(0);
        pagerAdapter = new MoversPagerAdapter(getSupportFragmentManager());
        // Fragments and titles are appended in pairs, so index 0 pairs with "Sort by Volume" and
        // index 1 with "Sort by Value". Both lists are filled before the adapter is attached to
        // the pager.
        pagerAdapter.fragmentList.add(new MostActiveFragment());
        pagerAdapter.titleList.add("Sort by Volume");
        pagerAdapter.fragmentList.add(new MoversFragment());
        pagerAdapter.titleList.add("Sort by Value");

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page from the adapter's page titles and keeps tab
        // selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);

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

        // Replaces the banner created just above; after removeAllViews the container holds only
        // this one.
        adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.Add_banner));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        DisplayMetrics displayMetrics = AdsUtils.getDisplayMetrics(this.getWindowManager().getDefaultDisplay());
        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // The container is normally unmeasured here, so the width comes from the screen: 720
        // pixels at density 2.0 gives an ad width of 360.
        int adWidth = (int) (adWidthPixels / density);
        g_2 adSize = g_2.a(this, adWidth);
        f_2.a adBuilder = AdsUtils.applyAdSize(adView, adSize);
        f_2 adRequest = new f_2(adBuilder);
        // Load the ad
        adView.b(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow takes the same path as the system Back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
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
