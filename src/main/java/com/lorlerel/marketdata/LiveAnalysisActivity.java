/*
 * Hosts a market-analysis screen in which a slide-in side menu chooses which report fragment fills
 * the main frame. The menu click handlers take the tapped View. Each one closes the menu and
 * checks connectivity, then moves the border highlight from previousView to the tapped item and
 * passes a new fragment to showFragment. The menu has two collapsible sections that behave as an
 * accordion: open_drawer and open_derivities_drawer treat a layout height of 0 as collapsed, and
 * expanding one section collapses the other. onCreate sets the starting section state, builds a
 * banner ad that stays hidden until its listener shows it, and shows the movers report when
 * online.
 */
package com.lorlerel.marketdata;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.util.AdsUtils;

import app.market.ui.ActiveEquitiesFragment;
import app.market.ui.BusinessGrowthFragment;
import app.market.ui.IndexPerformanceFragment;
import app.market.ui.LargeDealsFragment;
import app.market.ui.OptionChainFragment2;
import app.market.ui.PriceBandFragment;
import app.market.ui.Top20MoversFragment;
import app.market.ui.VolumeGainersFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class LiveAnalysisActivity extends AppCompatActivity {

    /**
     * mainDrawer and navDrawer are shown and hidden together, and navDrawer's visibility is the
     * flag that every open or close check in this class reads.
     */
    public LinearLayout mainDrawer;
    public LinearLayout navDrawer;
    /**
     * Bodies of the two menu sections. A layout height of exactly 0 marks a section as collapsed,
     * and WRAP_CONTENT marks it as expanded.
     */
    public LinearLayout capitalDropDown;
    public LinearLayout derivativesDropDown;
    public RelativeLayout capitalDrawer;
    public RelativeLayout derivativesDrawer;

    public TextView capitalLabel;
    public TextView derivativesLabel;
    public TextView gainersLabel;
    public ImageView capitalIcon;
    public ImageView derivativesIcon;

    public Fragment currentFragment;
    /**
     * Menu item currently drawn with the coloured border. It is null until the first fragment is
     * shown, which clearHighlight tolerates.
     */
    public View previousView;

    /**
     * Created in onCreate; the lifecycle overrides check it for null before calling it.
     */
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * Home is the menu icon set in onCreate, and it toggles the side menu. When navDrawer is GONE,
     * both layers are made visible and faded in, and mainDrawer slides back to x = 0. Otherwise
     * mainDrawer is animated to -300 px and both layers are set GONE. Any other item returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            if(navDrawer.getVisibility() == View.GONE) {
                mainDrawer.setVisibility(View.VISIBLE);
                mainDrawer.animate()
                        .translationX(0)
                        .alpha(1.0f)
                        .setDuration(400);
                navDrawer.setVisibility(View.VISIBLE);
                navDrawer.animate()
                        .alpha(1.0f)
                        .setDuration(300);
            } else {
                mainDrawer.animate()
                        .translationX(-300)
                        .alpha(0.0f)
                        .setDuration(400);
                mainDrawer.setVisibility(View.GONE);
                navDrawer.setVisibility(View.GONE);
                navDrawer.animate()
                        .alpha(0.0f)
                        .setDuration(500);
            }

            return true;
        }

        return false;
    }

    /**
     * Does nothing unless navDrawer is VISIBLE, so onCreate and every menu handler can call it
     * without checking first. Unlike the home toggle, it leaves mainDrawer's translation at 0.
     */
    public void hideDrawer() {

        if(navDrawer.getVisibility() == View.VISIBLE) {
            mainDrawer.setVisibility(View.GONE);
            mainDrawer.animate()
                    .translationX(0)
                    .alpha(0.0f)
                    .setDuration(400);
            navDrawer.setVisibility(View.GONE);
            navDrawer.animate()
                    .alpha(0.0f)
                    .setDuration(300);
        }
    }

    /**
     * Returns true only when an active network exists and reports both available and connected. A
     * null active network gives false, and the menu handlers then do nothing beyond closing the
     * menu.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null
                && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected());
    }

    /**
     * Sets the action bar title, replaces whatever occupies main_frame with the given fragment,
     * and records currentView for the next selection. This overwrites previousView, so callers
     * clear the old highlight before calling it.
     */
    public void showFragment(String title, Fragment fragment, View currentView) {

        getSupportActionBar().setTitle(title);

        FragmentManager frgManager = getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.main_frame, fragment);
        ft.commit();

        this.previousView = currentView;
    }

    /**
     * The null check covers a selection made before any report has been shown, when previousView
     * is still unset.
     */
    public void clearHighlight(View view) {
        if(view != null)
            view.setBackgroundResource(R.drawable.balck_borders);
    }
    public void highlight(View view) {
        view.setBackgroundResource(R.drawable.bg_border_colored);
    }

    /**
     * Click handler that closes the menu; the view argument is not used.
     */
    public void close_drawer(View view) {
        hideDrawer();
    }

    /**
     * Toggles the capital section. If its height is 0, it expands: WRAP_CONTENT, fade-in, minus
     * icon, accent background. It also forces the derivatives section collapsed, with a plus icon
     * and bordered background. Otherwise it only collapses itself. The label colour is chosen in
     * either branch and applied once at the end. For example, onCreate leaves capital expanded, so
     * the first tap collapses it and the next tap expands it again.
     */
    public void open_drawer(View view) {

        String capitalColor;

        if(capitalDropDown.getLayoutParams().height == 0) {

            capitalDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            capitalDropDown.animate().alpha(1.0f).setDuration(500);

            derivativesDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            derivativesDropDown.animate().alpha(0.0f).setDuration(500);
            derivativesDrawer.setBackgroundResource(R.drawable.only_borders);
            derivativesLabel.setTextColor(Color.parseColor("#36576b"));
            derivativesIcon.setImageResource(R.mipmap.plus);

            capitalIcon.setImageResource(R.mipmap.minus);
            capitalDrawer.setBackgroundColor(Color.parseColor("#FF5F02"));

            capitalColor = "#FFFFFF";
        } else {
            capitalDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            capitalDropDown.animate().alpha(0.0f).setDuration(500);
            capitalIcon.setImageResource(R.mipmap.plus);
            capitalDrawer.setBackgroundResource(R.drawable.only_borders);
            capitalColor = "#36576b";

        }
        capitalLabel.setTextColor(Color.parseColor(capitalColor));
    }

    /**
     * Mirror of open_drawer for the derivatives section. Expanding it collapses the capital
     * section, so after either toggle at most one section is expanded.
     */
    public void open_derivities_drawer(View view) {

        String derivativesLabelColor;
        if(derivativesDropDown.getLayoutParams().height == 0) {

            derivativesDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            derivativesDropDown.animate().alpha(1.0f).setDuration(500);

            capitalDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            capitalDropDown.animate().alpha(0.0f).setDuration(500);
            capitalDrawer.setBackgroundResource(R.drawable.only_borders);
            capitalLabel.setTextColor(Color.parseColor("#36576b"));
            capitalIcon.setImageResource(R.mipmap.plus);

            derivativesIcon.setImageResource(R.mipmap.minus);
            derivativesDrawer.setBackgroundColor(Color.parseColor("#FF5F02"));
            derivativesLabelColor = "#FFFFFF";
        } else {
            derivativesDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            derivativesDropDown.animate().alpha(0.0f).setDuration(500);
            derivativesIcon.setImageResource(R.mipmap.plus);
            derivativesDrawer.setBackgroundResource(R.drawable.only_borders);
            derivativesLabelColor = "#36576b";
        }

        derivativesLabel.setTextColor(Color.parseColor(derivativesLabelColor));
    }

    /**
     * Pattern shared by the report handlers: close the menu first, then, only when online, clear
     * the old highlight, highlight the tapped view and show a new fragment instance. Offline, the
     * tap only closes the menu, and the current report and highlight stay as they were.
     */
    public void most_active(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Most Active Equities", currentFragment = new ActiveEquitiesFragment(), view);
        }
    }

    public void open_movers(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Top 20 movers", currentFragment = new Top20MoversFragment(), view);
        }
    }

    public void open_index_performance(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Index Performance", currentFragment = new IndexPerformanceFragment(), view);
        }
    }

    /**
     * Starts YearMoversActivity instead of swapping a fragment, so previousView and the highlight
     * are left unchanged.
     */
    public void open_week_movers(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {
            startActivity(new Intent(this, YearMoversActivity.class));
        }
    }

    public void open_price_band(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Price Band Hitters", currentFragment = new PriceBandFragment(), view);
        }
    }

    public void open_volume_gainers(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Volume Gainers", currentFragment = new VolumeGainersFragment(), view);
        }
    }

    public void open_business_growth(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Turnover & Business Growth", currentFragment = new BusinessGrowthFragment(), view);
        }
    }

    public void open_option_chain(View view) {



        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Option Chain", currentFragment = new OptionChainFragment2(), view);
        }
    }

    public void open_large_deal(View view) {

        hideDrawer();

        if(isNetworkAvailable()) {

            clearHighlight(previousView);
            highlight(view);
            showFragment("Large Deal", currentFragment = new LargeDealsFragment(), view);
        }
    }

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

    /**
     * Back closes an open menu, using the same steps as hideDrawer, instead of leaving the screen.
     * Only when the menu is already closed does the default back behaviour run.
     */
    @Override
    public void onBackPressed() {

        if(navDrawer.getVisibility() == View.VISIBLE) {
            mainDrawer.setVisibility(View.GONE);
            mainDrawer.animate()
                    .translationX(0)
                    .alpha(0.0f)
                    .setDuration(400);
            navDrawer.setVisibility(View.GONE);
            navDrawer.animate()
                    .alpha(0.0f)
                    .setDuration(300);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_analysis);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Live Analysis");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);

        // These lookups must happen before anything else reads the fields. hideDrawer, the toggles
        // and the handlers all use them without null checks.
        navDrawer = findViewById(R.id.nav_drawer);
        mainDrawer = findViewById(R.id.main_drawer);
        capitalDropDown = findViewById(R.id.drop_down);
        derivativesDropDown = findViewById(R.id.drop_down2);
        capitalDrawer = findViewById(R.id.drawer);
        derivativesDrawer = findViewById(R.id.drawer2);
        capitalLabel = findViewById(R.id.capital);
        gainersLabel = findViewById(R.id.gainers);
        derivativesLabel = findViewById(R.id.derivatives);
        capitalIcon = findViewById(R.id.img);
        derivativesIcon = findViewById(R.id.img2);

        // Starts with capital expanded and derivatives collapsed at height 0. This is the state
        // that each toggle's first tap flips.
        capitalDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        capitalIcon.setImageResource(R.mipmap.minus);
        capitalDrawer.setBackgroundColor(Color.parseColor("#FF5F02"));
        capitalLabel.setTextColor(Color.parseColor("#FFFFFF"));

        derivativesDropDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Has an effect only if the layout inflates navDrawer as VISIBLE.
        hideDrawer();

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
        // Ad width in dp is the container width in px divided by density. getWidth() is still 0
        // before the first layout pass, as it is during onCreate, so the screen width is used. For
        // example, 1080 px at density 2.625 gives 411.43, which is truncated to 411.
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

        // The parent is adContainer, because adView was just added to it. It is hidden here, and
        // the listener's A() is the only code that shows it again, with a slide-in from the
        // bottom.
        final FrameLayout adWrapper = (FrameLayout) adView.getParent();
        adWrapper.setVisibility(View.GONE);
        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                adWrapper.setVisibility(View.VISIBLE);
                adWrapper.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });

        // Initial report: gainersLabel is highlighted and passed as currentView, so the first menu
        // selection clears it. When offline, main_frame stays empty and previousView stays null.
        if(isNetworkAvailable()) {

            highlight(gainersLabel);
            showFragment("Top 20 movers", currentFragment = new Top20MoversFragment(), gainersLabel);
        }
    }
}
