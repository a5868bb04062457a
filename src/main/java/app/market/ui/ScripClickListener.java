/*
 * Handles taps on a list of StockQuote rows using a FetchEquitiesTask and that list. When the
 * task's fragment reports a network, it starts StockActivity for the tapped row; otherwise it
 * shows a short centred error toast.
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

public class ScripClickListener implements AdapterView.OnItemClickListener {
    public final List items;
    /**
     * Used only to reach its fragment, for the connectivity check and for starting the activity.
     */
    public final ActiveEquitiesFragment.FetchEquitiesTask task;

    public ScripClickListener(ActiveEquitiesFragment.FetchEquitiesTask task, List items) {
        this.task = task;
        this.items = items;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Connectivity is checked when the row is tapped. The position indexes items directly, so
        // the list must be in the same order as the rows shown.
        if (task.fragment.isNetworkAvailable()) {
            // Only the symbol field is passed on, as the "myScrip" extra.
            String clickedScrip = ((StockQuote) items.get(position)).symbol;
            Intent stockIntent = new Intent(task.fragment.getActivity(), StockActivity.class);
            stockIntent.putExtra("myScrip", clickedScrip);
            task.fragment.startActivity(stockIntent);
        } else {
            // When offline, no activity starts and the tap can simply be repeated later.
            Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
