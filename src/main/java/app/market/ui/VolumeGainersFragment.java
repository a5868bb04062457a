/*
 * Loads the volume-gainers table over HTTP and shows it as a clickable list with an "As on" time
 * label. onCreateView builds the views and the number format, then starts a VolumeGainersTask when
 * online. The task shows the shared loadingDialog, parses each JSON entry in the background into a
 * StockQuote of display strings, and then, on the UI thread, installs a VolumeGainersAdapter and a
 * VolumeGainersClickListener over the same list. The timestamp is written during parsing and read
 * in onPostExecute. onDestroyView closes a dialog that is still open.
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
import androidx.fragment.app.Fragment;

public class VolumeGainersFragment extends Fragment {
    /**
     * Each VolumeGainersTask reads this endpoint; its response must hold a "timestamp" string and
     * a "data" array.
     */
    public String volumeUrl = "https://www.nseindia.com/api/live-analysis-volume-gainers";
    public ListView gainersList;
    public TextView timeText, emptyText;
    public Dialog loadingDialog;
    /**
     * Set by doInBackground and read by onPostExecute to fill timeText.
     */
    public String timestamp;
    /**
     * Formats with at most two decimals and a dot separator whatever the device locale, so the
     * output always parses back with Double.valueOf.
     */
    public DecimalFormat numberFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the load starts because doInBackground depends on it.
        numberFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        View view = inflater.inflate(R.layout.fragment_volume_gainers_analysis, container, false);
        gainersList = view.findViewById(R.id.list_item);
        timeText = view.findViewById(R.id.time);
        emptyText = view.findViewById(R.id.empty);
        gainersList.setEmptyView(emptyText);

        // When offline no task starts, and the list shows emptyText with no message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isNetworkAvailable()){
                    new VolumeGainersTask().execute(volumeUrl);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog over the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public class VolumeGainersTask extends AsyncTask<String,Void,List<StockQuote>> {

        // Owning fragment, used by the item click listener
        final VolumeGainersFragment fragment = VolumeGainersFragment.this;

        @Override
        public List<StockQuote> doInBackground(String... urls) {

            // Stays null when offline, when the fetch returns null, or when any entry fails to
            // parse, so one bad entry drops the whole table.
            List<StockQuote> quotes = null;

            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String response = httpFetcher.fetch(urls[0]);

                    if(response != null) {
                        JSONObject jsonObject = new JSONObject(response);

                        // Read before the rows; if it is missing, getString throws and no rows are
                        // returned.
                        timestamp = jsonObject.getString("timestamp");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<StockQuote> parsedQuotes = new ArrayList<StockQuote>();

                        // Decimal values are rounded to two places and parsed back, so whole numbers read as "x.0"
                        for(int j = 0 ; j < jsonArray.length() ; j++ ){
                            JSONObject object = jsonArray.getJSONObject(j);
                            StockQuote quote = new StockQuote();
                            quote.symbol = object.getString("symbol");
                            quote.companyName = object.getString("companyName");
                            // Volumes are read as longs and stored as plain integer strings.
                            quote.volume = String.valueOf(object.getLong("volume"));
                            quote.week1AvgVolume = String.valueOf(object.getLong("week1AvgVolume"));
                            // For example, 3.14159 formats as "3.14", which parses back to 3.14
                            // and is stored as "3.14".
                            quote.week1VolChange = String.valueOf(Double.valueOf(numberFormat.format(object.getDouble("week1volChange"))));
                            quote.week2AvgVolume = String.valueOf(object.getLong("week2AvgVolume"));
                            quote.week2VolChange = String.valueOf(Double.valueOf(numberFormat.format(object.getDouble("week2volChange"))));
                            quote.ltp = String.valueOf(Double.valueOf(numberFormat.format(object.getDouble("ltp"))));
                            // Adding 0.0 turns any negative zero from rounding into 0.0. A change
                            // such as -0.001 is therefore stored as "0.0" rather than "-0.0", and
                            // the adapter colours it as unchanged.
                            quote.pChange = String.valueOf(Double.valueOf(numberFormat.format(object.getDouble("pChange"))) + 0.0);
                            quote.turnover = String.valueOf(Double.valueOf(numberFormat.format(object.getDouble("turnover"))));
                            parsedQuotes.add(quote);
                        }
                        quotes = parsedQuotes;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            return quotes;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Without an attached activity no dialog is created, and loadingDialog keeps whatever
            // an earlier task set, possibly null.
            if(getActivity()!=null) {
                loadingDialog = new Dialog(getActivity());
                loadingDialog.setContentView(R.layout.pg_dialog);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                loadingDialog.show();
            }
        }

        @Override
        public void onPostExecute(List<StockQuote> stockQuoteList) {
            super.onPostExecute(stockQuoteList);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }

            // A null list, from being offline or from a failed fetch or parse, leaves the previous
            // adapter, time label and click listener in place.
            if(stockQuoteList != null){

                VolumeGainersAdapter volumeGainersAdapter = new VolumeGainersAdapter(getActivity(),R.layout.volume_gainers_row,stockQuoteList);
                gainersList.setAdapter(volumeGainersAdapter);
                AdsUtils.setTextAppended(AdsUtils.newBuilder("As on "), timestamp, " IST", timeText);

                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // Installed after the adapter; each successful load replaces the listener with one
                // bound to this task's list.
                gainersList.setOnItemClickListener(new VolumeGainersClickListener(this, stockQuoteList));

            } else {
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        }
    }

    /**
     * Binds each StockQuote to a row of ten text views and colours the percent change by its sign.
     */
    public class VolumeGainersAdapter extends ArrayAdapter implements ListAdapter {

        public int rowLayout;
        public List<StockQuote> items;
        public LayoutInflater inflater;

        public VolumeGainersAdapter(Context context, int resource, List<StockQuote> objects) {
            super(context, resource, objects);
            this.items = objects;
            this.rowLayout = resource;
            // The inflater comes from the fragment's activity, so the adapter must be created
            // while the fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if(view == null){
                // Inflates a new row only when the list has no recycled one to reuse.
                view = inflater.inflate(rowLayout, null);
            }

            TextView symbol = view.findViewById(R.id.symbol);
            TextView security = view.findViewById(R.id.security);
            TextView tvolume = view.findViewById(R.id.tvolume);
            TextView avgvolume = view.findViewById(R.id.avgvolume);
            TextView chngvolume = view.findViewById(R.id.chngvolume);
            TextView avgvolume2 = view.findViewById(R.id.avgvolume2);
            TextView chngvolume2 = view.findViewById(R.id.chngvolume2);
            TextView ltp = view.findViewById(R.id.ltp);
            TextView pchange = view.findViewById(R.id.pchange);
            TextView turnover = view.findViewById(R.id.turnover);

            // The row is filled from the loaded list whether or not the network is up; offline,
            // the dialog is also dismissed.
            {
                try {
                    symbol.setText(items.get(position).symbol);
                    security.setText(items.get(position).companyName);
                    tvolume.setText(items.get(position).volume);
                    avgvolume.setText(items.get(position).week1AvgVolume);
                    chngvolume.setText(items.get(position).week1VolChange);
                    avgvolume2.setText(items.get(position).week2AvgVolume);
                    chngvolume2.setText(items.get(position).week2VolChange);
                    ltp.setText(items.get(position).ltp);
                    pchange.setText(items.get(position).pChange);
                    turnover.setText(items.get(position).turnover);

                    // Exactly "0.0" gets the neutral colour, any string containing a minus sign
                    // gets the second colour, and everything else gets the third. For example,
                    // "-1.25" takes the second and "2.5" the third.
                    String change = items.get(position).pChange;
                    String color = (change.equals("0.0")) ?
                            "#717171" : (change.contains("-")) ? "#f7001e" : "#009b2c";

                    pchange.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    // Any failure, such as a null pChange in the equals check, stops filling the
                    // row at that point and closes the dialog.
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            }
            if (!isNetworkAvailable()) {
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            return view;
        }
    }


    /**
     * Returns true only when the fragment has an activity and the active network exists, is
     * available and is connected. When the fragment is detached it returns false.
     */
    public boolean isNetworkAvailable(){
        boolean result = false;

        if(getActivity()!=null) {
            ConnectivityManager conn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            result = conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isAvailable()
                    && conn.getActiveNetworkInfo().isConnected();
        }

        return result;
    }
}
