/*
 * Handles taps on the 52-week list by opening StockActivity with the tapped row's symbol as the
 * "myScrip" extra. items must be the list the adapter shows, in the same order, because the tap
 * position indexes it directly. The task supplies the fragment for the network check, the context
 * and startActivity. When offline, a centred "Network Connection error" toast is shown instead.
 */
package app.market.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorlerel.marketdata.StockActivity;

import java.util.List;

import app.market.model.StockQuote;

/**
 * Opens the stock screen for a tapped 52-week row.
 */
public class StockClickListener2 implements AdapterView.OnItemClickListener{
    public final List items;
    public final WeekHighLowFragment.WeekHighLowTask task;

    public StockClickListener2(WeekHighLowFragment.WeekHighLowTask task, List items) {
        this.items = items;
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (task.getFragment().isNetworkAvailable()) {
            // Reads symbol, the field WeekHighLowTask fills for each row.
            String symbol = ((StockQuote)items.get(position)).symbol;
            Intent intent = new Intent(task.getFragment().getActivity(), StockActivity.class);
            intent.putExtra("myScrip", symbol);
            task.getFragment().startActivity(intent);
        } else {
            Toast toast = Toast.makeText(task.getFragment().getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
