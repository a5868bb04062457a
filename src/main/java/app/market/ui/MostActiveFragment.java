/*
 * Loads the most active securities by volume from a JSON endpoint and lists them with price,
 * percent change and traded quantity. When online, onCreate starts FetchMostActiveTask. That task
 * shows a progress dialog and parses the response on a worker thread. It then binds the quotes
 * through MoversAdapter and hands taps to FetchMostActiveClickListener, which opens the detail
 * screen. The timestamp field is filled by the background parse and read by each row, and the
 * task, the adapter and the listener all use the fragment's dialog and network check.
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

public class MostActiveFragment extends Fragment {

    /**
     * Default constants
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set from the top-level "timestamp" of the response on the worker thread and appended to
     * every row.
     */
    public String timestamp;
    public ListView moversList;
    public TextView emptyView;
    /**
     * Locale.US keeps '.' as the separator, so Double.valueOf can read back what this format
     * writes; at most two decimals are kept.
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    public Dialog progressDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The load is launched on the UI thread, as AsyncTask.execute requires; starting offline
		// only shows a toast and leaves the list empty.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isNetworkAvailable()) {
					try {
						FetchMostActiveTask task = new FetchMostActiveTask();
						task.execute("https://www.nseindia.com/api/live-analysis-most-active-securities?index=volume");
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
		moversList = (ListView) v.findViewById(R.id.listView);
		emptyView = (TextView) v.findViewById(R.id.empty_view);
		// The list shows emptyView until an adapter holding at least one quote is set.
		moversList.setEmptyView(emptyView);
		return v;
	}

    /**
     * Checks whether an active, connected network is available.
     * @return boolean
     */
    public boolean isNetworkAvailable() {
        // A detached fragment reports no network, so getSystemService is only reached while an
        // activity exists.
        FragmentActivity activity = getActivity();
        if(activity != null) {
            ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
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
    public class MoversAdapter extends ArrayAdapter<StockQuote> implements ListAdapter {
		public List<StockQuote> items;
		public int rowLayout;
		public LayoutInflater inflater;

		public MoversAdapter(Context context, int rowLayout, List<StockQuote> items) {
			super(context, rowLayout, items);
			this.items = items;
			this.rowLayout = rowLayout;
			// Needs the fragment attached at construction, which onPostExecute checks before
			// creating the adapter.
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A view is inflated only when none is offered for reuse, so every field below is
				// set on each call to overwrite what the reused row showed.
				convertView = inflater.inflate(rowLayout, null);
			}

			TextView symbol = (TextView) convertView.findViewById(R.id.symbol);
			TextView ltp = (TextView) convertView.findViewById(R.id.ltp);
			TextView mTime = (TextView) convertView.findViewById(R.id.m_time);
			TextView volume = (TextView) convertView.findViewById(R.id.volume);
			TextView netP = (TextView) convertView.findViewById(R.id.netP);

			TextView line = (TextView) convertView.findViewById(R.id.line);

			// Rows are filled from the loaded items even offline, so a recycled row view never
			// shows stale values.
			{
				try {
					symbol.setText(items.get(position).symbol);

					netP.setText(items.get(position).pChange + " %");
					ltp.setText(items.get(position).ltp);

					volume.setText("Qty: " + items.get(position).volume);
					mTime.setText("NSE:" + timestamp + " IST");

					// The stored pChange is normalized in doInBackground, so a zero change is
					// exactly "0.0" and gets the neutral color and the black arrow; a minus sign
					// marks a fall.
					String pChange = items.get(position).pChange;

					if (pChange.equals("0.0")) {
						line.setBackgroundColor(Color.parseColor("#717171"));
						netP.setTextColor(Color.parseColor("#717171"));
						
						ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_arrow, 0, 0, 0);
					} else if (pChange.contains("-")) {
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
     * @Param just String URL 
     * use fetch Data from Server
     * @Response: list
     */
    public class FetchMostActiveTask extends AsyncTask<String, Void, List<StockQuote>> {
		/**
		 * Enclosing fragment, used by the item click listener.
		 */
		public final MostActiveFragment fragment = MostActiveFragment.this;

		@Override
		public void onPreExecute() {
			// before the excution
			super.onPreExecute();
			if (getActivity() != null) {
				progressDialog = new Dialog(getActivity());
				progressDialog.setContentView(R.layout.pg_dialog);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
				progressDialog.show();
			}
		}

		@Override
		public List<StockQuote> doInBackground(String... urls) {

            List<StockQuote> list = null;

			// Checked again on the worker thread because the connection may have dropped after
			// onCreate.
			if (isNetworkAvailable()) {

				try {

					HttpFetcher connector = new HttpFetcher();
					String data = connector.fetch(urls[DEFAULT_INDEX]);

					if (data != null) {

						// Unlike the gainers response, timestamp and the "data" array sit at the
						// top level; each item supplies symbol, lastPrice, pChange and
						// totalTradedVolume.
						JSONObject response = new JSONObject(data);

						timestamp = response.getString("timestamp");
						JSONArray arrayData = response.getJSONArray("data");

						List<StockQuote> quotes = new ArrayList<StockQuote>();

						for (int i = 0; i < arrayData.length(); i++) {

							JSONObject item = arrayData.getJSONObject(i);
							StockQuote quote = new StockQuote();

							quote.symbol = item.getString("symbol");

							// Round trip through "#.##": a lastPrice of 98.768 formats as "98.77",
							// parses back and is stored as "98.77"; 98.0 formats as "98" and comes
							// out as "98.0".
							quote.ltp = String.valueOf(Double.valueOf(priceFormat.format(item.getDouble("lastPrice"))));

							// Adding 0.0 maps negative zero to zero: a pChange of -0.004 formats
							// as "-0" and parses to -0.0, and -0.0 + 0.0 is 0.0. It is stored as
							// "0.0" rather than "-0.0", so the row shows as unchanged.
							quote.pChange = String.valueOf(Double.valueOf(priceFormat.format(item.getDouble("pChange"))) + 0.0);

							quote.volume = String.valueOf(item.getLong("totalTradedVolume"));

							quotes.add(quote);

						}

						// Assigned only after the whole array has parsed; one bad item leaves list
						// null, and nothing is shown.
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

			// A null result here covers being offline, an empty fetch result and any parse error
			// alike.
			return list;
        }

		@Override
		public void onPostExecute(List<StockQuote> list) {

			super.onPostExecute(list);
			
			// A fetched list is shown even if the connection went away since; only a detached
			// fragment skips it.
			if (getActivity() != null && list != null) {

                // The adapter shows exactly this list, in the server's order.
                MoversAdapter adapter = new MoversAdapter(getActivity(), R.layout.movers_row, list);
				moversList.setAdapter(adapter);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} else {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

            ///This is onItemClickListener for ListView
			moversList.setOnItemClickListener(new FetchMostActiveClickListener(this, list));
		}
    }



}
