/*
 * Shows pre-open quotes for an index picked from a spinner, with a search box that narrows the
 * list. Picking a spinner entry clears the collected symbols and calls loadPreOpen with the
 * matching key, which builds the URL and runs PreOpenLoadTask. The task parses the quotes and adds
 * each symbol to the shared symbols list. When it finishes, it feeds those symbols to the
 * autocomplete box and wraps the quotes in a PreOpenAdapter. The search button toggles the box,
 * and typing filters both the suggestions and, through PreOpenAdapter.filter, the rows.
 */
package app.market.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.Fragment;

import com.lorlerel.marketdata.R;

import app.market.net.HttpFetcher;
import app.market.model.StockQuote;

public class PreOpenFragment extends Fragment {
    /**
     * Shared by every load. Each new task dismisses the previous dialog before making its own, and
     * onDestroyView dismisses whatever is still showing.
     */
    public ProgressDialog progressDialog;
    public ListView listView;
    public ImageView searchButton;
    public AutoCompleteTextView searchText;
    /**
     * Replaced by every completed load. The search watcher filters whichever adapter is current
     * and does nothing while this is still null.
     */
    public PreOpenAdapter adapter;
    public String apiUrl;
    /**
     * indexAdapter feeds the spinner. symbolAdapter is rebuilt from symbols after each load and
     * feeds the autocomplete suggestions.
     */
    public ArrayAdapter indexAdapter, symbolAdapter;
    public ArrayList<String> symbols,indexNames;
    public  Spinner indexSpinner;
    public DecimalFormat priceFormat;

    /**
     * Builds the request URL for the given index key and starts a load if a network is up. Called
     * from the main thread, runOnUiThread runs the Runnable at once, so the task gets the apiUrl
     * just set.
     */
    public void loadPreOpen(String indexName){
        apiUrl="https://www.nseindia.com/api/market-data-pre-open?key="+indexName;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (isNetworkAvailable()) {
                    try {

                        new PreOpenLoadTask().execute(apiUrl);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                else {
                    Toast.makeText(getActivity(), "No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preopen, container,
                false);
        // Locale.US keeps a dot as the decimal separator, so the format-then-Double.valueOf round
        // trip in doInBackground can parse. At most two decimals are kept: 5.0 becomes "5" and
        // reads back as "5.0".
        priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));


        listView = view.findViewById(R.id.listView);
        indexSpinner = view.findViewById(R.id.spinner);
        searchButton = view.findViewById(R.id.search);
        searchText = view.findViewById(R.id.autoText);
        // The search box starts hidden; the search button toggles it.
        searchText.setVisibility(View.GONE);
        symbols = new ArrayList<>();
         indexNames = new ArrayList<>();

        // This order has to match the position checks in onItemSelected, which map each entry to
        // its request key. For example, position 1, "NIFTY BANK", loads "BANKNIFTY".
        indexNames.add("NIFTY");
        indexNames.add("NIFTY BANK");
        indexNames.add("EMERGE");
        indexNames.add("SECURITIES in F&O");
        indexNames.add("OTHERS");
        indexNames.add("ALL");

        indexAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, indexNames);

        indexAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice );
        indexSpinner.setAdapter(indexAdapter);
        // A Spinner also reports its initial selection, so position 0 loads NIFTY when the view is
        // first laid out.
        indexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

             // Clearing the text also fires the watcher below, which restores the current
             // adapter's full list before the new index loads.
             if(searchText.isShown()) {
                    searchText.setText("");
                    searchText.setVisibility(View.GONE);

                }
                // Each entry loads only while online. Offline, a selection does nothing and shows
                // no toast.
                if(position==0 && isNetworkAvailable()) {


                    // Cleared before the task starts, because symbols is filled from doInBackground.
                    symbols.clear();

                    loadPreOpen("NIFTY");

                }
                if(position==1 && isNetworkAvailable()) {

                    symbols.clear();

                    loadPreOpen("BANKNIFTY");

                }
                if(position==2 && isNetworkAvailable()) {


                    symbols.clear();

                    loadPreOpen("SME");

                }
                if(position==3 && isNetworkAvailable()) {


                    symbols.clear();

                    loadPreOpen("FO");

                }
                if(position==4 && isNetworkAvailable()) {


                    symbols.clear();

                    loadPreOpen("OTHERS");

                }
                if(position==5 && isNetworkAvailable()) {


                    symbols.clear();

                    loadPreOpen("ALL");

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Hiding the box clears it first. The empty text reaches afterTextChanged, which
                // restores every row.
                if(searchText.isShown()) {
                    searchText.setText("");
                    searchText.setVisibility(View.GONE);

                }
                else
                {
                    searchText.setVisibility(View.VISIBLE);

                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Narrows only the autocomplete suggestions, through ArrayAdapter's own filter.
                // The list rows are left alone.
                if (symbolAdapter != null && s != null) {
                    symbolAdapter.getFilter().filter(s);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

          // Filters the list rows through PreOpenAdapter.filter. Until the first load completes
          // adapter is null, and typing has no effect on the rows.
          if(adapter!=null&&s!=null)
          {
              String filterText = searchText.getText().toString().toUpperCase(Locale.getDefault());
              adapter.filter(filterText );

          }
            }

        });
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog over the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public class PreOpenLoadTask extends AsyncTask<String, ArrayList<StockQuote>, ArrayList<StockQuote>> {
        /**
         * Enclosing fragment, used by the item click listener.
         */
        public final PreOpenFragment fragment = PreOpenFragment.this;

        @Override
        protected void onPreExecute() {
            // Closes the dialog of a load that is still showing, so quick index changes do not
            // stack dialogs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(PreOpenFragment.this.getContext());
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_dialog));
             // Cancelable only hides the dialog. The task keeps running, and its onPostExecute
             // still replaces the list.
             progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<StockQuote> doInBackground(String... params) {
            // Stays null when offline, when the fetcher returns null, or when any parse step
            // throws. onPostExecute then only dismisses the dialog.
            ArrayList<StockQuote> result = null;
            if (isNetworkAvailable()) {
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();

                    String nseUrl = params[0];
                    String jsonData = httpFetcher.fetch(nseUrl);
                    if (jsonData != null) {
                        JSONObject jsonObject = new JSONObject(jsonData); // parse the json
                        // Expected shape: {"data": [{"metadata": {"symbol", "iep", "change",
                        // "pChange", "previousClose", "finalQuantity"}}, ...]}. A missing key
                        // throws and abandons the whole list.
                        JSONArray data = jsonObject.getJSONArray("data");
                        ArrayList<StockQuote> stockQuotes = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject quoteJsonObj = data.getJSONObject(i);

                            StockQuote curStockQuote = new StockQuote();
                            JSONObject metadataJsonObj = quoteJsonObj.getJSONObject("metadata");
                            String symbol = metadataJsonObj.getString("symbol");
                            curStockQuote.symbol = symbol;
                            // Added before the price fields are parsed. If a later element fails,
                            // symbols still holds the names read so far, and onPostExecute offers
                            // them as suggestions.
                            symbols.add(symbol);
                            // Each price is rounded to two decimals and read back through Double,
                            // so -1.234 becomes "-1.23" and 0 becomes "0.0". These are the strings
                            // getView compares against.
                            curStockQuote.iep=String.valueOf(Double.valueOf(priceFormat.format(metadataJsonObj.getDouble("iep"))));
                            curStockQuote.change=String.valueOf(Double.valueOf(priceFormat.format(metadataJsonObj.getDouble("change"))));
                            curStockQuote.pChange=String.valueOf(Double.valueOf(priceFormat.format(metadataJsonObj.getDouble("pChange"))));
                            curStockQuote.previousClose=String.valueOf(Double.valueOf(priceFormat.format(metadataJsonObj.getDouble("previousClose"))));
                            curStockQuote.finalQuantity =  String.valueOf(metadataJsonObj.getLong("finalQuantity"));
                            stockQuotes.add(curStockQuote);

                        }
                        result = stockQuotes;


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                dismissProgress();
            }
             return result;
        }

        @Override
        protected void onPostExecute(final ArrayList<StockQuote> quotes) {
            super.onPostExecute(quotes);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            // Built even when quotes is null, from whatever symbols doInBackground collected since
            // the last clear.
            symbolAdapter= new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, symbols);

            searchText.setAdapter(symbolAdapter);
            if (isNetworkAvailable()) {
                if (quotes != null) {
                    // The adapter keeps a reference to quotes, and filter() changes that same
                    // list, so the click listener's positions follow the filtered rows.
                    adapter = new PreOpenAdapter(getActivity(), R.layout.common_row, quotes);
                    if (adapter != null) {
                        listView.setAdapter(adapter);
                    }
                    dismissProgress();

                    listView.setOnItemClickListener(new OnEquityClickListener(this,quotes));

                } else {
                    dismissProgress();
                }
            }
            else
            {
                dismissProgress();

            }
        }

    }


    /**
     * Does nothing when no dialog exists yet or it is already closed, so every path in the task
     * can call it.
     */
    public void dismissProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    /**
     * Shows one pre-open quote per row and filters in place. items is the list ArrayAdapter
     * displays, and allItems is a copy taken at construction from which filter rebuilds items.
     */
    public class PreOpenAdapter extends ArrayAdapter implements ListAdapter {

        public List<StockQuote> items;
        public List<StockQuote> allItems;
        public int layoutResId;
        public LayoutInflater inflater;

         public PreOpenAdapter(Context context, int layoutResId, List<StockQuote> items) {
            super(context, layoutResId, items);
            this.items = items;
            this.layoutResId = layoutResId;
            inflater=getActivity().getLayoutInflater();
             // Copied once here, so filter can bring back rows it removed from items.
             this.allItems = new ArrayList<>();
             this.allItems.addAll(this.items);
         }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row is reused as it is. Every text, color and arrow below is set again,
            // so it does not keep the previous row's values.
            if (convertView == null) {

                view = inflater.inflate(layoutResId, null);
            }

            TextView symbol = view.findViewById(R.id.symbol);
            TextView ltpTextView = view.findViewById(R.id.ltp);

            TextView changeTextView = view.findViewById(R.id.points);
            TextView pChangeTextView = view.findViewById(R.id.per);

            TextView timeValueTextView = view.findViewById(R.id.time_value);
            TextView volumeTextView = view.findViewById(R.id.volume);
            TextView lineTextView = view.findViewById(R.id.line);

            try {

                symbol.setText(items.get(position).symbol);
                ltpTextView.setText(items.get(position).iep.replace(",",""));
                changeTextView.setText(items.get(position).change);
                pChangeTextView.setText(items.get(position).pChange+" %");
                volumeTextView.setText("Qty: "+items.get(position).finalQuantity);
                 timeValueTextView.setText("Pclose: "+items.get(position).previousClose);

                String change = items.get(position).change;

                // Branches on the formatted change string: exactly "0.0" means unchanged, a "-"
                // anywhere means a fall, as in "-1.23", and anything else a rise. Each branch sets
                // the line color, both text colors and the arrow.
                if (change.equals("0.0")) {
                    lineTextView.setBackgroundColor(Color.parseColor("#717171"));
                    changeTextView.setTextColor(Color.parseColor("#717171"));
                    pChangeTextView.setTextColor(Color.parseColor("#717171"));
                    changeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
                else if (change.contains("-")) {

                    changeTextView.setTextColor(Color.parseColor("#f7001e"));
                    pChangeTextView.setTextColor(Color.parseColor("#f7001e"));
                   lineTextView.setBackgroundColor(Color.parseColor("#fff7001e"));
                    changeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_arrow, 0, 0, 0);

                }
                else{
                    changeTextView.setTextColor(Color.parseColor("#009b2c"));
                    pChangeTextView.setTextColor(Color.parseColor("#009b2c"));
                    lineTextView.setBackgroundColor(Color.parseColor("#009b2c"));
                    changeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_arrow, 0, 0, 0);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
        // Keeps only the rows whose symbol contains the given text
        public void filter(String charText) {
            // The match is a case-insensitive substring test. With allItems [INFY, TCS, INFRA],
            // "inf" leaves [INFY, INFRA] in their original order, and empty text restores every
            // row.
            charText = charText.toUpperCase(Locale.getDefault());
            // items is cleared in place rather than replaced, because ArrayAdapter and the click
            // listener hold this same list.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            }
            else
            {
                for (StockQuote quote : allItems) {
                    if (quote.symbol.toUpperCase(Locale.getDefault()).contains(charText)) {
                        items.add(quote);
                    }
                }
            }
            // Makes the ListView redraw from the changed items.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns false when the fragment has no activity. Otherwise it returns true only when an
     * active network exists and is both available and connected.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (getActivity() != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }


}
