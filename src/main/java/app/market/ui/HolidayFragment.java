/*
 * Shows the market holidays for one of two segments, picked with a radio toggle, and loads each
 * list over HTTP. onCreate starts the first load for the trading segment, and each toggle change
 * in onCreateView starts another load. Each load is a HolidayTask: onPreExecute shows the shared
 * loadingDialog, doInBackground fetches the JSON and parses it into StockQuote rows, and
 * onPostExecute gives the rows to a HolidayAdapter and closes the dialog. No load starts while
 * isNetworkAvailable reports no connection.
 */
package app.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlerel.marketdata.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.market.model.StockQuote;
import app.market.net.HttpFetcher;
import androidx.fragment.app.Fragment;

public class HolidayFragment extends Fragment {
    public ListView holidayList;
    public TextView emptyText;
    public RadioGroup toggleGroup;
    /**
     * Segment names that are appended as the type query parameter of the holiday request; the
     * checked radio button decides which one is sent.
     */
    public String tradingSegment = "trading",
                    clearingSegment = "clearing";

    /**
     * Shared by every HolidayTask and by HolidayAdapter. Each onPreExecute replaces it with a new
     * dialog, so later dismiss calls reach only the newest one.
     */
    public Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_holiday, container, false);
        holidayList = view.findViewById(R.id.listView);
        emptyText = view.findViewById(R.id.empty_view);
        // While the list has no adapter, or an empty one, emptyText is shown in its place.
        holidayList.setEmptyView(emptyText);
        toggleGroup = view.findViewById(R.id.toggle);
        RadioButton tradingButton = view.findViewById(R.id.trading);
        RadioButton clearingButton = view.findViewById(R.id.clearing);

        // Each change starts a new HolidayTask; tasks run one after another, so the last chosen
        // segment fills the list last.
        toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When offline, neither case starts a task and no message appears, unlike the
                // first load in onCreate.
                switch (checkedId) {
                    case R.id.clearing:
                        if (isNetworkAvailable()) {
                            try {
                                HolidayTask holidayTask = new HolidayTask();
                                // The request is built from clearingSegment, so the type parameter
                                // here is "clearing".
                                holidayTask.execute("https://www.nseindia.com/api/holiday-master?type="+ clearingSegment);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.trading:
                        if(isNetworkAvailable()){
                            try {
                                HolidayTask holidayTask = new HolidayTask();
                                holidayTask.execute("https://www.nseindia.com/api/holiday-master?type="+ tradingSegment);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the first load with tradingSegment. onPostExecute then writes to holidayList,
        // which only onCreateView assigns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {

                    try {
                        HolidayTask holidayTask = new HolidayTask();
                        holidayTask.execute("https://www.nseindia.com/api/holiday-master?type="+ tradingSegment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only this first load tells the user that there is no connection.
                    Toast.makeText(getActivity(),"No Internet, Please connect the Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads one holiday list. It takes the request URL as its only argument and returns the parsed
     * rows, or null when offline, when the fetch returns null, or when any step throws.
     */
    public class HolidayTask extends AsyncTask<String,Void,List<StockQuote>>{

        @Override
        public List<StockQuote> doInBackground(String... urls) {

            // Set only after the whole array has parsed, so one bad entry drops every row, not
            // just that entry.
            List<StockQuote> quotes = null;

            if(isNetworkAvailable()){
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String response = httpFetcher.fetch(urls[0]);

                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Rows come only from the "CM" array of the response. Each entry needs
                        // tradingDate, weekDay and description, or getString throws and the result
                        // stays null.
                        JSONArray jsonArray = jsonObject.getJSONArray("CM");
                        List<StockQuote> parsedQuotes = new ArrayList<StockQuote>();

                        for(int j = 0 ; j < jsonArray.length() ; j++){
                                JSONObject object = jsonArray.getJSONObject(j);
                                StockQuote quote = new StockQuote();
                                quote.tradingDate = object.getString("tradingDate");
                                quote.weekDay = object.getString("weekDay");
                                quote.description = object.getString("description");
                                parsedQuotes.add(quote);
                            }
                        quotes = parsedQuotes;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else {
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
            return quotes;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Without an attached activity no dialog is created, and loadingDialog keeps whatever
            // an earlier task left in it, which may be null.
            if(getActivity()!=null) {
                loadingDialog = new Dialog(getActivity());
                loadingDialog.setContentView(R.layout.pg_dialog);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogBounce;
                loadingDialog.show();
            }
        }

        @Override
        public void onPostExecute(List<StockQuote> stockQuotes) {
            super.onPostExecute(stockQuotes);

            // The list is replaced only when the network is still up and parsing succeeded.
            // Otherwise the previous adapter stays and only the dialog is closed.
            if(isNetworkAvailable() && stockQuotes!=null){
                HolidayAdapter holidayAdapter = new HolidayAdapter(getActivity(),R.layout.holiday_row,stockQuotes);
                holidayList.setAdapter(holidayAdapter);
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
            else {
                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }


        }

    }

    /**
     * Binds each StockQuote to a view built from the row layout passed in, showing its date,
     * description and weekday.
     */
    public class HolidayAdapter extends ArrayAdapter implements ListAdapter {

        public int rowLayout;
        public List<StockQuote> items;
        public LayoutInflater inflater;

        public HolidayAdapter(Context context, int resource, List<StockQuote> objects) {
            super(context, resource, objects);
            this.items = objects;
            this.rowLayout = resource;
            // The inflater comes from the fragment's activity, so the adapter must be built while
            // the fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Reuses a recycled row when the list offers one, and inflates a new row otherwise.
            if(v == null)
                v = inflater.inflate(rowLayout, null);

            TextView date = v.findViewById(R.id.date);
            TextView desc = v.findViewById(R.id.desc);
            TextView day = v.findViewById(R.id.day);

            // If a failure happens here, the row keeps whatever text it had (a recycled row shows
            // its old holiday) and the loading dialog is closed.
            try {
                date.setText(items.get(position).tradingDate);
                desc.setText(items.get(position).description);
                day.setText(items.get(position).weekDay);
            }catch (Exception e){
                e.printStackTrace();

                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            return v;
        }
    }

    /**
     * Returns true only when the fragment has an activity and the active network exists, is
     * available and is connected. When the fragment is detached it returns false.
     */
    public boolean isNetworkAvailable(){
        boolean result = false;

        if(getActivity()!=null) {
            ConnectivityManager conn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            result = conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isAvailable()
                    && conn.getActiveNetworkInfo().isConnected();
        }

        return result;
    }
}
