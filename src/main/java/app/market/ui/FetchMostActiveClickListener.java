/*
 * Opens the stock detail screen for the quote tapped in the most-active list, or shows a centered
 * toast when there is no connection. It reaches the fragment through the load task that created
 * it, and it maps each clicked position straight to an index in the list it was given.
 */
package app.market.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import app.market.model.StockQuote;

import com.lorlerel.marketdata.StockActivity;

import java.util.List;

/**
 * Processes clicks in list items.
 */
public class FetchMostActiveClickListener implements OnItemClickListener {
    public final MostActiveFragment.FetchMostActiveTask task;
	public final List items;

    public FetchMostActiveClickListener(MostActiveFragment.FetchMostActiveTask task, List items) {
        this.task = task;
		this.items = items;
    }

    /**
     * Click handler for list view items.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (task.fragment.isNetworkAvailable()) {
			StockQuote item = (StockQuote) items.get(position);
			String symbol = item.symbol;
			
			Intent intent = new Intent(task.fragment.getActivity(), StockActivity.class);
			// The detail screen receives only the symbol, under the key "myScrip".
			intent.putExtra("myScrip", symbol);

			task.fragment.startActivity(intent);

		} else {

			Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}
}
