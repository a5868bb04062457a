/*
 * Shows live quote details for one stock symbol. It fills an autocomplete field from a symbol
 * list, and on search builds two request URLs from the typed symbol and starts two background
 * tasks. QuoteHtmlTask scrapes a page whose text is JSON and spreads it over the price, order-book
 * and range views through populateQuote. PeFetchTask reads a PE JSON into three views and then
 * decides whether to show the results panel. The tasks share the string fields and progressDialog:
 * the quote task opens the dialog and the PE task closes it. The PE task's not-found check reads
 * the title the quote parse sets, so the quote task is always started first.
 */
package com.lorlerel.marketdata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.util.AdsUtils;
import app.data.util.DataUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import d.b.b.b.a.b0.b_2;
import d.b.b.b.a.c_2;
import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.m;
import d.b.b.b.a.p;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Element;

/**
 * Screen for searching one symbol and showing its quote, PE figures and a chart link, with banner
 * and interstitial ads around it.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Result views that populateQuote and PeFetchTask fill; bid/sell 1 to 5 are the five
     * order-book levels on each side.
     */
    public TextView stockNameView, stockPriceView, changePtsView, companyNameView, seriesView, prevCloseView, openPriceView, highPriceView,
            lowPriceView, vwapView, closePriceView, faceValueView, volumeView, tradedValueView, crsView, weekLowView, weekHighView, lowerBandView, upperBandView, isinView,
            peValueView, sectorPeView, sectorIndexView, stockTitleView, emptyView, lastUpdateView, weekHighDateView, weekLowDateView
            , bidQty1View, bidQty2View, bidQty3View, bidQty4View, bidQty5View, bidPrice1View, bidPrice2View, bidPrice3View, bidPrice4View, bidPrice5View
            , sellQty1View, sellQty2View, sellQty3View, sellQty4View, sellQty5View, sellPrice1View, sellPrice2View, sellPrice3View,
            sellPrice4View, sellPrice5View, totalBuyQtyView, totalSellQtyView, buyPercentView, sellPercentView;
    /**
     * Raw strings copied from the JSON responses, written on background or UI threads and shown on
     * the UI thread; quoteUrl and peUrl keep the last search so a pull-to-refresh can repeat it.
     */
    public String companyName, quoteUrl, responseHtml, peUrl, symbol, lastPrice, pChange, change, isinCode,
            totalTradedValue, totalTradedVolume, averagePrice, high52, low52, previousClose, openPrice, dayHigh, dayLow, series, closePrice,
            priceBandUpper, priceBandLower, faceValue, adjHighDate, adjLowDate, peRatio, sectorPe, sector, scrip, stockTitleText,
            buyQuantity1, buyQuantity2, buyQuantity3, buyQuantity4, buyQuantity5, buyPrice1, buyPrice2, buyPrice3, buyPrice4, buyPrice5,
            sellQuantity1, sellQuantity2, sellQuantity3, sellQuantity4, sellQuantity5, sellPrice1, sellPrice2, sellPrice3, sellPrice4, sellPrice5
            , totalSellQuantity, totalBuyQuantity, lastUpdateTime, freeFloatMcap;
    /**
     * Created anew by each QuoteHtmlTask.onPreExecute and dismissed by PeFetchTask or the offline
     * paths, so it stays null until the first quote load starts.
     */
    public Dialog progressDialog;
    public LinearLayout spinnerLayout;
    public SwipeRefreshLayout swipeRefresh;
    public ImageView clearImage, chartImage;
    public ArrayList<String> symbolList;
    /**
     * Static, so hideKeyboard-style helpers and other screens could reach it, but it is reassigned
     * on every onCreate.
     */
    public static AutoCompleteTextView searchField;
    public Button searchButton;
    public String title = "Stock Search";
    public m interstitialAd;
    public AdView bannerAd;
    public FrameLayout adContainer;

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setElevation(0.0f);

        // Loads the symbols before symbolList is read from DataUtils.symbols further down, so this
        // call has to come first.
        DataUtils.loadSymbols(SearchActivity.this, "symbols.csv");

        stockNameView = findViewById(R.id.stockName);
        stockPriceView = findViewById(R.id.stockPrice);
        changePtsView = findViewById(R.id.changePts);
        companyNameView = findViewById(R.id.cName);
        seriesView = findViewById(R.id.series);
        prevCloseView = findViewById(R.id.pclose);
        openPriceView = findViewById(R.id.oPrice);
        highPriceView = findViewById(R.id.hPrice);
        lowPriceView = findViewById(R.id.lPrice);
        closePriceView = findViewById(R.id.cPrice);
        vwapView = findViewById(R.id.vwap);
        faceValueView = findViewById(R.id.faceValue);
        volumeView = findViewById(R.id.Volume);
        tradedValueView = findViewById(R.id.value);
        crsView = findViewById(R.id.crs);
        weekHighView = findViewById(R.id.whigh);
        weekHighDateView = findViewById(R.id.whighDate);
        weekLowView = findViewById(R.id.wlow);
        weekLowDateView = findViewById(R.id.wlowDate);
        lowerBandView = findViewById(R.id.lBand);
        upperBandView = findViewById(R.id.uBand);
        isinView = findViewById(R.id.isinvalue);
        peValueView = findViewById(R.id.peValue);
        sectorPeView = findViewById(R.id.spV);
        sectorIndexView = findViewById(R.id.sindexvalue);
        stockTitleView = findViewById(R.id.jstock);
        searchField = findViewById(R.id.spinner);
        searchButton = findViewById(R.id.search);
        spinnerLayout = findViewById(R.id.spinnerL);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The results panel stays hidden until PeFetchTask's onPostExecute finds a loaded quote;
        // emptyView takes its place meanwhile.
        swipeRefresh.setVisibility(View.GONE);
        clearImage = findViewById(R.id.clear);
        bidQty1View = findViewById(R.id.bQ1);
        bidQty2View = findViewById(R.id.bQ2);
        bidQty3View = findViewById(R.id.bQ3);
        bidQty4View = findViewById(R.id.bQ4);
        bidQty5View = findViewById(R.id.bQ5);
        bidPrice1View = findViewById(R.id.bP1);
        bidPrice2View = findViewById(R.id.bP2);
        bidPrice3View = findViewById(R.id.bP3);
        bidPrice4View = findViewById(R.id.bP4);
        bidPrice5View = findViewById(R.id.bP5);
        sellQty1View = findViewById(R.id.sQ1);
        sellQty2View = findViewById(R.id.sQ2);
        sellQty3View = findViewById(R.id.sQ3);
        sellQty4View = findViewById(R.id.sQ4);
        sellQty5View = findViewById(R.id.sQ5);
        sellPrice1View = findViewById(R.id.sP1);
        sellPrice2View = findViewById(R.id.sP2);
        sellPrice3View = findViewById(R.id.sP3);
        sellPrice4View = findViewById(R.id.sP4);
        sellPrice5View = findViewById(R.id.sP5);
        totalBuyQtyView = findViewById(R.id.tBqty);
        totalSellQtyView = findViewById(R.id.tSqty);
        lastUpdateView = findViewById(R.id.lastTime);
        sellPercentView = findViewById(R.id.sellPercent);
        buyPercentView = findViewById(R.id.buyPercent);
        chartImage = findViewById(R.id.chart);
        emptyView = findViewById(R.id.empty_view);
        symbolList = DataUtils.symbols;
        // Hidden until the TextWatcher sees text in the field.
        clearImage.setVisibility(View.INVISIBLE);

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        // Opens the chart for the symbol last shown in stockNameView, not the field text, under
        // the same "myScrip" key this screen reads from its own intent.
        chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    String currSymbol = stockNameView.getText().toString();
                    Intent intent = new Intent(SearchActivity.this, Chart.class);
                    intent.putExtra("myScrip", currSymbol);
                    startActivity(intent);
                } else {
                    showToast("Network Connection error");
                }
            }
        });

        // The adapter wraps the shared symbol list; the TextWatcher below filters it on each
        // keystroke.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.spinner_row, symbolList);
        searchField.setAdapter(adapter);

        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(b_2 initializationStatus) {
            }
        });

        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.Add_banner));
        adContainer.addView(bannerAd);

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.Add_banner));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        g_2 adSize = getAdSize();
        bannerAd.b(new f_2(AdsUtils.applyAdSize(bannerAd, adSize)));

        // The banner's container stays GONE until the listener's A callback makes it visible and
        // slides it in from the bottom.
        final FrameLayout adParent = (FrameLayout) bannerAd.getParent();
        adParent.setVisibility(View.GONE);
        bannerAd.setAdListener(new c_2() {

            @Override
            public void A() {
                adParent.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.makeInChildBottomAnimation(bannerAd.getContext());
                adParent.startAnimation(anim);
            }

        });

        interstitialAd = new m(this);
        interstitialAd.c(getString(R.string.Ads_interstitial));

        // The launching intent must carry a "myScrip" extra: an empty string opens the search
        // panel and the interstitial setup, any other value hides the panel and searches that
        // symbol at once.
        Bundle bundle = getIntent().getExtras();
        scrip = bundle.getString("myScrip");
        searchField.setText(scrip);

        // In this branch adListener is attached to the interstitial, whose A override calls
        // interstitialAd.e().
        if (scrip.equals("")) {
            spinnerLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            interstitialAd.a(new f_2(new f_2.a()));
            interstitialAd.b(adListener);
            getSupportActionBar().setTitle("Stock Search");
        } else {
            getSupportActionBar().setTitle(scrip);
            spinnerLayout.setVisibility(View.GONE);
            searchStock();
        }

        // Shows the clear icon only while the field holds text, and narrows the dropdown to
        // matches of the current text.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (searchField.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A new search hides any earlier result and clears the title first, so PeFetchTask's
        // not-found check sees only what the new quote parse sets.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(SearchActivity.this);
                if (isOnline()) {
                    if (swipeRefresh.isShown()) {
                        swipeRefresh.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    stockTitleView.setText("");
                    searchStock();
                } else {
                    showToast("Connection Error");
                    swipeRefresh.setRefreshing(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        // A refresh reruns both tasks with the quoteUrl and peUrl of the last search, so it
        // reloads that symbol even if the field text has since changed.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideKeyboard(SearchActivity.this);
                if (isOnline()) {
                    // AsyncTask.execute must be called on the main thread; the quote task is
                    // started before the PE task, as PeFetchTask's title check needs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new QuoteHtmlTask().execute();
                            new PeFetchTask().execute(peUrl);
                        }
                    });
                } else {
                    showToast("Connection Error");
                    swipeRefresh.setRefreshing(false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Handed to the interstitial only when the screen opens with an empty symbol.
     */
    public c_2 adListener = new c_2() {
        @Override
        public void A() {
            interstitialAd.e();
        }
    };

    /**
     * The banner gets each lifecycle call when it exists: before the superclass call on pause and
     * destroy, after it on resume.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.d();
        }
    }

    /**
     * Hides the soft keyboard for the given activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh View stands in so getWindowToken has an object to be
        // called on.
        if (null == view) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Derives the banner width in dp for the adaptive size: the container width if it has been
     * laid out, else the full screen width.
     */
    private g_2 getAdSize() {
        DisplayMetrics displayMetrics = AdsUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());

        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // In onCreate the container has not been measured yet, so its width reads 0 and the screen
        // width is used.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }

        // Pixels over density gives dp, truncated by the cast; for example 1080 px at density 2.75
        // gives 392.7, so 392.
        int adWidth = (int) (adWidthPixels / density);

        return g_2.a(this, adWidth);
    }

    /**
     * True only when there is an active network that reports itself both available and connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Downloads the quote page, keeps the text of its "responseDiv" element in responseHtml, and
     * hands it to populateQuote on the UI thread.
     */
    public class QuoteHtmlTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cancelable by the back key or an outside touch, so the user can dismiss it while the
            // request runs; PeFetchTask still calls dismiss, which is guarded by isShowing.
            progressDialog = new Dialog(SearchActivity.this);
            progressDialog.setContentView(R.layout.pg_dialog);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
            progressDialog.show();
            // Cleared so a failed request leaves no earlier quote to redraw as this one's.
            responseHtml = null;
        }


        @Override
        public Void doInBackground(Void... params) {
            if (isOnline()) {
                try {
                    // On any failure responseHtml stays null, so populateQuote fails quietly and
                    // the PE task reports the stock as not found.
                    Connection connection = DataUtils.fetchPage(quoteUrl);
                    // The element's text, not its HTML, is kept, since populateQuote parses it as
                    // JSON.
                    Element element = connection.get().getElementById("responseDiv");
                    responseHtml = element.text();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Toasts and dialogs must run on the UI thread, so the offline message is posted
                // there from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                showToast("Connection Error");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                    }
                });
            }
            return null;
        }

        /**
         * On success the dialog is left open here; PeFetchTask's onPostExecute closes it once the
         * PE figures are shown too.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isOnline()) {
                populateQuote(responseHtml);
            } else {
                showToast("Connection Error");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Fetches the PE JSON for the URL given as its only parameter, fills the PE, sector PE and
     * sector views, and then shows either the results or a not-found message.
     */
    public class PeFetchTask extends AsyncTask<String, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cleared so a failed request shows no figures of an earlier stock.
            sector = null;
            sectorPe = null;
            peRatio = null;
        }

        /**
         * Reads the whole response body line by line into one string, then pulls the three keys
         * from the top-level JSON object.
         */
        @Override
        public Void doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            if (isOnline()) {
                try {
                    URL url = new URL(params[0]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    // Line breaks are dropped as lines are joined, which JSON parsing does not
                    // need.
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    String json = buffer.toString();
                    JSONObject jsonObject = new JSONObject(json);
                    // If reading or parsing fails, these three fields stay null from
                    // onPreExecute, so the views show nothing.
                    sector = jsonObject.getString("sector");
                    sectorPe = jsonObject.getString("sectorPE");
                    peRatio = jsonObject.getString("PE");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Same UI-thread hop as in QuoteHtmlTask, also stopping the pull-to-refresh
                // spinner.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                showToast("Connection error");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // setText with a null value shows nothing, which is the case when no PE response
            // was parsed for this load.
            peValueView.setText(peRatio);
            sectorPeView.setText(sectorPe);
            sectorIndexView.setText(sector);
            // The panel is first shown and both spinners stopped, then the title check below may
            // hide the panel again.
            if (!swipeRefresh.isShown()){
                swipeRefresh.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // The title is set only by populateQuote from companyName, and searchStock and the
            // search button clear it first, so empty here means this load's quote did not parse.
            stockTitleText = stockTitleView.getText().toString();
            if (stockTitleText.isEmpty()) {
                swipeRefresh.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                showToast("Stock name not found");
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                swipeRefresh.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a quote load for the field text; empty text or no network only shows a toast and
     * stops the refresh spinner.
     */
    public void searchStock() {
        String toastMessage = "";
        if (isOnline()) {
            scrip = searchField.getText().toString();
            if (!scrip.isEmpty()) {
                stockTitleView.setText("");
                // The symbol goes into a query string: "&" is percent-encoded and spaces are
                // dropped, so "M&M" becomes "M%26M" and "TATA STEEL" becomes "TATASTEEL".
                scrip = scrip.replace("&", "%26");
                scrip = scrip.replace(" ", "");
                quoteUrl = "https://www.nseindia.com/live_market/dynaContent/live_watch/get_quote/GetQuote.jsp?symbol=" + scrip;
                // The quote task is executed before the PE task, so with AsyncTask's serial
                // execute its result reaches the UI thread first, which the PE task's title check
                // depends on.
                new QuoteHtmlTask().execute();

                peUrl = "https://www.nseindia.com/live_market/dynaContent/live_watch/get_quote/getPEDetails.jsp?symbol=" + scrip;
                new PeFetchTask().execute(peUrl);
            } else {
                toastMessage = "Search field empty";
                showToast(toastMessage);
                swipeRefresh.setRefreshing(false);
            }
        } else {
            toastMessage = "Connection Error";
            showToast(toastMessage);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Uses the application context and centers the toast on screen.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.show();
    }

    /**
     * Parses the quote JSON: lastUpdateTime at top level and one object per entry of "data", whose
     * values are copied into the fields and views.
     */
    public void populateQuote(String response) {
        if (isOnline()) {
            try {
                // A null response, from a failed download, makes this constructor throw, which the
                // NullPointerException catch below takes.
                JSONObject jsonObject = new JSONObject(response);
                lastUpdateTime = jsonObject.getString("lastUpdateTime");
                JSONArray dataArray = jsonObject.getJSONArray("data");

                // Each entry overwrites the same fields and views, so with several entries the
                // last one is what stays shown.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jObject = dataArray.getJSONObject(i);
                    symbol = jObject.getString("symbol");
                    lastPrice = jObject.getString("lastPrice");
                    pChange = jObject.getString("pChange");
                    change = jObject.getString("change");
                    companyName = jObject.getString("companyName");
                    isinCode = jObject.getString("isinCode");
                    series = jObject.getString("series");
                    freeFloatMcap = jObject.getString("cm_ffm");
                    totalTradedValue = jObject.getString("totalTradedValue");
                    totalTradedVolume = jObject.getString("totalTradedVolume");
                    averagePrice = jObject.getString("averagePrice");
                    high52 = jObject.getString("high52");
                    low52 = jObject.getString("low52");
                    previousClose = jObject.getString("previousClose");
                    openPrice = jObject.getString("open");
                    dayHigh = jObject.getString("dayHigh");
                    dayLow = jObject.getString("dayLow");
                    closePrice = jObject.getString("closePrice");
                    priceBandUpper = jObject.getString("pricebandupper");
                    priceBandLower = jObject.getString("pricebandlower");
                    faceValue = jObject.getString("faceValue");
                    adjHighDate = jObject.getString("cm_adj_high_dt");
                    adjLowDate = jObject.getString("cm_adj_low_dt");

                    buyQuantity1 = jObject.getString("buyQuantity1");
                    buyQuantity2 = jObject.getString("buyQuantity2");
                    buyQuantity3 = jObject.getString("buyQuantity3");
                    buyQuantity4 = jObject.getString("buyQuantity4");
                    buyQuantity5 = jObject.getString("buyQuantity5");
                    sellQuantity1 = jObject.getString("sellQuantity1");
                    sellQuantity2 = jObject.getString("sellQuantity2");
                    sellQuantity3 = jObject.getString("sellQuantity3");
                    sellQuantity4 = jObject.getString("sellQuantity4");
                    sellQuantity5 = jObject.getString("sellQuantity5");
                    buyPrice1 = jObject.getString("buyPrice1");
                    buyPrice2 = jObject.getString("buyPrice2");
                    buyPrice3 = jObject.getString("buyPrice3");
                    buyPrice4 = jObject.getString("buyPrice4");
                    buyPrice5 = jObject.getString("buyPrice5");
                    sellPrice1 = jObject.getString("sellPrice1");
                    sellPrice2 = jObject.getString("sellPrice2");
                    sellPrice3 = jObject.getString("sellPrice3");
                    sellPrice4 = jObject.getString("sellPrice4");
                    sellPrice5 = jObject.getString("sellPrice5");
                    totalBuyQuantity = jObject.getString("totalBuyQuantity");
                    totalSellQuantity = jObject.getString("totalSellQuantity");

                    companyNameView.setText(companyName);
                    stockNameView.setText(symbol);
                    stockTitleView.setText(companyName);
                    // Thousands separators are stripped for display, so "1,234.50" shows as
                    // "1234.50".
                    lastPrice = lastPrice.replace(",", "");

                    stockPriceView.setText(lastPrice);
                    // A bare "-" for change becomes "0.00", which then selects the grey style
                    // below unless pChange holds a minus.
                    if (change.equals("-")) {
                        change = change.replace("-", "0.00");
                    }
                    changePtsView.setText(change + " (" + pChange + " %)");
                    lastUpdateView.setText("Last Update - " + lastUpdateTime);

                    // Colour rule: any "-" in pChange gives red, else change of exactly "0.00"
                    // gives grey, else green; for example pChange "-1.25" is red and change "3.10"
                    // with pChange "0.5" is green.
                    if (pChange.contains("-")) {
                        stockPriceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                        changePtsView.setTextColor(Color.parseColor("#f7001e"));
                        stockPriceView.setTextColor(Color.parseColor("#f7001e"));
                    } else if (change.equals("0.00")) {
                        stockPriceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                        changePtsView.setTextColor(Color.parseColor("#717171"));
                        stockPriceView.setTextColor(Color.parseColor("#717171"));
                    } else {
                        stockPriceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                        changePtsView.setTextColor(Color.parseColor("#009b2c"));
                        stockPriceView.setTextColor(Color.parseColor("#009b2c"));
                    }

                    bidQty1View.setText(buyQuantity1);
                    bidQty2View.setText(buyQuantity2);
                    bidQty3View.setText(buyQuantity3);
                    bidQty4View.setText(buyQuantity4);
                    bidQty5View.setText(buyQuantity5);
                    sellQty1View.setText(sellQuantity1);
                    sellQty2View.setText(sellQuantity2);
                    sellQty3View.setText(sellQuantity3);
                    sellQty4View.setText(sellQuantity4);
                    sellQty5View.setText(sellQuantity5);
                    bidPrice1View.setText(buyPrice1);
                    bidPrice2View.setText(buyPrice2);
                    bidPrice3View.setText(buyPrice3);
                    bidPrice4View.setText(buyPrice4);
                    bidPrice5View.setText(buyPrice5);
                    sellPrice1View.setText(sellPrice1);
                    sellPrice2View.setText(sellPrice2);
                    sellPrice3View.setText(sellPrice3);
                    sellPrice4View.setText(sellPrice4);
                    sellPrice5View.setText(sellPrice5);
                    totalBuyQtyView.setText(totalBuyQuantity);
                    totalSellQtyView.setText(totalSellQuantity);

                    // Turns total buy and sell quantities into whole percentages of their sum.
                    if (totalSellQuantity != null && totalBuyQuantity != null) {
                        // A "-" placeholder becomes "0" and commas go, so "1,200" becomes "1200"
                        // and "-" becomes "0" before parsing.
                        totalBuyQuantity = totalBuyQuantity.replace("-", "0");
                        totalSellQuantity = totalSellQuantity.replace("-", "0");
                        totalBuyQuantity = totalBuyQuantity.replace(",", "");
                        totalSellQuantity = totalSellQuantity.replace(",", "");
                        // Both zero is handled apart, since the sum would be 0 and the division
                        // below would give NaN.
                        if (totalBuyQuantity.equals("0") && totalSellQuantity.equals("0")) {
                            buyPercentView.setText("Buyers : 0 %");
                            sellPercentView.setText("Sellers : 0 %");
                        } else {
                            // Example: 1200 and 800 sum to 2000, giving 60 % and 40 %; 1 and 2
                            // give 33.33 and 66.67, rounded to 33 % and 67 %, so the two can add
                            // up to other than 100 after rounding.
                            float buyQuantity = Float.parseFloat(totalBuyQuantity);
                            float sellQuantity = Float.parseFloat(totalSellQuantity);
                            float totalQuantity = buyQuantity + sellQuantity;
                            float buyPercent = (buyQuantity * 100) / totalQuantity;
                            float sellPercent = (sellQuantity * 100) / totalQuantity;
                            int buyPercentInt = Math.round(buyPercent);
                            int sellPercentInt = Math.round(sellPercent);
                            buyPercentView.setText("Buyers : " + buyPercentInt + " %");
                            sellPercentView.setText("Sellers : " + sellPercentInt + " %");
                        }
                    }
                    // The rows from series down to closePrice are guarded on their own, so a null
                    // there does not stop the views after this block from being filled.
                    try {
                        seriesView.setText(series);
                        previousClose = previousClose.replace(",", "");
                        prevCloseView.setText(previousClose);
                        openPrice = openPrice.replace(",", "");
                        openPriceView.setText(openPrice);
                        dayHigh = dayHigh.replace(",", "");
                        highPriceView.setText(dayHigh);
                        dayLow = dayLow.replace(",", "");
                        lowPriceView.setText(dayLow);
                        closePrice = closePrice.replace(",", "");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    closePriceView.setText(closePrice);
                    vwapView.setText(averagePrice);
                    faceValueView.setText(faceValue);
                    volumeView.setText(totalTradedVolume);
                    tradedValueView.setText(totalTradedValue);
                    crsView.setText(freeFloatMcap);
                    weekLowView.setText(low52);
                    weekHighView.setText(high52);
                    lowerBandView.setText(priceBandLower);
                    upperBandView.setText(priceBandUpper);
                    isinView.setText(isinCode);
                    weekHighDateView.setText(adjHighDate);
                    weekLowDateView.setText(adjLowDate);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
        }
    }
}
