/*
 * Lists securities that hit their price band, filtered by a tab (upper, lower or both band) and a
 * spinner (all, under or over Rs.20). Either control stores its key in tabKey or segment and
 * starts a PriceBandLoader. The loader reads the object at webdata[tabKey][segment] from the
 * fetched JSON into StockQuote rows and into the shared timestamp field. On success, onPostExecute
 * installs a PriceBandAdapter and a PriceBandClickListener over the same list. isNetworkAvailable
 * gates both the fetch and row taps. The progress dialog is created in onPreExecute and closed by
 * the later steps or by onDestroyView.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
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
import app.market.net.HttpFetcher;
import app.market.model.StockQuote;

public class PriceBandFragment extends Fragment {
    /**
     * Passed to every load as its single execute argument.
     */
    public String url = "https://www.nseindia.com/api/live-analysis-price-band-hitter";
    public Dialog progressDialog;
    public ListView listView;
    public TextView timeText;
    public TextView emptyView;
    public TabLayout tabLayout;
    public DecimalFormat decimalFormat;
    /**
     * Tab position, used only to choose tabKey.
     */
    public int selectedTab;
    public Spinner bandSpinner;
    /**
     * Set only by the spinner callback. It is null until the spinner first reports a selection.
     */
    public String segment;
    public String timestamp;
    public String tabKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order here must match the position checks in the spinner listener: 0 is "AllSec", 1
        // is "SecLwr20" and 2 is "SecGtr20".
        String[] band = { "All", "Securities < Rs.20" , "Securities > Rs.20"};

        decimalFormat = new DecimalFormat( "#.##", new DecimalFormatSymbols(Locale.US) );
        View rootView = inflater.inflate(R.layout.fragment_price_band, container, false);
        bandSpinner = rootView.findViewById(R.id.spinner);
        listView = rootView.findViewById(R.id.list_item);
        timeText = rootView.findViewById(R.id.time);
        TextView caLabel = rootView.findViewById(R.id.ca);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        tabLayout = rootView.findViewById(R.id.tablayout);
        // Each tab is selected on add only when it is the first one
        TabLayout.Tab upperTab = tabLayout.newTab();
        upperTab.setText("Upper Band");
        tabLayout.addTab(upperTab);
        TabLayout.Tab lowerTab = tabLayout.newTab();
        lowerTab.setText("Lower Band");
        tabLayout.addTab(lowerTab);
        TabLayout.Tab bothTab = tabLayout.newTab();
        bothTab.setText("Both Band");
        tabLayout.addTab(bothTab);
        // Matches the first tab, which is selected when added without any callback, because the
        // tab listener is attached later.
        tabKey = "upper";

        ArrayAdapter<String> bandAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.dropdown_row, band );
        bandAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        bandSpinner.setAdapter( bandAdapter );
        // Once laid out, the spinner reports position 0 to this listener. That callback starts the
        // first load with "upper" and "AllSec"; no other initial load is made.
        bandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    segment = "AllSec";
                    PriceBandLoader priceLoader = new PriceBandLoader();
                    priceLoader.execute(url);
                }
                if (position == 1) {
                    segment = "SecLwr20";
                    PriceBandLoader priceLoader = new PriceBandLoader();
                    priceLoader.execute(url);
                }if (position == 2) {
                    segment = "SecGtr20";
                    PriceBandLoader priceLoader = new PriceBandLoader();
                    priceLoader.execute(url);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions map 0 to "upper", 1 to "lower" and 2 to "both". Loads run one after
                // another, and each reads tabKey and segment when it starts, not when it was
                // queued.
                selectedTab = tab.getPosition();
                if (selectedTab == 0){
                    tabKey = "upper";
                    PriceBandLoader priceLoader = new PriceBandLoader();
                    priceLoader.execute(url);
                }
                if (selectedTab == 1){
                    tabKey = "lower";
                    PriceBandLoader priceLoader = new PriceBandLoader();
                    priceLoader.execute(url);
                }
                if (selectedTab == 2){
                    tabKey = "both";
                    PriceBandLoader priceLoader = new PriceBandLoader();
                    priceLoader.execute(url);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab starts no reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        // Register the tab listener only once
        tabLayout.addOnTabSelectedListener(tabListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog over the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public class PriceBandLoader extends AsyncTask <String, String, List<StockQuote>> {
        // Outer fragment, read by PriceBandClickListener
        final PriceBandFragment fragment = PriceBandFragment.this;

        @Override
        public List<StockQuote> doInBackground(String... params) {
            HttpFetcher httpFetcher = new HttpFetcher();
            // Every execute call in this class passes url, so params[0] is always set.
            String priceURL = params[0];
            boolean isNetPresent = isNetworkAvailable();
            StockQuote band;
            String response = null;
            if (isNetPresent) {
                try {
                    response = httpFetcher.fetch(priceURL);

                    if (response != null) {
                        JSONObject webdata = new JSONObject(response);
                        // For example, the "Lower Band" tab with "Securities < Rs.20" reads
                        // webdata.lower.SecLwr20.timestamp and .data. A missing key throws
                        // JSONException, which is caught, and null is returned.
                        JSONObject jObject = webdata.getJSONObject(tabKey);
                        JSONObject segmentObject = jObject.getJSONObject(segment);
                        timestamp = segmentObject.getString("timestamp");
                        JSONArray jsonArray = segmentObject.getJSONArray("data");
                        List<StockQuote> priceband = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            band = new StockQuote();
                            // These text fields keep the JSON string as is; the adapter trims them
                            // when it shows them.
                            band.symbol = (jsonObject.getString("symbol"));
                            band.series = (jsonObject.getString("series"));
                            band.ltp = (jsonObject.getString("ltp"));
                            band.change = (jsonObject.getString("change"));
                            band.pChange = (jsonObject.getString("pChange"));
                            band.priceBand = (jsonObject.getString("priceBand"));
                            // Formatting through "#.##" and then parsing back rounds to at most
                            // two decimals, for example 123.456 becomes "123.46" and then 123.46.
                            // The format always uses a '.' decimal, which Double.valueOf reads in
                            // every device locale.
                            band.dayHigh = (String.valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("highPrice")))));
                            band.dayLow = (String.valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("lowPrice")))));
                            // A traded volume of 150000 is stored as "150000".
                            band.totalVolume = (String.valueOf(Long.valueOf(jsonObject.getLong("totalTradedVol"))));
                            band.turnover = (String.valueOf(Double.valueOf(decimalFormat.format(jsonObject.getDouble("turnover")))));
                            priceband.add(band);
                        }
                        return priceband;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                // Reached only when offline. progressDialog is assigned only in onPreExecute when
                // getActivity() is not null, so this relies on that having happened.
                if (progressDialog.isShowing()) {
                     progressDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(List<StockQuote> result) {
            super.onPostExecute(result);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            // On failure neither the adapter nor the time line changes, so the rows from the
            // previous successful load stay visible.
            if (result != null) {
                PriceBandAdapter priceAdapter = new PriceBandAdapter(getActivity(), R.layout.priceband_row, result);
                listView.setAdapter(priceAdapter);
                AdsUtils.setTextAppended(AdsUtils.newBuilder("As on "), timestamp, " IST", timeText);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The listener reaches the fragment through this loader. It gets the same list as
                // the adapter, so row positions line up with list indices.
                listView.setOnItemClickListener(new PriceBandClickListener(this, result));
            }
            else {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                // A fresh dialog is made for every load. Cancelling it by back or an outside touch
                // does not stop the task.
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        }
    }

    /**
     * Row adapter for price-band quotes; rows are filled from the loaded list, online or not.
     */
    public class PriceBandAdapter extends ArrayAdapter implements ListAdapter {

        public LayoutInflater inflater;
        public int layoutResourceId;
        public List<StockQuote> items;

        public PriceBandAdapter(Context context, int layoutResourceId, List<StockQuote> items) {
            super(context, layoutResourceId, items);
            this.items = items;
            this.layoutResourceId = layoutResourceId;
            // Requires the fragment to be attached, which onPostExecute checks before building the
            // adapter.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. All ten fields are set on every call, so nothing from an
            // earlier position remains.
            convertView = (convertView == null) ? inflater.inflate
                    (layoutResourceId, null) : convertView;
            TextView symbol;
            TextView series;
            TextView change;
            TextView pchange;
            TextView ltp;
            TextView pband;
            TextView high;
            TextView low;
            TextView volume;
            TextView value;

            symbol = convertView.findViewById(R.id.symbol);
            series = convertView.findViewById(R.id.series);
            change = convertView.findViewById(R.id.change);
            pchange = convertView.findViewById(R.id.pchange);
            ltp = convertView.findViewById(R.id.ltp);
            pband = convertView.findViewById(R.id.pband);
            high = convertView.findViewById(R.id.high);
            low = convertView.findViewById(R.id.low);
            volume = convertView.findViewById(R.id.volume);
            value = convertView.findViewById(R.id.value);

            // The row is filled from the loaded list whether or not the network is up; offline,
            // the dialog is also dismissed.
            {
                try {
                    symbol.setText(items.get(position).symbol.trim());
                    series.setText(items.get(position).series.trim());
                    change.setText(items.get(position).change.trim());
                    pchange.setText(items.get(position).pChange.trim());
                    ltp.setText(items.get(position).ltp.trim());
                    pband.setText(items.get(position).priceBand.trim());
                    high.setText(items.get(position).dayHigh);
                    low.setText(items.get(position).dayLow);
                    volume.setText(items.get(position).totalVolume);
                    value.setText(items.get(position).turnover);
                    String pChange = items.get(position).pChange;
                    int color;
                    // The colour depends on the text of pChange. An exact "0.0" gets the neutral
                    // colour and any text containing '-' gets the negative colour. Everything else
                    // gets the third colour: "-1.25" takes the second branch, while "2.5", "0" and
                    // "0.00" take the last.
                    if (pChange.equals("0.0")) {
                        color = Color.parseColor("#717171");
                        change.setTextColor(color);
                        color = Color.parseColor("#717171");
                        pchange.setTextColor(color);
                    } else if (pChange.contains("-")) {
                        color = Color.parseColor("#f7001e");
                        change.setTextColor(color);
                        color = Color.parseColor("#f7001e");
                        pchange.setTextColor(color);
                    } else {
                        color = Color.parseColor("#009b2c");
                        change.setTextColor(color);
                        color = Color.parseColor("#009b2c");
                        pchange.setTextColor(color);
                    }
                    // A fully filled row returns here, so the steps below run only after a lookup
                    // has thrown.
                    return convertView;
                }catch (Exception e) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
            if (!isNetworkAvailable()) {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            return convertView;
        }
    }

    /**
     * Returns true only when the fragment is attached and there is an active network that is both
     * available and connected. The loader and PriceBandClickListener both rely on it.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        if (getActivity() != null) {
            ConnectivityManager cm;
            cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() &&
                    cm.getActiveNetworkInfo().isConnected()) {
                available = true;
            }
        }
        return available;
    }
}
