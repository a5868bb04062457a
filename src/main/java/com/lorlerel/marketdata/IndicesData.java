package com.lorlerel.marketdata;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.market.ui.IndicesFragment;

import c.b.c.l;
import c.o.c.a;
import c.o.c.c0;
import c.o.c.m;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import d.b.b.b.a.c_2;
import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class IndicesData extends l {
    public m currentFragment;
    public TabLayout tabLayout;
    public AdView adView;
    public FrameLayout adContainer;
    /**
     * Entry i holds the URL for the tab at position i. The tabs added below must stay in the same
     * order as this array.
     */
    public String[] indicesUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indices_data);
        w().n(0.0F);
        w().t("MARKET WATCH");
        w().m(true);

        try {
            // If this fails, indicesUrls stays null and the indexing at startup and on tab
            // selection depends on it.
            indicesUrls = getResources().getStringArray(R.array.new_indices_url);
        } catch (Exception e) {
            e.printStackTrace();

        }

        tabLayout = findViewById(R.id.tablayout);
        TabLayout.Tab nifty50 = tabLayout.h().b("NIFTY 50");
        tabLayout.a(nifty50, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_bank = tabLayout.h().b("NIFTY BANK");
        tabLayout.a(nifty_bank, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_it = tabLayout.h().b("NIFTY IT");
        tabLayout.a(nifty_it, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_auto = tabLayout.h().b("NIFTY AUTO");
        tabLayout.a(nifty_auto, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_pharma = tabLayout.h().b("NIFTY PHARMA");
        tabLayout.a(nifty_pharma, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_finance = tabLayout.h().b("NIFTY FINANCE");
        tabLayout.a(nifty_finance, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_fmcg = tabLayout.h().b("NIFTY FMCG");
        tabLayout.a(nifty_fmcg, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_metal = tabLayout.h().b("NIFTY METAL");
        tabLayout.a(nifty_metal, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_next_50 = tabLayout.h().b("NIFTY NEXT 50");
        tabLayout.a(nifty_next_50, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_mnc = tabLayout.h().b("NIFTY MNC");
        tabLayout.a(nifty_mnc, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_psu_bank = tabLayout.h().b("NIFTY PSU BANK");
        tabLayout.a(nifty_psu_bank, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_pvt_bank = tabLayout.h().b("NIFTY PVT BANK");
        tabLayout.a(nifty_pvt_bank, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_reality = tabLayout.h().b("NIFTY REALITY");
        tabLayout.a(nifty_reality, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_pse = tabLayout.h().b("NIFTY PSE");
        tabLayout.a(nifty_pse, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_energy = tabLayout.h().b("NIFTY ENERGY");
        tabLayout.a(nifty_energy, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_media = tabLayout.h().b("NIFTY MEDIA");
        tabLayout.a(nifty_media, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_commodities = tabLayout.h().b("NIFTY COMMODITIES");
        tabLayout.a(nifty_commodities, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_infra = tabLayout.h().b("NIFTY INFRA");
        tabLayout.a(nifty_infra, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_india_consumption = tabLayout.h().b("NIFTY INDIA CONSUMPTION");
        tabLayout.a(nifty_india_consumption, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_cpse = tabLayout.h().b("NIFTY CPSE");
        tabLayout.a(nifty_cpse, tabLayout.b.isEmpty());
        TabLayout.Tab nifty_mid_small_cap = tabLayout.h().b("NIFTY MIDSMALLCAP 400");
        tabLayout.a(nifty_mid_small_cap, tabLayout.b.isEmpty());
        // The static field is set before the fragment is created, so the new fragment sees the URL
        // for the first tab. The first tab is shown by default.
        IndicesFragment.selectedIndex = indicesUrls[0];
        currentFragment = new IndicesFragment();
        c0 fragmentManager = r();
        a fragmentTransaction = new a(fragmentManager);
        fragmentTransaction.d(R.id.market_content_frame, currentFragment);
        fragmentTransaction.g();

        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 initializationStatus) {
            }
        });
        adContainer = findViewById(R.id.ad_view_container);
        // The AdView built here is thrown away. removeAllViews() below clears it, so the container
        // only ever holds the second instance.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.addView(adView);
        // From here on, adView refers to the instance that is shown. The lifecycle forwarding in
        // onPause, onResume and onDestroy acts on this one only.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // Before layout has run, the container still reports width 0. The screen width is used
        // instead.
        float adWidthPixels = adContainer.getWidth();
        // Fall back to the screen width while the container has no width yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp for the adaptive ad size, e.g. 1080 px at density 2.75 gives 392
        // dp. The cast drops the fraction.
        int adWidth = (int) ( adWidthPixels / density );


        g_2 adSize = g_2.a(this, adWidth);
        adView.setAdSize(adSize);
        f_2.a adRequestBuilder = new f_2.a();
        f_2 adRequest = new f_2(adRequestBuilder);
        adView.b( adRequest);
        final FrameLayout _adParent = (FrameLayout) adView.getParent();
        // The ad's parent stays hidden until the listener's A callback shows it with a slide-in
        // animation. If that callback never fires, no empty strip is left on screen.
        _adParent.setVisibility(View.GONE);
        adView.setAdListener(new c_2() {
            @Override
            public void A() {
                _adParent.setVisibility(View.VISIBLE);
                _adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });

        TabLayout.d_2 tabSelectedListener = new TabLayout.d_2() {

            @Override
            public void g(TabLayout.Tab tab) {

            }

            @Override
            public void j(TabLayout.Tab tab) {
            }

            @Override
            public void l(TabLayout.Tab tab) {
                int tabPos = tab.d;
                // Position -1 would index outside the URL array, so it is skipped.
                if (tabPos != -1) {
                    // The URL array needs at least as many entries as there are tabs (21 here), or
                    // this lookup throws.
                    IndicesFragment.selectedIndex = indicesUrls[tabPos];
                    // Each selection builds a new fragment and replaces the one in the frame. No
                    // fragment is reused between tabs.
                    currentFragment = new IndicesFragment();
                    if (currentFragment != null) {
                        c0 fragmentManager = r();
                        a fragmentTransaction = new a(fragmentManager);
                        fragmentTransaction.d(R.id.market_content_frame, currentFragment);
                        fragmentTransaction.g();
                    }
                }


            }


        };
        // This guard keeps the same listener object from being registered twice.
        if (!tabLayout.H.contains(tabSelectedListener)) {
            tabLayout.H.add(tabSelectedListener);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        if (itemid == android.R.id.home) {
            g.a();
            return true;
        } else
            return false;
    }


    @Override
    public void onDestroy() {
        // Null checks keep these lifecycle calls safe if onCreate failed before the AdView was
        // created.
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad view is handled before super.onPause(), and after super.onResume() below, so
            // it only runs while the activity is in the foreground.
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
