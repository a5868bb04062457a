/*
 * Fetches the exchange's 52-week high feed and lists one of its two arrays, chosen by a spinner:
 * rows with a last price above 20 or below it. Each spinner choice sets selectedKey and, when
 * online, starts a WeekHighLowTask. The task parses that array into StockQuote rows in the
 * background, then installs a WeekHighLowAdapter and a StockClickListener2 over the same list. A
 * failed load clears the list. progressDialog and timestamp are fragment fields that each task
 * overwrites and later reads.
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

import androidx.fragment.app.Fragment;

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

/**
 * Lists securities at a new 52-week high, split by last traded price.
 */
public class WeekHighLowFragment extends Fragment {

    /**
     * emptyView is shown by listView while it has no rows; timeView shows the feed timestamp once a
     * load succeeds.
     */
    public TextView timeView, emptyView;
    public ListView listView;
    /**
     * One endpoint serves both price bands; selectedKey picks the array inside its response.
     */
    public String url="https://www.nseindia.com/api/live-analysis-52Week?index=high";
    /**
     * selectedKey names the JSON array to parse. It is set by the spinner before each task starts
     * and read on the worker thread.
     */
    public String selectedKey,timestamp;
    public DecimalFormat decimalFormat;
    public Dialog progressDialog;
    public LinearLayout spinnerLayout;
    public Spinner spinner;
    /**
     * Position 0 maps to dataLtpGreater20 and position 1 to dataLtpLess20 in the selection
     * listener, so the order of these labels matters.
     */
    public String[] spinnerOptions = {"Securities > RS.20","Securities < Rs.20"};

    public WeekHighLowFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rounds to two decimals with '.' as separator so the results parse back with
        // Double.valueOf. For example, 123.456 gives "123.46".
        decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

         View v = inflater.inflate(R.layout.fragment_movers, container, false);
        listView = v.findViewById(R.id.listView);
        emptyView = v.findViewById(R.id.empty_view);
        timeView = v.findViewById(R.id.time);
        spinnerLayout = v.findViewById(R.id.spinner_lay);
        spinner = v.findViewById(R.id.spinner);
        listView.setEmptyView(emptyView);

        // dropdown_row draws the closed spinner, and the single-choice layout draws its open list.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), R.layout.dropdown_row,spinnerOptions);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(spinnerArrayAdapter);

        spinnerLayout.setVisibility(View.VISIBLE);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its initial selection after layout, so position 0 loads without a
            // tap. Picking the item already shown does not call this again.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // On selecting a spinner item

                if (position == 0){
                    // The key is stored before the task starts, because doInBackground reads it
                    // from the field.
                    selectedKey = "dataLtpGreater20";
                    if (isNetworkAvailable()){
                        try {
                            new WeekHighLowTask().execute(new String[]{url});
                        }catch (Exception e){
                            // Only a failure to start the task lands here; errors during the load
                            // are handled inside the task.
                            e.printStackTrace();
                        }
                    }
                 }

                if (position == 1){
                    selectedKey = "dataLtpLess20";
                    if (isNetworkAvailable()){
                        try {
                            new WeekHighLowTask().execute(new String[]{url});
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Nothing is loaded or cleared when the selection goes empty.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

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
     * Returns true only with an attached activity whose active network is available and connected;
     * otherwise it returns false.
     */
    public boolean isNetworkAvailable(){
        boolean available = false;
        if(getActivity()!=null){
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            available =(activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected());
        }

        return available;
    }


    /**
     * Untyped like the index task: a one-element URL array goes in, and a List of StockQuote or
     * null comes out.
     */
    public class WeekHighLowTask extends AsyncTask {

        // Gives the row click listener access to the owning fragment
        public WeekHighLowFragment getFragment() {
            return WeekHighLowFragment.this;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Without an activity no dialog is created, and progressDialog keeps its earlier
            // value.
            if (getActivity() != null) {
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();

            }

        }

        /**
         * Runs on a worker thread. It reads selectedKey when the worker runs, and returns null
         * when offline, on a null response or on any parse error.
         */
        @Override
        public Object doInBackground(Object[] params) {
            List<StockQuote> result = null;
            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String jsonString =  httpFetcher.fetch(((String[])params)[0]);
                    if (jsonString != null) {
                        JSONObject jsonObject = new JSONObject(jsonString);

                         timestamp = jsonObject.getString("timestamp");
                        // A missing key throws JSONException, which leaves result null and so
                        // clears the list.
                        JSONArray dataArray = jsonObject.getJSONArray(selectedKey);
                        List<StockQuote> quotes = new ArrayList<StockQuote>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonData = dataArray.getJSONObject(i);
                            StockQuote stockQuote = new StockQuote();
                            stockQuote.symbol = jsonData.getString("symbol");
                            // Rounded and passed back through Double, so 100 is stored as "100.0"
                            // and 12.346 as "12.35".
                            stockQuote.ltp = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("ltp")))));
                            // Adding 0.0 turns a negative zero into a positive one. A change of
                            // -0.001 formats as "-0" and parses to -0.0, and -0.0 + 0.0 gives 0.0.
                            // The text is then "0.0", so getView takes the grey branch instead of
                            // the minus-sign one.
                            stockQuote.change = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("change")))) + 0.0);
                            stockQuote.pChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("pChange")))) + 0.0);
                            // The date of the previous high is kept exactly as the feed's text.
                            stockQuote.prevHLDate = jsonData.getString("prevHLDate");
                            // The old and new 52-week values are rounded the same way as ltp.
                            stockQuote.prev52WHL = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("prev52WHL")))));
                            stockQuote.new52WHL = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonData.getDouble("new52WHL")))));
                            quotes.add(stockQuote);
                        }
                        // The list is only handed out once every row has parsed
                        result = quotes;

                    }
               } catch (JSONException e) {
                    // Any row that fails drops the whole list, and onPostExecute then clears the
                    // view.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread with the list or null from doInBackground.
         */
        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
           final List<StockQuote> stockQuotes = (List<StockQuote>)object;

            if (stockQuotes != null) {
                // A new adapter per load replaces the rows of the previous spinner choice.
                WeekHighLowAdapter adapter = new WeekHighLowAdapter(getActivity(), R.layout.year_row, stockQuotes);
                listView.setAdapter(adapter);

                AdsUtils.setTextAppended(AdsUtils.newBuilder("As on "),timestamp," IST",timeView);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                    // The listener gets this task, to reach the fragment, and the same list the
                    // adapter shows, so tap positions line up with rows.
                    listView.setOnItemClickListener(new StockClickListener2(this,stockQuotes));

            }else{
                // A failed load clears the list, so the empty view shows instead of the other
                // choice's rows.
                listView.setAdapter(null);
                // With a null adapter the list has no rows, so the listener from an earlier load
                // is never reached.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }

    }


    /**
     * Binds each StockQuote to a year_row view; items is the list also given to the superclass.
     */
    public class WeekHighLowAdapter extends ArrayAdapter implements ListAdapter {

        public List<StockQuote> items;
        public int layoutResId;
        public LayoutInflater inflater;

        public WeekHighLowAdapter(Context context, int resource, List<StockQuote> objects) {
            super(context, resource, objects);
            items = objects;
            layoutResId = resource;
            // Needs the fragment attached; the adapter is only built after onPostExecute checks
            // getActivity.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView gets a fresh row; otherwise a recycled row is reused and rebound.
            if(convertView == null )
                convertView = inflater.inflate(layoutResId, null);
            TextView prevValueLabel, newValueLabel, prevDateLabel;

            prevValueLabel = convertView.findViewById(R.id.t1);
            newValueLabel = convertView.findViewById(R.id.t2);
            prevDateLabel = convertView.findViewById(R.id.t3);

            // The caption texts are the same for every row and are set on each bind.
            prevValueLabel.setText("Old 52 W/H Value");
            newValueLabel.setText("New 52 W/H Value");
            prevDateLabel.setText("Old 52 W/H Date");
            TextView symbol = (TextView) convertView.findViewById(R.id.symbol);
            TextView ltp = (TextView) convertView.findViewById(R.id.ltp);
            TextView pchange = (TextView) convertView.findViewById(R.id.pchange);
            TextView pHigh = (TextView) convertView.findViewById(R.id.pHigh);
            TextView nHigh = (TextView) convertView.findViewById(R.id.nHigh);
            TextView pDate = (TextView) convertView.findViewById(R.id.pDate);
            TextView line = (TextView) convertView.findViewById(R.id.line);

            // Bound even offline, so a reused row never keeps the text of the row it showed before.
            {
                try {
                    // Trimmed before the comparisons below. A null change or pChange throws and is
                    // caught, leaving the row partly bound.
                    String change = items.get(position).change.trim();
                    String percentChange = items.get(position).pChange.trim();
                    String symbolStr = items.get(position).symbol;
                    String ltpStr = items.get(position).ltp;
                    String pHighStr = items.get(position).prev52WHL;
                    String nHighStr = items.get(position).new52WHL;
                    String pDateStr = items.get(position).prevHLDate;

                    symbol.setText(symbolStr);
                    // For example, change "-3.25" and pChange "-1.5" show as "-3.25(-1.5%)", with
                    // no space before the bracket.
                    pchange.setText(change + "(" + percentChange + "%)");
                    ltp.setText(ltpStr);
                    pHigh.setText(pHighStr);
                    nHigh.setText(nHighStr);
                    pDate.setText(pDateStr);
                    // The new high is set green on every bind, whatever the direction of the
                    // change.
                    nHigh.setTextColor(Color.parseColor("#009b2c"));

                    // "0.0" is the only zero form the task produces, because of the added 0.0. It
                    // gets the grey bar and text and no arrow.
                    if (change.equals("0.0")) {
                        line.setBackgroundColor(Color.parseColor("#717171"));
                        pchange.setTextColor(Color.parseColor("#717171"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    } else if (change.contains("-")) {
                        // Any minus sign gives the red bar, text and arrow.
                        line.setBackgroundColor(Color.parseColor("#fff7001e"));
                        pchange.setTextColor(Color.parseColor("#f7001e"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow,0,0,0);

                    } else {
                        // All other changes are shown green with the green arrow.
                        line.setBackgroundColor(Color.parseColor("#009b2c"));
                        pchange.setTextColor(Color.parseColor("#009b2c"));
                        ltp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow,0,0,0);

                    }
                } catch (Exception e) {
                    // The row keeps whatever was set before the error, and the dialog is closed.
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            // Checked on every bind, so scrolling while offline closes a dialog that is still
            // showing.
            if (!isNetworkAvailable()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return convertView;
        }

    }



}
