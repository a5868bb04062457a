/*
 * Handles a tap on a row of the week high/low list. Before opening StockActivity it checks the
 * network through the fragment reached via the task. With a connection it sends the tapped row's
 * symbol; without one it shows a centred toast.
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
 * Opens StockActivity for a tapped row of WeekHighLowFragment2, passing its symbol under the
 * "myScrip" extra.
 */
public class ListingRowClickListener implements AdapterView.OnItemClickListener {

    /**
     * Only its fragment is used here, for the network check, the context and starting the
     * activity.
     */
    public final WeekHighLowFragment2.WeekHighLowTask task;
    /**
     * Raw list whose positions must match the adapter's rows, because the tapped position indexes
     * straight into it.
     */
    public final List items;

    public ListingRowClickListener(WeekHighLowFragment2.WeekHighLowTask task, List items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (task.fragment.isNetworkAvailable()) {
            // The cast requires every element to be a StockQuote.
            String myScrip = ((StockQuote) items.get(position)).symbol;
            Intent intent = new Intent(task.fragment.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", myScrip);
            task.fragment.startActivity(intent);
        } else {
            // Centred short toast; the tap is not retried.
            Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
