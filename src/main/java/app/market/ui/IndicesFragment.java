/*
 * Shows one index's constituents in a list. onCreate copies the static selectedIndex URL and, if a
 * network is up, starts ConstituentsTask. The task shows a loading dialog, fetches and parses the
 * JSON in the background, and stores the reply's timestamp in a field. It then sets
 * ConstituentsAdapter on the list and a tap handler that opens StockActivity. The fragment's
 * formatter, timestamp and dialog fields are shared between the task and the adapter.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;
import com.lorlerel.marketdata.R;
import com.lorlerel.marketdata.StockActivity;

/**
 * Lists the constituents of one index (symbol, last price, change, % change). The URL to load is
 * read from the static selectedIndex, which IndicesData sets before creating each instance.
 */
public class IndicesFragment extends Fragment {

    /**
     * Static, so every instance reads whatever value was set last; each fragment copies it once,
     * in onCreate.
     */
    public static String selectedIndex;
    public Dialog dialog;
    public ListView listView;
    /**
     * Pattern "#.##" keeps at most two decimals and drops trailing zeros: 2.0 becomes "2", 1.5
     * stays "1.5".
     */
    public DecimalFormat formatter;
    /**
     * Written by the background task and read by every row, which all show the same time.
     */
    public String timestamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the movers layout; the empty view shows until an adapter with rows is set.
        View viewRoot = inflater.inflate(R.layout.fragment_movers, container, false);
        listView = viewRoot.findViewById(R.id.listView);
        listView.setEmptyView(viewRoot.findViewById(R.id.empty_view));
        return viewRoot;
    }

    /**
     * True only when the fragment has a host and the active network is available and connected.
     */
    public boolean isNetworkAvailable() {
        // Without a host there is no system service to ask, so the method answers false.
        FragmentActivity activity = getActivity();
        boolean available = false;
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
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
        formatter = new DecimalFormat("#.##");
        // Copying the URL here means a later change to selectedIndex does not affect a fetch this
        // instance has already chosen.
        final String url = selectedIndex;

        // onCreate already runs on the main thread, so this runs the check and starts the task
        // straight away.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    new ConstituentsTask().execute(url);
                } else {
                    // The list is not filled later when the network returns; a new fragment
                    // instance is needed.
                    Toast.makeText(getActivity(), "No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One row per constituent, coloured grey, red or green by the sign of the change.
     */
    public class ConstituentsAdapter extends ArrayAdapter<StockQuote> implements ListAdapter {
        public List<StockQuote> items;
        public LayoutInflater inflater;
        public int rowLayout;

        public ConstituentsAdapter(Context context, int rowLayout, List<StockQuote> items) {
            super(context, rowLayout, items);
            this.items = items;
            this.rowLayout = rowLayout;
            // Uses the fragment's activity, so the adapter must be built while the fragment is
            // attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so the row's root layout parameters are not applied.
                view = inflater.inflate(rowLayout, null);
            }

            TextView symbol = view.findViewById(R.id.symbol);
            TextView ltp = view.findViewById(R.id.ltp);
            TextView points = view.findViewById(R.id.points);
            TextView per = view.findViewById(R.id.per);
            TextView time = view.findViewById(R.id.time_value);
            TextView line = view.findViewById(R.id.line);

            StockQuote quote = items.get(position);
            symbol.setText(quote.symbol);
            ltp.setText(quote.lastPrice);
            points.setText(quote.change);
            per.setText(quote.pChange + " %");
            // The same reply-wide timestamp is put on every row.
            time.setText("Time: " + timestamp);

            String change = quote.change;
            int resID;
            // Both strings are checked because the formatter turns a tiny negative change such as
            // -0.004 into "-0", which should read as unchanged, not as a fall.
            if (change.equals("0") || change.equals("-0")) {
                line.setBackgroundColor(Color.parseColor("#717171"));
                points.setTextColor(Color.parseColor("#717171"));
                per.setTextColor(Color.parseColor("#717171"));
                resID = R.drawable.ic_black_arrow;
            } else if (change.contains("-")) {
                // "#fff7001e" is the same red as "#f7001e", written with a full alpha byte.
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
            // Puts the arrow at the start of the change text; the zeros leave the other sides
            // empty.
            points.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
            return view;
        }
    }

    /**
     * Fetches the index reply ("timestamp" and a "data" array of constituents) and shows it.
     */
    public class ConstituentsTask extends AsyncTask<String, Void, List<StockQuote>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the fetch and dismissed in onPostExecute.
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.pg_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
            dialog.show();
        }

        @Override
        public List<StockQuote> doInBackground(String... urls) {
            try {
                String jsonString = new HttpFetcher().fetch(urls[0]);
                if (jsonString != null) {
                    JSONObject object = new JSONObject(jsonString);
                    // Stored in the fragment field before any rows are built, so every row reads
                    // the finished value.
                    timestamp = object.getString("timestamp");
                    JSONArray data = object.getJSONArray("data");
                    List<StockQuote> quotes = new ArrayList<>();
                    // One quote per array element, in reply order. A missing key or a non-number
                    // value throws and discards the whole list.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        StockQuote quote = new StockQuote();
                        quote.symbol = obj.getString("symbol");
                        // The formatter is shared with the fragment, but only this background task
                        // uses it while a fetch runs.
                        quote.lastPrice = formatter.format(obj.getDouble("lastPrice"));
                        quote.change = formatter.format(obj.getDouble("change"));
                        quote.pChange = formatter.format(obj.getDouble("pChange"));
                        quotes.add(quote);
                    }
                    return quotes;
                }
            } catch (Exception e) {
                // Any fetch or parse failure ends with null, so no partial list is shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(final List<StockQuote> quotes) {
            super.onPostExecute(quotes);
            // On a null result or a detached fragment the list keeps its empty view, and the
            // dialog below still closes.
            if (quotes != null && getActivity() != null) {
                listView.setAdapter(new ConstituentsAdapter(getActivity(), R.layout.common_row, quotes));
                // The listener captures this exact list, so the tapped position maps to the same
                // quote the adapter shows.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (isNetworkAvailable()) {
                            Intent intent = new Intent(getActivity(), StockActivity.class);
                            intent.putExtra("myScrip", quotes.get(position).symbol);
                            startActivity(intent);
                        } else {
                            Toast toast = Toast.makeText(getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
            // Runs whatever the result was, so a failed fetch does not leave the loading dialog on
            // screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
