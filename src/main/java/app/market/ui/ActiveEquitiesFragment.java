/*
 * Shows the most active securities on three tabs (main board, SME and ETFs), ranked by traded
 * value or volume as chosen with a radio toggle. Each tab selection or toggle change starts a new
 * FetchEquitiesTask on currentUrl + sortBy. The task opens a progress dialog, downloads and parses
 * JSON in the background, and then, on the main thread, installs an EquitiesAdapter, the timestamp
 * line and a row click listener. The fields currentUrl, sortBy, tabIndex, timestamp and
 * progressDialog are shared by the listeners, the tasks and the adapter. The first load, main
 * board by volume, is started from onCreateView.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorlerel.marketdata.R;

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveEquitiesFragment extends androidx.fragment.app.Fragment {

    /**
     * Each prefix ends with an open query parameter, and sortBy ("volume" or "value") is appended
     * to it, so a volume request for this tab ends in index=volume.
     */
    public String mostActiveEquitiesUrl = "https://www.nseindia.com/api/live-analysis-most-active-securities?index=";
    public String mostActiveSmeUrl = "https://www.nseindia.com/api/live-analysis-most-active-sme?index=";
    public String mostActiveEtfUrl = "https://www.nseindia.com/api/live-analysis-most-active-etf?index=";

    public ListView equitiesList ;
    public Dialog progressDialog;
    /**
     * Written on the background thread by doInBackground from the response's timestamp key, and
     * shown by onPostExecute in the "As on ... IST" line.
     */
    public String timestamp;
    /**
     * Built once in onCreateView and used by every task to round prices.
     */
    public DecimalFormat decimalFormat;

    /**
     * Prefix of the selected tab; every fetch appends sortBy to it.
     */
    public String currentUrl ;
    public int tabIndex;
    public TextView  timeView, emptyView, caLabel;
    public TabLayout tabLayout;
    public RadioGroup toggleGroup;
    /**
     * Either "volume" or "value"; null until the first-load Runnable sets it.
     */
    public String sortBy;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Formats to at most two decimals with '.' as the separator whatever the device locale, so
        // Double.valueOf can parse the output back: 1234.5678 gives "1234.57" and 12.0 gives "12".
        decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

        View v = inflater.inflate(R.layout.fragment_active_equities, container, false);

        equitiesList = (ListView) v.findViewById(R.id.list_item);
        timeView = (TextView) v.findViewById(R.id.time);
        caLabel = (TextView) v.findViewById(R.id.ca);
        emptyView = (TextView) v.findViewById(R.id.empty);
        // The list shows emptyView while no adapter is set or the adapter holds no rows.
        equitiesList.setEmptyView(emptyView);
        tabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        toggleGroup = (RadioGroup) v.findViewById(R.id.toggle);
        // The tabs are added before the tab listener is registered, so any selection made while
        // adding them starts no fetch; the first load comes from the Runnable below.
        TabLayout.Tab mainBoardTab = tabLayout.newTab();
        mainBoardTab.setText("MAIN BOARD");
        tabLayout.addTab(mainBoardTab);
        TabLayout.Tab smeTab = tabLayout.newTab();
        smeTab.setText("SME");
        tabLayout.addTab(smeTab);
        TabLayout.Tab etfTab = tabLayout.newTab();
        etfTab.setText("ETFs");
        tabLayout.addTab(etfTab);

        toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A sort change keeps the current tab: only sortBy changes, and currentUrl stays
                // as the tab listener or the first load set it. Any other checked id is ignored.
                switch (checkedId) {
                    case R.id.value:
                        sortBy = "value";
                        new FetchEquitiesTask().execute(currentUrl + sortBy);
                        break;
                    case R.id.volume:
                        sortBy = "volume";
                        new FetchEquitiesTask().execute(currentUrl + sortBy);
                        break;
                }
            }
        });

        // tabIndex is copied by each new fetch task (value scaling, ex-date parsing) and read by
        // the adapter for the ex-date column. It is set here, before the fetch starts.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0, 1 and 2 follow the order in which the tabs were added. Only the
                // main board shows the caLabel header, matching the ex-date column that the
                // adapter shows only for tab 0.
                tabIndex = tab.getPosition();
                if(tabIndex == 0) {
                    caLabel.setVisibility(View.VISIBLE);
                    currentUrl = mostActiveEquitiesUrl;
                    new FetchEquitiesTask().execute(currentUrl + sortBy);
                }
                if(tabIndex == 1) {
                    currentUrl = mostActiveSmeUrl;
                    caLabel.setVisibility(View.GONE);
                    new FetchEquitiesTask().execute(currentUrl + sortBy);
                }
                if(tabIndex == 2) {
                    currentUrl = mostActiveEtfUrl;
                    caLabel.setVisibility(View.GONE);
                    new FetchEquitiesTask().execute(currentUrl + sortBy);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // Register the tab listener only once.
        tabLayout.addOnTabSelectedListener(tabListener);

        // Because onCreateView runs on the main thread, runOnUiThread runs this at once, so
        // currentUrl and sortBy already hold their main-board and volume values by the time the
        // user can change a tab or the toggle.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentUrl = mostActiveEquitiesUrl;
                sortBy = "volume";
                new FetchEquitiesTask().execute(currentUrl + sortBy);
            }
        });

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
     * One instance per load, since an AsyncTask runs only once; each tab or sort change builds a
     * new one. Overlapping loads can each finish, and the one that finishes last sets the adapter.
     */
    public class FetchEquitiesTask extends AsyncTask<String,Void,List<StockQuote>> {
        public final ActiveEquitiesFragment fragment = ActiveEquitiesFragment.this;
        // The tab this load is for; a tab change while it parses must not alter its rows.
        public final int loadTab = tabIndex;

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            // No dialog is made when the fragment has no activity. Back or an outside touch closes
            // the dialog without stopping the load.
            if(getActivity() != null){
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        }

        @Override
        public List<StockQuote> doInBackground(String... args) {
            // When offline, no request is made; null is returned and the list keeps whatever
            // adapter it had.
            if (isNetworkAvailable()) {
                JSONArray jsonArray = null;
                try {
                    HttpFetcher fetcher = new HttpFetcher();
                    String response = fetcher.fetch(args[0]);
                    // A null body yields null, which onPostExecute handles like any other failure.
                    if(response == null) return null;

                    JSONObject jsonObject = new JSONObject(response);
                    // getString and getJSONArray throw JSONException when a key is missing, and
                    // the catch below turns that into a null result.
                    timestamp = jsonObject.getString("timestamp");
                    jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<StockQuote> result = new ArrayList<>();

                    for(int i = 0 ; i < jsonArray.length() ; i++) {

                        jsonObject = jsonArray.getJSONObject(i);
                        StockQuote equity = new StockQuote();
                        equity.symbol = jsonObject.getString("symbol");
                        // Each price goes from double to rounded text to Double to String: 101.456
                        // becomes "101.46", and 0 becomes "0.0", which is the exact text the
                        // adapter colours grey.
                        equity.open = String .valueOf( Double.valueOf (decimalFormat.format(jsonObject.getDouble("open"))));
                        equity.dayHigh = String.valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("dayHigh"))));
                        equity.dayLow = String .valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("dayLow"))));
                        equity.previousClose = String.valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("previousClose"))));
                        equity.lastPrice = String .valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("lastPrice"))));
                        equity.pChange = String .valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("pChange"))));
                        // Volume is kept as a whole-number string without rounding.
                        equity.totalVolume = String  .valueOf(Long  .valueOf(jsonObject.getLong  ("totalTradedVolume")));

                        // A missing or non-numeric totalTradedValue is caught here, so the row is
                        // still added with totalValue unset.
                        try {
                            Double totalValue;
                            // Main-board values are rounded, divided by 100000 and rounded again:
                            // 123456789.123 becomes 123456789.12, then 1234.5678912, then
                            // "1234.57". Other tabs keep the rounded raw value.
                            if(loadTab == 0) {
                                totalValue = Double.valueOf(decimalFormat.format(jsonObject.getDouble("totalTradedValue")));
                                totalValue /= 100000;
                                totalValue = Double.valueOf(decimalFormat.format(totalValue));
                            }
                            else {
                                totalValue = Double.valueOf(decimalFormat.format(jsonObject.getDouble("totalTradedValue")));
                            }
                            equity.totalValue = String.valueOf(totalValue);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        // ETF rows never read exDate. On the other tabs a missing exDate throws,
                        // and the outer catch drops the whole list.
                        if(loadTab != 2)
                        equity.exDate = jsonObject.getString("exDate");
                        result.add(equity);
                    }
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            return null;
        }

        @Override
        public void onPostExecute(final List<StockQuote> result) {
            super.onPostExecute(result);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }

            // A null result leaves the previous adapter, rows and timestamp on screen and only
            // closes the dialog.
            if(result != null) {

                EquitiesAdapter equitiesAdapter = new EquitiesAdapter(getActivity(), R.layout.equities_row, result);
                equitiesList.setAdapter(equitiesAdapter);

                timeView.setText("As on " + timestamp + " IST");

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                equitiesList.setOnItemClickListener(new ScripClickListener (this, result));

            } else {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }

    }// end of Data fetch task


    /**
     * Binds StockQuote fields to the row layout, deciding on the ex-date column from the
     * fragment's tabIndex at bind time.
     */
    public class EquitiesAdapter extends ArrayAdapter implements ListAdapter {
        public List<StockQuote> equities;
        public int rowLayoutId;
        public LayoutInflater inflater;

        public EquitiesAdapter(Context context, int rowLayoutId, List<StockQuote> equities) {
            super(context, rowLayoutId, equities);
            this.equities = equities;
            this.rowLayoutId = rowLayoutId;
            // Uses the activity's inflater; the adapter is built only in onPostExecute, after
            // getActivity() was checked to be non-null.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(rowLayoutId, null);
            }

            TextView symbolView = (TextView) convertView.findViewById (R.id.symbol);
            TextView openView = (TextView) convertView.findViewById (R.id.open);
            TextView dayHighView = (TextView) convertView.findViewById (R.id.high);
            TextView dayLowView = (TextView) convertView.findViewById (R.id.low);
            TextView previousCloseView = (TextView) convertView.findViewById (R.id.pclose);
            TextView lastPriceView = (TextView) convertView.findViewById (R.id.ltp);
            TextView pChangeView = (TextView) convertView.findViewById (R.id.pchange);
            TextView totalVolumeView = (TextView) convertView.findViewById (R.id.volume);
            TextView totalValueView = (TextView) convertView.findViewById (R.id.value);
            TextView caView = (TextView) convertView.findViewById (R.id.ca);

            // Every row is filled on each call, so a recycled row never keeps its old text. When
            // offline, the progress dialog is also closed.
            {

                try {
                    symbolView.setText(equities.get(position).symbol);
                    openView.setText(equities.get(position).open);
                    dayHighView.setText(equities.get(position).dayHigh);
                    dayLowView.setText(equities.get(position).dayLow);
                    previousCloseView.setText(equities.get(position).previousClose);
                    lastPriceView.setText(equities.get(position).lastPrice);
                    // The percentage text gets a " %" suffix, for example "-1.25 %".
                    pChangeView.setText(equities.get(position).pChange + " %");
                    totalVolumeView.setText(equities.get(position).totalVolume);
                    if(tabIndex == 0) {
                        caView.setText(equities.get(position).exDate);
                        caView.setVisibility(View.VISIBLE);
                    }
                    else {
                        caView.setVisibility(View.GONE);
                    }
                    totalValueView.setText(equities.get(position).totalValue);

                    String pChange = equities.get(position).pChange;
                    // The colour follows the rounded text: "0.0" is grey, any text with a minus
                    // sign is red, and anything else is green, so "-1.25" is red and "2.4" is
                    // green. A null pChange throws here and lands in the catch.
                    pChangeView.setTextColor(Color.parseColor(pChange.equals("0.0") ? "#717171" : pChange.contains("-") ? "#f7001e" : "#009b2c"));

                } catch (Exception e) {
                    // A binding failure leaves the row partly filled and still returns it.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
            if(!isNetworkAvailable()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }


            return convertView;
        }
    } // End of Adapter


    /**
     * True only when an active network is reported both available and connected. Always false
     * while getActivity() is null.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        if(getActivity() != null) {

            ConnectivityManager cm = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline.
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            if(activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected())
                available = true;
        }
        return available;
    }

}
