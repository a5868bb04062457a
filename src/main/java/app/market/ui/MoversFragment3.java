/*
 * Shows the market movers for one index. onCreate appends the static indexName to the request URL
 * and, when a network is up, starts MoversLoadTask. The task shows a dialog and fetches and parses
 * the JSON into StockQuote objects off the main thread. Back on the main thread it puts a
 * MoversAdapter and a MoversItemClickListener on the list. The task writes the timestamp and
 * progressDialog fields, and the adapter reads timestamp for every row. isNetworkAvailable gates
 * starting the load, the parsing and the binding.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.Fragment;

import com.lorlerel.marketdata.R;

import app.market.net.HttpFetcher;
import app.market.model.StockQuote;

public class MoversFragment3 extends Fragment {

    /**
     * Static, so every instance shares it. onCreate reads it to build the request URL, so it has
     * to be assigned before the fragment is created.
     */
    public static String indexName;
    /**
     * Name of the top-level JSON object that doInBackground opens to reach timestamp and data. It
     * is static too and is read when the task runs.
     */
    public static String responseRootKey;
    public ListView moversList;
    public Dialog progressDialog;
    /**
     * Written by doInBackground from the response and shown on every row by MoversAdapter.getView,
     * so all rows carry the same time.
     */
    public String timestamp;
    public TextView emptyView;
    /**
     * Locale.US symbols make the decimal separator a dot, which the Double.valueOf round trip in
     * doInBackground needs; "12,5" would not parse. The pattern has no grouping, so 12345.6 stays
     * "12345.6".
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * onCreate appends the index name to this base to form the full request URL.
     */
    public String apiUrl = "https://www.nseindia.com/api/live-analysis-variations?index=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on the main thread, runOnUiThread runs the Runnable at once, so the load starts
        // inside onCreate, before onCreateView. onPostExecute later relies on the moversList that
        // onCreateView sets.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isNetworkAvailable()) {
                    try {
                        apiUrl=apiUrl +indexName;
                        new MoversLoadTask().execute(apiUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {  priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            View view = inflater.inflate(R.layout.fragment_movers, container, false);
            moversList = view.findViewById(R.id.listView);
            emptyView = view.findViewById(R.id.empty_view);
            // While there is no adapter, or the adapter is empty, the list shows emptyView in its
            // place.
            moversList.setEmptyView(emptyView);
            return view;}
        catch (Exception e)
        {  e.printStackTrace();
            return null;  }
    }

    public class MoversLoadTask extends AsyncTask<String, ArrayList<StockQuote>, ArrayList<StockQuote>> {
        // Gives the click listener access to the owning fragment
        MoversFragment3 getFragment() {
            return MoversFragment3.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built only while the fragment is attached, because it needs the
            // activity as its context.
            if (getActivity() != null) {

                    progressDialog = new Dialog(getActivity());
                    progressDialog.setContentView(R.layout.pg_dialog);
                    // Back or a touch outside only dismisses the dialog. The task keeps running
                    // and onPostExecute still fills the list.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    //noinspection ConstantConditions
                    progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                    progressDialog.show();

            }
        }
        @Override
        protected ArrayList<StockQuote> doInBackground(final String... urls) {
            // Stays null when offline, when the fetcher returns null, or when any parse step
            // throws. onPostExecute then only dismisses the dialog and leaves the list as it was.
            ArrayList<StockQuote> result = null;
            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String nseUrl = urls[0];
                    String jsonData = httpFetcher.fetch(nseUrl);

                    if (jsonData != null) {

                        JSONObject jsonObject = new JSONObject(jsonData); // parse the json
                        // Expected shape: {<responseRootKey>: {"timestamp": ..., "data":
                        // [{"symbol", "ltp", "net_price", "trade_quantity"}, ...]}}. A missing key
                        // throws JSONException, which abandons the whole list rather than skipping
                        // one row.
                        JSONObject dataObj = jsonObject.getJSONObject(MoversFragment3.responseRootKey);
                        timestamp = dataObj.getString("timestamp");
                        JSONArray marketDataArr = dataObj.getJSONArray("data");// get the data arr from  jsonobj >>as a array of jsonobjects
                        ArrayList<StockQuote> stockQuotes = new ArrayList<>();
                        for (int i = 0; i < marketDataArr.length(); i++) {
                            JSONObject marketDataObj = marketDataArr.getJSONObject(i);

                            StockQuote quote = new StockQuote();
                            quote.symbol = marketDataObj.getString("symbol");
                            // Rounds to two decimals and reads the result back through Double. 5.0
                            // formats as "5" and comes back as "5.0", and 12.3 stays "12.3", so
                            // every price string keeps at least one decimal.
                            quote.ltp =(String.valueOf(Double.valueOf(priceFormat.format(marketDataObj.getDouble("ltp")))));
                            // Adding 0.0 turns negative zero into positive zero. -0.001 formats as
                            // "-0" and parses to -0.0, and -0.0 + 0.0 gives 0.0. The string is
                            // then "0.0", which getView treats as unchanged instead of taking the
                            // "-" branch.
                            quote.netPrice = (String.valueOf(Double.valueOf(priceFormat.format(marketDataObj.getDouble("net_price"))) + 0.0));
                            quote.tradeQuantity =  String.valueOf(marketDataObj.getLong("trade_quantity"));
                            stockQuotes.add(quote);

                        }

                        // Assigned only after every element has parsed, so a partial list is never
                        // returned.
                        result = stockQuotes;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }


            return result;
        }
        @Override
        protected void onPostExecute(final ArrayList<StockQuote> quotes) {
            super.onPostExecute(quotes);
            if (quotes != null) {
                try {

                    // Each load builds a new adapter over the same quotes list the click listener
                    // gets, so a clicked position indexes straight into it.
                    MoversAdapter moversAdapter = new MoversAdapter(getActivity(), R.layout.movers_row, quotes);
                    moversList.setAdapter(moversAdapter);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The listener gets this task, not the fragment, and reaches the fragment
                    // through getFragment when a row is clicked.
                    moversList.setOnItemClickListener(new MoversItemClickListener(this, quotes));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } else {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }
    /**
     * Binds each StockQuote to a movers_row view. items is the same list handed to ArrayAdapter,
     * so the row count and getView see the same rows.
     */
    public class MoversAdapter extends ArrayAdapter implements ListAdapter {

        public List<StockQuote> items;
        public int layoutResId;
        public LayoutInflater inflater;

        public MoversAdapter(Context context, int layoutResId, List<StockQuote> items) {
            super(context, layoutResId, items);
            this.items = items;
            this.layoutResId = layoutResId;
            // The inflater comes from the fragment's activity rather than the context argument, so
            // the adapter has to be built while the fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // convertView is a row that scrolled off screen and comes back for reuse; a new row is
            // inflated only when there is none.
            if (convertView == null) {

                view = inflater.inflate(layoutResId, null);
            }

           // Rows are bound from the loaded items even with no network, so a recycled view never
           // keeps another row's values.
           {
                try {
                    TextView symbol = view.findViewById(R.id.symbol);
                    TextView ltp = view.findViewById(R.id.ltp);
                    TextView ltTime = view.findViewById(R.id.m_time);
                    TextView volumeTV = view.findViewById(R.id.volume);
                    TextView netPTv = view.findViewById(R.id.netP);
                    TextView lineTV = view.findViewById(R.id.line);

                    symbol.setText(items.get(position).symbol);
                    netPTv.setText(items.get(position).netPrice + " %");
                    ltp.setText(items.get(position).ltp);
                    volumeTV.setText("Qty: " + items.get(position).tradeQuantity);
                    // timestamp is the fragment field set by the last parse, the same for every
                    // row.
                    ltTime.setText("NSE:" + timestamp + " IST");
                   String netPrice = items.get(position).netPrice;
                    // The string test relies on the formatting in doInBackground. An unchanged
                    // price is exactly "0.0" and a fall has a leading "-", as -1.234 gives
                    // "-1.23". Anything else, such as "0.5", counts as a rise.
                    if (netPrice.equals("0.0")) {
                        lineTV.setBackgroundColor(Color.parseColor("#717171"));
                        netPTv.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    } else if (netPrice.contains("-")) {

                        netPTv.setTextColor(Color.parseColor("#f7001e"));
                        lineTV.setBackgroundColor(Color.parseColor("#fff7001e"));

                        // Every branch sets the arrow (none when flat), so a recycled row never
                        // keeps its previous one.
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);

                    } else {

                        netPTv.setTextColor(Color.parseColor("#009b2c"));
                        lineTV.setBackgroundColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            if (!isNetworkAvailable()) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            return view;
        }
    }
    /**
     * Returns false when the fragment is detached, since there is no activity to ask. Otherwise it
     * returns true only when an active network exists and reports itself both available and
     * connected.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (getActivity() != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }
}
