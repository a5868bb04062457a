/*
 * Loads the market's top gainers from a JSON endpoint and shows them as colored rows in a list.
 * When a network is present, onCreate starts FetchGainersTask. That task shows a progress dialog,
 * fetches and parses the quotes on a worker thread, then binds them through GainersAdapter and
 * installs a click listener. The timestamp field is written by the background parse and read by
 * every row. progressDialog is shared by the task, the adapter and onDestroyView, and each of them
 * dismisses it when it is still showing. Offline, a toast is shown and nothing is fetched.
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

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;

import com.lorlerel.marketdata.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GainersFragment extends Fragment {

    /**
     * Default constants
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Update time from the response, written during the background parse and shown on every row
     * between an "NSE:" prefix and an " IST" suffix.
     */
    public String timestamp;
    public ListView gainersList;
    public TextView emptyView;
    /**
     * US symbols fix the decimal separator as '.', so Double.valueOf can parse the formatted text
     * back in any device locale; "#.##" keeps at most two decimals, drops trailing zeros and has
     * no grouping.
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    public Dialog progressDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs the connectivity check and the task launch on the UI thread, where
		// AsyncTask.execute must be called.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isNetworkAvailable()) {
					try {
						FetchGainersTask task = new FetchGainersTask();
						task.execute("https://www.nseindia.com/api/live-analysis-variations?index=gainers");
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					Toast.makeText(getActivity(), "No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();
			}
		});
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		View v = inflater.inflate(R.layout.fragment_movers, container, false);
		gainersList = (ListView) v.findViewById(R.id.listView);
		emptyView = (TextView) v.findViewById(R.id.empty_view);
		gainersList.setEmptyView(emptyView);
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
     * Checks whether an active, connected network is available.
     * @return boolean
     */
    public boolean isNetworkAvailable() {
        // A detached fragment reports no network, so the system service is only requested while an
        // activity exists.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // if no network is available networkInfo will be null
            // otherwise check if we are connected
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
            return false;
        }
        return false;
	}

    /**
     * Adapter that binds the quotes to the list rows.
     */
    public class GainersAdapter extends ArrayAdapter<StockQuote> implements ListAdapter {
		public List<StockQuote> items;
		public int rowLayout;
		public LayoutInflater inflater;

        /**
         * Binds one StockQuote per row: symbol, last price, percent change, traded quantity and
         * the shared timestamp, colored by the sign of the change. The inflater comes from the
         * enclosing fragment's activity, so construction needs the fragment attached, which
         * onPostExecute checks first.
         */
        public GainersAdapter(Context context, int rowLayout, List<StockQuote> items) {
            super(context, rowLayout, items);
            this.items = items;
            this.rowLayout = rowLayout;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are inflated only when the list offers no view to reuse; a reused view
                // keeps its old colors and arrow until the branch below overwrites them.
                convertView = inflater.inflate(rowLayout, null);
            }

            TextView symbol = (TextView) convertView.findViewById(R.id.symbol);
            TextView ltp = (TextView) convertView.findViewById(R.id.ltp);
            TextView mTime = (TextView) convertView.findViewById(R.id.m_time);
            TextView volume = (TextView) convertView.findViewById(R.id.volume);
            TextView netP = (TextView) convertView.findViewById(R.id.netP);

            TextView line = (TextView) convertView.findViewById(R.id.line);

            // Rows are bound from the loaded list online or offline; offline also dismisses the dialog.
            {
                try {
                    symbol.setText(items.get(position).symbol);

                    netP.setText(items.get(position).netPrice + " %");
                    ltp.setText(items.get(position).ltp);

                    volume.setText("Qty: " + items.get(position).volume);
                    mTime.setText("NSE:" + timestamp + " IST");

                    // netPrice is the normalized string built in doInBackground, so a change that
                    // rounds to zero always reads "0.0" here, and any negative change contains a
                    // minus sign.
                    String netPrice = items.get(position).netPrice;

                    // An unchanged row clears any arrow drawable a recycled view already had.
                    if (netPrice.equals("0.0")) {
                        line.setBackgroundColor(Color.parseColor("#717171"));
                        netP.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if (netPrice.contains("-")) {
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        netP.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);
                    } else {
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        netP.setTextColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }
            if (!isNetworkAvailable()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            return convertView;
        }
    }

    /**
     * @AsyncTask use to update data
     * @Param just String URL use fetch Data from Server
     * @Response: list
     */
    public class FetchGainersTask extends AsyncTask<String, Void, List<StockQuote>> {
		/**
		 * Enclosing fragment, used by the item click listener.
		 */
		public final GainersFragment fragment = GainersFragment.this;

		@Override
		public void onPreExecute() {
			// before the excution
            super.onPreExecute();
			if (getActivity() != null) {
				progressDialog = new Dialog(getActivity());
				progressDialog.setContentView(R.layout.pg_dialog);
				// The user can close the dialog with back or an outside touch; this only hides it
				// and does not stop the load.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
				progressDialog.show();
			}
		}

        @Override
        public List<StockQuote> doInBackground(String... urls) {

            List<StockQuote> list = null;

            // Connectivity is checked again on the worker thread, since it may have changed after
            // onCreate.
            if (isNetworkAvailable()) {

                try {

                    HttpFetcher connector = new HttpFetcher();
                    // DEFAULT_INDEX picks the first URL; any further URLs passed to execute are
                    // ignored.
                    String data = connector.fetch(urls[DEFAULT_INDEX]);

                    if (data != null) {
                        JSONObject response = new JSONObject(data);
                        // Expected shape: an object under "NIFTY" holding a "timestamp" string and
                        // a "data" array whose items carry symbol, ltp, net_price and
                        // trade_quantity.
                        JSONObject nifty = response.getJSONObject("NIFTY");
                        timestamp = nifty.getString("timestamp");
                        JSONArray arrayData = nifty.getJSONArray("data");

                        List<StockQuote> quotes = new ArrayList<StockQuote>();

                        for (int i = 0; i < arrayData.length(); i++) {

                            JSONObject item = arrayData.getJSONObject(i);
                            StockQuote quote = new StockQuote();

                            quote.symbol = item.getString("symbol");

                            // Rounding goes through text: an ltp of 1234.5678 formats as
                            // "1234.57", parses to 1234.57 and is stored as "1234.57"; 12.0
                            // formats as "12" and comes back as "12.0".
                            quote.ltp = String.valueOf(Double.valueOf(priceFormat.format(item.getDouble("ltp"))));

                            // Adding 0.0 turns negative zero into zero: a net_price of -0.001
                            // formats as "-0" and parses to -0.0, and -0.0 + 0.0 gives 0.0. It is
                            // stored as "0.0", so the adapter shows an unchanged row rather than a
                            // falling one.
                            quote.netPrice = String.valueOf(Double.valueOf(priceFormat.format(item.getDouble("net_price"))) + 0.0);

                            quote.volume = String.valueOf(item.getLong("trade_quantity"));

                            quotes.add(quote);

                        }

                        // The list is published only after every item has parsed; one missing key
                        // or wrong type throws out of the loop, the task returns null and no
                        // partial list is shown.
                        list = quotes;

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            return list;
        }

        @Override
        public void onPostExecute(List<StockQuote> list) {

            super.onPostExecute(list);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }

            // Unlike the most-active screen, there is no second network check, so a list that was
            // fetched is shown whenever the fragment is still attached.
            if (list != null) {

                GainersAdapter adapter = new GainersAdapter(getActivity(), R.layout.movers_row, list);

                gainersList.setAdapter(adapter);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                gainersList.setOnItemClickListener(new ScripClickListener2(this, list));

            } else {

                // On a null result no adapter is set, so the list keeps whatever it showed before,
                // or the empty view on the first load.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }
}
