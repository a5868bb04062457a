/*
 * Lists other apps by one developer. When online, onCreate starts LoadAppsTask, which fetches the
 * developer's store page with Jsoup off the main thread, parses it into AppInfo objects and gives
 * them to an AppsAdapter for the ListView. A progress dialog covers the load from onPreExecute
 * until onPostExecute or onDestroy dismisses it. Each row opens the app's link from its icon or
 * install button, and opens a detail dialog from the row itself. A banner ad and a native ad are
 * set up in onCreate independently of the list.
 */
package com.lorlerel.marketdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.util.AdsUtils;
import app.market.model.AppInfo;
import d.d.a.nativeads.NativeAdLoader;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

public class MoreApps extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public ListView appList;
    /**
     * LoadAppsTask fills this on its background thread, and onPostExecute passes it to the
     * adapter; it stays null when no task ran.
     */
    public List<AppInfo> apps;
    /**
     * Set only when a network is present at creation, just before LoadAppsTask reads it.
     */
    public String developerUrl = null;
    /**
     * Read by AppDetailClickListener, which casts its adapter's context to MoreApps.
     */
    public String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public AdView adView;
    public FrameLayout adContainer;
    public FrameLayout nativeAdContainer;
    public LoadAppsTask loadAppsTask;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        appList = (ListView) findViewById(R.id.app_list);
        // When offline, no task starts, so the list stays empty and no progress dialog appears.
        if (isNetworkConnected()) {
            developerUrl = "https://play.google.com/store/apps/developer?id=EXAMPLE-DEV&hl=en";
            loadAppsTask = new LoadAppsTask();
            loadAppsTask.execute();
        }

        getSupportActionBar().setTitle("MORE APPS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 initializationStatus) {
            }
        });

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        String MY_BANNER_AD_UNIT_ID = getString(R.string.Add_banner);

        adView = new AdView(MoreApps.this);
        adView.setAdUnitId(MY_BANNER_AD_UNIT_ID);
        adContainer.addView(adView);
        adView = new AdView(MoreApps.this);
        adView.setAdUnitId(MY_BANNER_AD_UNIT_ID);
        adContainer.removeAllViews();
        adContainer.addView(adView);

// Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = AdsUtils.getDisplayMetrics(display);

        float density = outMetrics.density;

        // The width calculation matches MainPage: before layout the container width is 0, so the
        // screen width converted to dp is used.
        float adWidthPixels = adContainer.getWidth();
// If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        g_2 adSize = g_2.a(MoreApps.this, adWidth);

// Create ad request.
        f_2.a builder = AdsUtils.applyAdSize(adView,adSize);

        f_2 adRequest = new f_2(builder);


// Start loading the ad now so that we can anchor the bottom of the screen.
        adView.b(adRequest);
        final FrameLayout adParent = (FrameLayout) adView.getParent();
        adParent.setVisibility(View.GONE);

        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                adParent.setVisibility(View.VISIBLE);
                adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });

        // The native ad has its own container, separate from the banner's adContainer.
        nativeAdContainer = findViewById(R.id.native_ad);
        new NativeAdLoader().loadAd(this, nativeAdContainer);

    }

    /**
     * Null-safe and harmless when the dialog is already gone, so the task, the adapter's error
     * path and onDestroy can each call it.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {
        @Override
        public List<AppInfo> doInBackground(Void... voids) {
            // Each run starts a fresh list in the outer apps field, and onPostExecute hands that
            // same list to the adapter.
            apps = new ArrayList<>();
            try {
                if (!isNetworkConnected()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    return null;
                }
                Element doc = Jsoup.connect(developerUrl).get();

                // The page is read as five lists found by CSS class name. Entry i of the name,
                // price, rating and icon lists is taken to describe the same app.
                ArrayList<Element> appElements = doc.getElementsByClass("WsMG1c");
                ArrayList<Element> priceElements = doc.getElementsByClass("Vpfmgd");
                ArrayList<Element> rateElements = doc.getElementsByClass("Z2nl8b");
                ArrayList<Element> linkElements = doc.getElementsByClass("b8cIId");
                ArrayList<Element> iconElements = doc.getElementsByClass("kJ9uy");

                String price, imgUrl, link, name, rating, text[];
                // Each icon element yields one app. Links are taken at every third index, so app i
                // uses link element 3*i: i=0 gives 0, i=1 gives 3, i=2 gives 6. If another list
                // runs short, get throws, the outer catch returns null and no list is shown.
                for (int i = 0, k = 0; i < iconElements.size(); i++, k = k + 3) {

                    name = appElements.get(i).text();
                    // The price is the first space-separated word of the span text. Empty text
                    // splits to one empty word, which becomes FREE below.
                    text = priceElements.get(i).select("span").text().split(" ");
                    Log.e("amount", text[0]);
                    price = text[0];
                    imgUrl = iconElements.get(i).select("img").attr("abs:data-src");
                    link = linkElements.get(k).select("a[href]").attr("abs:href");

                    try {
                        // The rating is the second word of the aria-label. A missing label splits
                        // to a single empty word, index 1 throws, and the rating becomes "5.0".
                        rating = rateElements.get(i).select("div[aria-label]").attr("abs:aria-label").split(" ")[1];
                    } catch (Exception e) {
                        rating = "5.0";
                        e.printStackTrace();
                    }

                    AppInfo newApp = new AppInfo();
                    newApp.name = name;
                    newApp.developer = "EXAMPLE-DEV";
                    newApp.link = link;
                    newApp.iconUrl = imgUrl;
                    if (price.length() == 0) newApp.price = "FREE";
                    else newApp.price = price;
                    newApp.rating = rating;

                    apps.add(newApp);
                }
                // Any failure, including a network error thrown by Jsoup, ends in null, which
                // onPostExecute treats as nothing to show.
                return apps;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(List<AppInfo> appInfos) {
            super.onPostExecute(appInfos);
            // Runs on the main thread. A null result leaves the list without an adapter, and the
            // dialog is dismissed in either case.
            if (appInfos != null) {
                AppsAdapter appsAdapter = new AppsAdapter(MoreApps.this, R.layout.apps_items, apps);
                appList.setAdapter(appsAdapter);
            }
            dismissProgress();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background work begins. Cancelable, so Back
            // hides the dialog without stopping the task; the second setMessage replaces the
            // first, leaving "Loading...".
            progressDialog = new ProgressDialog(MoreApps.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
            progressDialog.setCancelable(true);
            progressDialog.setTitle("Getting Data");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    public boolean isNetworkConnected() {
        // Unlike MainPage.isNetworkAvailable, this checks only whether the active network is
        // connected, not whether it reports itself available.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Binds AppInfo entries to rows of the given layout. Its apps field is the same list handed to
     * the ArrayAdapter constructor and shadows MoreApps.apps inside the adapter.
     */
    public class AppsAdapter extends ArrayAdapter implements ListAdapter {


        public List<AppInfo> apps;
        public LayoutInflater inflater;
        public int layoutResId;

        public AppsAdapter(Context context, int layoutResourceId, List<AppInfo> appInfos) {
            super(context, layoutResourceId, appInfos);
            apps = appInfos;
            layoutResId = layoutResourceId;

            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View view = convertView;
            // A recycled row is reused when given; otherwise a new row is inflated with no parent.
            if (view == null) view = inflater.inflate(layoutResId, null);

            TextView title = (TextView) view.findViewById(R.id.app_tittle),
                    developer = (TextView) view.findViewById(R.id.developer),
                    rate = (TextView) view.findViewById(R.id.rate),
                    price = (TextView) view.findViewById(R.id.price);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_icon);
            Button downloadButton = (Button) view.findViewById(R.id.install);

            // Each successful bind installs fresh listeners, so a recycled row drops the handlers
            // of its previous position.
            try {
                title.setText(apps.get(position).name);
                developer.setText(apps.get(position).developer);
                rate.setText(apps.get(position).rating);
                price.setText(apps.get(position).price);

                RequestCreator request = Picasso.get().load(apps.get(position).iconUrl);
                request.placeholder(R.drawable.ic_image);
                request.into(appImage);

                // Below we will handle item click events with onClick method
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).link));
                        startActivity(intent);
                    }
                });

                appImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).link));
                        startActivity(intent);
                    }
                });

                // A tap on the row opens the detail dialog for this position.
                view.setOnClickListener(new AppDetailClickListener(this, position));

            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
            }


            return view;
        }

    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.a();
        // A load still running would leave its dialog over the gone activity and fill its list.
        if (loadAppsTask != null) loadAppsTask.cancel(true);
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity; every other item returns false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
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
