/*
 * Shows bulk and block deals in one list. Each time onCreateView runs with a network,
 * LargeDealsTask fetches the deals endpoint in the background. It reads the reply's as-on date
 * into a field and builds one StockQuote per deal, bulk deals before block deals. On the main
 * thread it then closes the loading dialog, sets LargeDealsAdapter, writes the "As on … IST" line
 * and adds a tap handler that opens StockActivity.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorlerel.marketdata.R;
import com.lorlerel.marketdata.StockActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.util.AdsUtils;
import app.market.model.StockQuote;
import app.market.net.HttpFetcher;

/**
 * Lists the day's bulk and block deals, one row per deal, with an "As on" line above the list.
 */
public class LargeDealsFragment extends Fragment {
    /**
     * Fixed endpoint; its reply must hold "as_on_date", "BULK_DEALS_DATA" and "BLOCK_DEALS_DATA",
     * or parsing fails and nothing is shown.
     */
    public String dealsUrl = "https://www.nseindia.com/api/snapshot-capital-market-largedeal";
    public ListView dealsList;
    public TextView timeText, emptyText;
    public Dialog loadingDialog;
    /**
     * Set by the background task and read in onPostExecute after it finishes.
     */
    public String asOnDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_large_deals, container, false);
        dealsList = view.findViewById(R.id.list_item);
        timeText = view.findViewById(R.id.time);
        emptyText = view.findViewById(R.id.empty);
        // Shows the empty text until an adapter with rows is set, which covers no network and a
        // failed fetch.
        dealsList.setEmptyView(emptyText);
        // Without a network nothing is fetched and no message is shown; the fetch repeats whenever
        // the view is created again.
        if (isNetworkAvailable()) {
            new LargeDealsTask().execute(dealsUrl);
        }
        return view;
    }

    /**
     * Fetches the deals and returns bulk deals then block deals, or null on any failure.
     */
    public class LargeDealsTask extends AsyncTask<String, Void, List<StockQuote>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // With no host no dialog is created, which is why onPostExecute checks for null before
            // dismissing.
            if (getActivity() != null) {
                loadingDialog = new Dialog(getActivity());
                loadingDialog.setContentView(R.layout.pg_dialog);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                loadingDialog.show();
            }
        }

        @Override
        public List<StockQuote> doInBackground(String... urls) {
            try {
                String response = new HttpFetcher().fetch(urls[0]);
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // Kept in a field for the header line that onPostExecute writes.
                    asOnDate = jsonObject.getString("as_on_date");
                    List<StockQuote> deals = new ArrayList<StockQuote>();
                    // Bulk first, then block: with two bulk deals and one block deal, rows 0 and 1
                    // are Bulk and row 2 is Block.
                    addDeals(deals, jsonObject.getJSONArray("BULK_DEALS_DATA"), "Bulk");
                    addDeals(deals, jsonObject.getJSONArray("BLOCK_DEALS_DATA"), "Block");
                    return deals;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the needed keys as strings. A missing key in any element throws, which reaches
         * doInBackground's catch and discards both arrays.
         */
        private void addDeals(List<StockQuote> deals, JSONArray jsonArray, String dealType) throws Exception {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                StockQuote deal = new StockQuote();
                deal.symbol = object.getString("symbol");
                deal.clientName = object.getString("clientName");
                deal.buySell = object.getString("buySell");
                deal.tradeQuantity = object.getString("qty");
                deal.price = object.getString("watp");
                deal.dealType = dealType;
                deals.add(deal);
            }
        }

        @Override
        public void onPostExecute(final List<StockQuote> deals) {
            super.onPostExecute(deals);
            // Closed before the result is checked, so a failed fetch also removes the dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (deals != null && getActivity() != null) {
                dealsList.setAdapter(new LargeDealsAdapter(getActivity(), deals));
                // Builds "As on " + date + " IST" and sets it on the time view.
                AdsUtils.setTextAppended(AdsUtils.newBuilder("As on "), asOnDate, " IST", timeText);
                dealsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (isNetworkAvailable()) {
                            Intent intent = new Intent(getActivity(), StockActivity.class);
                            // Indexes the captured list, which is the adapter's list in the same
                            // order.
                            intent.putExtra("myScrip", deals.get(position).symbol);
                            startActivity(intent);
                        } else {
                            Toast toast = Toast.makeText(getActivity(), "Network Connection error",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds each deal to one large_deal_row; BUY is green and SELL red.
     */
    public class LargeDealsAdapter extends ArrayAdapter<StockQuote> {

        public LargeDealsAdapter(Context context, List<StockQuote> items) {
            super(context, R.layout.large_deal_row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated against the parent without attaching, so the row's layout parameters
                // apply.
                view = getLayoutInflater().inflate(R.layout.large_deal_row, parent, false);
            }
            // getItem reads from the list passed to the constructor.
            StockQuote deal = getItem(position);
            ((TextView) view.findViewById(R.id.symbol)).setText(deal.symbol);
            ((TextView) view.findViewById(R.id.client)).setText(deal.clientName);
            TextView buySell = view.findViewById(R.id.buy_sell);
            buySell.setText(deal.buySell);
            // The text is upper-cased first, so "Sell" and "SELL" are red; anything without SELL,
            // including an empty value, is green.
            buySell.setTextColor(Color.parseColor(deal.buySell.toUpperCase().contains("SELL") ? "#f7001e" : "#009b2c"));
            ((TextView) view.findViewById(R.id.quantity)).setText(deal.tradeQuantity);
            ((TextView) view.findViewById(R.id.price)).setText(deal.price);
            ((TextView) view.findViewById(R.id.deal_type)).setText(deal.dealType);
            return view;
        }
    }

    /**
     * False when detached; otherwise true only if the active network exists, is available and is
     * connected.
     */
    public boolean isNetworkAvailable() {
        if (getActivity() == null) {
            return false;
        }
        ConnectivityManager conn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isAvailable()
                && conn.getActiveNetworkInfo().isConnected();
    }
}
