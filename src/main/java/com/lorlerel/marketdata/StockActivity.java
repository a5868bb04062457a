/*
 * Shows an equity quote screen: a symbol is handed in or typed, two background requests fetch
 * quote and trade-info JSON, and the parsed values fill a grid of text views, a five-level order
 * book and a buy/sell split. searchStock builds the request URL and starts QuoteTask, whose
 * background step parses the quote into the activity's string fields. Its post-execute always
 * starts TradeInfoTask, whose post-execute calls parseTradeInfo and then copies every field into
 * the views on the UI thread. These public fields are the state shared by both tasks and the view
 * code, so a value shown in one step must have been written in an earlier one. A tab bar, rebuilt
 * after each quote, switches between the scrolled quote view and a frame that hosts derivatives or
 * option-chain fragments, and a banner ad is set up in onCreate.
 */
package com.lorlerel.marketdata;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import app.data.util.DataUtils;
import app.market.net.HttpFetcher;
import app.market.ui.DerivativesFragment;
import app.market.ui.OptionChainFragment;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;
import d.b.b.b.a.p;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects an Intent extra "myScrip" holding a symbol or an empty string; a non-empty symbol starts
 * a search as soon as the screen is built.
 */
public class StockActivity extends AppCompatActivity {

    /**
     * Rebuilt after every quote: one tab for an ordinary stock, three when the quote's isFNOSec
     * flag is true.
     */
    public TabLayout tabLayout;
    /**
     * Static, so it holds the input box of whichever instance of this activity ran onCreate most
     * recently.
     */
    public static AutoCompleteTextView searchInput;
    public TextView companyNameView, stockPriceView, stockNameView, changeView,
            seriesView, prevCloseView, openPriceView, dayHighView, dayLowView, closePriceView,
            vwapView, faceValueView, volumeView, tradedValueView, freeFloatView, stockTitleView,
            weekHighView, weekHighDateView, weekLowView, weekLowDateView, lastUpdateView,
            upperBandView, lowerBandView, isinView, sectorPeView, sectorIndexView, peView,
            bidQty1View, bidQty2View, bidQty3View, bidQty4View, bidQty5View, buyPercentView,
            bidPrice1View, bidPrice2View, bidPrice3View, bidPrice4View, bidPrice5View,
            askQty1View, askQty2View, askQty3View, askQty4View, askQty5View, sellPercentView,
            askPrice1View,askPrice2View,askPrice3View,askPrice4View,askPrice5View,
            totalBuyQtyView, totalSellQtyView, emptyView;
    /**
     * Text filled by QuoteTask and parseTradeInfo and read later by TradeInfoTask.onPostExecute.
     * Only companyName is reset before each quote, so the rest keep the previous stock's values
     * until they are overwritten.
     */
    public String companyName, symbol, change, closePrice, vwap, lastPrice, dayHigh,
            openPrice, dayLow, prevClose, lowerBand, upperBand, isin,
            faceValue, weekLowDate, weekHighDate, weekHighPrice, weekLowPrice,
            series, symbolPe, sectorPe, percentChange, lastUpdate, sectorIndustry,
            freeFloatMcap, tradedValue, tradedVolume, bidQty1, bidQty2, bidQty3, bidQty4, bidQty5,
            askQty1, askQty2, askQty3, askQty4, askQty5, totalBuyQty,totalSellQty,stockTitleText,
            bidPrice1, bidPrice2, bidPrice3, bidPrice4, bidPrice5,
            askPrice1, askPrice2, askPrice3, askPrice4, askPrice5;
    /**
     * Boxed flag from the quote's info block; it stays null until a quote has parsed that far.
     */
    public Boolean isFno;
    public ProgressDialog progressDialog;
    public String defaultTitle = "Stock Search";
    /**
     * The symbol is appended to this as is, so it must already be URL-escaped; searchStock handles
     * & and spaces.
     */
    public String quoteUrl = "https://www.nseindia.com/api/quote-equity?symbol=";
    /**
     * Combined as tradeInfoUrl + scrip + tradeInfoSuffix, which asks the same endpoint for its
     * trade-info section.
     */
    public String tradeInfoUrl = "https://www.nseindia.com/api/quote-equity?symbol=";
    public String tradeInfoSuffix = "&section=trade_info";
    /**
     * Set by searchStock just before QuoteTask starts; QuoteTask reads it on its worker thread.
     */
    public String requestUrl;
    /**
     * Escaped symbol from the last search. It is also copied into the fragments' static symbol
     * when a derivatives or option-chain tab is chosen.
     */
    public String scrip;
    /**
     * Written by TradeInfoTask on its worker thread and parsed in its onPostExecute.
     */
    public String tradeInfoResponse;
    /**
     * Pattern "#.##" with US symbols gives at most two decimals, no grouping and always '.', so
     * Double.valueOf can read its output whatever the device locale. For example, 1234.567 becomes
     * "1234.57", and 100.0 becomes "100", which the round trip turns into "100.0".
     */
    public DecimalFormat decimalFormat;
    public ArrayList<String> symbols;

    public ImageView clearView, chartButton;
    public LinearLayout spinnerLayout;
    public Button searchButton;
    public ScrollView scrollView;
    public FrameLayout contentContainer;
    /**
     * A new fragment is made on every derivatives or option-chain tab selection, and it replaces
     * the one held here.
     */
    public Fragment currentFragment;

    public AdView adView;
    public FrameLayout adContainer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock);

        getSupportActionBar().setTitle(defaultTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // Runs before DataUtils.symbols is read further down to feed the autocomplete list.
        DataUtils.loadSymbols(this, "symbols.csv");
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

        stockNameView = (TextView) findViewById(R.id.stockName);
        stockPriceView = (TextView) findViewById(R.id.stockPrice);
        changeView = (TextView) findViewById(R.id.changePts);
        companyNameView = (TextView) findViewById(R.id.cName);
        seriesView = (TextView) findViewById(R.id.series);
        prevCloseView = (TextView) findViewById(R.id.pclose);
        openPriceView = (TextView) findViewById(R.id.oPrice);
        dayHighView = (TextView) findViewById(R.id.hPrice);
        dayLowView = (TextView) findViewById(R.id.lPrice);
        closePriceView = (TextView) findViewById(R.id.cPrice);
        vwapView = (TextView) findViewById(R.id.vwap);
        faceValueView = (TextView) findViewById(R.id.faceValue);
        volumeView = (TextView) findViewById(R.id.Volume);
        tradedValueView = (TextView) findViewById(R.id.value);
        freeFloatView = (TextView) findViewById(R.id.crs);
        weekHighView = (TextView) findViewById(R.id.whigh);
        weekHighDateView = (TextView) findViewById(R.id.whighDate);
        weekLowView = (TextView) findViewById(R.id.wlow);
        weekLowDateView = (TextView) findViewById(R.id.wlowDate);
        lowerBandView = (TextView) findViewById(R.id.lBand);
        upperBandView = (TextView) findViewById(R.id.uBand);
        isinView = (TextView) findViewById(R.id.isinvalue);
        peView = (TextView) findViewById(R.id.peValue);
        sectorPeView = (TextView) findViewById(R.id.spV);
        sectorIndexView = (TextView) findViewById(R.id.sindexvalue);
        stockTitleView = (TextView) findViewById(R.id.jstock);
        searchInput = (AutoCompleteTextView) findViewById(R.id.spinner);
        searchButton = (Button) findViewById(R.id.search);
        spinnerLayout = (LinearLayout) findViewById(R.id.spinnerL);
        clearView = (ImageView) findViewById(R.id.clear);

        bidQty1View = (TextView) findViewById(R.id.bQ1);
        bidQty2View = (TextView) findViewById(R.id.bQ2);
        bidQty3View = (TextView) findViewById(R.id.bQ3);
        bidQty4View = (TextView) findViewById(R.id.bQ4);
        bidQty5View = (TextView) findViewById(R.id.bQ5);

        bidPrice1View = (TextView) findViewById(R.id.bP1);
        bidPrice2View = (TextView) findViewById(R.id.bP2);
        bidPrice3View = (TextView) findViewById(R.id.bP3);
        bidPrice4View = (TextView) findViewById(R.id.bP4);
        bidPrice5View = (TextView) findViewById(R.id.bP5);

        askQty1View = (TextView) findViewById(R.id.sQ1);
        askQty2View = (TextView) findViewById(R.id.sQ2);
        askQty3View = (TextView) findViewById(R.id.sQ3);
        askQty4View = (TextView) findViewById(R.id.sQ4);
        askQty5View = (TextView) findViewById(R.id.sQ5);

        askPrice1View = (TextView) findViewById(R.id.sP1);
        askPrice2View = (TextView) findViewById(R.id.sP2);
        askPrice3View = (TextView) findViewById(R.id.sP3);
        askPrice4View = (TextView) findViewById(R.id.sP4);
        askPrice5View = (TextView) findViewById(R.id.sP5);

        totalBuyQtyView = (TextView) findViewById(R.id.tBqty);
        totalSellQtyView = (TextView) findViewById(R.id.tSqty);

        lastUpdateView = (TextView) findViewById(R.id.lastTime);

        sellPercentView = (TextView) findViewById(R.id.sellPercent);
        buyPercentView = (TextView) findViewById(R.id.buyPercent);

        chartButton = (ImageView) findViewById(R.id.chart);

        emptyView = (TextView) findViewById(R.id.empty_view);

        symbols = DataUtils.symbols;

        // Starting state with nothing loaded: the quote scroll view and the fragment frame are
        // hidden and only the empty view shows. The tab listener later decides which of the two
        // becomes visible.
        clearView.setVisibility(View.INVISIBLE);
        contentContainer = (FrameLayout) findViewById(R.id.content);
        contentContainer.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
        // Being cancelable means a back press closes the dialog; the running tasks are not stopped
        // by it.
        progressDialog.setCancelable(true);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this icon again.
                searchInput.setText("");
            }
        });

        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()){
                // Takes the symbol shown from the last quote's metadata, not the raw text in the
                // search box. It passes it under the same "myScrip" key that this activity reads.
                String currSymbol = stockNameView.getText().toString();
                Intent intent = new Intent(StockActivity.this, Chart.class);
                intent.putExtra("myScrip", currSymbol);
                startActivity(intent);
                } else {
                    showToast("Network Connection error");
                }
            }
        });

        // Backed by the shared symbols list; the watcher below filters it while the user types.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row, symbols);
        searchInput.setAdapter(adapter);

        // Initialize the Mobile Ads SDK.
        p.o(this, new d.b.b.b.a.b0.c_2() {
            @Override
            public void a(d.b.b.b.a.b0.b_2 status) {
            }
        });

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        adContainer.addView(adView);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.Add_banner));
        // removeAllViews leaves only the second AdView in the container. The adView field now
        // refers to it, and it is the one sized, loaded and given the listener below.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Determine the screen width to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // In onCreate the container has not been laid out yet, so getWidth gives 0 and the screen
        // width is used instead. Dividing by density gives density-independent units: 1080 px at
        // density 2.75 is 392.7, truncated to 392.
        int adWidth = (int) (adWidthPixels / density);

        g_2 adSize = g_2.a(this, adWidth);
        adView.setAdSize(adSize);
        f_2.a requestBuilder = new f_2.a();

        f_2 adRequest = new f_2(requestBuilder);
        // Load the adView with the ad request.
        adView.b(adRequest);

        final FrameLayout adParent = (FrameLayout) adView.getParent();
        // The parent is the ad container. It starts hidden, and only the listener's A callback
        // below reveals it.
        adParent.setVisibility(View.GONE);

        adView.setAdListener(new d.b.b.b.a.c_2() {
            @Override
            public void A() {
                adParent.setVisibility(View.VISIBLE);
                // makeInChildBottomAnimation slides the container in from the bottom as it becomes
                // visible.
                adParent.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });


        Intent intent = getIntent();
        // getExtras() must be non-null and carry "myScrip"; an empty string selects the search-bar
        // mode below.
        scrip = intent.getExtras().getString("myScrip");

        // This text is set before the text watcher is added, so it neither shows the clear icon
        // nor filters the adapter. searchStock below reads it back from the box.
        searchInput.setText(scrip);
        if (scrip.equals("")) {
            spinnerLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("Stock Search");
        } else {
            getSupportActionBar().setTitle(scrip);
            // With a symbol passed in, the search bar is hidden and the quote loads at once.
            spinnerLayout.setVisibility(View.GONE);
            searchStock();
        }

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // length() is the current text length, so the clear icon shows only while there is
                // text.
                if (searchInput.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.INVISIBLE);
                }
                // Narrows the dropdown list to entries matching the text as it changes.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if no view has focus:
                View view = StockActivity.this.getCurrentFocus();
                // getCurrentFocus is null when nothing has focus; a fresh View stands in so the
                // call below has a view to take a window token from.
                if (view == null)
                    view = new View(StockActivity.this);
                InputMethodManager imm = (InputMethodManager) StockActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                if (isNetworkAvailable()) {
                    stockTitleView.setText("");
                    searchStock();
                } else {
                    showToast("Connection Error");
                    // No task starts on this path, so any dialog still showing is closed here.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions follow the order in which tabs are added after a quote: 0 is Equity, 1
                // is Derivatives and 2 is Option Chain. A stock that is not F&O only ever has
                // position 0.
                int position = tab.getPosition();

                if (position == 0) {
                    contentContainer.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                } else if (position == 1) {

                    contentContainer.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);

                    // The static symbol is set before the fragment is created, so the new instance
                    // picks up the current symbol.
                    DerivativesFragment.symbol = scrip;

                    currentFragment = new DerivativesFragment();

                    FragmentManager fragmentManager = StockActivity.this.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace removes whatever fragment is in the content frame, so switching
                    // between tabs 1 and 2 never stacks fragments. No back-stack entry is added.
                    fragmentTransaction.replace(R.id.content, currentFragment);
                    fragmentTransaction.commit();

                } else {
                    // Follows the same steps as Derivatives: hide the scroll view, set the static
                    // symbol first, then swap a new fragment into the content frame.
                    scrollView.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);

                    OptionChainFragment.symbol = scrip;

                    currentFragment = new OptionChainFragment();

                    FragmentManager fragmentManager = StockActivity.this.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content, currentFragment);
                    fragmentTransaction.commit();
                }
            }
        };
        // Register the tab listener only once
        tabLayout.addOnTabSelectedListener(tabListener);
   }

    /**
     * Takes no parameters and reads requestUrl. Its background step fills the quote fields and
     * returns the raw JSON, or null when the fetch gave nothing or an exception escaped the
     * parsing.
     */
    public class QuoteTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            // onPreExecute runs on the UI thread, so the dialog is shown before any background
            // work starts.
            progressDialog.show();
            // Cleared so a failed quote leaves no earlier stock to show as this one.
            companyName = null;
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Object[] params) {

            try {
                HttpFetcher httpFetcher = new HttpFetcher();

                // A null reply skips all parsing and makes the task return null.
                String jsonStr = httpFetcher.fetch(requestUrl);

                if (jsonStr != null) {
                    JSONObject rootObj = new JSONObject(jsonStr);
                    // getJSONObject and getString throw when a key is missing, so a missing info
                    // block or companyName goes straight to the outer catches and skips everything
                    // after it.
                    JSONObject infoObj = rootObj.getJSONObject("info");
                    companyName = infoObj.getString("companyName");
                    // Read here and used in TradeInfoTask to decide how many tabs are built.
                    isFno = infoObj.getBoolean("isFNOSec");

                    JSONObject metadataObj = rootObj.getJSONObject("metadata");
                    // Metadata errors are caught locally so that the price block below is still
                    // parsed; keys after the one that failed keep their old values.
                    try {
                        series = metadataObj.getString("series");
                        symbol = metadataObj.getString("symbol");
                        lastUpdate = metadataObj.getString("lastUpdateTime");
                        isin = metadataObj.getString("isin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If any P/E key is missing or not numeric, all three fields become "NA"
                    // together, even those that were read successfully.
                    try {
                        symbolPe = String.valueOf(metadataObj.getDouble("pdSymbolPe"));
                        sectorPe = String.valueOf(metadataObj.getDouble("pdSectorPe"));
                        sectorIndustry = metadataObj.getString("pdSectorInd");
                    } catch (Exception e) {
                        symbolPe = "NA";
                        sectorPe = "NA";
                        sectorIndustry = "NA";
                        e.printStackTrace();
                    }
                    JSONObject priceInfoObj = rootObj.getJSONObject("priceInfo");
                    try {
                        // Each price goes through decimalFormat and back through Double.valueOf. A
                        // price of 2456.789 gives "2456.79", and 0.0 gives "0" and then "0.0", the
                        // form the colour check in TradeInfoTask compares against.
                        lastPrice = String.valueOf(Double.valueOf(decimalFormat.format(priceInfoObj.getDouble("lastPrice"))));
                        percentChange = String.valueOf(Double.valueOf(decimalFormat.format(priceInfoObj.getDouble("pChange"))));
                        change = String.valueOf(Double.valueOf(decimalFormat.format(priceInfoObj.getDouble("change"))));
                        // previousClose is kept as raw text and its commas are stripped in
                        // TradeInfoTask.onPostExecute. lowerCP and upperCP are also raw text and
                        // are shown exactly as received.
                        prevClose = priceInfoObj.getString("previousClose");
                        openPrice = String.valueOf(Double.valueOf(decimalFormat.format(priceInfoObj.getDouble("open"))));
                        closePrice = String.valueOf(Double.valueOf(decimalFormat.format(priceInfoObj.getDouble("close"))));
                        vwap = String.valueOf(Double.valueOf(decimalFormat.format(priceInfoObj.getDouble("vwap"))));
                        lowerBand = priceInfoObj.getString("lowerCP");
                        upperBand = priceInfoObj.getString("upperCP");

                        JSONObject intraDayHighLowObj = priceInfoObj.getJSONObject("intraDayHighLow");
                        // intraDayHighLow's min and max map to dayLow and dayHigh.
                        dayLow = String.valueOf(Double.valueOf(decimalFormat.format(intraDayHighLowObj.getDouble("min"))));
                        dayHigh = String.valueOf(Double.valueOf(decimalFormat.format(intraDayHighLowObj.getDouble("max"))));

                        JSONObject weekHighLowObj = priceInfoObj.getJSONObject("weekHighLow");
                        weekHighPrice = String.valueOf(Double.valueOf(decimalFormat.format(weekHighLowObj.getDouble("max"))));
                        // The 52-week dates are kept as the text the reply gives.
                        weekHighDate = weekHighLowObj.getString("maxDate");
                        weekLowPrice = String.valueOf(Double.valueOf(decimalFormat.format(weekHighLowObj.getDouble("min"))));
                        weekLowDate = weekHighLowObj.getString("minDate");

                        JSONObject securityInfoObj = rootObj.getJSONObject("securityInfo");
                        // faceValue skips decimalFormat, so 10 displays as "10.0" and a value such
                        // as 2.5 keeps all its digits.
                        faceValue = String.valueOf(securityInfoObj.getDouble("faceValue"));
                    } catch (Exception e) {
                        // One failure stops the rest of the price block; fields not yet reached
                        // keep their earlier values.
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }
                // The raw text is returned only as a non-null marker; onPostExecute does not parse
                // it again.
                return jsonStr;
            } catch (NullPointerException ex){
                ex.printStackTrace();
            } catch (RuntimeException ex){
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached only when parsing threw. The dialog is closed here, and the null
            // result still triggers the trade-info task, which then shows the empty view.
            companyName = null;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            // Runs on the UI thread and starts TradeInfoTask whatever the result, so the
            // trade-info request is made even when the quote failed. That task does all of the
            // view updates.
            String result = (String) obj;

            TradeInfoTask tradeInfoTask = new TradeInfoTask();

            tradeInfoTask.execute();
            super.onPostExecute(result);
        }
    }


    /**
     * getActiveNetworkInfo returns null when there is no default network, so the first check
     * guards the two calls after it. The object is fetched again for each of the three checks.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Second step of a search: it fetches the trade-info section for the current scrip, then on
     * the UI thread fills every view from the fields both tasks have set.
     */
    public class TradeInfoTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Object[] params) {
            try {
                HttpFetcher httpFetcher = new HttpFetcher();
                // Uses scrip, already escaped by searchStock, rather than requestUrl.
                String jsonStr = httpFetcher.fetch(tradeInfoUrl + scrip + tradeInfoSuffix);
                if (jsonStr != null) {
                    // Kept in a field because onPostExecute parses this stored copy, not its
                    // result argument.
                    tradeInfoResponse = jsonStr;
                    return jsonStr;
                }
                return null;
            } catch (NullPointerException ex){
                ex.printStackTrace();
            } catch (RuntimeException ex){
                ex.printStackTrace();
            } catch (Exception ex) {
                showToast("Stock name not found");
                ex.printStackTrace();
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                ex.printStackTrace();
            }
            // Reached after any caught exception: the dialog is closed and null is returned, so
            // onPostExecute shows the empty view.
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            String result = (String) object;
            super.onPostExecute(result);
            // A non-null result only means the trade-info fetch returned text; the quote fields
            // may be stale, or null after a failed QuoteTask.
            if (result != null) {
                try {

                    // parseTradeInfo runs first and sets the order-book views itself. The lines
                    // below use QuoteTask's fields plus tradedVolume, tradedValue and
                    // freeFloatMcap from that parse.
                    parseTradeInfo(tradeInfoResponse);
                    seriesView.setText(series);
                    // Commas are stripped before display, so "1,234.50" becomes "1234.50". A field
                    // still null from a failed quote throws here and ends up in the catch below.
                    prevClose = prevClose.replace(",", "");
                    prevCloseView.setText(prevClose);
                    openPrice = openPrice.replace(",", "");
                    openPriceView.setText(openPrice);
                    dayHigh = dayHigh.replace(",", "");
                    dayHighView.setText(dayHigh);
                    dayLow = dayLow.replace(",", "");
                    dayLowView.setText(dayLow);
                    closePrice = closePrice.replace(",", "");
                    closePriceView.setText(closePrice);
                    vwapView.setText(vwap);
                    faceValueView.setText(faceValue);
                    volumeView.setText(tradedVolume);
                    tradedValueView.setText(tradedValue);
                    freeFloatView.setText(freeFloatMcap);
                    weekLowView.setText(weekLowPrice);
                    weekHighView.setText(weekHighPrice);
                    lowerBandView.setText(lowerBand);
                    upperBandView.setText(upperBand);
                    isinView.setText(isin);
                    weekHighDateView.setText(weekHighDate);
                    weekLowDateView.setText(weekLowDate);
                    sectorIndexView.setText(sectorIndustry);
                    sectorPeView.setText(sectorPe);
                    peView.setText(symbolPe);

                    // A null companyName, cleared in QuoteTask.onPreExecute, sets empty text,
                    // which the check further down treats as no result.
                    companyNameView.setText(companyName);
                    stockNameView.setText(symbol);
                    stockTitleView.setText(companyName);
                    lastPrice = lastPrice.replace(",", "");
                    stockPriceView.setText(lastPrice);

                    // Tabs are removed and added again on every quote. Adding the first tab to the
                    // emptied layout selects it, which runs the listener's position-0 branch and
                    // makes the quote scroll view visible; nothing else in this method shows it.
                    tabLayout.removeAllTabs();
                    // isFno is unboxed here, so a null value throws into the catch below.
                    if (isFno) {
                        TabLayout.Tab equityTab = tabLayout.newTab();
                        equityTab.setText("Equity");
                        tabLayout.addTab(equityTab);
                        TabLayout.Tab derivativesTab = tabLayout.newTab();
                        derivativesTab.setText(" Derivatives");
                        tabLayout.addTab(derivativesTab);
                        TabLayout.Tab optionChainTab = tabLayout.newTab();
                        optionChainTab.setText("Option Chain");
                        tabLayout.addTab(optionChainTab);
                        tabLayout.getTabAt(0).select();
                    } else {
                        TabLayout.Tab equityTab = tabLayout.newTab();
                        equityTab.setText("Equity");
                        tabLayout.addTab(equityTab);
                    }

                    if (change.equals("-")) {
                        change = change.replace("-", "0.00");
                    }
                    // Shows, for example, "12.5 (0.51 %)" built from the two formatted strings.
                    changeView.setText(change + " (" + percentChange + " %)");

                    lastUpdateView.setText("Last Update - " + lastUpdate);

                    // The colour follows the sign of percentChange: "-1.2" gives red with a down
                    // triangle, a change of exactly "0.0" gives grey with no icon, and anything
                    // else gives green with an up triangle. The zero test relies on decimalFormat
                    // turning 0 into "0.0".
                    if (percentChange.contains("-")) {
                        stockPriceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.triangle_down, 0, 0, 0);
                        changeView.setTextColor(Color.parseColor("#f7001e"));
                        stockPriceView.setTextColor(Color.parseColor("#f7001e"));
                    } else if (change.equals("0.0")) {
                        stockPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        changeView.setTextColor(Color.parseColor("#717171"));
                        stockPriceView.setTextColor(Color.parseColor("#717171"));
                    } else {
                        stockPriceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.triangle_up, 0, 0, 0);
                        changeView.setTextColor(Color.parseColor("#009b2c"));
                        stockPriceView.setTextColor(Color.parseColor("#009b2c"));
                    }

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Read back from the view rather than from companyName, so a null name and an
                    // empty name both count as empty.
                    stockTitleText = stockTitleView.getText().toString();
                    // An empty company name after the update means no stock data was shown, so the
                    // empty-state view is displayed in place of the quote.
                    if (stockTitleText.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                // The trade-info fetch failed or threw, so the quote area gives way to the empty
                // view.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                emptyView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    public void searchStock() {
        // The box is read again on each call, so the search button and getRefresh both use
        // whatever text is there at that moment.
        scrip = searchInput.getText().toString();
        if (!scrip.isEmpty()) {
            stockTitleView.setText("");
            // Only & and spaces are handled: "A&B" becomes "A%26B" and "AB CD" becomes "ABCD".
            // Other characters go into the URL as typed.
            scrip = scrip.replace("&", "%26");
            scrip = scrip.replace(" ", "");
            requestUrl = quoteUrl + scrip;
            // A new task object is made each time because an AsyncTask can be executed only once.
            QuoteTask quoteTask = new QuoteTask();

            quoteTask.execute();
        } else {
            // For empty input nothing is fetched and no dialog is shown.
            showToast("Search field empty");
        }
    }

    /**
     * Uses the application context and centres the toast on the screen.
     */
    public void showToast(String toastMessage) {
        Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Runs on the UI thread from TradeInfoTask.onPostExecute, so it writes the order-book views
     * directly. A missing key or bad value stops it at that point; views already set keep their
     * new text and the exception is only printed.
     */
    public void parseTradeInfo(String tradeInfoJson) {
        try {
            JSONObject rootObj = new JSONObject(tradeInfoJson);
            JSONObject orderBookObj = rootObj.getJSONObject("marketDeptOrderBook");
            totalBuyQty = String.valueOf(orderBookObj.getLong("totalBuyQuantity"));
            totalSellQty = String.valueOf(orderBookObj.getLong("totalSellQuantity"));

            JSONArray bidArray = orderBookObj.getJSONArray("bid");
            // The views show five levels a side. An illiquid stock can have fewer; the missing
            // levels are shown as zero, as an empty level is.
            while (bidArray.length() < 5) bidArray.put(new JSONObject().put("price", 0).put("quantity", 0));

            // Level 1 is the first array entry. Quantities go through getLong, so a fractional
            // quantity is truncated.
            bidQty1 = String.valueOf(bidArray.getJSONObject(0).getLong("quantity"));
            // Prices use the same two-decimal round trip as the quote, so a padded level shows
            // quantity "0" and price "0.0".
            bidPrice1 = String.valueOf(Double.valueOf(decimalFormat.format(bidArray.getJSONObject(0).getDouble("price"))));

            bidQty2 = String.valueOf(bidArray.getJSONObject(1).getLong("quantity"));
            bidPrice2 = String.valueOf(Double.valueOf(decimalFormat.format(bidArray.getJSONObject(1).getDouble("price"))));

            bidQty3 = String.valueOf(bidArray.getJSONObject(2).getLong("quantity"));
            bidPrice3 = String.valueOf(Double.valueOf(decimalFormat.format(bidArray.getJSONObject(2).getDouble("price"))));

            bidQty4 = String.valueOf(bidArray.getJSONObject(3).getLong("quantity"));
            bidPrice4 = String.valueOf(Double.valueOf(decimalFormat.format(bidArray.getJSONObject(3).getDouble("price"))));

            bidQty5 = String.valueOf(bidArray.getJSONObject(4).getLong("quantity"));
            bidPrice5 = String.valueOf(Double.valueOf(decimalFormat.format(bidArray.getJSONObject(4).getDouble("price"))));

            JSONArray askArray = orderBookObj.getJSONArray("ask");
            while (askArray.length() < 5) askArray.put(new JSONObject().put("price", 0).put("quantity", 0));

            askQty1 = String.valueOf(askArray.getJSONObject(0).getLong("quantity"));
            askPrice1 = String.valueOf(Double.valueOf(decimalFormat.format(askArray.getJSONObject(0).getDouble("price"))));

            askQty2 = String.valueOf(askArray.getJSONObject(1).getLong("quantity"));
            askPrice2 = String.valueOf(Double.valueOf(decimalFormat.format(askArray.getJSONObject(1).getDouble("price"))));

            askQty3 = String.valueOf(askArray.getJSONObject(2).getLong("quantity"));
            askPrice3 = String.valueOf(Double.valueOf(decimalFormat.format(askArray.getJSONObject(2).getDouble("price"))));

            askQty4 = String.valueOf(askArray.getJSONObject(3).getLong("quantity"));
            askPrice4 = String.valueOf(Double.valueOf(decimalFormat.format(askArray.getJSONObject(3).getDouble("price"))));

            askQty5 = String.valueOf(askArray.getJSONObject(4).getLong("quantity"));
            askPrice5 = String.valueOf(Double.valueOf(decimalFormat.format(askArray.getJSONObject(4).getDouble("price"))));

            JSONObject tradeInfoObj = rootObj.getJSONObject("tradeInfo");

            tradedVolume = String.valueOf(tradeInfoObj.getLong("totalTradedVolume"));

            tradedValue = String.valueOf(Double.valueOf(decimalFormat.format(tradeInfoObj.getDouble("totalTradedValue"))));

            // ffmc is divided by 100 before rounding: 123456.789 gives 1234.56789, which is shown
            // as "1234.57".
            Double freeFloatValue = ((Double.valueOf(tradeInfoObj.getDouble("ffmc")) / 100));
            freeFloatMcap = String.valueOf(Double.valueOf(decimalFormat.format(freeFloatValue)));

            // getLong text has no commas but may have a minus sign, which becomes a 0: "-5" turns
            // into "05", and that still parses as 5 below.
            totalBuyQty = totalBuyQty.replace("-", "0");
            totalSellQty = totalSellQty.replace("-", "0");

            bidQty1View.setText(bidQty1);
            bidQty2View.setText(bidQty2);
            bidQty3View.setText(bidQty3);
            bidQty4View.setText(bidQty4);
            bidQty5View.setText(bidQty5);

            askQty1View.setText(askQty1);
            askQty2View.setText(askQty2);
            askQty3View.setText(askQty3);
            askQty4View.setText(askQty4);
            askQty5View.setText(askQty5);

            bidPrice1View.setText(bidPrice1);
            bidPrice2View.setText(bidPrice2);
            bidPrice3View.setText(bidPrice3);
            bidPrice4View.setText(bidPrice4);
            bidPrice5View.setText(bidPrice5);

            askPrice1View.setText(askPrice1);
            askPrice2View.setText(askPrice2);
            askPrice3View.setText(askPrice3);
            askPrice4View.setText(askPrice4);
            askPrice5View.setText(askPrice5);

            totalBuyQtyView.setText(totalBuyQty);
            totalSellQtyView.setText(totalSellQty);
            totalBuyQty = totalBuyQty.replace(",", "");
            totalSellQty = totalSellQty.replace(",", "");

            // When both are zero the total would be zero and the division below would be 0/0, so
            // this case prints fixed 0 % labels.
            if (totalBuyQty.equals("0") && totalSellQty.equals("0")) {
                buyPercentView.setText("Buyers : 0 %");
                sellPercentView.setText("Sellers : 0 %");
            } else {
                float sumBuyQty = Float.parseFloat(totalBuyQty);
                float sumSellQty = Float.parseFloat(totalSellQty);
                float totalQty = sumBuyQty + sumSellQty;

                // Each side is rounded on its own. 300 buy and 100 sell give 75 % and 25 %, while
                // 5 and 3 give 62.5 and 37.5, which round to 63 and 38, so the two labels can add
                // up to 101.
                int buyPercentVal = Math.round((sumBuyQty * 100) / totalQty);
                int sellPercentVal = Math.round((sumSellQty * 100) / totalQty);

                buyPercentView.setText("Buyers : " + buyPercentVal + " %");
                sellPercentView.setText("Sellers : " + sellPercentVal + " %");
            }

        } catch (NullPointerException ex){
            ex.printStackTrace();
        } catch (RuntimeException ex){
            ex.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Takes a View so it can act as a layout click handler. It ignores the view and reruns
     * searchStock with whatever the input box now holds.
     */
    public void getRefresh(View view) {
        searchStock();
    }

    @Override
    public void onDestroy() {
        if (adView != null){
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null){
            // The banner call comes before super.onPause here, and in onResume it comes after
            // super.onResume.
            adView.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null){
            adView.d();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Home (up) button, enabled in onCreate, is handled, and it acts like the back
        // key. Other items return false without calling the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }
}
