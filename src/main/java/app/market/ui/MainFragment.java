/*
 * Shows a market summary for one index together with the first five gainers and losers, each
 * fetched as JSON over HTTP. onCreateView binds the views, wires the link and navigation buttons,
 * and starts MarketStatusTask, GainersTask and LosersTask in that order; refresh and swipe repeat
 * the same three calls. Each task's doInBackground parses its response into shared String fields
 * or a StockQuote list, and its onPostExecute pushes the results into the views on the main
 * thread. MarketStatusTask's onPreExecute creates loadingDialog, which the two list tasks dismiss,
 * and each list task installs a click listener over its own result.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import d.d.a.nativeads.NativeAdLoader;
import app.market.model.StockQuote;
import app.market.net.HttpFetcher;

import com.lorlerel.marketdata.MainGainers;
import com.lorlerel.marketdata.MainLosers;
import com.lorlerel.marketdata.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * Created by MarketStatusTask.onPreExecute and dismissed by the list tasks; it stays null
     * until a MarketStatusTask first starts while the fragment is attached.
     */
    public Dialog loadingDialog;
    public String indexUrl, gainersUrl, losersUrl;
    public ListView gainersList, losersList;
    /**
     * Shared between threads: doInBackground writes these from the parsed JSON and onPostExecute
     * reads them. Both list tasks write niftyTimestamp, and each reads it back in its own
     * onPostExecute.
     */
    public String indexName,timeVal,marketStatusMessage,tradeDate, lastPrice, change, percentChange, advances, declines, unchanged, niftyTimestamp;
    public TextView indexNameView,lastPriceView,changeView,percentChangeView,timeView,statusView,nextTradeView,advanceView,
            declinesView, unchangedView, lastUpdateView;
    public Button gainersButton, losersButton, zerodhaButton, angelButton, upstoxButton, aliceButton, bothButton,paisaButton;
    public ImageButton refreshButton;
    /**
     * Prefix of the list endpoints; onCreateView appends the list name to it to form gainersUrl
     * and losersUrl.
     */
    public String nseUrlBase = "https://www.nseindia.com/api/live-analysis-variations?index=";
    /**
     * Rounds to at most two decimals and drops trailing zeros, so 12.5 formats as "12.5" and 12.0
     * as "12".
     */
    public DecimalFormat priceFormat;
    public SwipeRefreshLayout swipeRefresh;
    public FrameLayout adContainer;



    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.mainfragment, container, false);
        // Must be set here, before the tasks started further down read it in doInBackground.
        priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        indexNameView = view.findViewById(R.id.label);
        lastPriceView = view.findViewById(R.id.lastP);
        percentChangeView = view.findViewById(R.id.pC);
        changeView = view.findViewById(R.id.pts);
        timeView = view.findViewById(R.id.time);
        statusView = view.findViewById(R.id.status);
        nextTradeView = view.findViewById(R.id.nextTrade);
        lastUpdateView = view.findViewById(R.id.last_up);

        advanceView = view.findViewById(R.id.advance);
        declinesView = view.findViewById(R.id.declines);
        unchangedView = view.findViewById(R.id.unchang);

        gainersList = view.findViewById(R.id.gainers);
        losersList = view.findViewById(R.id.losers);

        gainersButton = view.findViewById(R.id.gButton);
        losersButton = view.findViewById(R.id.lButton);

        refreshButton = view.findViewById(R.id.refresh);
        swipeRefresh = view.findViewById(R.id.swifeRefresh);
        zerodhaButton = view.findViewById(R.id.zerodha);
        paisaButton = view.findViewById(R.id.paisa);
        upstoxButton = view.findViewById(R.id.upstox);
        angelButton = view.findViewById(R.id.angel);
        aliceButton = view.findViewById(R.id.alice);
        bothButton = view.findViewById(R.id.both);


        // These link buttons each open a fixed web address through openUrl and touch no market
        // data.
        zerodhaButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openUrl("https://zerodha.com/open-account?c=REFERRAL_CODE");
            }
        });
        upstoxButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openUrl("http://upstox.com/open-account/?f=REFERRAL_CODE");
            }
        });
        angelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openUrl("http://tinyurl.com/SHORT_LINK_ID");
            }
        });
        aliceButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openUrl("https://app.aliceblueonline.com/OpenAccount.aspx?C=REFERRAL_CODE&C=REFERRAL_CODE");
            }
        });
        paisaButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openUrl("https://www.5paisa.com/open-demat-account/?referralcode=REFERRAL_CODE");
            }
        });
        bothButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openUrl("http://upstox.com/3-in-1account/ExamplePartner/register?f=REFERRAL_CODE");
            }
        });

        indexUrl ="https://www.nseindia.com/api/equity-stockIndices?index=NIFTY%2050";
         // The two list URLs differ only in the query value appended to nseUrlBase.
         gainersUrl = nseUrlBase + "gainers";
         losersUrl = nseUrlBase + "loosers";

        // The navigation buttons check connectivity first; offline, no screen opens and a toast is
        // shown instead.
        gainersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {

                    Intent gainersActivity = new Intent(getActivity(), MainGainers.class);
                    startActivity(gainersActivity);

                }else showToast("Connection failed");
            }
        });
        losersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkAvailable()) {
                    Intent losersActivity = new Intent(getActivity(), MainLosers.class);
                    startActivity(losersActivity);
                }else showToast("Connection failed");
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkAvailable()){
                    // The execute order matters. MarketStatusTask's onPreExecute runs inside this
                    // execute call and creates loadingDialog before either list task can reach
                    // onPostExecute. With the default serial executor, the three tasks then run
                    // one after another in this order.
                    new MarketStatusTask().execute(indexUrl);
                    new GainersTask().execute(gainersUrl);
                    new LosersTask().execute(losersUrl);
                }else showToast("Connection failed");
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

              if (isNetworkAvailable()){

                  new MarketStatusTask().execute(indexUrl);
                  new GainersTask().execute(gainersUrl);
                  new LosersTask().execute(losersUrl);

              }else{
                  // No task is started here, so the spinner shown by the swipe has to be stopped
                  // directly.
                  swipeRefresh.setRefreshing(false);
                  showToast("Connection failed");
              }
            }
        });

        // onCreateView already runs on the main thread, so runOnUiThread runs this block at once;
        // it performs the initial load.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isNetworkAvailable()){

                    new MarketStatusTask().execute(indexUrl);
                    new GainersTask().execute(gainersUrl);
                    new LosersTask().execute(losersUrl);

                }else showToast("Connection failed");
            }
        });
        adContainer = view.findViewById(R.id.native_ad);
        NativeAdLoader loader = new NativeAdLoader();
        loader.loadAd(getActivity(),adContainer);


        return view;
    }

    /**
     * Shows a short toast centred on screen; it needs an attached activity for its context.
     */
    public void showToast(String msg) {
        Toast mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Opens the address in whichever app handles ACTION_VIEW for that URI.
     */
    public void openUrl(String value) {
        Uri uri = Uri.parse(value);
        startActivity( new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Returns true only when the fragment is attached and the active network is both available and
     * connected. A detached fragment, or no active network, gives false. The tasks also call it
     * from doInBackground, so it runs on worker threads as well.
     */
    public boolean isNetworkAvailable() {
        boolean connected = false;
        if (getActivity() != null) {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isAvailable() &&
                    connectivityManager.getActiveNetworkInfo().isConnected()) {

                connected = true;
            } else {
                connected = false;

            }
        }
        return connected;
    }

    /**
     * Row adapter for the top-five lists. Each row shows the symbol, last price, percent change
     * and traded quantity, and the change text is coloured by its sign.
     */
    public class StockAdapter extends ArrayAdapter<StockQuote> implements ListAdapter {
        public int rowLayoutRes;
        public List<StockQuote> stocks;
        public List<StockQuote> allStocks;
        public LayoutInflater inflater;


        public StockAdapter(Context context, int rowLayoutResourceId, List<StockQuote> stocks) {
            super(context, rowLayoutResourceId, stocks);
            this.stocks = stocks;
            this.rowLayoutRes = rowLayoutResourceId;
            inflater = getActivity().getLayoutInflater();

            // A separate copy of the initial rows, so later changes to the passed list do not
            // alter allStocks.
            this.allStocks = new ArrayList<StockQuote>();
            allStocks.addAll(stocks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // Reuses the recycled row when the list supplies one and inflates only for new rows.
            if (rowView == null) {
                rowView = inflater.inflate(rowLayoutRes, null);
            }


            TextView nameView = rowView.findViewById(R.id.name);
            TextView priceView = rowView.findViewById(R.id.l_price);
            TextView changeView = rowView.findViewById(R.id.change);
            TextView volumeView = rowView.findViewById(R.id.volume);

            try {
                nameView.setText(stocks.get(position).symbol);

                // For rows built by the tasks, netPrice is already rounded and a zero change is
                // written as "0.0", which the colour check below depends on.
                changeView.setText(stocks.get(position).netPrice + " %");
                String lastPrice = stocks.get(position).lastPrice;
                // Grouping commas are stripped, so "1,234.5" would display as "1234.5".
                if (lastPrice != null) priceView.setText(lastPrice.replace(",", ""));
                volumeView.setText(stocks.get(position).tradeQuantity);


                String variation = stocks.get(position).netPrice;
                // The sign decides the colour: exactly "0.0" is neutral, any '-' is negative and
                // anything else is positive. For example, "-1.25" is shown as negative and "3.4"
                // as positive.
                if(variation.equals("0.0"))changeView.setTextColor(Color.parseColor("#717171"));
                else if(variation.contains("-"))changeView.setTextColor(Color.parseColor("#f7001e"));
                else changeView.setTextColor(Color.parseColor("#009b2c"));

            } catch (Exception e) {

                // Any failure, such as a null netPrice, is only logged, and the row is returned
                // with whatever had been set before it.
                e.printStackTrace();
            }

            return rowView;
        }



    }

    //Asynctasks
    public class MarketStatusTask extends AsyncTask<String, String, List<StockQuote>> {


        /**
         * Always returns null; the results travel through the fragment's fields, which
         * onPostExecute reads.
         */
        @Override
        public List<StockQuote> doInBackground(String... params) {
            if (isNetworkAvailable()){
                try {

                    HttpFetcher dataSource = new HttpFetcher();
                    String jsonResult = dataSource.fetch(params[0]);
                    // When there is no response, nothing is written, so onPostExecute shows the
                    // values from the last successful run.
                    if (jsonResult == null) {

                    } else {

                        // A missing key throws JSONException. Fields assigned before the failing
                        // key keep their new values, and the later ones keep their old values.
                        JSONObject rootObj = new JSONObject(jsonResult);
                        JSONObject marketStatusObj = rootObj.getJSONObject("marketStatus");
                        tradeDate = marketStatusObj.getString("tradeDate");
                        marketStatusMessage = marketStatusObj.getString("marketStatusMessage");


                        JSONObject metadataObj = rootObj.getJSONObject("metadata");
                        indexName = metadataObj.getString("indexName");
                        timeVal = metadataObj.getString("timeVal");
                        // Rounds to two decimals through format-then-parse, e.g. 19345.678 becomes
                        // "19345.68" and then 19345.68. Double.valueOf needs a '.' decimal
                        // separator, so the format uses US symbols whatever the default locale.
                        lastPrice = String.valueOf(Double.valueOf(priceFormat.format(metadataObj.getDouble("last"))));
                        // Adding 0.0 turns negative zero into positive zero. For example, -0.001
                        // formats as "-0" and parses to -0.0, and -0.0 + 0.0 gives 0.0, so the
                        // text becomes "0.0" and the zero check in onPostExecute matches.
                        change = String.valueOf(Double.valueOf(priceFormat.format(metadataObj.getDouble("change"))) + 0.0);
                        percentChange = String.valueOf(Double.valueOf(priceFormat.format(metadataObj.getDouble("percChange"))) + 0.0);

                        JSONObject advanceObj = rootObj.getJSONObject("advance");
                        advances = advanceObj.getString("advances");
                        declines = advanceObj.getString("declines");
                        unchanged = advanceObj.getString("unchanged");


                    }

                } catch (RuntimeException e) {

                    e.printStackTrace();
                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
            return null;
        }

        @Override
        public void onPostExecute(List<StockQuote> result) {
            super.onPostExecute(result);

            try {

                // Runs on the main thread and reads the fields even when the fetch failed.
                indexNameView.setText(indexName);
                lastPriceView.setText(lastPrice);
                changeView.setText(change);
                // For example, a percentChange of "1.23" is displayed as "( 1.23 % )".
                percentChangeView.setText("( " + percentChange + " % )");
                timeView.setText("Updated: As on " + timeVal + " IST");
                statusView.setText(marketStatusMessage);
                nextTradeView.setText("Next Trading Date : " + tradeDate);

                advanceView.setText(advances);
                declinesView.setText(declines);
                unchangedView.setText(unchanged);

                // The open message gives the positive colour and hides the next trade date; any
                // other message gives the negative colour and shows the date. A message that
                // mentions a session is checked afterwards, so it overrides both with its own
                // colour and hides the date.
                if (marketStatusMessage != null) {
                    if (marketStatusMessage.contains("Normal Market is Open")) {
                        statusView.setTextColor(Color.parseColor("#009b2c"));
                        nextTradeView.setVisibility(View.GONE);
                    } else {
                        statusView.setTextColor(Color.parseColor("#f7001e"));
                        nextTradeView.setVisibility(View.VISIBLE);
                    }
                    if (marketStatusMessage.contains("session") || marketStatusMessage.contains("Session")) {
                        statusView.setTextColor(Color.parseColor("#FFFF8D0B"));
                        nextTradeView.setVisibility(View.GONE);
                    }
                }

                if (change != null) {
                    // change is "0.0" for any value that rounds to zero, because of the + 0.0 step
                    // in doInBackground. Passing 0 for every drawable removes the arrow.
                    if (change.equals("0.0")){
                        percentChangeView.setTextColor(Color.parseColor("#717171"));
                        changeView.setTextColor(Color.parseColor("#717171"));
                        lastPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    }else if (change.contains("-")){


                        percentChangeView.setTextColor(Color.parseColor("#f7001e"));
                        changeView.setTextColor(Color.parseColor("#f7001e"));

                        // A '-' anywhere, as in "-12.5", means a fall: the negative colour is used
                        // and a down arrow is drawn to the right of the price.
                        lastPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    }else {

                        percentChangeView.setTextColor(Color.parseColor("#009b2c"));
                        changeView.setTextColor(Color.parseColor("#009b2c"));


                        lastPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                    }
                }

            } catch (Exception e) {
                // A failure while filling the views is only logged, and the views already set keep
                // their new values.
                e.printStackTrace();


            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // When the fragment is detached, no dialog is created or shown, and loadingDialog
            // keeps its earlier value.
            if (getActivity() != null) {
                loadingDialog = new Dialog(getActivity());
                loadingDialog.setContentView(R.layout.pg_dialog);
                // The user can close the dialog with back or by touching outside it, which is why
                // the list tasks dismiss it only while it is still showing.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                // The animation style is set on the window before show(), so it is in place when
                // the dialog appears.
                loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                loadingDialog.show();

            }

        }
    }


    /**
     * Fetches the losers list, then on the main thread binds the first five entries to losersList,
     * stops the swipe spinner, sets the last-update line and dismisses the loading dialog.
     */
    public class LosersTask extends AsyncTask<String, String, List<StockQuote>> {

        // enclosing fragment, used by the item click listener
        public final MainFragment fragment = MainFragment.this;


        @Override
        public List<StockQuote> doInBackground(String... params) {
            // Without a connection, the fetch is skipped and null is returned.
            if (isNetworkAvailable()){
                try{
                    HttpFetcher dataSource = new HttpFetcher();
                    String jsonResult = dataSource.fetch(params[0]);

                    if (jsonResult == null) {
                        return null;
                    }


                    JSONObject rootObj = new JSONObject(jsonResult);
                    JSONObject niftyObj = rootObj.getJSONObject("NIFTY");
                    // Stored in the shared field, which onPostExecute uses for the last-update
                    // line.
                    niftyTimestamp = niftyObj.getString("timestamp");

                    // get the data array

                    JSONArray jsonArray = niftyObj.getJSONArray("data");

                    List<StockQuote> jsonStocks = new ArrayList<StockQuote>();
                    StockQuote jsonStock;

                    // Caps the list at five rows: a 3-entry array gives size 3, and a 12-entry
                    // array gives 5.
                    int size = 5;
                    if (jsonArray.length() <= 5) size = jsonArray.length();

                    for (int i = 0; i < size; i++) {

                        // Each entry is parsed in its own try, so a malformed entry is logged and
                        // skipped; the list can then hold fewer than five rows, or none.
                        try {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);

                            jsonStock = new StockQuote();
                            jsonStock.symbol = jsonobject.getString("symbol");
                            jsonStock.lastPrice = String.valueOf(Double.valueOf(priceFormat.format(jsonobject.getDouble("ltp"))));
                            // netPrice gets + 0.0 so that a tiny negative change becomes "0.0",
                            // which matches the adapter's neutral-colour check.
                            jsonStock.netPrice = String.valueOf(Double.valueOf(priceFormat.format(jsonobject.getDouble("net_price"))) + 0.0);
                            // getLong drops any fractional part, so the quantity always displays
                            // as a whole number.
                            jsonStock.tradeQuantity = String.valueOf(jsonobject.getLong("trade_quantity"));

                            jsonStocks.add(jsonStock);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return jsonStocks;

                } catch (JSONException e) {
                    // A JSONException from the outer parse is logged and falls through to the
                    // final return null.
                    e.printStackTrace();

                } catch (Exception e) {

                    e.printStackTrace();
                    return null;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(List<StockQuote> result) {
            super.onPostExecute(result);
            StockAdapter adapter;
            // This task dismisses the loading dialog in both branches. loadingDialog is null if
            // MarketStatusTask's onPreExecute ran while detached, which would throw here.
            if(isNetworkAvailable() && result != null){
                // The adapter wraps result directly, so the click listener set below indexes the
                // same list that the rows show.
                adapter = new StockAdapter(getActivity(), R.layout.main_page_list_row, result);

                losersList.setAdapter(adapter);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Stops the spinner that a swipe started; this has no effect when no swipe is in
                // progress.
                swipeRefresh.setRefreshing(false);
                lastUpdateView.setText("Last update : As on " + niftyTimestamp + " IST");
            }else {
                swipeRefresh.setRefreshing(false);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }


            // Replaces the previous listener on each run, so taps index the latest result.
            losersList.setOnItemClickListener(new LosersClickListener(LosersTask.this,result));

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }


    }


    /**
     * Fetches the gainers list in the same way as LosersTask and binds it to gainersList. On
     * success, it leaves the loading dialog up, and LosersTask, queued after it, dismisses it.
     */
    public class GainersTask extends AsyncTask<String, String, List<StockQuote>> {

        // enclosing fragment, used by the item click listener
        public final MainFragment fragment = MainFragment.this;


        @Override
        public List<StockQuote> doInBackground(String... params) {
            // When offline, the else branch below clears the dialog and the spinner, because this
            // task's onPostExecute does not touch the spinner.
            if (isNetworkAvailable()){
                try{
                    HttpFetcher dataSource = new HttpFetcher();
                    String jsonResult = dataSource.fetch(params[0]);

                    if (jsonResult == null) {
                        return null;
                    }


                    JSONObject rootObj = new JSONObject(jsonResult);
                    JSONObject niftyObj = rootObj.getJSONObject("NIFTY");
                    niftyTimestamp = niftyObj.getString("timestamp");


                    // get the data array

                    JSONArray jsonArray = niftyObj.getJSONArray("data");

                    List<StockQuote> jsonStocks = new ArrayList<StockQuote>();
                    StockQuote jsonStock;

                    int size = 5;
                    if (jsonArray.length() <= 5) size = jsonArray.length();

                    for (int i = 0; i < size; i++) {

                        try {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);

                            jsonStock = new StockQuote();
                            jsonStock.symbol = jsonobject.getString("symbol");
                            jsonStock.lastPrice = String.valueOf(Double.valueOf(priceFormat.format(jsonobject.getDouble("ltp"))));
                            jsonStock.netPrice = String.valueOf(Double.valueOf(priceFormat.format(jsonobject.getDouble("net_price"))) + 0.0);
                            jsonStock.tradeQuantity = String.valueOf(jsonobject.getLong("trade_quantity"));

                            jsonStocks.add(jsonStock);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return jsonStocks;

                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {

                    e.printStackTrace();
                    return null;
                }

            }else {
                // This branch runs on the background thread, so the view calls are posted to the
                // main thread.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                swipeRefresh.setRefreshing(false);
                    }
                });
            }

            return null;
        }

        @Override
        public void onPostExecute(List<StockQuote> result) {
            super.onPostExecute(result);


            StockAdapter adapter;
            // On success the dialog stays showing; LosersTask runs after this task on the serial
            // executor and dismisses it.
            if(isNetworkAvailable() && result != null){

                    try{
                        adapter = new StockAdapter(getActivity(), R.layout.main_page_list_row, result);
                        gainersList.setAdapter(adapter);
                        // When LosersTask succeeds afterwards, it rewrites this line with an "
                        // IST" suffix.
                        lastUpdateView.setText("Last update : " + niftyTimestamp );


                    }catch (Exception ex){
                        // An adapter or view failure still closes the dialog, so it does not stay
                        // on screen.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }


            }else {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }

            // Replaces the previous listener on each run, so taps index the rows from this run's
            // result.
            gainersList.setOnItemClickListener(new GainersClickListener(GainersTask.this,result));

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }


    }

}
