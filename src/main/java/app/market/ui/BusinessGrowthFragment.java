/*
 * Shows a segment-wise market snapshot in four tabs, each with volume and value totals, an "As on"
 * time and one row per entry. Choosing a tab stores its JSON key in selectedTab and starts a
 * BusinessLoader. The loader's background step fetches the JSON, turns it into StockQuote rows and
 * writes timestamp, volumeTotal and valueTotal into the fragment's fields. onPostExecute then
 * copies those fields to the views. The progress dialog is created in onPreExecute and dismissed
 * by whichever later step ends the load, or by onDestroyView. BusinessAdapter turns each
 * StockQuote into one business_row view.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorlerel.marketdata.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.util.AdsUtils;
import app.market.net.HttpFetcher;
import app.market.model.StockQuote;

public class BusinessGrowthFragment extends Fragment {
    public Dialog progressDialog;
    public ListView listView;
    public TextView volumeText;
    public TextView valueText;
    public TextView timeText;
    public TextView emptyView;
    public TabLayout tabLayout;
    /**
     * Built with the device's default locale symbols, so the decimal separator follows the locale;
     * in a US locale 1234.567 becomes "1234.57".
     */
    public DecimalFormat decimalFormat;
    /**
     * Key of the segment read under "tbg". It is set before each load is queued and read when
     * doInBackground actually runs.
     */
    public String selectedTab;
    /**
     * These three are written on the background thread and read in onPostExecute. Each keeps its
     * last parsed value until a later parse reaches and overwrites it.
     */
    public String timestamp;
    public String volumeTotal;
    public String valueTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        decimalFormat = new DecimalFormat( "#.##" );
        View rootView = inflater.inflate(R.layout.fragment_business_growth, container, false);
        listView = rootView.findViewById(R.id.list_item);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        volumeText = rootView.findViewById(R.id.c_volume);
        valueText = rootView.findViewById(R.id.c_value);
        timeText = rootView.findViewById(R.id.time);
        listView.setEmptyView(emptyView);
        tabLayout = rootView.findViewById(R.id.tablayout);
        // Each tab is selected on add only when it is the first one
        TabLayout.Tab equityTab = tabLayout.newTab();
        equityTab.setText("Equity");
        tabLayout.addTab(equityTab);
        TabLayout.Tab currencyTab = tabLayout.newTab();
        currencyTab.setText("Currency");
        tabLayout.addTab(currencyTab);
        TabLayout.Tab irfTab = tabLayout.newTab();
        irfTab.setText("Interest Rate Future");
        tabLayout.addTab(irfTab);
        TabLayout.Tab commodityTab = tabLayout.newTab();
        commodityTab.setText("Commodity");
        tabLayout.addTab(commodityTab);

        // The listener is attached only after all four tabs exist, so the automatic selection of
        // the first tab never reaches it.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0 to 3 follow the order the tabs were added in. Each load goes through
                // AsyncTask.execute, which by default runs tasks one after another, so quick taps
                // queue loads rather than overlap them.
                int position = tab.getPosition();
                if (position == 0){
                    selectedTab = "equity";
                    BusinessLoader businessLoader = new BusinessLoader();
                    businessLoader.execute();
                }
                if (position == 1){
                    selectedTab = "currency";
                    BusinessLoader businessLoader = new BusinessLoader();
                    businessLoader.execute();
                }
                if (position == 2){
                    selectedTab = "irf";
                    BusinessLoader businessLoader = new BusinessLoader();
                    businessLoader.execute();
                }
                if (position == 3){
                    selectedTab = "comodity";
                    BusinessLoader businessLoader = new BusinessLoader();
                    businessLoader.execute();
                }
            }

            // Tapping the tab that is already selected starts no reload.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        // Register the tab listener only once
        tabLayout.addOnTabSelectedListener(tabListener);
        // The first tab was selected without a callback, so the equity load is started here
        // directly. Without it the screen stays empty until another tab is chosen.
        selectedTab = "equity";
        BusinessLoader businessLoader = new BusinessLoader();
        businessLoader.execute();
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


    /**
     * Takes no parameters; the segment to read comes from selectedTab. The result is null when
     * offline, when the fetch returns null, or when any key is missing or malformed.
     */
    public class BusinessLoader extends AsyncTask<String, String, List<StockQuote>> {

        @Override
        public List<StockQuote> doInBackground(String... params) {
            ConnectivityManager cm;
            String stockURL;
            StockQuote sGrowth;
            HttpFetcher httpFetcher = new HttpFetcher();
            stockURL = "https://www.nseindia.com/api/snapshot-derivatives-old";
            boolean isNetPresent = false;
            // Once detached, getActivity() is null, so a load that runs after the fragment has
            // left its activity takes the offline branch.
            if (getActivity() != null) {
                cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() &&
                        cm.getActiveNetworkInfo().isConnected()) {
                    isNetPresent = true;
                }
            }
            if (isNetPresent) {
                try {
                    String response = httpFetcher.fetch(stockURL);
                    if (response != null) {
                        JSONObject snapshot = new JSONObject(response);
                        timestamp = snapshot.getString("timestamp");
                        JSONObject segments = snapshot.getJSONObject("tbg");
                        // The tab key picks one object under "tbg". For example, "currency" reads
                        // tbg.currency.metadata for the totals and tbg.currency.details for the
                        // rows.
                        JSONObject segment = segments.getJSONObject(selectedTab);
                        JSONObject metadata = segment.getJSONObject("metadata");
                        // A volume of 12345 is stored as "12345". A value of 1000.0 formats as
                        // "1000", since "#.##" drops trailing zeros.
                        volumeTotal = String.valueOf(metadata.getLong("volume"));
                        valueTotal = String.valueOf(decimalFormat.format(metadata.getDouble("value")));
                        JSONArray details = segment.getJSONArray("details");
                        // Rows keep the order of "details". An empty array yields an empty list
                        // rather than null, so onPostExecute takes the success branch and the
                        // empty view appears.
                        ArrayList sGrowthList = new ArrayList<>();
                        for(int i=0; i<details.length();i++){
                            JSONObject jsonObject = details.getJSONObject(i);
                            sGrowth = new StockQuote();
                            sGrowth.symbol = (jsonObject.getString("name"));
                            sGrowth.tradeQuantity = (String.valueOf(jsonObject.getLong("totalTradedQauntity")));
                            sGrowth.turnover = (String.valueOf(decimalFormat.format(jsonObject.getDouble("value"))));
                            sGrowthList.add(sGrowth);
                        }
                        return sGrowthList;
                    }
                }catch (JSONException e) {
                    // A missing key ends parsing here; totals or timestamp already written keep
                    // their new values, and null is returned.
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                // progressDialog exists only if onPreExecute found an activity. onPostExecute
                // checks isShowing again, so the dialog is not dismissed twice.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(List<StockQuote> results) {
            super.onPostExecute(results);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            // The totals and timestamp are set first; a failed load then clears the list and the
            // totals below, so no earlier segment's data stays under the selected tab.
            volumeText.setText(volumeTotal);
            valueText.setText(valueTotal);
            // The time line is rebuilt from timestamp on every result, including a failed one, so
            // it shows the last time that was parsed.
            AdsUtils.setTextAppended(AdsUtils.newBuilder("As on "), timestamp, " IST", timeText);
            if (results != null) {
                // The adapter is built only after the getActivity() check above, because its
                // constructor calls getActivity().
                BusinessAdapter businessAdapter = new BusinessAdapter(getActivity(), R.layout.business_row, results);
                listView.setAdapter(businessAdapter);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            else {
                // A null adapter clears the rows of the previous segment and brings up emptyView.
                listView.setAdapter(null);
                volumeText.setText("");
                valueText.setText("");
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                // A new dialog is made for every load. Back or an outside touch only closes the
                // dialog; the task keeps running and still updates the views.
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
     * Holds the same list it passes to ArrayAdapter, so getCount and the rows drawn here agree.
     */
    public class BusinessAdapter extends ArrayAdapter implements ListAdapter {

        public LayoutInflater inflater;
        public int layoutResourceId;
        public List<StockQuote> items;

        public BusinessAdapter(Context context, int layoutResourceId, List<StockQuote> items) {
            super(context, layoutResourceId, items);
            this.items = items;
            this.layoutResourceId = layoutResourceId;
            // Requires the fragment to be attached; with no activity, getActivity() is null and
            // this call throws.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. All three fields are reset on every call, so text
            // from an earlier position never remains.
            convertView = (convertView == null) ? inflater.inflate
                    (layoutResourceId, null) : convertView;

            TextView product;
            TextView volume;
            TextView value;
            product = convertView.findViewById(R.id.product);
            volume = convertView.findViewById(R.id.volume);
            value = convertView.findViewById(R.id.value);

            try {
                product.setText(items.get(position).symbol);
                volume.setText(items.get(position).tradeQuantity);
                value.setText(items.get(position).turnover);
            } catch (Exception e) {
                // If a lookup fails, the row keeps whatever text it already had and the load
                // dialog is closed.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            return convertView;
        }
    }
}
