/*
 * Loads a list of market indices from a JSON endpoint and shows one coloured row per index.
 * onCreate checks connectivity and, if the device is online, starts IndicesTask. The task's
 * onPreExecute shows a progress dialog, doInBackground fetches and parses the response into
 * StockQuote objects and stores the response timestamp, and onPostExecute installs an IndexAdapter
 * on the list and closes the dialog. The dialog, formatter, timestamp and list view are fragment
 * fields shared by the task and the adapter, so listView must be set by onCreateView before
 * onPostExecute runs.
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
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.lorlerel.marketdata.R;

public class IndicesFragment2 extends Fragment {

    /**
     * Progress dialog that each IndicesTask creates in onPreExecute; the task or, when offline,
     * the adapter dismisses it. It is null until the first task starts.
     */
    public Dialog dialog;
    public String indicesUrl = "https://www.nseindia.com/api/allIndices";
    public ListView listView;
    /**
     * Created in onCreate with the pattern "#.##", which keeps at most two decimals, drops
     * trailing zeros and adds no grouping, so 12.0 prints as "12" and 12.347 prints as "12.35".
     */
    public DecimalFormat formatter;
    /**
     * Written by doInBackground from the response and read by every row in getView, so all rows
     * show the timestamp of the latest successful parse.
     */
    public String timestamp;

   @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_movers, container, false);
        listView = viewRoot.findViewById(R.id.listView);
        return viewRoot;
    }
    /**
     * True only when the fragment has an activity and the active network is both available and
     * connected. A detached fragment yields false, and the activity check keeps the service lookup
     * from running on null.
     */
    public boolean isNetworkAvailable() {
        FragmentActivity activity = getActivity();
        boolean available = false;
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable() && ni.isConnected()) {
                available = true;
            }
        }
        return available;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doInBackground uses formatter, so it is created before the fetch is started.
        formatter = new DecimalFormat("#.##");

        // The fetch is posted to the UI thread because AsyncTask.execute has to be called there;
        // getActivity() is used unchecked here, so this assumes the fragment is already attached.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    try {
                        new IndicesTask().execute(indicesUrl);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();

                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    // Offline, no task starts and only a short toast appears, so the list stays
                    // empty until the fragment is created again.
                    Toast.makeText(getActivity(), "No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds StockQuote entries to the row layout given to the constructor; items is the list also
     * passed to the ArrayAdapter superclass.
     */
    public class IndexAdapter extends ArrayAdapter implements ListAdapter {
        public List<StockQuote> items;
        public LayoutInflater inflater;
        public int rowLayout;

        public IndexAdapter(Context context, int rowLayout, List<StockQuote> items) {
            super(context, rowLayout, items);
            this.items = items;
            this.rowLayout = rowLayout;
            // The inflater comes from the activity, so the adapter must be built while the
            // fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled convertView keeps its old text and colours, and only the connected branch
            // below overwrites them.
            if (null == view) {
                view = inflater.inflate(rowLayout, null);
            }

            TextView symbol = view.findViewById(R.id.symbol);
            TextView ltp = view.findViewById(R.id.ltp);
            TextView points = view.findViewById(R.id.points);
            TextView per = view.findViewById(R.id.per);
            TextView time = view.findViewById(R.id.time_value);
            TextView line = view.findViewById(R.id.line);

            boolean connected = isNetworkAvailable();
            if (connected) {
                symbol.setText(items.get(position).indexName);
                ltp.setText(items.get(position).last.replace(",", ""));

                points.setText(items.get(position).change);
                per.setText(items.get(position).percentChange+" %");
                time.setText("Time: " + timestamp);

                String change = items.get(position).change;
                // "#.##" formats a zero change as "0" (or "-0")
                boolean unchanged = change.equals("0.00") || change.equals("0") || change.equals("-0");

                int resID;

                // The colour follows the change string: a zero value is grey with the black arrow,
                // any string containing a minus sign is red, and everything else is green. For
                // example "-12.4" turns red and "8.1" turns green.
                if (unchanged) {
                    line.setBackgroundColor(Color.parseColor("#717171"));
                    points.setTextColor(Color.parseColor("#717171"));
                    per.setTextColor(Color.parseColor("#717171"));
                    resID = R.drawable.ic_black_arrow;

                } else if (change.contains("-")) {
                    line.setBackgroundColor(Color.parseColor("#fff7001e"));
                    points.setTextColor(Color.parseColor("#f7001e"));
                    per.setTextColor(Color.parseColor("#f7001e"));
                    resID = R.drawable.ic_red_arrow;

                } else {
                    line.setBackgroundColor(Color.parseColor("#009b2c"));
                    points.setTextColor(Color.parseColor("#009b2c"));
                    per.setTextColor(Color.parseColor("#009b2c"));
                    resID = R.drawable.ic_green_arrow;
                }
                // Puts the chosen arrow to the left of the points text; the zeros clear any
                // drawable on the other three sides.
                points.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);

            } else {
                // Offline, the row comes back without new data, and the progress dialog is closed
                // if it is still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return view;
        }

    }

    /**
     * Runs one fetch in three steps: UI setup in onPreExecute, network and JSON parsing in
     * doInBackground on a worker thread, and the list update in onPostExecute. execute must be
     * called on the UI thread.
     */
    public class IndicesTask extends AsyncTask<String, Void, List<StockQuote>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each run puts a fresh dialog in the shared field, and getActivity() must be non-null
            // here.
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.pg_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
            dialog.show();

        }
        @Override
        public List<StockQuote> doInBackground(String... urls) {
            // Returns the parsed list, or null when offline, when the fetch returns null, or when
            // any exception is thrown while fetching or parsing. onPostExecute treats null as a
            // failure.
            boolean connected = isNetworkAvailable();
            if (connected) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String jsonString = httpFetcher.fetch(urls[0]);
                    if (null != jsonString){
                        JSONObject object = new JSONObject(jsonString);
                        // timestamp is written on the worker thread and read later on the UI
                        // thread by the adapter.
                        timestamp = object.getString("timestamp");
                        JSONArray data = object.getJSONArray("data");
                        List<StockQuote> quotes = new ArrayList<>();
                        for(int i=0;i<data.length();i++){
                            // Every element needs index, last, variation and percentChange. A
                            // missing key throws JSONException, which discards the whole list
                            // rather than one row. Numbers are rounded to two decimals, so a
                            // variation of -45.678 becomes "-45.68".
                            JSONObject obj=data.getJSONObject(i);
                            StockQuote quote = new StockQuote();
                            quote.indexName = obj.getString("index");
                            quote.last = formatter.format(obj.getDouble("last"));
                            quote.change= formatter.format(obj.getDouble("variation"));
                            quote.percentChange= formatter.format(obj.getDouble("percentChange"));
                            quotes.add(quote);
                        }
                        return quotes;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(List<StockQuote> quotes) {
            super.onPostExecute(quotes);
            // Connectivity is checked again here, so a result that arrives after the connection
            // drops is discarded and the previous adapter stays in place.
            boolean connected = isNetworkAvailable();
            if (connected && null != quotes) {
                IndexAdapter adapter = new IndexAdapter(getActivity(),
                        R.layout.common_row, quotes);
                listView.setAdapter(adapter);
                // Both branches dismiss the dialog only while it is still showing. The early
                // returns skip dismiss when the user has already cancelled it with back or an
                // outside touch.
                if (!dialog.isShowing()) return;
            } else {
                if (!dialog.isShowing()) return;
            }
            dialog.dismiss();
        }
    }
}
