/*
 * Shows stocks from a 52-week high/low analysis endpoint, split into the two groups named in the
 * spinner options. Each spinner selection stores the matching JSON key in selectedKey and starts a
 * WeekHighLowTask. The task shows a progress dialog, fetches the URL, reads the array under
 * selectedKey into StockQuote objects and records the response timestamp. It then installs a
 * WeekHighLowAdapter and a row click listener, or clears the list on failure. selectedKey,
 * timestamp, formatter, dialog and the views are fragment fields shared by the listener, the task
 * and the adapter, so formatter and selectedKey must be set before doInBackground runs.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;
import androidx.fragment.app.Fragment;
import com.lorlerel.marketdata.R;

public class WeekHighLowFragment2 extends Fragment {

   /**
    * Both spinner choices fetch this same URL; only the key read from the response changes.
    */
   public String url = "https://www.nseindia.com/api/live-analysis-52Week?index=low";
    public ListView listView;
    public DecimalFormat formatter;
    /**
     * selectedKey names the JSON array that doInBackground reads, and the spinner listener sets it
     * before each task is started.
     */
    public String timestamp,selectedKey;
    public TextView timeView,emptyView;
    /**
     * Spinner labels: position 0 maps to dataLtpGreater20 and position 1 maps to dataLtpLess20 in
     * onItemSelected.
     */
    public String[] options = {"Securities > RS.20", "Securities < Rs.20"};
    public Spinner spinner;
    public LinearLayout spinnerLayout;
    public Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The US symbols force a dot as the decimal separator on any device locale, which the
        // Double.valueOf calls in doInBackground rely on. 12.347 formats as "12.35" and parses
        // back, whereas "12,35" would throw NumberFormatException.
        formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        View viewRoot = inflater.inflate(R.layout.fragment_movers, container, false);
        listView = viewRoot.findViewById(R.id.listView);

        // Find the TextView shown while the list is empty
        emptyView =  viewRoot.findViewById(R.id.empty_view);
        // Set the TextView to be the empty view of the ListView
        listView.setEmptyView(emptyView);
        spinnerLayout = viewRoot.findViewById(R.id.spinner_lay);
        spinner = viewRoot.findViewById(R.id.spinner);
        timeView = viewRoot.findViewById(R.id.time);

        // The closed spinner uses dropdown_row, and the open list uses the platform single-choice
        // row.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.dropdown_row, options);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(arrayAdapter);
        spinnerLayout.setVisibility(View.VISIBLE);

        // The spinner reports its first selection after layout, and that is what starts the first
        // load; nothing else in this fragment starts a task.
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The two branches differ only in the key. Offline, a selection does nothing and
                // the current list stays.
                if(position==0) {
                    selectedKey = "dataLtpGreater20";
                    if (isNetworkAvailable()) {
                        try {
                            // Each selection starts a new task; tasks run one after another, so
                            // the newest selection's list is shown last.
                            new WeekHighLowTask().execute(url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                if(position==1){
                    selectedKey = "dataLtpLess20";
                    if (isNetworkAvailable()) {
                        try {
                            new WeekHighLowTask().execute(url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // A cleared selection has nothing to reload.
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return viewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog over the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * True only with an attached activity and an active network that is both available and
     * connected; a detached fragment yields false.
     */
    public boolean isNetworkAvailable() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        boolean available = false;
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                available = true;
            }
        }
        return available;
    }
    /**
     * Binds one StockQuote per row of the given layout and sets the three caption views again on
     * every bind.
     */
    public class WeekHighLowAdapter extends ArrayAdapter implements ListAdapter {
        public List<StockQuote> items;
        public LayoutInflater inflater;
        public int rowLayout;

        public WeekHighLowAdapter(Context context, int layoutResId, List<StockQuote> objects) {
            super(context, layoutResId, objects);
            this.items = objects;
            this.rowLayout = layoutResId;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (null == view) {
                view = inflater.inflate(rowLayout, null);
            }
            // The captions are set on each bind, so the text that t1, t2 and t3 have in the row
            // layout is always replaced.
            String prevValueCaption = "Old 52 W/L Value";
            String newValueCaption = "New 52 W/L Value";
            String prevDateCaption= "Old 52 W/L Date";
            TextView prevValueLabel= view.findViewById(R.id.t1);
            TextView newValueLabel= view.findViewById(R.id.t2);
            TextView prevDateLabel= view.findViewById(R.id.t3);

            prevValueLabel.setText(prevValueCaption);
            newValueLabel.setText(newValueCaption);
            prevDateLabel.setText(prevDateCaption);

            TextView symbol = view.findViewById(R.id.symbol);
            TextView ltp = view.findViewById(R.id.ltp);
            TextView pchange = view.findViewById(R.id.pchange);
            TextView pHigh = view.findViewById(R.id.pHigh);
            TextView nHigh = view.findViewById(R.id.nHigh);
            TextView pDate = view.findViewById(R.id.pDate);
            TextView line = view.findViewById(R.id.line);

            // Rows are bound even offline, so a recycled row never shows another stock's data.
            boolean networkAvailable = isNetworkAvailable();
            {
                try {
                    // change and percentChange come from String.valueOf(Double), so zero appears
                    // as "0.0" and a negative as "-1.5", which is what the checks below match.
                    String change = items.get(position).change.trim();
                    String percentChange = items.get(position).percentChange.trim();

                    symbol.setText(items.get(position).symbol);
                    pchange.setText(change + "(" + percentChange + "%)");
                    ltp.setText(items.get(position).ltp);
                    pHigh.setText(items.get(position).prevHighLow);
                    nHigh.setText(items.get(position).newHighLow);
                    pDate.setText(items.get(position).prevHighLowDate);

                    // The new high/low value is red whatever the direction of the change.
                    nHigh.setTextColor(Color.parseColor("#f7001e"));

                    // Only an exact "0.0" counts as no change; the parse step never gives "-0.0".
                    if (change.equals("0.0")) {
                        line.setBackgroundColor(Color.parseColor("#717171"));
                        pchange.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    } else if (change.contains("-")) {
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        pchange.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);

                    } else {
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        pchange.setTextColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);

                    }
                }catch (Exception e){
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            // Offline, the row is still bound, and the dialog is also closed.
            if (!networkAvailable) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return view;
        }

    }
    public class WeekHighLowTask extends AsyncTask<String, Void, List<StockQuote>> {
        /**
         * Public handle on the enclosing fragment, reachable from the task instance that
         * onPostExecute passes to ListingRowClickListener.
         */
        public final WeekHighLowFragment2 fragment = WeekHighLowFragment2.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Without an activity, no dialog is created, so the field keeps the previous run's
            // dialog or stays null.
            if (getActivity() != null) {
                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.pg_dialog);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                dialog.show();
            }

        }
        @Override
        public List<StockQuote> doInBackground(String... urls) {
            // Returns the parsed list, or null when offline, when the fetch returns null, or when
            // any exception occurs. onPostExecute clears the list on null.
            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String jsonString = httpFetcher.fetch(urls[0]);
                    if (null != jsonString){
                        JSONObject object = new JSONObject(jsonString);
                        timestamp = object.getString("timestamp");
                        // Reads only the array under the spinner's key. If the key is missing,
                        // JSONException is thrown and the task yields null, which clears the list.
                        JSONArray dataArray = object.getJSONArray(selectedKey);
                        List<StockQuote> quotes = new ArrayList<>();
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject obj=dataArray.getJSONObject(i);
                            StockQuote quote = new StockQuote();
                           quote.symbol = obj.getString("symbol");
                           // Each number is rounded by formatter and parsed back through Double,
                           // so it keeps at most two decimals but always at least one: 105 becomes
                           // "105.0" and 99.456 becomes "99.46".
                           quote.ltp = String.valueOf(Double.valueOf(formatter.format(obj.getDouble("ltp"))));
                           // Adding 0.0 turns a rounded negative zero into positive zero. A change
                           // of -0.001 formats as "-0" and parses to -0.0, and -0.0 + 0.0 gives
                           // 0.0, so the adapter sees "0.0" and colours the row grey.
                           quote.change = String.valueOf(Double.valueOf(formatter.format(obj.getDouble("change"))) + 0.0);
                           quote.percentChange = String.valueOf(Double.valueOf(formatter.format(obj.getDouble("pChange"))) + 0.0);
                           // The previous high/low date is kept as the text returned, without
                           // reformatting.
                           quote.prevHighLowDate = obj.getString("prevHLDate");
                           quote.prevHighLow = String.valueOf(Double.valueOf(formatter.format(obj.getDouble("prev52WHL"))));
                           quote.newHighLow = String.valueOf(Double.valueOf(formatter.format(obj.getDouble("new52WHL"))));
                            quotes.add(quote);
                        }
                        return quotes;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(final List<StockQuote> quotes) {
            super.onPostExecute(quotes);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            // A non-null list installs an adapter even when it is empty; in that case the list's
            // empty view is shown.
            if (null!=quotes) {
                WeekHighLowAdapter adapter = new WeekHighLowAdapter(getActivity(),
                        R.layout.year_row, quotes);
                listView.setAdapter(adapter);
                // Time label is updated only on success; on failure the previous label remains and
                // the list is cleared.
                timeView.setText("As on " + timestamp + " IST");

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The listener receives this task and the same quotes list that backs the adapter.
                listView.setOnItemClickListener(new ListingRowClickListener(this,quotes));
            } else {
                // Removing the adapter clears the previous selection's rows and shows the empty
                // view in their place.
                listView.setAdapter(null);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

    }
}
