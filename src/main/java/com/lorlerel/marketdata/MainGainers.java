/*
 * Shows the gainers list for one of five market segments, switched with a bottom navigation bar.
 * onCreate and navListener both set the static fields MoversFragment3.indexName and
 * responseRootKey, then create a fresh MoversFragment3 and place it in movers_content. The action
 * bar title follows the selected segment through selectedTitle. onCreate also builds a banner ad
 * that stays hidden until its listener reveals it, and the lifecycle overrides call that banner.
 */
package com.lorlerel.marketdata;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.ads.util.AdsUtils;

import app.market.ui.MoversFragment3;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class MainGainers extends AppCompatActivity {

    public Fragment moversFragment;

    /**
     * Starts as the NIFTY 50 title, which matches the NIFTY key used for the first list in
     * onCreate.
     */
    public String selectedTitle = "NIFTY 50";
    public AdView adView;
    public FrameLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gainers);

        getSupportActionBar().setTitle(selectedTitle);

        // These are static fields, shared with MainLosers, which writes "loosers" into the same
        // indexName. The first list always uses the NIFTY key and, unlike MainLosers, is shown
        // without a connectivity check.
        MoversFragment3.indexName = "gainers";
        MoversFragment3.responseRootKey = "NIFTY";
        moversFragment = new MoversFragment3();
        if (moversFragment != null) {
            getSupportActionBar().setTitle(selectedTitle);
            FragmentManager frgManager = getSupportFragmentManager();
            FragmentTransaction ft = frgManager.beginTransaction();
            ft.replace(R.id.movers_content, moversFragment);
            ft.commit();
        }

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);

        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 status) { }
        });

        adContainer = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.addView(adView);

        // This second instance is the banner that remains: removeAllViews drops the one added just
        // above.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Container width is 0 before layout, so the screen width is used. For example, 1080 px /
        // 2.625 = 411.43, which is truncated to 411 dp.
        DisplayMetrics displayMetrics = AdsUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());
        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int)(adWidthPixels / density);
        g_2 adSize = g_2.a(this, adWidth);
        f_2.a builder = AdsUtils.applyAdSize(adView, adSize);
        f_2 adRequest = new f_2(builder);
        adView.b(adRequest);

        // The parent is adContainer. It stays hidden until the listener's A() makes it visible and
        // slides it in.
        final FrameLayout adWrapper = (FrameLayout) adView.getParent();
        adWrapper.setVisibility(View.GONE);
        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                adWrapper.setVisibility(View.VISIBLE);
                adWrapper.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it. Connectivity is
     * read inline, and a null active network counts as offline. When offline, it shows a
     * top-centred "Connection failed" toast and returns false, which leaves the tapped item
     * unselected and the current list and title in place.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            boolean isNetwork = (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isAvailable()
                    && connectivityManager.getActiveNetworkInfo().isConnected());

            // Each matching id sets the title and key and creates a new fragment. An id matching
            // none of the five leaves moversFragment pointing at the previously created instance,
            // which the replace below reuses.
            if(isNetwork) {
                if (id == R.id.navigation_nifty) {
                    selectedTitle = "NIFTY 50";
                    MoversFragment3.indexName = "gainers";
                    MoversFragment3.responseRootKey = "NIFTY";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_bank) {
                    selectedTitle = "NIFTY BANK";
                    MoversFragment3.indexName = "gainers";
                    MoversFragment3.responseRootKey = "BANKNIFTY";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_jr) {
                    selectedTitle = "NIFTY NEXT 50";
                    MoversFragment3.indexName = "gainers";
                    MoversFragment3.responseRootKey = "NIFTYNEXT50";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_fo) {
                    selectedTitle = "F&O SECURITIES";
                    MoversFragment3.indexName = "gainers";
                    MoversFragment3.responseRootKey = "FOSec";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_all) {
                    selectedTitle = "ALL SECURITIES";
                    MoversFragment3.indexName = "gainers";
                    MoversFragment3.responseRootKey = "allSec";
                    moversFragment = new MoversFragment3();
                }
                if (moversFragment != null) {
                    getSupportActionBar().setTitle(selectedTitle);
                    FragmentManager frgManager = getSupportFragmentManager();
                    FragmentTransaction ft = frgManager.beginTransaction();
                    ft.replace(R.id.movers_content, moversFragment);
                    ft.commit();
                }
                return true;
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                return false;
            }
        }
    };

    /**
     * onDestroy and onPause call the banner before the superclass method, while onResume calls it
     * after the superclass method.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }
}
