/*
 * Shows a list of gaining or losing stocks for a chosen market segment, loaded as JSON over HTTP.
 * The tab picks category, which forms the request URL, and the spinner picks indexName, the key of
 * the JSON object read from the response; either change starts a new FetchMoversTask. The task
 * shows a progress dialog on the main thread, then downloads and parses StockQuote rows in the
 * background and hands them to MoversAdapter, which colors each row by the sign of its change. The
 * fields category, indexName, timestamp and progressDialog are shared by the listeners, the task
 * and the adapter.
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
import android.view.WindowManager;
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

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;

public class Top20MoversFragment extends Fragment {

    public ListView moversList;
    public TextView emptyView;
    public Dialog progressDialog;
    public Spinner indexSpinner;
    public TabLayout tabLayout;
    /**
     * Formats to at most two decimals with a dot separator whatever the device locale, so
     * Double.valueOf can parse the text back; for example 123.456 becomes "123.46" and 5.0 becomes
     * "5".
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Only category is appended to apiUrl; indexName is not part of the URL but selects which
     * object of the response is read, and timestamp is set by the background task and read by
     * every row.
     */
    public String category, indexName, timestamp, apiUrl = "https://www.nseindia.com/api/live-analysis-variations?index=";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Positions 0 to 6 of these entries map to the indexName keys set in onItemSelected, so
        // reordering here needs the same change there.
        String[] indices = new String[]{
                "NIFTY 50",
                "BANK NIFTY",
                "NIFTY NEXT 50",
                "Securities > Rs 20",
                "Securities < Rs 20",
                "F&O Securities",
                "All Securities"
        };

        View rootView = inflater.inflate(R.layout.fragment_top20_movers, container, false);
        moversList = rootView.findViewById(R.id.listView);
        emptyView = rootView.findViewById(R.id.empty);
        // The empty view shows before the first load finishes and whenever a load returns a list
        // with no rows.
        moversList.setEmptyView(emptyView);
        indexSpinner = rootView.findViewById(R.id.spinner);
        tabLayout = rootView.findViewById(R.id.tablayout);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_row, indices);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        indexSpinner.setAdapter(spinnerArrayAdapter);

        // a new tab is selected only when it is the first one
        TabLayout.Tab gainersTab = tabLayout.newTab();
        gainersTab.setText("GAINERS");
        // addTab selects the tab only when the tab list is empty, so the first tab added,
        // GAINERS, becomes selected.
        tabLayout.addTab(gainersTab);
        TabLayout.Tab losersTab = tabLayout.newTab();
        losersTab.setText("LOSERS");
        tabLayout.addTab(losersTab);
        // These defaults match the selected GAINERS tab and spinner position 0, so a request has a
        // category and a response key before any listener has run.
        indexName = "NIFTY";
        category = "gainers";
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is GAINERS and any other position is LOSERS, whose URL value is
                // "loosers"; reselecting the current tab starts nothing, since onTabReselected is
                // empty.
                if (tab.getPosition() == 0) {
                    category = "gainers";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else {
                    category = "loosers";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        // Attached after both tabs were added, so the automatic selection of GAINERS starts no
        // load; the first load comes from the spinner's initial selection callback.
        tabLayout.addOnTabSelectedListener(tabListener);

        indexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each branch only changes indexName and refetches with the current category, so
                // the URL is the same for every index and only the response key differs. Example:
                // position 1 under GAINERS requests the gainers URL and reads the BANKNIFTY
                // object.
                if (position == 0) {
                    indexName = "NIFTY";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else if (position == 1) {
                    indexName = "BANKNIFTY";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else if (position == 2) {
                    indexName = "NIFTYNEXT50";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else if (position == 3) {
                    indexName = "SecGtr20";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else if (position == 4) {
                    indexName = "SecLwr20";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else if (position == 5) {
                    indexName = "FOSec";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                } else if (position == 6) {
                    indexName = "allSec";
                    FetchMoversTask getJson = new FetchMoversTask();
                    getJson.execute(apiUrl + category);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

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
     * Each tab or spinner change starts a new task; tasks run one after another, so the newest
     * selection's response is shown last.
     */
    public class FetchMoversTask extends AsyncTask<String, String, List<StockQuote>> {
        public final Top20MoversFragment fragment = Top20MoversFragment.this;


        @Override
        public List<StockQuote> doInBackground(String... params) {
            // Stays null when offline, when the fetch returns null, or when parsing fails before
            // the row loop; onPostExecute then keeps whatever list is already shown.
            List<StockQuote> quotes = null;
            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String apiResult = httpFetcher.fetch(params[0]);
                    if(apiResult == null){
                        return quotes;
                    }
                    JSONObject jObj = new JSONObject(apiResult);
                    // indexName is read here on the background thread, so the key used is the one
                    // current when the task runs; a missing key throws JSONException and leaves
                    // quotes null.
                    jObj = jObj.getJSONObject(indexName);
                    // Stored in the shared field so every row shows this response's time.
                    timestamp = jObj.getString("timestamp");
                    JSONArray array = jObj.getJSONArray("data");
                    // Created only after the key and timestamp reads succeed, so a response
                    // lacking either yields null rather than an empty list.
                    quotes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // A bad row is logged and skipped so one malformed entry does not drop the
                        // whole list; quotes then holds only the rows that parsed.
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            StockQuote quote = new StockQuote();
                            quote.symbol = jsonObject.getString("symbol");
                            // Rounding through priceFormat and parsing back gives text such as
                            // "2345.6" or "12.0"; a net change of 0.004 becomes "0", then 0.0,
                            // then "0.0", the exact string getView tests for grey rows.
                            quote.ltp = String.valueOf(
                                    Double.valueOf(priceFormat.format(
                                            jsonObject.getDouble("ltp")))
                            );

                            quote.netPrice = String.valueOf(
                                    Double.valueOf(priceFormat.format(
                                            jsonObject.getDouble("net_price")))
                            );
                            // trade_quantity is read as a long, so a fractional value is
                            // truncated.
                            quote.volume = String.valueOf(jsonObject.getLong("trade_quantity"));
                            quotes.add(quote);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // progressDialog is created in onPreExecute only when getActivity() is non-null; with no
                // host this dereference would fail.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            return quotes;

        }

        @Override
        public void onPostExecute(List<StockQuote> result) {
            super.onPostExecute(result);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                // A new adapter is built for each response, so the list and the click listener
                // below always refer to the same result list.
                MoversAdapter moversAdapter = new MoversAdapter(getActivity(), R.layout.movers_row, result);
                moversList.setAdapter(moversAdapter);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The click listener gets this task and the same list the adapter shows, so
                // clicked positions index into matching rows.
                moversList.setOnItemClickListener(new CommonItemClickListener(FetchMoversTask.this, result));
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                // Each task replaces progressDialog with a new dialog, and later dismiss calls act
                // on whichever dialog the field holds at that moment. Cancelling by back or
                // outside touch only hides the dialog; the load keeps running.
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams lWindowParams = progressDialog.getWindow().getAttributes();
                lWindowParams.windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        }
    }

    /**
     * Returns false when the fragment has no activity, as well as when there is no active network
     * or it is not connected; the task then skips the request and returns null.
     */
    public boolean isNetworkAvailable() {
        boolean connectionState = false;
        if (getActivity() != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            connectionState = activeInfo != null &&
                    activeInfo.isAvailable() &&
                    activeInfo.isConnected();
        }
        return connectionState;
    }


    /**
     * Binds StockQuote rows to the list; items is the list passed to the constructor, which is the
     * task's result.
     */
    public class MoversAdapter extends ArrayAdapter<StockQuote> implements ListAdapter {
        public List<StockQuote> items;
        public int rowLayout;
        public LayoutInflater inflater;

        public MoversAdapter(Context context, int resource, List<StockQuote> objects) {
            super(context, resource, objects);
            items = objects;
            rowLayout = resource;
            // Takes the inflater from the host rather than the passed context, so getActivity() must be
            // non-null when the adapter is built.
            inflater = getActivity().getLayoutInflater();

        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Reuses a recycled row when given one and inflates only otherwise; inflating with a
            // null parent drops the row layout's own layout parameters.
            if (convertView == null) {
                convertView = inflater.inflate(rowLayout, null);
            }

            TextView symbol = convertView.findViewById(R.id.symbol);
            TextView ltp = convertView.findViewById(R.id.ltp);
            TextView time = convertView.findViewById(R.id.m_time);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView netP = convertView.findViewById(R.id.netP);
            TextView line = convertView.findViewById(R.id.line);

            // Rows are filled on every call, since a recycled row still shows another position;
            // offline, the progress dialog is also closed.
            {
                try {
                    symbol.setText(items.get(position).symbol);
                    netP.setText(items.get(position).netPrice + " %");
                    ltp.setText(items.get(position).ltp);
                    volume.setText("Qty: " + items.get(position).volume);
                    time.setText("NSE: " + timestamp);
                    // Color comes from the text of netPrice: exactly "0.0" is grey with no icon,
                    // any text containing a minus sign is red with the red arrow, and anything
                    // else is green. For example "-1.25" is red and "0.35" is green.
                    String value = items.get(position).netPrice;
                    if (value.equals("0.0")) {
                        line.setBackgroundColor(Color.parseColor("#717171"));
                        netP.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if (value.contains("-")) {
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        netP.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    } else {
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        netP.setTextColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    }
                } catch (Exception e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            // Runs for each row drawn, so the connectivity check repeats whenever rows are bound,
            // including on scroll.
            if (!isNetworkAvailable()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            return convertView;

        }
    }
}
