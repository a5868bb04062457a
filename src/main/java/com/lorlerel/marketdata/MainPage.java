/*
 * Hosts the main screen: a toolbar with an options menu, a navigation drawer, a content frame into
 * which screens are swapped as fragments, and a banner ad at the bottom. onCreate first updates
 * the rate-prompt counters in SharedPreferences, starts a version check when online, wires the
 * drawer, builds the banner, and finally shows the Home fragment. Menu items, drawer items and
 * back presses either route through showFragment or start other activities, and most of them first
 * test isNetworkAvailable, showing a centred toast instead when offline. currentTitle and
 * currentFragment record which screen is showing and drive the back-press logic.
 */
package com.lorlerel.marketdata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.util.AdsUtils;
import app.market.ui.FeedbackFragment;
import app.market.ui.HolidayFragment;
import app.market.ui.IndicesFragment2;
import app.market.ui.MainFragment;
import app.market.ui.PreOpenFragment;
import app.market.util.NotNowClickListener;
import app.market.util.RatingChangeListener;
import app.market.util.RemindLaterClickListener;
import app.market.util.VersionCheckTask;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class MainPage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set together with currentTitle just before each showFragment call in this class;
     * onBackPressed reads currentTitle to choose between going Home and asking to exit.
     */
    public Fragment currentFragment;
    public String currentTitle;
    public FrameLayout adContainer;
    public AdView adView;

    /**
     * Replaces whatever sits in R.id.content_frame and sets the action bar title; a null fragment
     * leaves both unchanged. The transaction is never added to the back stack, so Back never pops
     * fragments and onBackPressed does the navigation itself.
     */
    public void showFragment(String title, Fragment fragment) {

        if (fragment != null) {
            getSupportActionBar().setTitle(title);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        {

            // The rate prompt keeps its state in the private "rateus" preferences under
            // dontshowagain, launch_count and date_firstlaunch. Once dontshowagain is true the
            // whole block is skipped, so the launch count stops growing.
            final SharedPreferences prefs = getSharedPreferences("rateus", Context.MODE_PRIVATE);

            boolean dontshowagain = prefs.getBoolean("dontshowagain", false);
            if (!dontshowagain) {
                final SharedPreferences.Editor editor = prefs.edit();

                // The incremented count is only staged in the editor; it is written when
                // editor.commit() runs at the end of the block.
                long launch_count = prefs.getLong("launch_count", 0) + 1;
                editor.putLong("launch_count", launch_count);

                // A stored 0 means no first-launch time exists yet, so only the very first counted
                // launch records the current time.
                Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                }

// Wait for at least three launches and one day before asking
                if (launch_count >= 3) {
                    // One day is 1*24*60*60*1000 = 86,400,000 ms, which fits in an int. Example:
                    // with the first launch at time T, a third launch at T+2h shows nothing, while
                    // a fourth launch at T+25h shows the dialog.
                    if (System.currentTimeMillis() >= date_firstLaunch +
                            (1 * 24 * 60 * 60 * 1000)) {
                        LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = factory.inflate(R.layout.app_rate_ask, null);
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                        alertbox.setView(dialogView);
                        final Button notnow = (Button) dialogView.findViewById(R.id.notnow);
                        final Button remindLater = (Button) dialogView.findViewById(R.id.remind);
                        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.appRate);
                        final AlertDialog rateDialog = alertbox.create();
                        // The rating bar and both buttons receive the same editor and dialog, so
                        // anything they stage shares this editor with the launch count staged
                        // above.
                        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(editor, this, rateDialog));


                        remindLater.setOnClickListener(new RemindLaterClickListener(editor, rateDialog));


                        notnow.setOnClickListener(new NotNowClickListener(editor, rateDialog));

                        // Back presses cannot dismiss the prompt, so only its own controls
                        // respond.
                        rateDialog.setCancelable(false);
                        rateDialog.show();
                        // Calling the dialog
                    }
                }
                // Runs after the dialog is shown and on every launch while dontshowagain is false.
                // It persists the new launch count and, on the first launch, the first-launch
                // time.
                editor.commit();
            }
        }

// Add Internet Connection check and App Version Check
        if (isNetworkAvailable()) {
            PackageInfo packageInfo;
            try {
                // Reads this app's own installed version name, which is handed to VersionCheckTask
                // together with this activity.
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageInfo = null;
            }
            new VersionCheckTask(packageInfo.versionName, this).execute();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Register the toggle as a drawer listener and sync its indicator with the drawer state
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the drawer icons in their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);


//Ads
        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 initializationStatus) {
            }
        });
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        String MY_BANNER_AD_UNIT_ID = getString(R.string.Add_banner);

        adView = new AdView(MainPage.this);
        adView.setAdUnitId(MY_BANNER_AD_UNIT_ID);
        // After removeAllViews the container holds only the second AdView, and the adView field
        // refers to that one; it is the instance used by onPause, onResume and onDestroy.
        adContainer.addView(adView);
        adView = new AdView(MainPage.this);
        adView.setAdUnitId(MY_BANNER_AD_UNIT_ID);
        adContainer.removeAllViews();
        adContainer.addView(adView);

// Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = AdsUtils.getDisplayMetrics(display);

        float density = outMetrics.density;

        // getWidth() returns 0 while onCreate runs because layout has not happened yet, so the
        // fallback below supplies the screen width.
        float adWidthPixels = adContainer.getWidth();
// If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent units, truncating. Example: 1080 px at density
        // 2.75 gives 392.7, stored as 392.
        int adWidth = (int) (adWidthPixels / density);
        g_2 adSize = g_2.a(MainPage.this, adWidth);

// Create ad request.
        f_2.a builder = AdsUtils.applyAdSize(adView, adSize);

        f_2 adRequest = new f_2(builder);


// Start loading the ad now so that we can anchor the bottom of the screen.
        adView.b(adRequest);
        // The parent is adContainer, since adView was just added to it. It stays GONE until the
        // listener's A override makes it visible and animates it in from the bottom.
        final FrameLayout adParent = (FrameLayout) adView.getParent();
        adParent.setVisibility(View.GONE);

        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                adParent.setVisibility(View.VISIBLE);
                adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });


        // When offline, no fragment is placed, so the content frame stays empty apart from the
        // toast until a drawer item is chosen while online.
        if (isNetworkAvailable()) {
            currentTitle = "Home";
            currentFragment = new MainFragment();
            showFragment(currentTitle, currentFragment);
        } else {
            showToast("No internet connection");
        }

    }

    /**
     * Opens this app's store page. The market: URI is tried first, and when no activity handles it
     * the ActivityNotFoundException leads to the web URL instead.
     */
    public void openStoreListing() {
        final Uri uri = Uri.parse(AdsUtils.newBuilder("market://details?id=").append(getPackageName()).toString());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store screen off the back stack once it is left. MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as a separate task.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            startActivity(rateAppIntent);
        } catch (final ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AdsUtils.newBuilder("http://play.google.com/store/apps/details?id=").append(getPackageName())
                            .toString())));
        }
    }


    public void showExitDialog() {

        // The dialog cannot be dismissed by Back or outside touches, so one of its two buttons
        // must be pressed.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_for_exit);

        Button btnYes = (Button) dialog.findViewById(R.id.yes);
        Button btnNo = (Button) dialog.findViewById(R.id.no);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent intent = new Intent(getApplicationContext(), MainPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Yes sends the whole task to the background and then finishes this activity; No
                // only closes the dialog.
                moveTaskToBack(true);
                finish();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The DialogBounce style sets the window animations used when the dialog appears and
        // disappears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
        dialog.show();

    }

    public boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself both available and
        // connected; no active network, for example in airplane mode, gives false.
        if (connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isAvailable()
                && connMgr.getActiveNetworkInfo().isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (currentTitle != "Home" && isNetworkAvailable()) {
                currentTitle = "Home";
                currentFragment = new MainFragment();
                showFragment(currentTitle, currentFragment);
            } else {
                showExitDialog();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_page, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Each lifecycle method makes its banner call before super in onPause and onDestroy and
        // after super in onResume, and skips it while adView is null.
        if (adView != null) adView.a();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search and Update skip the network check; Holidays, watch list, More Apps and About show
        // a toast and return false when offline.
        if (id == R.id.search) {
            Intent stockActivity = new Intent(MainPage.this, StockActivity.class);
            stockActivity.putExtra("myScrip", "");
            startActivity(stockActivity);
            return true;
        }

        if (id == R.id.holiday) {
            if (isNetworkAvailable()) {
                currentTitle = "Market Holidays";
                currentFragment = new HolidayFragment();
                showFragment(currentTitle, currentFragment);
                return true;
            } else {
                showToast("No internet connection");
                return false;
            }
        }
        if (id == R.id.watch_list_view) {
            if (isNetworkAvailable()) {
                Intent watchListIntent = new Intent(MainPage.this, IndicesData.class);
                startActivity(watchListIntent);
                return true;
            } else {

                showToast("No internet connection");
                return false;
            }
        }
        // Update has no return of its own, so after openStoreListing the method continues through
        // the remaining checks and ends in super.onOptionsItemSelected.
        if (id == R.id.update) {

            openStoreListing();
        }
        if (id == R.id.more_Apps) {
            if (isNetworkAvailable()) {
                Intent moreAppsIntent = new Intent(MainPage.this, MoreApps.class);
                startActivity(moreAppsIntent);
                return true;
            } else {
                showToast("No internet connection");
                return false;
            }
        }
        if (id == R.id.about) {
            if (isNetworkAvailable()) {
                Intent about = new Intent(MainPage.this, AboutUs.class);
                startActivity(about);
                return true;
            } else {
                showToast("No internet connection");
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer items: the screens are opened only with a network connection, like the menu items;
     * the drawer is closed on every path.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        if (!isNetworkAvailable()) {
            showToast("No internet connection");
            return false;
        }

        // Home, Pre-Open, All Indices and Feedback swap fragments in place; the other items start
        // separate activities, and an unmatched id still returns true.
        if (id == R.id.nav_home) {
            currentTitle = "Home";
            currentFragment = new MainFragment();
            showFragment(currentTitle, currentFragment);
        } else if (id == R.id.nav_live_analysis) {
            startActivity(new Intent(MainPage.this, LiveAnalysisActivity.class));
        } else if (id == R.id.nav_best_movers) {
            startActivity(new Intent(MainPage.this, BestMoversActivity.class));
        } else if (id == R.id.nav_movers) {
            startActivity(new Intent(MainPage.this, MoversActivity.class));
        } else if (id == R.id.nav_search) {
            Intent searchActivity = new Intent(MainPage.this, SearchActivity.class);
            searchActivity.putExtra("myScrip", "");
            startActivity(searchActivity);
        } else if (id == R.id.nav_pre_open) {
            currentTitle = "Pre-Open Market";
            currentFragment = new PreOpenFragment();
            showFragment(currentTitle, currentFragment);
        } else if (id == R.id.nav_all_indices) {
            currentTitle = "All Indices";
            currentFragment = new IndicesFragment2();
            showFragment(currentTitle, currentFragment);
        } else if (id == R.id.nav_feedback) {
            currentTitle = "Feedback";
            currentFragment = new FeedbackFragment();
            showFragment(currentTitle, currentFragment);
        }
        return true;
    }


    @Override
    public void onPause() {
        if (adView != null) adView.c();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.d();
    }
}
