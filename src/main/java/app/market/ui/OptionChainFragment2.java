/*
 * Shows an options chain for an index or a stock. A spinner choice or the Go button starts an
 * OptionChainFetchTask with a URL built from a base string plus a symbol. The task's background
 * step downloads JSON, turns each strike into an OptionChainRow of display strings and marks each
 * row for shading. The header data travels back through fields that the task and the fragment
 * share (timestamp, underlying value and symbol, call and put totals, closestDistance), and the
 * rows travel as the task's return list, which onPostExecute hands to an OiChainAdapter for the
 * ListView. One progressDialog field is opened by onPreExecute and closed by whichever later step
 * finishes or fails, and onCreateView must run before any load because it creates decimalFormat
 * and every view the task writes to.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import app.market.model.OptionChainRow;
import app.market.net.HttpFetcher;

public class OptionChainFragment2 extends Fragment {
    /**
     * Query prefix for index chains; the Go button appends the entry currently selected in the
     * index spinner, which is built from indexNames.
     */
    public String indexChainUrl = "https://www.nseindia.com/api/option-chain-indices?symbol=";
    /**
     * Loaded once from onCreateView when a network is up, so an index chain appears without any
     * click.
     */
    public String defaultIndexChainUrl = "https://www.nseindia.com/api/option-chain-indices?symbol=NIFTY";
    /**
     * Prefix for stock chains; the stock spinner listener appends the selected symbol after
     * escaping '&'.
     */
    public String stockChainUrl = "https://www.nseindia.com/api/option-chain-equities?symbol=";
    public String[] indexNames = {"NIFTY","NIFTYIT","BANKNIFTY"};
    /**
     * Entry 0 is a prompt rather than a symbol, and the stock listener indexes this array by
     * spinner position, so entries must stay in the same order as the spinner shows them.
     */
    public String[] stockSymbols =
            {
                    "CHOOSE STOCK",
                    "ACC",
                    "ADANIENT",
                    "ADANIPORTS",
                    "ADANIPOWER",
                    "AMARAJABAT",
                    "AMBUJACEM",
                    "APOLLOHOSP",
                    "APOLLOTYRE",
                    "ASHOKLEY",
                    "ASIANPAINT",
                    "AUROPHARMA",
                    "AXISBANK",
                    "BAJAJ-AUTO",
                    "BAJAJFINSV",
                    "BAJFINANCE",
                    "BALKRISIND",
                    "BANDHANBNK",
                    "BANKBARODA",
                    "BATAINDIA",
                    "BEL",
                    "BERGEPAINT",
                    "BHARATFORG",
                    "BHARTIARTL",
                    "BHEL",
                    "BIOCON",
                    "BOSCHLTD",
                    "BPCL",
                    "BRITANNIA",
                    "CADILAHC",
                    "CANBK",
                    "CENTURYTEX",
                    "CESC",
                    "CHOLAFIN",
                    "CIPLA",
                    "COALINDIA",
                    "COLPAL",
                    "CONCOR",
                    "CUMMINSIND",
                    "DABUR",
                    "DIVISLAB",
                    "DLF",
                    "DRREDDY",
                    "EICHERMOT",
                    "EQUITAS",
                    "ESCORTS",
                    "EXIDEIND",
                    "FEDERALBNK",
                    "GAIL",
                    "GLENMARK",
                    "GMRINFRA",
                    "GODREJCP",
                    "GODREJPROP",
                    "GRASIM",
                    "HAVELLS",
                    "HCLTECH",
                    "HDFC",
                    "HDFCBANK",
                    "HDFCLIFE",
                    "HEROMOTOCO",
                    "HINDALCO",
                    "HINDPETRO",
                    "HINDUNILVR",
                    "IBULHSGFIN",
                    "ICICIBANK",
                    "ICICIPRULI",
                    "IDEA",
                    "IDFCFIRSTB",
                    "IGL",
                    "INDIGO",
                    "INDUSINDBK",
                    "INFRATEL",
                    "INFY",
                    "IOC",
                    "ITC",
                    "JINDALSTEL",
                    "JSWSTEEL",
                    "JUBLFOOD",
                    "JUSTDIAL",
                    "KOTAKBANK",
                    "L&TFH",
                    "LICHSGFIN",
                    "LT",
                    "LUPIN",
                    "M&M",
                    "M&MFIN",
                    "MANAPPURAM",
                    "MARICO",
                    "MARUTI",
                    "MCDOWELL-N",
                    "MFSL",
                    "MGL",
                    "MINDTREE",
                    "MOTHERSUMI",
                    "MRF",
                    "MUTHOOTFIN",
                    "NATIONALUM",
                    "NAUKRI",
                    "NCC",
                    "NESTLEIND",
                    "NIITTECH",
                    "NMDC",
                    "NTPC",
                    "OIL",
                    "ONGC",
                    "PAGEIND",
                    "PEL",
                    "PETRONET",
                    "PFC",
                    "PIDILITIND",
                    "PNB",
                    "POWERGRID",
                    "PVR",
                    "RAMCOCEM",
                    "RBLBANK",
                    "RECLTD",
                    "RELIANCE",
                    "SAIL",
                    "SBIN",
                    "SHREECEM",
                    "SIEMENS",
                    "SRF",
                    "SRTRANSFIN",
                    "SUNPHARMA",
                    "SUNTV",
                    "TATACHEM",
                    "TATACONSUM",
                    "TATAMOTORS",
                    "TATAPOWER",
                    "TATASTEEL",
                    "TCS",
                    "TECHM",
                    "TITAN",
                    "TORNTPHARM",
                    "TORNTPOWER",
                    "TVSMOTOR",
                    "UBL",
                    "UJJIVAN",
                    "ULTRACEMCO",
                    "UPL",
                    "VEDL",
                    "VOLTAS",
                    "WIPRO",
                    "YESBANK",
                    "ZEEL"
            };

    public Spinner stockSpinner,indexSpinner;
    public ListView optionListView;
    public TextView timeView,emptyView;
    public Button goButton;
    /**
     * These header fields are written by doInBackground on the worker thread and read by
     * onPostExecute on the UI thread; each load overwrites them, and a failed load can leave some
     * of them updated and others not.
     */
    public String timestamp;
    /**
     * The pattern "#.##" with US symbols rounds to at most two decimals with a '.' separator and
     * no grouping, so Double.valueOf can parse its output back; DecimalFormat rounds half-even by
     * default.
     */
    public DecimalFormat decimalFormat;
    public Dialog progressDialog;
    /**
     * Running minimum distance between a strike and the underlying value, reset to the underlying
     * value itself at the start of each load and lowered row by row in doInBackground.
     */
    public double closestDistance;
    public TextView callOiView,callVolumeView,putOiView,putVolumeView;
    /**
     * underlyingSymbol comes from the "underlying" field of the last CE or PE object that was
     * read, so it keeps its earlier value when no strike in a load has either side.
     */
    public String underlyingValue,callOiTotal,callVolumeTotal,putOiTotal,putVolumeTotal,underlyingSymbol;
    /**
     * False whenever getContext() is null, so callers treat a detached state the same as being offline.
     */
    public boolean isNetworkAvailable() {
        boolean isOnline = false;
        if(getContext() != null) {
            // A non-null context means the fragment is attached, so getActivity() is expected to
            // return the host activity here.
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Online needs an active network that reports both available and connected; with no
            // active network the first test short-circuits and the result stays false.
            isOnline = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected());

        }
        return isOnline;
    }

    /**
     * Binds one OptionChainRow per list position to a row with ten call cells, the strike and ten
     * put cells, and shades one side of the row according to the row's highlight mark.
     */
    public class OiChainAdapter extends ArrayAdapter implements ListAdapter
    {
        public LayoutInflater inflater;
        public int rowLayout;
        public List<OptionChainRow> items;


        /**
         * items is the same list handed to ArrayAdapter, so the superclass count and the lookups
         * in getView agree; the inflater comes from the host activity, so the fragment must be
         * attached when the adapter is built.
         */
        public OiChainAdapter(Context context, int resource, List<OptionChainRow> objects) {
            super(context, resource, objects);
            items = objects;
            rowLayout = resource;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView offers one; inflating with a null parent
            // means layout parameters from the row XML's root are not applied.
            View v;
            if (convertView == null) {
                v = inflater.inflate(rowLayout, null);
            } else {
                v = convertView;
            }

            TextView c_OI,c_CHNGOI,c_VOLUME,c_IV,c_LTP,c_CHNG,c_BID_QTY,c_BID_PRICE,c_ASK_PRICE,c_ASK_QTY,STRIKE_PRICE;

            TextView p_OI,p_CHNGOI,p_VOLUME,p_IV,p_LTP,p_CHNG,p_BID_QTY,p_BID_PRICE,p_ASK_PRICE,p_ASK_QTY;

            // Every cell is looked up again on each bind, since no holder is kept on the view.
            c_OI = v.findViewById(R.id.c_OI);
            c_CHNGOI = v.findViewById(R.id.c_CHNGOI);
            c_VOLUME = v.findViewById(R.id.c_VOLUME);
            c_IV = v.findViewById(R.id.c_IV);
            c_LTP= v.findViewById(R.id.c_LTP);
            c_CHNG = v.findViewById(R.id.c_CHNG);
            c_BID_QTY = v.findViewById(R.id.c_BID_QTY);
            c_BID_PRICE = v.findViewById(R.id.c_BID_PRICE);
            c_ASK_PRICE = v.findViewById(R.id.c_ASK_PRICE);
            c_ASK_QTY = v.findViewById(R.id.c_ASK_QTY);
            STRIKE_PRICE = v.findViewById(R.id.STRIKE_PRICE);
            p_OI = v.findViewById(R.id.p_OI);
            p_CHNGOI = v.findViewById(R.id.p_CHNGOI);
            p_VOLUME = v.findViewById(R.id.p_VOLUME);
            p_IV = v.findViewById(R.id.p_IV);
            p_LTP = v.findViewById(R.id.p_LTP);
            p_CHNG = v.findViewById(R.id.p_CHNG);
            p_BID_PRICE = v.findViewById(R.id.p_BID_PRICE);
            p_ASK_PRICE = v.findViewById(R.id.p_ASK_PRICE);
            p_BID_QTY = v.findViewById(R.id.p_BID_QTY);
            p_ASK_QTY = v.findViewById(R.id.p_ASK_QTY);

            // Cells are always filled, so a recycled view never keeps another strike's data.
            // Offline, the progress dialog is also closed.
            {
                try {
                    c_OI.setText(items.get(position).callOpenInterest);
                    c_CHNGOI.setText(items.get(position).callChangeInOpenInterest);
                    c_VOLUME.setText(items.get(position).callVolume);
                    c_IV.setText(items.get(position).callImpliedVolatility);
                    c_LTP.setText(items.get(position).callLastPrice);

                    c_CHNG.setText(items.get(position).callChange);
                    c_BID_QTY.setText(items.get(position).callBidQty);
                    c_BID_PRICE.setText(items.get(position).callBidPrice);
                    c_ASK_PRICE.setText(items.get(position).callAskPrice);
                    c_ASK_QTY.setText(items.get(position).callAskQty);
                    STRIKE_PRICE.setText(items.get(position).strikePrice);
                    p_OI.setText(items.get(position).putOpenInterest);
                    p_CHNGOI.setText(items.get(position).putChangeInOpenInterest);
                    p_VOLUME.setText(items.get(position).putVolume);
                    p_IV.setText(items.get(position).putImpliedVolatility);
                    p_LTP.setText(items.get(position).putLastPrice);
                    p_CHNG.setText(items.get(position).putChange);
                    p_BID_QTY.setText(items.get(position).putBidQty);
                    p_BID_PRICE.setText(items.get(position).putBidPrice);
                    p_ASK_PRICE.setText(items.get(position).putAskPrice);
                    p_ASK_QTY.setText(items.get(position).putAskQty);
                    // The raw change strings choose the colour; a null here would throw
                    // NullPointerException, which the catch below turns into closing the dialog.
                    String callChange = items.get(position).callChange;
                    String putChange = items.get(position).putChange;
                    // A change of "0.0", or the "-" stored for a zero or missing value, is grey,
                    // any other value containing '-' is red, and anything else is green.
                    c_CHNG.setTextColor(callChange.equals("0.0")||callChange.equals("-")?Color.parseColor("#717171"):callChange.contains("-")?Color.parseColor("#f7001e"):Color.parseColor("#009b2c"));
                    p_CHNG.setTextColor(putChange.equals("0.0")||putChange.equals("-")?Color.parseColor("#717171"):putChange.contains("-")?Color.parseColor("#f7001e"):Color.parseColor("#009b2c"));

                    // highlight the side of the row that is marked as nearest to the underlying value
                    if(items.get(position).highlight.equals("CE")){

                        // Each branch sets the background of both sides, so a recycled view shaded
                        // for the other side is reset when it shows a new strike.
                        c_OI.setBackgroundResource(R.drawable.bg_border_colored);
                        c_OI.setBackgroundResource(R.drawable.bg_border_colored);
                        c_CHNGOI.setBackgroundResource(R.drawable.bg_border_colored);
                        c_VOLUME.setBackgroundResource(R.drawable.bg_border_colored);
                        c_IV.setBackgroundResource(R.drawable.bg_border_colored);
                        c_LTP.setBackgroundResource(R.drawable.bg_border_colored);
                        c_CHNG.setBackgroundResource(R.drawable.bg_border_colored);
                        c_BID_QTY.setBackgroundResource(R.drawable.bg_border_colored);
                        c_BID_PRICE.setBackgroundResource(R.drawable.bg_border_colored);
                        c_ASK_PRICE.setBackgroundResource(R.drawable.bg_border_colored);
                        c_ASK_QTY.setBackgroundResource(R.drawable.bg_border_colored);

                        p_OI.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_CHNGOI.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_VOLUME.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_IV.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_LTP.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_CHNG.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_BID_QTY.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_BID_PRICE.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_ASK_PRICE.setBackgroundResource(R.drawable.bg_border_not_colored);
                        p_ASK_QTY.setBackgroundResource(R.drawable.bg_border_not_colored);

                    }
                    else if(items.get(position).highlight.equals("PE")){
                        // Mirror of the CE branch with the sides swapped: put cells are shaded and
                        // call cells are reset.
                        p_OI.setBackgroundResource(R.drawable.bg_border_colored);
                        p_OI.setBackgroundResource(R.drawable.bg_border_colored);
                        p_CHNGOI.setBackgroundResource(R.drawable.bg_border_colored);
                        p_VOLUME.setBackgroundResource(R.drawable.bg_border_colored);
                        p_IV.setBackgroundResource(R.drawable.bg_border_colored);
                        p_LTP.setBackgroundResource(R.drawable.bg_border_colored);
                        p_CHNG.setBackgroundResource(R.drawable.bg_border_colored);
                        p_BID_QTY.setBackgroundResource(R.drawable.bg_border_colored);
                        p_BID_PRICE.setBackgroundResource(R.drawable.bg_border_colored);
                        p_ASK_PRICE.setBackgroundResource(R.drawable.bg_border_colored);
                        p_ASK_QTY.setBackgroundResource(R.drawable.bg_border_colored);

                        c_OI.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_CHNGOI.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_VOLUME.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_IV.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_LTP.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_CHNG.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_BID_QTY.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_BID_PRICE.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_ASK_PRICE.setBackgroundResource(R.drawable.bg_border_not_colored);
                        c_ASK_QTY.setBackgroundResource(R.drawable.bg_border_not_colored);
                    }
                }catch (Exception e){
                    // Any failure while binding closes the dialog and still returns the row with
                    // whatever cells were filled before the failure.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
            // Checked on every row bind, so scrolling while offline also closes a dialog that is
            // still open.
            if (!isNetworkAvailable()) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }


            return v;
        }
    }
    /**
     * Loads one chain URL: onPreExecute shows the dialog on the UI thread, doInBackground fetches
     * and parses off it, and onPostExecute installs the rows; each Go press or spinner choice
     * builds a new instance, since an AsyncTask instance can execute only once.
     */
    public class OptionChainFetchTask extends AsyncTask<String, Integer, List<OptionChainRow>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Context context = getContext();
            if(context!= null) {
                // The dialog is created only when getContext() is non-null. Later calls to progressDialog
                // assume some earlier task created it.
                progressDialog =  new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                // The animation style is set before show() so it applies when the dialog first
                // appears.
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        }


        @Override
        public List<OptionChainRow> doInBackground(String... urls) {
            if(isNetworkAvailable()){
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String data = httpFetcher.fetch(urls[0]);
                    if(data == null)
                        return null;

                    // Parsing expects records with timestamp and underlyingValue, and filtered
                    // with CE, PE and data; a missing key throws JSONException and the whole load
                    // returns null.
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject records =  jsonObject.getJSONObject("records");
                    timestamp = records.getString("timestamp");
                     // The format, parse and print round trip rounds to two decimals and always
                     // prints a fraction: 17543.256 becomes "17543.26" and 17500 becomes
                     // "17500.0".
                     underlyingValue = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue")))));
                     // Seeding the minimum with the underlying value means the first strike closer
                     // than that, which is any strike strictly between zero and twice the
                     // underlying, is marked CE.
                     closestDistance = Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue"))));

                    JSONObject filtered =  jsonObject.getJSONObject("filtered");
                    JSONObject  ce = filtered.getJSONObject("CE");
                     // Totals are copied into fields before the loop, because ce and pe are
                     // reassigned below to each strike's own CE and PE objects.
                     callOiTotal = String.valueOf(Long.valueOf(ce.getLong("totOI")));
                     callVolumeTotal = String.valueOf(Long.valueOf(ce.getLong("totVol")));
                    JSONObject  pe = filtered.getJSONObject("PE");
                     putOiTotal = String.valueOf(Long.valueOf(pe.getLong("totOI")));
                     putVolumeTotal = String.valueOf(Long.valueOf(pe.getLong("totVol")));
                    // Each element of data is one strike; its CE and PE sides are optional and are
                    // checked separately.
                    JSONArray jsonArray = filtered.getJSONArray("data");
                    List<OptionChainRow> dataList = new ArrayList<>();
                    for(int i = 0;i < jsonArray.length();++i){
                        OptionChainRow optionChainRow = new OptionChainRow();
                        JSONObject strikeData = jsonArray.getJSONObject(i);
                        // The strike shows in the same rounded form as the underlying value, for
                        // example "17500.0".
                        optionChainRow.setStrikePrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(strikeData.getDouble("strikePrice"))))));

                        // underlyingText and underlyingValue are rebuilt for every row from the
                        // same records field. Only strikePrice changes from one row to the
                        // next; underlyingText is not used.
                        String underlyingText = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue")))));
                        double strikePrice = Double.valueOf(decimalFormat.format(Double.valueOf(strikeData.getDouble("strikePrice"))));
                        // This local double hides the String field of the same name inside the
                        // loop, so the field keeps the text used for the header.
                        double underlyingValue = Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue"))));

                        // A side absent from the JSON shows "-" in all ten of its cells.
                        if(!strikeData.has("CE")){
                            optionChainRow.setCallOpenInterest("-");
                            optionChainRow.setCallChangeInOpenInterest("-");
                            optionChainRow.setCallVolume("-");
                            optionChainRow.setCallImpliedVolatility("-");
                            optionChainRow.setCallLastPrice("-");
                            optionChainRow.setCallChange("-");
                            optionChainRow.setCallBidQty("-");
                            optionChainRow.setCallBidPrice("-");
                            optionChainRow.setCallAskQty("-");
                            optionChainRow.setCallAskPrice("-");
                        }else {

                            try {
                                ce = strikeData.getJSONObject("CE");
                                underlyingSymbol = ce.getString("underlying");
                                // Zero shows as "-": doubles are compared with "0.0" after
                                // rounding, so 0.004 also becomes "-", while counts read with
                                // getLong are compared with "0"; String.valueOf on a double uses E
                                // notation from 10^7 upward, so 12345678 prints as "1.2345678E7".
                                optionChainRow.setCallOpenInterest(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("openInterest")))))
                                        .equals("0.0")?"-": String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("openInterest"))))));
                                optionChainRow.setCallChangeInOpenInterest(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("changeinOpenInterest"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("changeinOpenInterest"))))));
                                optionChainRow.setCallVolume(String.valueOf(Long.valueOf(ce.getLong("totalTradedVolume"))).equals("0")?"-": String.valueOf(Long.valueOf(ce.getLong("totalTradedVolume"))));
                                optionChainRow.setCallImpliedVolatility(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("impliedVolatility"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("impliedVolatility"))))));
                                optionChainRow.setCallLastPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("lastPrice"))))).equals("0.0")?"-": String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("lastPrice"))))));
                                optionChainRow.setCallChange(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("change"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("change"))))));
                                optionChainRow.setCallBidQty(String.valueOf(Long.valueOf(ce.getLong("bidQty"))).equals("0")?"-": String.valueOf(Long.valueOf(ce.getLong("bidQty"))));
                                optionChainRow.setCallBidPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("bidprice"))))).equals("0.0")?"-": String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("bidprice"))))));
                                optionChainRow.setCallAskQty(String.valueOf(Long.valueOf(ce.getLong("askQty"))).equals("0")?"-": String.valueOf(Long.valueOf(ce.getLong("askQty"))));
                                optionChainRow.setCallAskPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("askPrice"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(ce.getDouble("askPrice"))))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(!strikeData.has("PE")){
                            optionChainRow.setPutOpenInterest("-");
                            optionChainRow.setPutChangeInOpenInterest("-");
                            optionChainRow.setPutVolume("-");
                            optionChainRow.setPutImpliedVolatility("-");
                            optionChainRow.setPutLastPrice("-");
                            optionChainRow.setPutChange("-");
                            optionChainRow.setPutBidQty("-");
                            optionChainRow.setPutBidPrice("-");
                            optionChainRow.setPutAskQty("-");
                            optionChainRow.setPutAskPrice("-");
                        }
                        else {
                            try {
                                pe = strikeData.getJSONObject("PE");
                                underlyingSymbol = pe.getString("underlying");
                                // Same zero-to-"-" and rounding rules as the call side, applied to
                                // the strike's PE object.
                                optionChainRow.setPutOpenInterest(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("openInterest"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("openInterest"))))));
                                optionChainRow.setPutChangeInOpenInterest(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("changeinOpenInterest"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("changeinOpenInterest"))))));
                                optionChainRow.setPutVolume(String.valueOf(Long.valueOf(pe.getLong("totalTradedVolume"))).equals("0")?"-": String.valueOf(Long.valueOf(pe.getLong("totalTradedVolume"))));
                                optionChainRow.setPutImpliedVolatility(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("impliedVolatility"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("impliedVolatility"))))));
                                optionChainRow.setPutLastPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("lastPrice"))))).equals("0.0")?"-": String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("lastPrice"))))));
                                optionChainRow.setPutChange(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("change"))))).equals("0.0")?"-": String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("change"))))));
                                optionChainRow.setPutBidQty(String.valueOf(Long.valueOf(pe.getLong("bidQty"))).equals("0")?"-": String.valueOf(Long.valueOf(pe.getLong("bidQty"))));
                                optionChainRow.setPutBidPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("bidprice"))))).equals("0.0")?"-": String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("bidprice"))))));
                                optionChainRow.setPutAskQty(String.valueOf(Long.valueOf(pe.getLong("askQty"))).equals("0")?"-": String.valueOf(Long.valueOf(pe.getLong("askQty"))));
                                optionChainRow.setPutAskPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("askPrice"))))).equals("0.0")?"-":String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(pe.getDouble("askPrice"))))));
                            }catch (Exception e){
                                // As on the call side, a failure skips the remaining put setters
                                // but keeps the row.
                                e.printStackTrace();
                            }
                        }

                        // rows getting closer to the underlying value are marked "CE", the rest "PE"
                        double diff = strikePrice < underlyingValue ? underlyingValue-strikePrice:strikePrice-underlyingValue;
                        // Strict less-than: with an underlying of 100.5 and strikes 90, 100 and
                        // 110 in that order, distances 10.5 and 0.5 each lower the minimum and are
                        // marked CE, while 9.5 is not below 0.5 and is marked PE; a tie with the
                        // current minimum also gets PE.
                        if(closestDistance > diff){
                            closestDistance = diff;
                            optionChainRow.setHighlight("CE");
                        }else {
                            optionChainRow.setHighlight("PE");
                        }
                        dataList.add(optionChainRow);

                    }

                    // The rows keep the order of the data array; nothing here sorts them.
                    return dataList;

                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(progressDialog.isShowing())
                progressDialog.dismiss();
            return null;
        }


        @Override
        public void onPostExecute(List<OptionChainRow> rows) {
            super.onPostExecute(rows);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }
            if(rows!= null){
                // A fresh adapter is built for every successful load instead of updating the
                // previous list.
                OiChainAdapter oiChainAdapter = new OiChainAdapter(getActivity(),R.layout.oi_chain_row,rows);
                optionListView.setAdapter(oiChainAdapter);
                // underlyingValue here is the String field set before the loop, not the loop's
                // local double.
                timeView.setText("Underlying Index : "+underlyingSymbol + " "+ underlyingValue+" As on "+ timestamp+ " IST");
                putVolumeView.setText(putVolumeTotal);
                callVolumeView.setText(callVolumeTotal);
                callOiView.setText(callOiTotal);
                putOiView.setText(putOiTotal);
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            else {
                // On null rows the list keeps its previous adapter and the header keeps its
                // previous text.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before any task can start, since doInBackground formats every number with it.
        decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        View root = inflater.inflate(R.layout.fragment_option_chain, container, false);
        optionListView=root.findViewById(R.id.list_item);
        HorizontalScrollView horizontalScrollView = root.findViewById(R.id.list_lay);
        timeView= root.findViewById(R.id.time);
        emptyView= root.findViewById(R.id.empty);
        goButton = root.findViewById(R.id.go_data);
        // The empty view shows while the list has no rows, such as before the first load finishes
        // or after a failed first load.
        optionListView.setEmptyView(emptyView);
        callOiView= root.findViewById(R.id.c_OI_total);
        callVolumeView= root.findViewById(R.id.c_VOLUME_total);
        putVolumeView= root.findViewById(R.id.p_VOLUME_total);
        putOiView= root.findViewById(R.id.p_OI_total);
        stockSpinner = root.findViewById(R.id.spinner);
        indexSpinner = root.findViewById(R.id.spinner_indices);

        // The stock spinner shows stockSymbols directly, so a spinner position is also an index
        // into that array.
        ArrayAdapter stockAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row, stockSymbols);
        stockAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        stockSpinner.setAdapter(stockAdapter);

        ArrayAdapter indexAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row, indexNames);
        indexAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        indexSpinner.setAdapter(indexAdapter);

        // The Go button always loads the selected index; stock chains load only through the stock
        // spinner.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String indexName = indexSpinner.getSelectedItem().toString();
                OptionChainFetchTask optionChainFetchTask = new OptionChainFetchTask();
                optionChainFetchTask.execute(indexChainUrl+indexName);
            }
        });

        // The first load starts only when online; runOnUiThread runs the Runnable at once here
        // because onCreateView is already on the UI thread.
        if(isNetworkAvailable()){
            getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    OptionChainFetchTask optionChainFetchTask = new OptionChainFetchTask();
                    optionChainFetchTask.execute(defaultIndexChainUrl);
            }
            });
        }


        // The spinner reports its initial selection, position 0, once it is laid out; the position
        // check below keeps that callback from starting a load.
        stockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "CHOOSE STOCK" placeholder
                if(position != 0) {
                    // '&' in symbols must be escaped for the query string
                    String stockName = stockSymbols[position].replace("&","%26");
                    // For example "L&TFH" is sent as "L%26TFH"; other characters in the list, such
                    // as '-', are sent unchanged.
                    OptionChainFetchTask optionChainFetchTask = new OptionChainFetchTask();
                    optionChainFetchTask.execute(stockChainUrl+stockName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would leave its dialog over the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
