/*
 * Handles a tap on a row of the losers list. With a connection, it starts the stock detail screen
 * with the row's symbol in the "myScrip" extra; otherwise it shows a toast. The fragment is
 * reached through the losers task that built the list.
 */
package app.market.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.market.model.StockQuote;

import com.lorlerel.marketdata.StockActivity;

import java.util.List;

/**
 * Opens the stock detail screen for a tapped loser row. It reads the fragment through the task's
 * fragment field.
 */
public class LosersClickListener implements AdapterView.OnItemClickListener {
    public final List stocks;
    public final MainFragment.LosersTask losersTask;

    public LosersClickListener(MainFragment.LosersTask losersTask, List stocks) {
        this.losersTask = losersTask;
        this.stocks = stocks;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (losersTask.fragment.isNetworkAvailable()) {
            // The cast holds because the list is the StockQuote result that the losers task handed
            // to its adapter.
            String symbol = ((StockQuote) stocks.get(position)).symbol;
            Intent intent = new Intent(losersTask.fragment.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", symbol);
            losersTask.fragment.startActivity(intent);

        } else losersTask.fragment.showToast("Network Connection error");
    }
}
