/*
 * Loads the exchange's all-indices JSON feed and lists the indices of one group per tab, with last
 * value, change and valuation ratios. Creating the view adds four tabs and, when a network is up,
 * starts an IndexTask for tab 0. Choosing another tab stores its position in selectedTab and
 * starts a fresh IndexTask. Each task copies selectedTab when it is created, fetches the whole
 * feed in the background, keeps only the rows whose key matches that tab, and hands an
 * IndexAdapter to the list on the UI thread. The progressDialog and timestamp fields are shared
 * with whichever task runs, and each new task overwrites them.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorlerel.marketdata.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.util.AdsUtils;
import app.market.model.StockQuote;
import app.market.net.HttpFetcher;

/**
 * Shows index performance, one tab per index group.
 */
public class IndexPerformanceFragment extends Fragment {
    public TabLayout tabLayout;
    public ListView listView;
    public TextView timeView, emptyView;
    /**
     * The first three keys serve both as tab labels and as the values matched against each feed
     * row's "key". otherKey is only a label, because the fourth tab matches the strategy and
     * thematic groups instead. timestamp is written by doInBackground and read by onPostExecute.
     */
    public String broadMarketKey,sectoralKey,fixedIncomeKey,otherKey,indicesUrl,timestamp;
    /**
     * Formats with at most two decimals and no grouping. Locale.US symbols fix the separator to
     * '.', so finite values parse back with Double.valueOf.
     */
    public DecimalFormat decimalFormat;
    /**
     * Tab whose rows the next task keeps: 0 broad market, 1 sectoral, 2 fixed income, 3 other, in
     * the order the tabs are added below.
     */
    public int selectedTab;
    /**
     * Holds the dialog of the most recently started task. Each onPreExecute replaces it, and the
     * task and getView dismiss whatever it currently holds.
     */
    public Dialog progressDialog;

    public IndexPerformanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // For example, 22145.678 formats to "22145.68", with no thousands separator that
        // Double.valueOf would reject.
        decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

        View v = inflater.inflate(R.layout.fragment_index_performance, container, false);
        tabLayout = v.findViewById(R.id.tablayout);
        listView = v.findViewById(R.id.list_item);
        timeView = v.findViewById(R.id.time);
        emptyView = v.findViewById(R.id.empty_view);
        // While the list has no adapter, or an adapter with no rows, emptyView is drawn in its
        // place.
        listView.setEmptyView(emptyView);


        // One request returns every index group; the selected tab only decides which rows are
        // kept.
        indicesUrl = "https://www.nseindia.com/api/allIndices";
        broadMarketKey = "BROAD MARKET INDICES";
        sectoralKey = "SECTORAL INDICES";
        fixedIncomeKey = "FIXED INCOME INDICES";
        otherKey = "OTHER INDICES";

        // The first tab added becomes the selected one
        TabLayout.Tab broadTab = tabLayout.newTab();
        broadTab.setText(broadMarketKey);
        tabLayout.addTab(broadTab);//0
        TabLayout.Tab sectoralTab = tabLayout.newTab();
        sectoralTab.setText(sectoralKey);
        tabLayout.addTab(sectoralTab);//1
        TabLayout.Tab fixedIncomeTab = tabLayout.newTab();
        fixedIncomeTab.setText(fixedIncomeKey);
        tabLayout.addTab(fixedIncomeTab);//2
        TabLayout.Tab otherTab = tabLayout.newTab();
        otherTab.setText(otherKey);
        tabLayout.addTab(otherTab);//3

        // With no network, no task starts and the list stays on its empty view until a different
        // tab is selected while online.
        if (isNetworkAvailable()){
            // onCreateView already runs on the UI thread, so runOnUiThread executes this at once
            // rather than posting it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // selectedTab must be set before the task is constructed, because IndexTask
                    // copies it into loadTab at construction.
                    selectedTab = 0;
                    new IndexTask().execute(new String[]{indicesUrl});
                }
            });
        }


        // The listener is registered only after the tabs are added, so selecting the first tab
        // while adding does not start a second load.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab already shown does nothing, so it never reloads.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position follows the add order above, which is the number loadTab is
                // compared with.
                selectedTab = tab.getPosition();
                if (isNetworkAvailable()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new task is built for every selection because an AsyncTask
                            // instance can be executed only once.
                            new IndexTask().execute(new String[]{indicesUrl});
                        }
                    });
                }

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog over the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when the fragment has an activity and its active network is both available
     * and connected. A detached fragment counts as offline, which also keeps callers from reaching
     * a null activity.
     */
    public boolean isNetworkAvailable(){
        boolean available = false;
        if(getActivity()!=null){
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            available = (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected());
        }

        return available;
    }

    /**
     * Untyped AsyncTask. params is the one-element URL array, and the background result is a List
     * of StockQuote or null, which onPostExecute casts back.
     */
    public class IndexTask extends AsyncTask {
        // The tab this load is for, taken when the task is created.
        public final int loadTab = selectedTab;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Without an activity no dialog is made, and progressDialog keeps whatever it held
            // before.
            if (getActivity() != null) {
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                // The user can close the dialog with back or an outside tap; the fetch itself
                // keeps running.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();

            }

        }

        /**
         * Runs on a worker thread. It returns null when offline, when the fetch yields null, or
         * when any parse step throws. Otherwise it returns a list, which is empty if no row
         * carries the tab's key.
         */
        @Override
        public Object doInBackground(Object[] params) {
            List<StockQuote> result = null;
            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String response = httpFetcher.fetch(((String[]) params)[0]);

                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing timestamp throws here and fails the whole load before any row
                        // is read.
                        timestamp = jsonObject.getString("timestamp");

                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        List<StockQuote> quotes = new ArrayList<StockQuote>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonData = dataArray.getJSONObject(i);
                            // The tab taken at creation is read per row, so a tab change while the
                            // task runs does not mix groups.
                            if (loadTab == 0 && jsonData.getString("key").equals(broadMarketKey)) {
                                StockQuote stockQuote = new StockQuote();
                                stockQuote.indexSymbol = jsonData.getString("indexSymbol");
                                // Each number is rounded to two decimals and sent back through
                                // Double, so the text is Double's form. For example, 12.346
                                // becomes "12.35" and then "12.35", 100 becomes "100" and then
                                // "100.0", and a zero change becomes "0.0", the value getView
                                // tests for.
                                stockQuote.ltp = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("last")))));
                                stockQuote.variation = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("variation")))));
                                stockQuote.percentChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("percentChange")))));
                                // Ratios are kept as text. getString turns a JSON null into
                                // "null", which getView shows as a dash.
                                stockQuote.pe = jsonData.getString("pe");
                                stockQuote.pb = jsonData.getString("pb");
                                stockQuote.dy = jsonData.getString("dy");

                                quotes.add(stockQuote);
                            }

                            // The four checks are independent, but the one for loadTab is the only
                            // one that can match, so each row is added at most once.
                            if (loadTab == 1 && jsonData.getString("key").equals(sectoralKey)) {
                                StockQuote stockQuote = new StockQuote();
                                stockQuote.indexSymbol = jsonData.getString("indexSymbol");
                                stockQuote.ltp = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("last")))));
                                stockQuote.variation = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("variation")))));
                                stockQuote.percentChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("percentChange")))));
                                stockQuote.pe = jsonData.getString("pe");
                                stockQuote.pb = jsonData.getString("pb");
                                stockQuote.dy = jsonData.getString("dy");

                                quotes.add(stockQuote);
                            }

                            if (loadTab == 2 && jsonData.getString("key").equals(fixedIncomeKey)) {
                                StockQuote stockQuote = new StockQuote();
                                stockQuote.indexSymbol = jsonData.getString("indexSymbol");
                                stockQuote.ltp = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("last")))));
                                stockQuote.variation = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("variation")))));
                                stockQuote.percentChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("percentChange")))));
                                stockQuote.pe = jsonData.getString("pe");
                                stockQuote.pb = jsonData.getString("pb");
                                stockQuote.dy = jsonData.getString("dy");

                                quotes.add(stockQuote);
                            }

                            // The other tab merges the strategy and thematic groups, in feed
                            // order.
                            if (loadTab == 3 && (jsonData.getString("key").equals("STRATEGY INDICES") || jsonData.getString("key").equals("THEMATIC INDICES"))  ) {
                                StockQuote stockQuote = new StockQuote();
                                stockQuote.indexSymbol = jsonData.getString("indexSymbol");
                                stockQuote.ltp = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("last")))));
                                stockQuote.variation = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("variation")))));
                                stockQuote.percentChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("percentChange")))));
                                stockQuote.pe = jsonData.getString("pe");
                                stockQuote.pb = jsonData.getString("pb");
                                stockQuote.dy = jsonData.getString("dy");

                                quotes.add(stockQuote);
                            }
                        }
                        // The list is only handed out once every row has parsed
                        result = quotes;

                    }

                } catch (JSONException e) {
                    // result stays null, so onPostExecute only closes the dialog and the list
                    // keeps the rows it showed before.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The network was lost between start and run. Nothing is fetched, and null is
                // returned after closing the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread with the value doInBackground returned.
         */
        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            final List<StockQuote> stockQuotes = (List<StockQuote>)object;

            // A non-null list, even an empty one, replaces the previous tab's rows. An empty list
            // brings up emptyView.
            if (stockQuotes != null) {
                IndexAdapter adapter = new IndexAdapter(getActivity(), R.layout.movers_row, stockQuotes);
                listView.setAdapter(adapter);

                // The timestamp shown is the one the finishing task wrote into the fragment field.
                AdsUtils.setTextAppended(AdsUtils.newBuilder("As on "),timestamp," IST",timeView);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {
                // After a failed load the earlier rows and the time label stay as they were.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Binds each StockQuote in items to a movers_row view. items is the same list handed to the
     * superclass, so the row count follows it.
     */
    public class IndexAdapter extends ArrayAdapter implements ListAdapter {

        public List<StockQuote> items;
        public int layoutResId;
        public LayoutInflater inflater;

        /**
         * getActivity() must be non-null here; onPostExecute checks it before building the
         * adapter.
         */
        public IndexAdapter(Context context, int resource, List<StockQuote> objects) {
            super(context, resource, objects);
            items = objects;
            layoutResId = resource;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView gets a fresh row. Otherwise a recycled row is reused, and every
            // field below is overwritten.
            if(convertView == null )
                convertView = inflater.inflate(layoutResId, null);

            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            // The P/B text goes into the m_time view and the dividend yield into the volume view,
            // the ids that movers_row provides.
            TextView pb = convertView.findViewById(R.id.m_time);
            final TextView dy = convertView.findViewById(R.id.volume);
            TextView pe = convertView.findViewById(R.id.pe);
            TextView netP = convertView.findViewById(R.id.netP);
            TextView line = convertView.findViewById(R.id.line);


            // Rows are bound on every call, as a reused row still shows another index; offline,
            // the progress dialog is also closed.
            {
                try {

                    String symbolStr = items.get(position).indexSymbol;
                    String ltpStr = items.get(position).ltp;
                    String peStr = items.get(position).pe;
                    String dyStr = items.get(position).dy;
                    String pbStr = items.get(position).pb;

                    symbol.setText(symbolStr);
                    // For example, variation "12.5" and percentChange "0.06" show as "12.5 (0.06
                    // %)".
                    netP.setText(items.get(position).variation+" ("+items.get(position).percentChange+" %)");
                    ltp.setText(ltpStr);
                    // An empty value or the text "null" shows a dash, e.g. "Div yield: -". A Java
                    // null throws and is caught below.
                    dy.setText(dyStr.equals("") || dyStr.equals("null") ? "Div yield: "+"-" : "Div yield: "+dyStr);
                    pe.setText(peStr.equals("") || peStr.equals("null") ? "P/E: "+"-" : "P/E: "+peStr);
                    pb.setText(pbStr.equals("") || pbStr.equals("null") ? "P/B: "+"-" : "P/B: "+pbStr);

                    String variation = items.get(position).variation;

                    // "0.0" is the rounded form of a zero change; this branch clears the arrow a
                    // reused row may still show.
                    if (variation.equals("0.0")) {
                        line.setBackgroundColor(Color.parseColor("#717171"));
                       netP.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    } else if (variation.contains("-")) {
                        // Any minus sign marks a fall, shown with a red bar, red text and the red
                        // arrow. The colour's alpha is written out as ff, so it matches the text
                        // colour.
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                       netP.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);

                    } else {
                        // Positive changes get the green bar, text and arrow.
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                       netP.setTextColor(Color.parseColor("#009b2c"));
                       ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);

                    }


                } catch (Exception e) {
                    // A missing view or null field stops binding this row partway and closes the
                    // dialog.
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
            return convertView;
        }

    }



}
