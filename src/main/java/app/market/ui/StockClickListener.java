/*
 * Opens the stock detail screen for the quote tapped in a list whose items were supplied at
 * construction, passing the symbol under "myScrip". When the fragment reached through the task
 * reports no network, a centered "Network Connection error" toast is shown instead.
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
public class StockClickListener implements OnItemClickListener {
    public final MoversFragment.MoversLoadTask task;
	public final List items;

    public StockClickListener(MoversFragment.MoversLoadTask task, List items) {
        this.task = task;
		this.items = items;
    }

    /**
     * Click handler for list view items.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (task.fragment.isNetworkAvailable()) {
			// Each item is cast from the raw list, and the clicked position is used directly as
			// the list index, so position 2 reads the third quote.
			StockQuote item = (StockQuote) items.get(position);
			String symbol = item.symbol;

			Intent intent = new Intent(task.fragment.getActivity(), StockActivity.class);
			intent.putExtra("myScrip", symbol);

			task.fragment.startActivity(intent);

		} else {

			Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}
}
