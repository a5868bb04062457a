/*
 * Shows a live chart for one stock symbol in a WebView, with a loading dialog, a refresh action
 * and a banner ad. onCreate reads the symbol from the launching intent and turns it into a chart
 * address. It then configures the WebView for JavaScript, cookies, storage and popup windows and
 * loads the page. A WebViewClient shows the loading dialog when each page starts and dismisses it
 * when the page finishes. ChartChromeClient opens each window the page requests in its own WebView
 * inside an AlertDialog and closes it when the page asks. onDestroy dismisses the dialogs and
 * destroys the WebViews.
 */
package com.lorlerel.marketdata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.util.AdsUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

public class Chart extends AppCompatActivity {

    public WebView webView;
    /**
     * scrip starts as the symbol from the intent and is rewritten before it is appended to
     * chartUrl; refresh reloads chartUrl.
     */
    public String chartUrl, scrip;
    /**
     * Created by showLoadingDialog during onCreate, before any page load; the page callbacks,
     * refresh and onDestroy all use it afterwards.
     */
    public Dialog loadingDialog;

    //Ads
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * onCreateWindow is invoked only because the main WebView enables multiple windows and lets
     * scripts open them; the popup state lives in the activity fields popupWebView and
     * popupDialog.
     */
    public class ChartChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView view) {
            // Any failure is logged and skipped, such as both fields still being null when no
            // popup was opened. The separate try blocks let the dialog still be dismissed if
            // destroying the page failed.
            try{
                popupWebView.destroy();
            } catch (Exception e){
                Log.d("Destroyed with Error ",e.getStackTrace().toString());
            }
            try{
                popupDialog.dismiss();
            } catch (Exception e){
                Log.d("Dismissed with Error: ",e.getStackTrace().toString());
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Uses appContext, which onCreate sets before the first page load, so it is non-null
            // by the time a page can request a window. Each request overwrites popupWebView and
            // popupDialog, so they refer to the newest popup.
            popupWebView = new WebView(appContext);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            // A fresh ChartChromeClient lets the popup open and close further windows through this
            // same path.
            popupWebView.setWebChromeClient(new ChartChromeClient());
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setSaveFormData(true);
            popupWebView.getSettings().setEnableSmoothTransition(true);
            popupWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19yourAppName");
            popupDialog = new AlertDialog.Builder(Chart.this).create();
            popupDialog.setTitle("");
            popupDialog.setView(popupWebView);
            // Close destroys the popup's page before dismissing, matching the cancel path below.
            popupDialog.setButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    popupWebView.destroy();
                    dialog.dismiss();
                }
            });
            // Back or an outside touch closes the popup too, and its page goes with it.
            popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    popupWebView.destroy();
                }
            });
            popupDialog.show();
            // AlertDialog sets these flags when its content holds no view it treats as a text
            // editor, which keeps the soft keyboard from opening for fields in the popup page.
            // Clearing them after show() lets the keyboard appear.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            CookieManager webCookieManager = CookieManager.getInstance();
            webCookieManager.setAcceptCookie(true);
            // Per-WebView third-party cookie control exists only from API 21; older releases rely
            // on the setAcceptCookie call alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webCookieManager.setAcceptThirdPartyCookies(popupWebView, true);
                webCookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            // The new window is handed back through the message: the transport receives
            // popupWebView, sendToTarget delivers it, and returning true reports that a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    public WebView popupWebView;
    public AlertDialog popupDialog;
    public Context appContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        webView = (WebView) findViewById(R.id.webChart);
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
        int adWidth = (int) (adWidthPixels / density);
        g_2 adSize = g_2.a(this, adWidth);
        f_2.a adBuilder = AdsUtils.applyAdSize(adView, adSize);
        f_2 adRequest = new f_2(adBuilder);
        // Load the ad
        adView.b(adRequest);

        final FrameLayout adParent = (FrameLayout) adView.getParent();

        adParent.setVisibility(View.GONE);
        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                // Code to be executed when an ad finishes loading.
                adParent.setVisibility(View.VISIBLE);
                adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }

        });

        // Requires the launching intent to carry extras with a "myScrip" string; getExtras()
        // returns null when there are none, and the next line would then throw.
        Bundle scripBundle = getIntent().getExtras();
        scrip = scripBundle.getString("myScrip");
        // Must run before any page loads, because the page callbacks, refresh and onDestroy all
        // use loadingDialog.
        showLoadingDialog();
        getSupportActionBar().setTitle(scrip + ": Chart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        chartUrl = AdsUtils.appendTwoStrings(new StringBuilder().append("https://in.finance.yahoo.com/chart/"), scrip, ".NS");
        // Both characters become underscores before the symbol goes into the address, e.g. "A&B"
        // becomes "A_B" and "X-Y" becomes "X_Y".
        scrip = scrip.replace("&", "_");
        scrip = scrip.replace("-", "_");
        // The symbol follows a percent-encoded "NSE:" prefix, so "ABC" gives symbol=NSE%3AABC;
        // this is the address loaded now and on every refresh.
        chartUrl = AdsUtils.newBuilder("https://in.tradingview.com/chart/?symbol=NSE%3A").append(scrip).toString();
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        CookieSyncManager.getInstance().startSync();
        CookieSyncManager.getInstance().sync();
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19yourAppName");
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        webView.setWebChromeClient(new ChartChromeClient());
        // These two settings are what route the page's window.open calls to
        // ChartChromeClient.onCreateWindow.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // Must be set before any popup can be requested; loading only starts further down, so this
        // order holds.
        appContext = getApplicationContext();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(chartUrl);
        // Replaces the plain client set earlier. Because it does not override URL handling, links
        // the page follows stay inside this WebView. Every navigation, refresh included, shows the
        // loading dialog at start and hides it at finish.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Errors are printed and ignored so a failing dismiss cannot break the page
                // callback.
                try {
                    // Hide the loading dialog once the page is ready
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.refresh){
            // Counts as online only when there is an active network that is both available and
            // connected; getActiveNetworkInfo() returns null with no network, and the first check
            // catches that before the other calls.
            ConnectivityManager cm =(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = cm.getActiveNetworkInfo()!= null && cm.getActiveNetworkInfo().isAvailable()
                                    && cm.getActiveNetworkInfo().isConnected();
            if(connected){
                webView.loadUrl(chartUrl);
                // Shown right away rather than waiting for onPageStarted; calling show() on a
                // dialog that is already showing adds nothing.
                loadingDialog.show();
            } else {
                Toast.makeText(getApplicationContext(),"Connection failed, Try again!",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Refresh also falls through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog on each call from pg_dialog, which must contain a TextView with id
     * message. Because it is cancelable, Back or an outside touch hides it while the page keeps
     * loading.
     */
    public void showLoadingDialog() {
        loadingDialog = new Dialog(Chart.this);
        loadingDialog.setContentView(R.layout.pg_dialog);
        TextView text = (TextView) loadingDialog.findViewById(R.id.message);
        text.setText("Just a sec.... Chart loading...");

        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        // windowAnimations is set before show() so the bounce style applies to this showing.
        loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
        loadingDialog.show();
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * The inflated menu must define the refresh item handled in onOptionsItemSelected; returning
     * true makes it display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chart_menu, menu);
        return true;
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
        // The pages and their dialogs go with the activity.
        loadingDialog.dismiss();
        // The popup objects exist only after a page has opened a window, hence the null checks.
        // The main WebView is destroyed last, just before super.onDestroy.
        if (popupDialog != null) popupDialog.dismiss();
        if (popupWebView != null) popupWebView.destroy();
        webView.destroy();
        super.onDestroy();
    }
}
