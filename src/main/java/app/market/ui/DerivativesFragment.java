/*
 * Loads the derivative contracts of one underlying from a JSON quote endpoint and lists them, with
 * three spinners to narrow the list. The constructor builds the request URL from the static
 * symbol. onCreateView wires the contract and option spinners and starts DerivativeLoadTask. That
 * task parses on a background thread into the shared fields futTimestamp, underlyingValue,
 * underlyingSymbol, expiryDates and derivatives, then on the UI thread fills the expiry spinner
 * and attaches a DerivativeAdapter. The contract and option listeners pass the three selected*
 * fields to DerivativeAdapter.filterItems, which rebuilds the visible rows from a full copy kept
 * by the adapter.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.model.DerivativeItem;
import app.market.net.HttpFetcher;
import com.lorlerel.marketdata.R;

public class DerivativesFragment extends Fragment {

    /**
     * Request URL, fixed by the constructor and passed as the task's only parameter.
     */
    public String derivativeUrl;
    public String underlyingValue;
    public String underlyingSymbol;
    /**
     * These three start values equal the first entry of each spinner, and filterItems treats
     * exactly these strings as "no filter" for their criterion: the contract and option texts are
     * compared after upper-casing, the expiry text as is.
     */
    public String selectedContract= "Active contract";
    public String selectedOptionType= "Option type";
    public String selectedExpiry= "Expiry date";
    /**
     * Written on the background thread during parsing and read on the UI thread for the header
     * text.
     */
    public String futTimestamp;
    /**
     * Shared by every instance and read only in the constructor, so it must be set before the
     * fragment is created.
     */
    public static String symbol;
    public Dialog progressDialog;
    /**
     * Rounds to at most two decimals with '.' as separator whatever the device locale. It is
     * created in onCreateView, before the task that uses it is started there.
     */
    public DecimalFormat priceFormat ;

    public ListView listView;
    /**
     * A new list is made on each successful load. The same object becomes the adapter's backing
     * list, so filterItems clears and refills it.
     */
    public List<DerivativeItem> derivatives;
    public TextView emptyView;
    public TextView timeView;

    public Spinner contractSpinner;
    public Spinner optionSpinner;
    public Spinner expirySpinner;
    /**
     * Index 0 always holds the "Expiry date" placeholder after a load, followed by the unique
     * dates in response order. The expiry spinner's adapter wraps this very list.
     */
    public ArrayList<String> expiryDates ;
    public ArrayAdapter<String> contractAdapter;
    public ArrayAdapter<String> optionAdapter;
    public ArrayAdapter<String> expiryAdapter;
    public String[] contractOptions;
    public String[] optionTypes;
    public Button clearButton;
    /**
     * Stays null until a load returns a list, so filter calls made before that fail and are caught
     * by the spinner listeners.
     */
    public DerivativeAdapter derivativeAdapter;

    public DerivativesFragment() {
        expiryDates = new ArrayList<>();
        // The URL is built once at construction, so changing symbol later has no effect on this
        // instance.
        // The symbol is encoded so that a reserved character such as '&' stays part of it.
        String encodedSymbol = String.valueOf(symbol);
        try {
            // For example a symbol "A&B" becomes "A%26B". If encoding throws, the unencoded text
            // is used.
            encodedSymbol = URLEncoder.encode(encodedSymbol, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        derivativeUrl = "https://www.nseindia.com/api/"
                +"quote-derivative?symbol="+encodedSymbol;
    }

    /**
     * Runs on each view creation, so every new view rebuilds the formatter and adapters and starts
     * its own load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listeners map a spinner position straight into these arrays, so entry order must
        // match the spinner rows, with the placeholder at index 0.
        contractOptions = new String[]{"Active contract","Stock Futures",
                "Stock Options"};
        optionTypes = new String[]{"Option type","Call","Put"};
        priceFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        View rootView = inflater.inflate(
                R.layout.fragment_derivative, container, false);
        timeView = (TextView) rootView.findViewById(R.id.time);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        listView = (ListView) rootView.findViewById(R.id.list_item);
        // The empty view shows whenever the list has no rows: before the load ends, after a failed
        // load, or when a filter matches nothing.
        listView.setEmptyView(emptyView);
        contractSpinner = (Spinner) rootView.findViewById(R.id.spinner_contract);
        expirySpinner = (Spinner) rootView.findViewById(R.id.spinner_expiry);
        optionSpinner = (Spinner) rootView.findViewById(R.id.spinner_option);

        clearButton = (Button)rootView.findViewById(R.id.go_clear);
        // Setting all three spinners back to index 0 restores the placeholders. Any spinner whose
        // selection actually changes notifies its listener, which passes the new values to
        // filterItems.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractSpinner.setSelection(0);
                optionSpinner.setSelection(0);
                expirySpinner.setSelection(0);
            }
        });

        contractAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_row,
                contractOptions);
        contractAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        contractSpinner.setAdapter(contractAdapter);

        optionAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_row,
                optionTypes);
        optionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        optionSpinner.setAdapter(optionAdapter);

        contractSpinner.setSelected(false);
        // These setSelection calls run before the listeners below are attached, so they settle
        // the initial placeholder selection without calling any listener; derivativeAdapter is
        // still null at this point anyway.
        contractSpinner.setSelection(0,true);
        optionSpinner.setSelected(false);
        optionSpinner.setSelection(0,true);

        // position indexes contractOptions. The filter always combines the new contract with the
        // option and expiry values stored earlier.
        contractSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedContract = contractOptions[position];
                // Before the load finishes, derivativeAdapter is null and the exception is only
                // printed. The choice stays in selectedContract and takes effect on the next
                // filter call.
                try {
                    derivativeAdapter.filterItems(selectedContract, selectedOptionType, selectedExpiry);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the contract listener, with position indexing optionTypes.
                selectedOptionType = optionTypes[position];
                try {
                    derivativeAdapter.filterItems(selectedContract, selectedOptionType, selectedExpiry);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // derivativeUrl arrives in doInBackground as params[0].
        new DerivativeLoadTask().execute(derivativeUrl);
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
     * A single-use background load. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker thread, so the fields it writes are read only after it returns.
     */
    public class DerivativeLoadTask extends AsyncTask<String, Void,
            List<DerivativeItem>> {

        public final DerivativesFragment fragment = DerivativesFragment.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // When the fragment is not attached, no dialog is created.
            if(getActivity()!=null) {
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        }

        @Override
        public List<DerivativeItem> doInBackground(String... params) {
            List<DerivativeItem> newStocks = null;
            try {
                String json = new HttpFetcher().fetch(params[0]);
                if (json != null) {
                    JSONObject result = new JSONObject(json);
                    futTimestamp = result.getString("fut_timestamp");
                    underlyingValue = result.getString("underlyingValue");
                    JSONObject infoObj = result.getJSONObject("info");
                    underlyingSymbol = infoObj.getString("symbol");
                    JSONArray expiryItems = result.getJSONArray(
                            "expiryDates");
                    // Clearing and re-adding the placeholder keeps it at index 0 across reloads.
                    // For example, ["a","a","b"] becomes [placeholder, "a", "b"].
                    expiryDates.clear();
                    expiryDates.add("Expiry date");
                    for (int i = 0; i < expiryItems.length(); i++) {
                        String date = expiryItems.getString(i);
                        if(!expiryDates.contains(date)){
                            expiryDates.add(date);
                        }
                    }
                    JSONArray derivativeItems = result.getJSONArray(
                            "stocks");
                    // Rows are read from each entry's "metadata" object in the "stocks" array.
                    derivatives = new ArrayList<>();
                    for (int i = 0; i < derivativeItems.length(); i++) {
                        JSONObject item = derivativeItems.getJSONObject(i)
                                .getJSONObject("metadata");
                        DerivativeItem dItem = new DerivativeItem();

                        // Values are rounded by a format and re-parse trip. For example, 1234.5678
                        // gives "1234.57", then 1234.57, then "1234.57", and 100 gives "100", then
                        // "100.0". A zero therefore always ends up as the text "0.0".
                        String openPrice = String.valueOf(Double.valueOf(priceFormat
                                .format(item.getDouble("openPrice"))));
                        // contracts that have not opened are skipped
                        if(!openPrice.equals("0.0")) {
                            // An opening price such as 0.004 also formats to "0", becomes "0.0"
                            // and is skipped.
                            dItem.instrumentType = (item.getString("instrumentType"));
                            dItem.expiryDate = (item.getString("expiryDate"));
                            dItem.optionType = (item.getString("optionType"));
                            // Every price field goes through the same round trip. A strike of 0
                            // becomes "0.0", which getView shows as a dash.
                            dItem.strikePrice = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("strikePrice"))));
                            dItem.openPrice = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("openPrice"))));
                            dItem.highPrice = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("highPrice"))));
                            dItem.lowPrice = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("lowPrice"))));
                            dItem.closePrice = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("closePrice"))));
                            dItem.prevClose = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("prevClose"))));
                            dItem.lastPrice = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("lastPrice"))));
                            dItem.prevClose = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("prevClose"))));
                            dItem.change = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("change"))));
                            dItem.pChange = String.valueOf(Double.valueOf(priceFormat
                                    .format(item.getDouble("pChange"))));

                            derivatives.add(dItem);
                        }
                    }
                    // Assigned only after the whole array is parsed, so an exception in any entry
                    // makes the task return null.
                    newStocks = derivatives;
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newStocks;
        }

        @Override
        public void onPostExecute(final List<DerivativeItem> stocks) {
            super.onPostExecute(stocks);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            // The expiry adapter is rebuilt on each load from expiryDates. Its selection is reset
            // to the placeholder before the listener is attached.
            expiryAdapter = new ArrayAdapter<String>(getContext(),
                    R.layout.spinner_row,
                    expiryDates);
            expiryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            expirySpinner.setAdapter(expiryAdapter);
            expirySpinner.setSelected(false);
            expirySpinner.setSelection(0,true);
            expirySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

            if(stocks!=null) {
                // The adapter wraps the returned list itself, the same object as derivatives.
                derivativeAdapter = new DerivativeAdapter
                        (DerivativesFragment.this.getActivity(), R.layout.
                                derivative_item_row, stocks);

                if (derivativeAdapter != null) {
                    listView.setAdapter(derivativeAdapter);
                    // Shows the raw strings from the response, for example "Underlying Index : X
                    // 123.45 , As on <fut_timestamp> IST".
                    timeView.setText("Underlying Index : " + underlyingSymbol + " "
                            + underlyingValue + " , As on " + futTimestamp + " IST");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                listView.setOnItemClickListener(new NoOpClickListener(this));
            }else{
                // With no list, the old adapter (if any) is kept and only the dialog is closed.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }

    }


    /**
     * Keeps two lists. items is the list handed to ArrayAdapter and drawn on screen. allItems is a
     * copy taken at construction that is never changed, and filterItems rebuilds items from it.
     */
    public class DerivativeAdapter extends ArrayAdapter<DerivativeItem> implements ListAdapter {

        public List<DerivativeItem> items;
        public List<DerivativeItem> allItems;
        public LayoutInflater inflater;
        public int rowLayout;

        public DerivativeAdapter(Context context, int textViewResourceId,
                            List<DerivativeItem> objects) {
            super(context, textViewResourceId, objects);
            // Holding the same list the superclass displays means clearing and refilling items
            // changes the rows once notifyDataSetChanged is called.
            this.items = objects ;
            this.rowLayout = textViewResourceId;
            this.inflater = DerivativesFragment.this.getActivity().getLayoutInflater();
            allItems = new ArrayList<>();
            allItems.addAll(objects);
        }

        /**
         * Upper-cases the contract and option choices and then keeps the items matching every
         * criterion that is not its placeholder. For example, "Stock Options" + "Put" + the expiry
         * placeholder gives "STOCK OPTIONS" and "PUT", so only items whose upper-cased
         * instrumentType contains "STOCK OPTIONS" and whose optionType contains "PUT" are kept.
         */
        public void filterItems(String contract, String optionType,
                           String expiry){
            try {
                String contractTyped = contract.toUpperCase(Locale.getDefault());
                String optionTyped = optionType.toUpperCase(Locale.getDefault());
                // The list is emptied first, so a combination that matches nothing leaves it empty
                // and the empty view shows.
                items.clear();
                // The branches test all placeholders first, then all three criteria set, then each
                // pair, then each single one. Each of the eight combinations reaches exactly one
                // branch.
                if (contractTyped.equals("ACTIVE CONTRACT") &&
                        optionTyped.equals("OPTION TYPE") &&
                        expiry.equals("Expiry date")) {
                    items.addAll(allItems);
                }else if(!contractTyped.equals("ACTIVE CONTRACT") &&
                        !optionTyped.equals("OPTION TYPE")&&
                        !expiry.equals("Expiry date")) {
                    for (DerivativeItem s : allItems) {
                        if (s.instrumentType.toUpperCase(Locale.getDefault())
                                .contains(contractTyped) &&
                                s.optionType.toUpperCase(Locale.getDefault())
                                        .contains(optionTyped)&&
                                s.expiryDate.contains(expiry)) {
                            items.add(s);
                        }
                    }
                }else if(!contractTyped.equals("ACTIVE CONTRACT") &&
                        !optionTyped.equals("OPTION TYPE")){
                    for (DerivativeItem s : allItems) {
                        if (s.instrumentType.toUpperCase(Locale.getDefault())
                                .contains(contractTyped) &&
                                s.optionType.toUpperCase(Locale.getDefault())
                                        .contains(optionTyped)) {
                            items.add(s);
                        }
                    }
                }else if(!contractTyped.equals("ACTIVE CONTRACT") &&
                        !expiry.equals("Expiry date")){
                    for (DerivativeItem s : allItems) {
                        if (s.instrumentType.toUpperCase(Locale.getDefault())
                                .contains(contractTyped) &&
                                s.expiryDate.contains(expiry)) {
                            items.add(s);
                        }
                    }
                }else if(!optionTyped.equals("OPTION TYPE")&&
                        !expiry.equals("Expiry date")){
                    for (DerivativeItem s : allItems) {
                        if (s.optionType.toUpperCase(Locale.getDefault())
                                .contains(optionTyped)&&
                                s.expiryDate.contains(expiry)) {
                            items.add(s);
                        }
                    }
                }else if(!contractTyped.equals("ACTIVE CONTRACT")){
                    for (DerivativeItem s : allItems) {
                        if (s.instrumentType.toUpperCase(Locale.getDefault())
                                .contains(contractTyped)) {
                            items.add(s);
                        }
                    }
                }else if(!optionTyped.equals("OPTION TYPE")){
                    for (DerivativeItem s : allItems) {
                        if (s.optionType.toUpperCase(Locale.getDefault())
                                .contains(optionTyped)) {
                            items.add(s);
                        }
                    }
                }else if(!expiry.equals("Expiry date")){
                    for (DerivativeItem s : allItems) {
                        if (s.expiryDate.contains(expiry)) {
                            items.add(s);
                        }
                    }
                }
                // Any failure, such as a null field on an item, skips this call and may leave
                // items partly refilled.
                notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Reuses the recycled row when given one, and otherwise inflates rowLayout. It reads from
         * items, so the rows follow the current filter.
         */
        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            View view;
            if(rowView == null){
                view = inflater.inflate(rowLayout,null);
            } else {
                view = rowView;
            }

            TextView instrumentType = (TextView)
                    view.findViewById(R.id.instrumentType);
            TextView expiryDate = (TextView)
                    view.findViewById(R.id.expiryDate);
            TextView optionType = (TextView)
                    view.findViewById(R.id.optionType);
            TextView strikePrice = (TextView)
                    view.findViewById(R.id.strikePrice);
            TextView openPrice = (TextView)
                    view.findViewById(R.id.openPrice);
            TextView highPrice = (TextView)
                    view.findViewById(R.id.highPrice);
            TextView lowPrice = (TextView)
                    view.findViewById(R.id.lowPrice);
            TextView closePrice = (TextView)
                    view.findViewById(R.id.closePrice);
            TextView prevClose = (TextView)
                    view.findViewById(R.id.prevClose);
            TextView lastPrice = (TextView)
                    view.findViewById(R.id.lastPrice);
            TextView change = (TextView)
                    view.findViewById(R.id.change);
            TextView pChange = (TextView)
                    view.findViewById(R.id.pChange);

            try{
                instrumentType.setText(items.get(position).instrumentType.trim());
                expiryDate.setText(items.get(position).expiryDate.trim());
                optionType.setText(items.get(position).optionType.trim());
                // A strike of zero is shown as "-" rather than "0.0".
                if(items.get(position).strikePrice.equals("0.0")){
                    strikePrice.setText("-");
                }else {
                    strikePrice.setText(items.get(position).strikePrice.trim());
                }
                openPrice.setText(items.get(position).openPrice.trim());
                // These texts come from String.valueOf of a double, so they carry no surrounding
                // spaces to trim.
                highPrice.setText(items.get(position).highPrice);
                lowPrice.setText(items.get(position).lowPrice);
                closePrice.setText(items.get(position).closePrice);
                prevClose.setText(items.get(position).prevClose);
                lastPrice.setText(items.get(position).lastPrice);
                change.setText(items.get(position).change);
                pChange.setText(items.get(position).pChange);
                // Colour comes from the pChange text: "0.0" is grey, any text containing "-" (such
                // as "-1.25") is red, and anything else (such as "2.5") is green.
                String diff = items.get(position).pChange;
                if (diff.equals("0.0")) {
                    change.setTextColor(Color.parseColor("#717171"));
                    pChange.setTextColor(Color.parseColor("#717171"));
                } else if (diff.contains("-")) {
                    change.setTextColor(Color.parseColor("#f7001e"));
                    pChange.setTextColor(Color.parseColor("#f7001e"));
                } else {
                    change.setTextColor(Color.parseColor("#009b2c"));
                    pChange.setTextColor(Color.parseColor("#009b2c"));
                }
            }catch (Exception e){
                // If filling the row fails, the loading dialog is closed when showing and the row
                // is returned with whatever was already set.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
            return view;
        }
    }
}
