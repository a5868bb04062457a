/*
 * Shows the losers list for one of five market segments chosen from a bottom navigation bar, with
 * an up arrow that acts as back. onCreate and navListener both write the static
 * MoversFragment3.indexName and responseRootKey before creating a fresh MoversFragment3 for
 * movers_content. indexName is always "loosers" here, while MainGainers writes "gainers" into the
 * same field. Connectivity is checked through isNetworkAvailable at start and on every tab tap. A
 * banner ad is built in onCreate and shown only once its listener fires.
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

public class MainLosers extends AppCompatActivity {

    public Fragment moversFragment;

    public String selectedTitle = "NIFTY 50";
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * The up arrow enabled in onCreate runs the same path as the system back button. Other items
     * return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_losers);

        getSupportActionBar().setTitle(selectedTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline at start, movers_content stays empty and the title still reads NIFTY 50
        // until a tab is tapped while online.
        if(isNetworkAvailable()) {
            MoversFragment3.indexName = "loosers";
            MoversFragment3.responseRootKey = "NIFTY";
            moversFragment = new MoversFragment3();
            if (moversFragment != null) {
                getSupportActionBar().setTitle(selectedTitle);
                FragmentManager frgManager = getSupportFragmentManager();
                FragmentTransaction ft = frgManager.beginTransaction();
                ft.replace(R.id.movers_content, moversFragment);
                ft.commit();
            }
        }

        // Registering navListener here works because it is a field initializer and already exists
        // at construction.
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
        // above, and adView now refers to this one.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Container width is 0 before layout, so the screen width is used. For example, 1080 px at
        // density 2.625 gives 411.43, which is truncated to 411 dp.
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

        // The parent is adContainer. It is hidden here, and only the listener's A() makes it
        // visible again with a bottom slide-in.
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
     * A null active network gives false; otherwise the network must be both available and
     * connected. getActiveNetworkInfo is called again for each test.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * When offline, it shows a top-centred "Connection failed" toast and returns false, so the
     * tapped item is not selected and the shown list and title stay. When online, the matching id
     * sets the title and key and creates a fresh fragment, and returning true marks the item as
     * selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();

            boolean isNetwork = isNetworkAvailable();

            if(isNetwork) {
                if (id == R.id.navigation_nifty) {
                    selectedTitle = "NIFTY 50";
                    MoversFragment3.indexName = "loosers";
                    MoversFragment3.responseRootKey = "NIFTY";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_bank) {
                    selectedTitle = "NIFTY BANK";
                    MoversFragment3.indexName = "loosers";
                    MoversFragment3.responseRootKey = "BANKNIFTY";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_jr) {
                    selectedTitle = "NIFTY NEXT 50";
                    MoversFragment3.indexName = "loosers";
                    MoversFragment3.responseRootKey = "NIFTYNEXT50";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_fo) {
                    selectedTitle = "F&O SECURITIES";
                    MoversFragment3.indexName = "loosers";
                    MoversFragment3.responseRootKey = "FOSec";
                    moversFragment = new MoversFragment3();
                }
                if (id == R.id.navigation_all) {
                    selectedTitle = "ALL SECURITIES";
                    MoversFragment3.indexName = "loosers";
                    MoversFragment3.responseRootKey = "allSec";
                    moversFragment = new MoversFragment3();
                }
                // If the id matches none of the five, moversFragment still holds the previous
                // instance, which is placed again with the unchanged title. If onCreate was
                // offline and no tab has matched yet, moversFragment is null and nothing is
                // replaced.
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
