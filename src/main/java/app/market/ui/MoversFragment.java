/*
 * Lists the most active securities by traded value. onCreate starts MoversLoadTask when a network
 * is connected, or shows a toast otherwise, and onCreateView sets up the list and its empty view.
 * The task fetches JSON on a worker thread, turns each "data" entry into a StockQuote with rounded
 * last price, percent change and traded value in lakhs, and keeps the response timestamp in a
 * shared field. On the UI thread the quotes go to a MoverAdapter, which colours each row by the
 * sign of its percent change and shows the shared timestamp on every row.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.lorlerel.marketdata.R;

public class MoversFragment  extends Fragment {

    public Dialog progressDialog;
    public ListView moversList ;
    public TextView emptyView;
    /**
     * Set at declaration because the load starts in onCreate. The background task can then reach
     * it even before onCreateView replaces it with an equal formatter.
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Written by the background task and read when drawing every row.
     */
    public String timestamp;
    /**
     * Position of the URL in the task's parameters.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * The load starts here, once per fragment instance, not once per created view. Any exception
     * while starting it is printed and ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (isNetworkAvailable()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MoversLoadTask().execute("https://www.nseindia.com/api/live-analysis-most-active-securities?index=value");
                    }
                });

            } else {
                // When offline no task runs, so the list keeps its empty view.
                Toast.makeText(getActivity(),"No Internet, Please connect the Internet",Toast.LENGTH_SHORT).show();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        View rootView = inflater.inflate(
                R.layout.fragment_movers, container, false);

        moversList = (ListView)rootView.findViewById(R.id.listView);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        moversList.setEmptyView(emptyView);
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
     * Returns false when the fragment is detached or has no active network, and true only when the
     * active network reports both available and connected. It is called from onCreate, from the
     * worker thread and from every getView call.
     */
    public boolean isNetworkAvailable() {
        boolean isNetwork= false;

        FragmentActivity activity = getActivity();
        if(activity!=null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isAvailable()
                    && connectivityManager.getActiveNetworkInfo().isConnected()) {
                isNetwork = true;
            } else {
                isNetwork = false;
            }
        }
        return isNetwork;
    }

    /**
     * Fetches and parses on a worker thread, then attaches the result on the UI thread. It writes
     * the shared timestamp field as it parses.
     */
    public class MoversLoadTask extends AsyncTask<String, Void,
            List<StockQuote>> {

        /**
         * Enclosing fragment, used by the item click listener.
         */
        public final MoversFragment fragment = MoversFragment.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(getActivity()!=null) {
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        }

        /**
         * Checks the network again before fetching. Returns null when offline, when the fetch
         * gives no body, or when any entry fails to parse.
         */
        @Override
        public List<StockQuote> doInBackground(String... params) {

            List<StockQuote> newStocks = null;
            if (isNetworkAvailable()) {
                try {
                    String json = new HttpFetcher()
                            .fetch(params[DEFAULT_INDEX]);
                    if (json != null) {
                        JSONObject result = new JSONObject(json);
                        timestamp = result.getString("timestamp");
                        JSONArray moverItems = result.getJSONArray("data");
                        List<StockQuote> parsedStocks = new ArrayList<>();
                        for (int i = 0; i < moverItems.length(); i++) {
                            JSONObject item = moverItems.getJSONObject(i);
                            StockQuote quote = new StockQuote();
                            quote.symbol = item.getString("symbol");
                            // Rounds through format and re-parse. For example, 1234.5678 gives
                            // "1234.57", then 1234.57, then "1234.57".
                            quote.lastPrice = String.valueOf(Double.valueOf(priceFormat.format(
                                    (item.getDouble("lastPrice")))));
                            // Adding 0.0 turns a negative zero into positive zero. For example,
                            // -0.001 formats to "-0", parses to -0.0, and becomes 0.0 and "0.0",
                            // so the row is drawn grey rather than red.
                            quote.pChange = String.valueOf(Double.valueOf(priceFormat.format(
                                    (item.getDouble("pChange")))) + 0.0);
                            // One lakh is 100000, and the value is rounded both before and after
                            // dividing. For example, 1234567.891 gives "1234567.89", then
                            // 12.3456789, then "12.35", stored as "12.35".
                            Double valueInLakhs = Double.valueOf(priceFormat.format(
                                    (item.getDouble("totalTradedValue"))))/100000;
                            quote.valueInLakhs = String.valueOf(Double.valueOf(priceFormat.format(
                                    (valueInLakhs))));
                            parsedStocks.add(quote);
                        }
                        // Set only after every entry is parsed, so one bad entry makes the whole
                        // result null.
                        newStocks = parsedStocks;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            return newStocks;
        }

        @Override
        public void onPostExecute(final List<StockQuote> stocks) {
            super.onPostExecute(stocks);
            // Connectivity is checked again here. If it dropped during the load, the parsed list
            // is discarded and the list keeps whatever adapter it had.
            if (isNetworkAvailable()&&stocks!=null) {
                MoverAdapter adapter = new MoverAdapter(MoversFragment.this.getActivity(), R.layout.movers_row, stocks);
                moversList.setAdapter(adapter);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }else{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            // The click listener is set whether or not a new adapter was attached.
            moversList.setOnItemClickListener(new StockClickListener(this, stocks));
        }

    }

    /**
     * Draws one StockQuote per row from the list it was built with. Every row also shows the
     * fragment-wide timestamp.
     */
    public class MoverAdapter extends ArrayAdapter<StockQuote> implements ListAdapter {

        public List<StockQuote> items;
        public int rowLayout;
        public LayoutInflater inflater;

        public MoverAdapter(Context context, int textViewResourceId,
                            List<StockQuote> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.rowLayout = textViewResourceId;
            this.inflater = MoversFragment.this.getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if(convertView == null){
                view = inflater.inflate(rowLayout,null);
            } else {
                view = convertView;
            }

            TextView symbol = (TextView)view.findViewById(R.id.symbol);
            TextView ltp = (TextView) view.findViewById(R.id.ltp);
            TextView time = (TextView) view.findViewById(R.id.m_time);
            TextView volume= (TextView) view.findViewById(R.id.volume);
            TextView netP=(TextView) view.findViewById(R.id.netP);
            TextView line=(TextView) view.findViewById(R.id.line);

            // The row is filled from the loaded list whether or not the network is up.
            {
                try {
                    symbol.setText(items.get(position).symbol);
                    // Shown with a trailing percent sign, for example "1.5 %".
                    netP.setText(items.get(position).pChange + " %");
                    ltp.setText(items.get(position).lastPrice);
                    volume.setText("Value in Lakh: " + items.get(position).valueInLakhs);
                    // The same response timestamp appears on every row.
                    time.setText("NSE:" + (timestamp) + " IST");
                    String diff = items.get(position).pChange;

                    // The same pChange text sets three things: "0.0" gives grey with the black
                    // arrow, text containing "-" gives red with the red arrow, and anything else
                    // gives green with the green arrow.
                    if (diff.equals("0.0")) {
                        line.setBackgroundColor(Color.parseColor("#717171"));
                        netP.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
                    } else if (diff.contains("-")) {
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        netP.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    } else {
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        netP.setTextColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
            // Each row drawn while offline also closes a loading dialog that is still showing.
            if(!isNetworkAvailable()){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            return view;
        }
    }
}
