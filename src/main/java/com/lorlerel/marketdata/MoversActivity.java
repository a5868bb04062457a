/*
 * Shows two tabbed market-mover lists and a bottom banner ad. onCreate fills a MoversPagerAdapter
 * with two fragments and their titles in matching order, binds it to the ViewPager and TabLayout,
 * then builds the banner with a width-based size and keeps it hidden until its listener fires. Tab
 * selection and the pager share one index space, so tab position maps straight to the page. The
 * lifecycle overrides forward to the ad view on pause, resume and destroy.
 */
package com.lorlerel.marketdata;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.ads.util.AdsUtils;
import app.market.data.adapter.MoversPagerAdapter;
import app.market.ui.GainersFragment;
import app.market.ui.MoversFragment3;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;
import d.b.b.b.e.a.qo2;

public class MoversActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    public AdView adView;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public MoversPagerAdapter pagerAdapter;


    public FrameLayout adContainer;


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Works because setupWithViewPager built the tabs from the adapter, so tab position N is
        // always page N.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movers);

        getSupportActionBar().setTitle("NIFTY MOVERS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
        viewPager = (ViewPager) findViewById(R.id.viewpager_id);
        getSupportActionBar().setElevation(0f);
        pagerAdapter = new MoversPagerAdapter(getSupportFragmentManager());
        // fragmentList and titleList are parallel lists: index 0 is the gainers page, index 1 the
        // losers page, and each title must be added right after its fragment.
        pagerAdapter.fragmentList.add(new GainersFragment());
        pagerAdapter.titleList.add("Nifty Gainers");
        // These are static fields, so they must be set before the MoversFragment3 instance is
        // created, and every MoversFragment3 in the process sees the same values.
        MoversFragment3.indexName = "loosers";
        MoversFragment3.responseRootKey = "NIFTY";
        pagerAdapter.fragmentList.add(new MoversFragment3());
        pagerAdapter.titleList.add("Nifty Losers");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


        // Initialize the Mobile Ads SDK.
        d.b.b.b.a.p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 status) {
            }
        });



        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.addView(adView);

        // Only this second view stays in the container and in the adView field, because
        // removeAllViews detaches the one added just above.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        DisplayMetrics displayMetrics = AdsUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());
        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // Width is converted from pixels to dp and truncated; for example 1080 px at density 2.75
        // gives 392.7, cast to 392.
        g_2 adSize = g_2.a(this, (int) (adWidthPixels / density));
        f_2.a builder = AdsUtils.applyAdSize(adView, adSize);
        //Building the ad request
        f_2 adRequest =  new f_2(builder);
        // Loading an ad into the AdView
        adView.b(adRequest);
        // The parent is adContainer, since the view was just added to it; it starts hidden so no
        // empty space shows before the listener runs.
        FrameLayout adWrapper = (FrameLayout) adView.getParent();
        adWrapper.setVisibility(View.GONE);
        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                // Shows the container and plays a slide-in from the bottom once the listener's A
                // callback runs.
                adWrapper.setVisibility(View.VISIBLE);
                adWrapper.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }

        });


        new qo2(this);
        p.j(this, "Context cannot be null");
        // Set after setupWithViewPager so this activity handles tab clicks by moving the pager.
        tabLayout.setOnTabSelectedListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action bar's up arrow is handled, as a back press; every other item returns
        // false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    /** Called when leaving the activity  */
    @Override
    public void onPause() {

        if (adView != null) {
            // Called before super.onPause, while onResume calls d only after super.onResume and
            // onDestroy calls a before super.onDestroy.
            adView.c();
        }

        super.onPause();
    }

    /** Called when returning to the activity  */
    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.d();
        }
    }

    /** Called before the activity is destroyed  */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }
}
