/*
 * Loads one symbol's option chain from a JSON web endpoint and shows it as a scrolling two-sided
 * table. onCreateView finds the views and starts OptionChainFetchTask, whose onPreExecute opens a
 * progress dialog. Its doInBackground parses the response into OptionChainRow objects and writes
 * the header values to fragment fields. onPostExecute, back on the main thread, reads those
 * fields, fills the header and installs an OptionChainAdapter that draws each row. The task shares
 * decimalFormat, minStrikeDiff, progressDialog and the header strings with the fragment, so
 * decimalFormat must exist before the task starts.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.model.OptionChainRow;
import app.market.net.HttpFetcher;
import androidx.fragment.app.Fragment;
import com.lorlerel.marketdata.R;

public class OptionChainFragment extends Fragment {

    /**
     * The pattern "#.##" rounds to at most two fraction digits, and US symbols keep '.' as the
     * decimal separator, so Double.valueOf can parse the formatted text back. The background task
     * reads it, so it must be built before execute.
     */
    public DecimalFormat decimalFormat;

    /**
     * Must be set before the view is built, because onCreateView reads and rewrites it. A null value throws
     * at the replace call.
     */
    public static String symbol;

    public ListView optionListView;

    public TextView timeView, emptyView, callVolumeView, callOiView, putOiView, putVolumeView;

    /**
     * The endpoint ends with the query key, and the symbol is appended to it. The other strings
     * are filled by doInBackground and shown by onPostExecute; the four totals are decimal text of
     * long values.
     */
    public String baseUrl = "https://www.nseindia.com/api/option-chain-equities?symbol=",
            timestamp, underlyingValue, underlyingSymbol, callVolumeTotal, callOiTotal, putOiTotal, putVolumeTotal;

    /**
     * This is the running smallest distance between a strike and the underlying value. Each load
     * reseeds it with the rounded underlying value, and the row loop lowers it.
     */
    public double minStrikeDiff;

    /**
     * showProgressBar replaces this on each load. It stays null if no dialog has been built yet.
     */
    public Dialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is rebuilt on every view creation and has to come before the execute call below,
        // which reads it off the main thread.
        decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

        View view = inflater.inflate(R.layout.option_chain, container, false);

        optionListView = view.findViewById(R.id.list_item);

        HorizontalScrollView horizontalScrollView = view.findViewById(R.id.list_lay);

        timeView = view.findViewById(R.id.time);

        emptyView = view.findViewById(R.id.empty);
        Button retryButton = view.findViewById(R.id.go_data);

        // The list shows emptyView while it has no adapter or no rows. After a failed load no
        // adapter is set, so the empty view stays.
        optionListView.setEmptyView(emptyView);

        callOiView = view.findViewById(R.id.c_OI_total);
        callVolumeView = view.findViewById(R.id.c_VOLUME_total);
        putVolumeView = view.findViewById(R.id.p_VOLUME_total);
        putOiView = view.findViewById(R.id.p_OI_total);

        // Encodes '&' so it is not read as a query-parameter separator; "M&M" becomes "M%26M".
        // Because the field is static the encoded value persists, and a later pass finds no '&'
        // and leaves it unchanged.
        symbol = symbol.replace("&", "%26");

        // Each view creation starts one load. Inner-class tasks write their results into this
        // fragment's fields and views.
        new OptionChainFetchTask().execute(baseUrl + symbol);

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


    /**
     * Binds one OptionChainRow per list position into a row layout with ten call cells, the strike
     * and ten put cells. It is an inner class so it can reach getActivity and progressDialog.
     */
    public class OptionChainAdapter extends ArrayAdapter implements ListAdapter {
        public LayoutInflater inflater;

        public int layoutResId;

        /**
         * The same list is passed to the ArrayAdapter constructor, so the count the list view asks
         * for matches this list.
         */
        public List<OptionChainRow> rows;

        public OptionChainAdapter(Context context, int layoutResourceId, List<OptionChainRow> rows) {
            super(context, layoutResourceId, rows);
            this.rows = rows;
            this.layoutResId = layoutResourceId;
            // onPostExecute only builds the adapter after checking that the activity is non-null.
            this.inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row keeps the texts, colours and backgrounds it had, so every cell below
            // is rewritten on each call.
            if (view == null) {
                // It is inflated without a parent, so the list view supplies the row's layout
                // params when it attaches it.
                view = this.inflater.inflate(this.layoutResId, null);
            }
            TextView call_OI = view.findViewById(R.id.c_OI);
            TextView call_CHNG_OI = view.findViewById(R.id.c_CHNGOI);
            TextView call_Volume = view.findViewById(R.id.c_VOLUME);
            TextView call_IV = view.findViewById(R.id.c_IV);
            TextView call_LTP = view.findViewById(R.id.c_LTP);
            TextView call_CHNG = view.findViewById(R.id.c_CHNG);
            TextView call_Bid_Qty = view.findViewById(R.id.c_BID_QTY);
            TextView call_Bid_Price = view.findViewById(R.id.c_BID_PRICE);
            TextView call_Ask_Price = view.findViewById(R.id.c_ASK_PRICE);
            TextView call_Ask_Qty = view.findViewById(R.id.c_ASK_QTY);

            TextView strike_price = view.findViewById(R.id.STRIKE_PRICE);

            TextView put_OI = view.findViewById(R.id.p_OI);
            TextView put_CHNG_OI = view.findViewById(R.id.p_CHNGOI);
            TextView put_Volume = view.findViewById(R.id.p_VOLUME);
            TextView put_IV = view.findViewById(R.id.p_IV);
            TextView put_LTP = view.findViewById(R.id.p_LTP);
            TextView put_CHNG = view.findViewById(R.id.p_CHNG);
            TextView put_Bid_Qty = view.findViewById(R.id.p_BID_QTY);
            TextView put_Bid_Price = view.findViewById(R.id.p_BID_PRICE);
            TextView put_Ask_Price = view.findViewById(R.id.p_ASK_PRICE);
            TextView put_Ask_Qty = view.findViewById(R.id.p_ASK_QTY);

            // Any exception while binding stops the rest of this row. It only dismisses the
            // dialog, and the partly filled view is still returned.
            try {
                call_OI.setText(rows.get(position).callOpenInterest);
                call_CHNG_OI.setText(rows.get(position).callChangeInOpenInterest);
                call_Volume.setText(rows.get(position).callVolume);
                call_IV.setText(rows.get(position).callImpliedVolatility);
                call_LTP.setText(rows.get(position).callLastPrice);
                call_CHNG.setText(rows.get(position).callChange);
                call_Bid_Qty.setText(rows.get(position).callBidQty);
                call_Bid_Price.setText(rows.get(position).callBidPrice);
                call_Ask_Price.setText(rows.get(position).callAskPrice);
                call_Ask_Qty.setText(rows.get(position).callAskQty);

                strike_price.setText(rows.get(position).strikePrice);

                put_OI.setText(rows.get(position).putOpenInterest);
                put_CHNG_OI.setText(rows.get(position).putChangeInOpenInterest);
                put_Volume.setText(rows.get(position).putVolume);
                put_IV.setText(rows.get(position).putImpliedVolatility);
                put_LTP.setText(rows.get(position).putLastPrice);
                put_CHNG.setText(rows.get(position).putChange);
                put_Bid_Qty.setText(rows.get(position).putBidQty);
                put_Bid_Price.setText(rows.get(position).putBidPrice);
                put_Ask_Price.setText(rows.get(position).putAskPrice);
                put_Ask_Qty.setText(rows.get(position).putAskQty);

                // The colour rule reads the formatted strings. "0.0" and the "-" that the parser
                // stores for a zero or missing value get the neutral colour, any other text
                // containing '-' gets the negative colour, and everything else the positive colour.
                String call_CHNG_value = rows.get(position).callChange, put_CHNG_value = rows.get(position).putChange;

                // The change text picks the colour. "-2.5" contains '-' and turns red #f7001e,
                // "3.1" turns green #009b2c, and the "-" placeholder turns grey #717171.
                call_CHNG.setTextColor(call_CHNG_value.equals("0.0") || call_CHNG_value.equals("-") ? Color.parseColor("#717171") : call_CHNG_value.contains("-") ? Color.parseColor("#f7001e") : Color.parseColor("#009b2c"));
                put_CHNG.setTextColor(put_CHNG_value.equals("0.0") || put_CHNG_value.equals("-") ? Color.parseColor("#717171") : put_CHNG_value.contains("-") ? Color.parseColor("#f7001e") : Color.parseColor("#009b2c"));

                // The parser sets highlight to "CE" on each row that was nearer to the underlying
                // value than every earlier row, and to "PE" otherwise. "CE" gets the coloured
                // border on all call cells and the plain one on all put cells, and "PE" does the
                // reverse. A recycled row's old backgrounds are therefore always overwritten.
                if (rows.get(position).highlight.equals("CE")) {

                    call_OI.setBackgroundResource(R.drawable.bg_border_colored);
                    call_OI.setBackgroundResource(R.drawable.bg_border_colored);
                    call_CHNG_OI.setBackgroundResource(R.drawable.bg_border_colored);
                    call_Volume.setBackgroundResource(R.drawable.bg_border_colored);
                    call_IV.setBackgroundResource(R.drawable.bg_border_colored);
                    call_LTP.setBackgroundResource(R.drawable.bg_border_colored);
                    call_CHNG.setBackgroundResource(R.drawable.bg_border_colored);
                    call_Bid_Qty.setBackgroundResource(R.drawable.bg_border_colored);
                    call_Bid_Price.setBackgroundResource(R.drawable.bg_border_colored);
                    call_Ask_Price.setBackgroundResource(R.drawable.bg_border_colored);
                    call_Ask_Qty.setBackgroundResource(R.drawable.bg_border_colored);

                    put_OI.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_CHNG_OI.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_Volume.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_IV.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_LTP.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_CHNG.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_Bid_Qty.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_Bid_Price.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_Ask_Price.setBackgroundResource(R.drawable.bg_border_not_colored);
                    put_Ask_Qty.setBackgroundResource(R.drawable.bg_border_not_colored);
                } else if (rows.get(position).highlight.equals("PE")) {

                    put_OI.setBackgroundResource(R.drawable.bg_border_colored);
                    put_OI.setBackgroundResource(R.drawable.bg_border_colored);
                    put_CHNG_OI.setBackgroundResource(R.drawable.bg_border_colored);
                    put_Volume.setBackgroundResource(R.drawable.bg_border_colored);
                    put_IV.setBackgroundResource(R.drawable.bg_border_colored);
                    put_LTP.setBackgroundResource(R.drawable.bg_border_colored);
                    put_CHNG.setBackgroundResource(R.drawable.bg_border_colored);
                    put_Bid_Qty.setBackgroundResource(R.drawable.bg_border_colored);
                    put_Bid_Price.setBackgroundResource(R.drawable.bg_border_colored);
                    put_Ask_Price.setBackgroundResource(R.drawable.bg_border_colored);
                    put_Ask_Qty.setBackgroundResource(R.drawable.bg_border_colored);

                    call_OI.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_CHNG_OI.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_Volume.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_IV.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_LTP.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_CHNG.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_Bid_Qty.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_Bid_Price.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_Ask_Price.setBackgroundResource(R.drawable.bg_border_not_colored);
                    call_Ask_Qty.setBackgroundResource(R.drawable.bg_border_not_colored);
                }
            } catch (Exception e) {
                // This is reached when a row fails to bind, for example on a null field. The rows
                // already drawn stay as they are.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            return view;
        }
    }

    /**
     * Takes the full URL as its only parameter and returns the parsed rows. It returns null when
     * the fetch returns nothing or parsing throws, and onPostExecute treats null as a failed load.
     */
    public class OptionChainFetchTask extends AsyncTask<String, String, List<OptionChainRow>> {

        @Override
        public List<OptionChainRow> doInBackground(String... urls) {
            try {
                JSONObject records;
                JSONObject filtered;
                JSONObject callTotals;
                JSONObject putTotals;
                JSONArray dataArray;

                // The response body is read on the worker thread. A null response ends the load as
                // a failure.
                String response = (new HttpFetcher()).fetch(urls[0]);

                if (response == null) {
                    return null;
                }

                // The expected shape is records with timestamp and underlyingValue, and filtered
                // with CE and PE totals plus a data array. A missing key here throws and makes the
                // task return null.
                JSONObject mainJsonObject = new JSONObject(response);
                records = mainJsonObject.getJSONObject("records");
                timestamp = records.getString("timestamp");
                // The value goes through double, format and double again before becoming text.
                // 17654.3456 becomes "17654.35", then 17654.35, then "17654.35"; 17650 becomes
                // "17650", then "17650.0".
                underlyingValue = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue")))));

                // Seeding with the underlying value means a strike counts as nearer only if its
                // distance is below the underlying value itself.
                minStrikeDiff = Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue"))));

                filtered = mainJsonObject.getJSONObject("filtered");

                // The totals come from the filtered section, not from summing the rows parsed
                // below.
                callTotals = filtered.getJSONObject("CE");
                callOiTotal = String.valueOf(Long.valueOf(callTotals.getLong("totOI")));
                callVolumeTotal = String.valueOf(Long.valueOf(callTotals.getLong("totVol")));

                putTotals = filtered.getJSONObject("PE");
                putOiTotal = String.valueOf(Long.valueOf(putTotals.getLong("totOI")));
                putVolumeTotal = String.valueOf(Long.valueOf(putTotals.getLong("totVol")));

                dataArray = filtered.getJSONArray("data");

                // Rows are kept in the order of the data array, and that order becomes the list
                // order.
                ArrayList arrayList = new ArrayList();

                for (int i = 0; i < dataArray.length(); i++) {
                    OptionChainRow optionChainRow = new OptionChainRow();
                    JSONObject jsonObject = dataArray.getJSONObject(i);

                    // The strike is stored as rounded text, so 17500 is shown as "17500.0".
                    optionChainRow.setStrikePrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(jsonObject.getDouble("strikePrice"))))));

                    // This local double shadows the String field underlyingValue, so it is
                    // recomputed per row only for the distance test.
                    double strikePrice = Double.valueOf(decimalFormat.format(Double.valueOf(jsonObject.getDouble("strikePrice")))),
                            underlyingValue = Double.valueOf(decimalFormat.format(Double.valueOf(records.getDouble("underlyingValue"))));

                    // A strike with no call side gets "-" in all ten call fields, which the
                    // adapter shows and colours grey.
                    if (!jsonObject.has("CE")) {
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
                    } else {
                        // If a key is missing in this block, the error is printed and the
                        // remaining call fields of this row stay unset. The row is still added and
                        // the loop continues.
                        try {
                            // underlyingSymbol is rewritten from every call and put entry, so the
                            // last one parsed is the value the header shows.
                            JSONObject optionCE = jsonObject.getJSONObject("CE");

                            // For Underlying Symbol
                            underlyingSymbol = optionCE.getString("underlying");

                            // Open Interest

                            String callOpenInterestActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("openInterest")))));

                            // A value that rounds to zero becomes the placeholder; 0.004 formats
                            // to "0" and reads back as "0.0", so it turns into "-". The other
                            // branch recomputes the same text. A value rounding to negative zero,
                            // such as -0.001, gives "-0.0" and is kept.
                            callOpenInterestActual = callOpenInterestActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("openInterest")))));

                            optionChainRow.setCallOpenInterest(callOpenInterestActual);

                            // Change in Open Interest

                            String callOiChangeActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("changeinOpenInterest")))));

                            callOiChangeActual = callOiChangeActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("changeinOpenInterest")))));

                            optionChainRow.setCallChangeInOpenInterest(callOiChangeActual);

                            // Total Traded Volume

                            String callTotalTradedVolumeActual = String.valueOf(Long.valueOf(optionCE.getLong("totalTradedVolume")));

                            // Volumes are handled as longs, so their zero text is "0" rather than
                            // "0.0".
                            callTotalTradedVolumeActual = callTotalTradedVolumeActual.equals("0") ? "-" : String.valueOf(Long.valueOf(optionCE.getLong("totalTradedVolume")));

                            optionChainRow.setCallVolume(callTotalTradedVolumeActual);

                            // Implied Volatility

                            String callImpliedVolatilityActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("impliedVolatility")))));

                            callImpliedVolatilityActual = callImpliedVolatilityActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("impliedVolatility")))));

                            optionChainRow.setCallImpliedVolatility(callImpliedVolatilityActual);

                            // Last Price

                            String callLTP = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("lastPrice")))));

                            callLTP = callLTP.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("lastPrice")))));

                            optionChainRow.setCallLastPrice(callLTP);

                            // Change

                            String callChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("change")))));

                            // This zero-to-"-" step is why the adapter's colour rule treats "-" as
                            // neutral.
                            callChange = callChange.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("change")))));

                            optionChainRow.setCallChange(callChange);

                            // Bid Qty

                            String callBidQtyActual = String.valueOf(Long.valueOf(optionCE.getLong("bidQty")));

                            // Quantities follow the volume rule: long text, with "0" replaced by
                            // "-".
                            callBidQtyActual = callBidQtyActual.equals("0") ? "-" : String.valueOf(Long.valueOf(optionCE.getLong("bidQty")));

                            optionChainRow.setCallBidQty(callBidQtyActual);

                            // Bid Price

                            String callBidPriceActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("bidprice")))));

                            callBidPriceActual = callBidPriceActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("bidprice")))));

                            optionChainRow.setCallBidPrice(callBidPriceActual);

                            // Ask Qty

                            String callAskQtyActual = String.valueOf(Long.valueOf(optionCE.getLong("askQty")));

                            callAskQtyActual = callAskQtyActual.equals("0") ? "-" : String.valueOf(Long.valueOf(optionCE.getLong("askQty")));

                            optionChainRow.setCallAskQty(callAskQtyActual);

                            // Ask Price

                            String callAskPriceActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("askPrice")))));

                            callAskPriceActual = callAskPriceActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionCE.getDouble("askPrice")))));

                            optionChainRow.setCallAskPrice(callAskPriceActual);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // The put side follows the same rules as the call side: "-" for a missing
                    // entry, and zero values turned into "-".
                    if (!jsonObject.has("PE")) {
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
                    } else {
                        // A failure here leaves the remaining put fields of this row unset but
                        // keeps the row.
                        try {
                            // Because this comes after the call block, a put entry's underlying
                            // overrides the call entry's for the same strike.
                            JSONObject optionPE = jsonObject.getJSONObject("PE");

                            // For Underlying Symbol
                            underlyingSymbol = optionPE.getString("underlying");

                            // Open Interest

                            String putOpenInterestActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("openInterest")))));

                            putOpenInterestActual = putOpenInterestActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("openInterest")))));

                            optionChainRow.setPutOpenInterest(putOpenInterestActual);

                            // Change in Open Interest

                            String putOiChangeActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("changeinOpenInterest")))));

                            putOiChangeActual = putOiChangeActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("changeinOpenInterest")))));

                            optionChainRow.setPutChangeInOpenInterest(putOiChangeActual);

                            // Total Traded Volume

                            String putTotalTradedVolumeActual = String.valueOf(Long.valueOf(optionPE.getLong("totalTradedVolume")));

                            putTotalTradedVolumeActual = putTotalTradedVolumeActual.equals("0") ? "-" : String.valueOf(Long.valueOf(optionPE.getLong("totalTradedVolume")));

                            optionChainRow.setPutVolume(putTotalTradedVolumeActual);

                            // Implied Volatility

                            String putImpliedVolatilityActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("impliedVolatility")))));

                            putImpliedVolatilityActual = putImpliedVolatilityActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("impliedVolatility")))));

                            optionChainRow.setPutImpliedVolatility(putImpliedVolatilityActual);

                            // Last Price

                            optionChainRow.setPutLastPrice(String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("lastPrice"))))).equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("lastPrice"))))));

                            // Change

                            String putChange = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("change")))));

                            putChange = putChange.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("change")))));

                            optionChainRow.setPutChange(putChange);

                            // Bid Qty

                            String putBidQtyActual = String.valueOf(Long.valueOf(optionPE.getLong("bidQty")));

                            putBidQtyActual = putBidQtyActual.equals("0") ? "-" : String.valueOf(Long.valueOf(optionPE.getLong("bidQty")));

                            optionChainRow.setPutBidQty(putBidQtyActual);

                            // Bid Price

                            String putBidPriceActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("bidprice")))));

                            putBidPriceActual = putBidPriceActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("bidprice")))));

                            optionChainRow.setPutBidPrice(putBidPriceActual);

                            // Ask Qty

                            String putAskQtyActual = String.valueOf(Long.valueOf(optionPE.getLong("askQty")));

                            putAskQtyActual = putAskQtyActual.equals("0") ? "-" : String.valueOf(Long.valueOf(optionPE.getLong("askQty")));

                            optionChainRow.setPutAskQty(putAskQtyActual);

                            // Ask Price

                            String putAskPriceActual = String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("askPrice")))));

                            putAskPriceActual = putAskPriceActual.equals("0.0") ? "-" : String.valueOf(Double.valueOf(decimalFormat.format(Double.valueOf(optionPE.getDouble("askPrice")))));

                            optionChainRow.setPutAskPrice(putAskPriceActual);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Distance of this strike from the underlying value; the closest strike so far gets marked
                    double strikeDiff = strikePrice < underlyingValue ? underlyingValue - strikePrice
                            : strikePrice - underlyingValue;

                    // With underlying 100, the seed is 100. Strikes 90, 95, 100 and 105 give
                    // distances 10, 5, 0 and 5. The first three each beat the running minimum (10,
                    // 5, 0) and get "CE", and 105 ties neither below 0 so it gets "PE".
                    if (minStrikeDiff > strikeDiff) {
                        minStrikeDiff = strikeDiff;
                        optionChainRow.setHighlight("CE");
                    } else {
                        optionChainRow.setHighlight("PE");
                    }

                    // Each row is added even when one of its sides failed to parse.
                    arrayList.add(optionChainRow);
                }
                // An empty data array returns an empty list, which is set as the adapter so the
                // empty view shows.
                return arrayList;
            } catch (JSONException e) {
                // Both catch blocks return null, so any parse or runtime failure reaches
                // onPostExecute as a failed load.
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(List<OptionChainRow> list) {
            super.onPostExecute(list);
            // The fragment may have left its activity while the load ran.
            if (getActivity() == null) {
                return;
            }

            // A non-null list, including an empty one, counts as success and replaces the previous
            // adapter.
            if (list != null) {
                OptionChainFragment.this.optionListView.setAdapter(new OptionChainAdapter(OptionChainFragment.this.getActivity(), R.layout.oi_chain_row, list));

                // This reads the String field underlyingValue, not the per-row double.
                // underlyingSymbol keeps its earlier value if no row had a call or put entry.
                timeView.setText("Underlying Index : " + underlyingSymbol + " " + underlyingValue + " As on " + timestamp + " IST");

                putVolumeView.setText(putVolumeTotal);
                callVolumeView.setText(callVolumeTotal);
                callOiView.setText(callOiTotal);
                putOiView.setText(putOiTotal);

                // The return stops the failure-path dismissal below from running after success.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                return;
            }
            // A failed load only closes the dialog, leaving the old header and list untouched.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before doInBackground starts, so the dialog appears
            // before the request is sent.
            OptionChainFragment.this.showProgressBar();
        }
    }

    private void showProgressBar() {
        try {
            // With no context no new dialog is built, and progressDialog keeps its previous value.
            if (getContext() != null) {
                progressDialog = new Dialog(getActivity());
                progressDialog.setContentView(R.layout.pg_dialog);
                // The user can close the dialog with back or an outside touch. The load keeps
                // running, and later dismiss calls check isShowing first.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                // The dialog's enter and exit animations come from the DialogBounce style.
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                progressDialog.show();
            }
        } catch (Exception e) {
            // A failure while showing the dialog is only printed, and the load still goes ahead.
            e.printStackTrace();
        }
    }
}
