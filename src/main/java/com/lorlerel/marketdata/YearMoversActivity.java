/*
 * Builds a two-page pager whose pages are WeekHighLowFragment and WeekHighLowFragment2, titled "52
 * W High" and "52 W Low", and links the tab strip to it. It then places a banner AdView in
 * ad_view_container and requests an ad sized to the container's width in density-independent
 * pixels. The banner is created in onCreate and then handed the activity's pause, resume and
 * destroy calls, so those overrides depend on what onCreate set. The Up arrow acts as back.
 */
package com.lorlerel.marketdata;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ads.util.AdsUtils;
import app.market.data.adapter.MoversPagerAdapter;
import app.market.ui.WeekHighLowFragment;
import app.market.ui.WeekHighLowFragment2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

/**
 * Two-tab screen of the securities at a new 52-week high and a new 52-week low, with a banner ad
 * at the bottom. Started from the live-analysis menu.
 */
public class YearMoversActivity extends AppCompatActivity {

    public MoversPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    //Ads
    public AdView adView;
    public FrameLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movers);
        getSupportActionBar().setTitle("52 WEEK HIGH / LOW");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
        viewPager = (ViewPager) findViewById(R.id.viewpager_id);

        // fragmentList and titleList are filled in step, so a page and its tab title share an
        // index; adding to one without the other shifts every later title onto the wrong page.
        pagerAdapter = new MoversPagerAdapter(getSupportFragmentManager());
        pagerAdapter.fragmentList.add(new WeekHighLowFragment());
        pagerAdapter.titleList.add("52 W High");
        pagerAdapter.fragmentList.add(new WeekHighLowFragment2());
        pagerAdapter.titleList.add("52 W Low");

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Ads - Initialize the Mobile Ads SDK.
        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 initializationStatus) {
            }
        });

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        // Emptying the container first leaves the new AdView as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        DisplayMetrics displayMetrics = AdsUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());
        float density = displayMetrics.density;
        // Before the first layout pass the container's width is 0, so the screen width is used.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // Pixels are converted to dp and truncated: a 1080 px container at density 2.75 gives
        // 392.7, kept as 392, which is the width handed to g_2.a.
        int adWidth = (int) (adWidthPixels / density);
        g_2 adSize = g_2.a(this, adWidth);
        f_2.a adBuilder = AdsUtils.applyAdSize(adView, adSize);
        f_2 adRequest = new f_2(adBuilder);
        adView.b(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled; any other item returns false and is left to other
        // handlers.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // adView is assigned only partway through onCreate, so each lifecycle call checks it
        // first. The banner's call comes before super here and in onDestroy, but after super in
        // onResume: first on the way down, last on the way up.
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }
}
