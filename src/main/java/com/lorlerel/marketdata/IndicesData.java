/*
 * This screen shows Indian market indices as 21 tabs, and one IndicesFragment fills the content
 * frame. Each tab's position is an index into the new_indices_url string array. On a tab switch,
 * that URL goes into IndicesFragment's static selectedIndex and a fresh fragment replaces the
 * frame. A banner AdView is placed in a FrameLayout and sized to the screen width in dp. The
 * container stays hidden until the ad listener's A callback shows it with a slide-in animation.
 * The lifecycle overrides pass each phase on to the ad view.
 */
package com.lorlerel.marketdata;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.market.ui.IndicesFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import d.b.b.b.a.c_2;
import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class IndicesData extends AppCompatActivity {
    public Fragment currentFragment;
    public TabLayout tabLayout;
    public AdView adView;
    public FrameLayout adContainer;
    /**
     * Parallel to the tabs: entry n is the URL for the tab at position n, so the array needs at
     * least 21 entries in the same order as the tabs.
     */
    public String[] indicesUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indices_data);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setTitle("MARKET WATCH");
        // Shows the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            indicesUrls = getResources().getStringArray(R.array.new_indices_url);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The order of the addTab calls fixes each tab's position; for example, "NIFTY IT" is
        // added third, so it is position 2 and uses indicesUrls[2].
        tabLayout = findViewById(R.id.tablayout);
        TabLayout.Tab nifty50 = tabLayout.newTab().setText("NIFTY 50");
        tabLayout.addTab(nifty50);
        TabLayout.Tab nifty_bank = tabLayout.newTab().setText("NIFTY BANK");
        tabLayout.addTab(nifty_bank);
        TabLayout.Tab nifty_it = tabLayout.newTab().setText("NIFTY IT");
        tabLayout.addTab(nifty_it);
        TabLayout.Tab nifty_auto = tabLayout.newTab().setText("NIFTY AUTO");
        tabLayout.addTab(nifty_auto);
        TabLayout.Tab nifty_pharma = tabLayout.newTab().setText("NIFTY PHARMA");
        tabLayout.addTab(nifty_pharma);
        TabLayout.Tab nifty_finance = tabLayout.newTab().setText("NIFTY FINANCE");
        tabLayout.addTab(nifty_finance);
        TabLayout.Tab nifty_fmcg = tabLayout.newTab().setText("NIFTY FMCG");
        tabLayout.addTab(nifty_fmcg);
        TabLayout.Tab nifty_metal = tabLayout.newTab().setText("NIFTY METAL");
        tabLayout.addTab(nifty_metal);
        TabLayout.Tab nifty_next_50 = tabLayout.newTab().setText("NIFTY NEXT 50");
        tabLayout.addTab(nifty_next_50);
        TabLayout.Tab nifty_mnc = tabLayout.newTab().setText("NIFTY MNC");
        tabLayout.addTab(nifty_mnc);
        TabLayout.Tab nifty_psu_bank = tabLayout.newTab().setText("NIFTY PSU BANK");
        tabLayout.addTab(nifty_psu_bank);
        TabLayout.Tab nifty_pvt_bank = tabLayout.newTab().setText("NIFTY PVT BANK");
        tabLayout.addTab(nifty_pvt_bank);
        TabLayout.Tab nifty_reality = tabLayout.newTab().setText("NIFTY REALITY");
        tabLayout.addTab(nifty_reality);
        TabLayout.Tab nifty_pse = tabLayout.newTab().setText("NIFTY PSE");
        tabLayout.addTab(nifty_pse);
        TabLayout.Tab nifty_energy = tabLayout.newTab().setText("NIFTY ENERGY");
        tabLayout.addTab(nifty_energy);
        TabLayout.Tab nifty_media = tabLayout.newTab().setText("NIFTY MEDIA");
        tabLayout.addTab(nifty_media);
        TabLayout.Tab nifty_commodities = tabLayout.newTab().setText("NIFTY COMMODITIES");
        tabLayout.addTab(nifty_commodities);
        TabLayout.Tab nifty_infra = tabLayout.newTab().setText("NIFTY INFRA");
        tabLayout.addTab(nifty_infra);
        TabLayout.Tab nifty_india_consumption = tabLayout.newTab().setText("NIFTY INDIA CONSUMPTION");
        tabLayout.addTab(nifty_india_consumption);
        TabLayout.Tab nifty_cpse = tabLayout.newTab().setText("NIFTY CPSE");
        tabLayout.addTab(nifty_cpse);
        TabLayout.Tab nifty_mid_small_cap = tabLayout.newTab().setText("NIFTY MIDSMALLCAP 400");
        tabLayout.addTab(nifty_mid_small_cap);
        // The first added tab starts selected, so the initial content pairs with indicesUrls[0];
        // the URL is passed through the static field because the fragment is built with no
        // arguments.
        IndicesFragment.selectedIndex = indicesUrls[0];
        currentFragment = new IndicesFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is already in the frame before adding the new one.
        fragmentTransaction.replace(R.id.market_content_frame, currentFragment);
        fragmentTransaction.commit();

        // The callback passed here ignores the status object it receives.
        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 initializationStatus) {
            }
        });
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.addView(adView);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));

        // Clears the first AdView out of the container, so only the second one, which the adView
        // field now refers to, is displayed and configured below.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixels per dp, used to convert the width below.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Fall back to the screen width while the container has no width yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp and truncates; for example, 1080 px at density 2.75 gives 392.7,
        // stored as 392.
        int adWidth = (int) ( adWidthPixels / density );


        g_2 adSize = g_2.a(this, adWidth);
        adView.setAdSize(adSize);
        f_2.a adRequestBuilder = new f_2.a();
        f_2 adRequest = new f_2(adRequestBuilder);
        adView.b( adRequest);
        // The parent is adContainer, because adView was just added to it; it is hidden until the
        // listener below reveals it.
        final FrameLayout adParent = (FrameLayout) adView.getParent();
        adParent.setVisibility(View.GONE);
        adView.setAdListener(new c_2() {
            @Override
            public void A() {
                adParent.setVisibility(View.VISIBLE);
                adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getPosition returns -1 for a tab that is not attached to a TabLayout, which the
                // next check skips.
                int tabPos = tab.getPosition();
                if (tabPos != -1) {
                    // Setting the static field before the new fragment is created keeps the
                    // selected tab and the shown content in step.
                    IndicesFragment.selectedIndex = indicesUrls[tabPos];
                    currentFragment = new IndicesFragment();
                    if (currentFragment != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.market_content_frame, currentFragment);
                        fragmentTransaction.commit();
                    }
                }


            }


        };
        // addOnTabSelectedListener ignores a listener that is already registered.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // For other items it returns false, so the default menu handling still runs.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return false;
    }


    @Override
    public void onDestroy() {
        // The ad view is notified before the activity's own teardown.
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad view is paused before the activity, and resumed after it in onResume, mirroring
        // the order.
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
}
