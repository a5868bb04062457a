/*
 * Handles a tap on a row of the gainers list. With a connection, it opens the stock detail screen
 * and passes that row's symbol as the "myScrip" extra; without one, it shows a toast. It reaches
 * the fragment through the task that built the list, so it keeps no fragment reference of its own.
 */
package app.market.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.market.model.StockQuote;

import com.lorlerel.marketdata.StockActivity;

import java.util.List;

/**
 * Opens the stock detail screen for a tapped gainer row. It reads the fragment through the task's
 * fragment field.
 */
public class GainersClickListener implements AdapterView.OnItemClickListener {
    public final List stocks;
    public final MainFragment.GainersTask gainersTask;
    public GainersClickListener(MainFragment.GainersTask gainersTask, List stocks) {
        this.gainersTask = gainersTask;
        this.stocks = stocks;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (gainersTask.fragment.isNetworkAvailable()) {
            // stocks is the same list the task's adapter displays, so the tapped position indexes
            // it directly.
            String symbol = ((StockQuote) stocks.get(position)).symbol;
            Intent intent = new Intent(gainersTask.fragment.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", symbol);
            gainersTask.fragment.startActivity(intent);

        } else gainersTask.fragment.showToast("Network Connection error");
    }
}
