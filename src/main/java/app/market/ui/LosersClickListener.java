package app.market.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.market.model.StockQuote;

import com.lorlerel.marketdata.StockActivity;

import java.util.List;

/**
 * Opens the stock detail screen for a tapped loser row. It reads the fragment through the task's
 * outer field.
 */
public class LosersClickListener implements AdapterView.OnItemClickListener {
    public final List stocks;
    public final MainFragment.LosersTask losersTask;

    public LosersClickListener(MainFragment.LosersTask losersTask, List stocks) {
        this.losersTask = losersTask;
        this.stocks = stocks;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
        if (losersTask.outer.isConnected2()) {
            // Assumes the list is the same one backing the adapter, so the row position indexes it
            // directly; a null list throws.
            String str = ((StockQuote) stocks.get(arg2)).symbol;
            Intent intent = new Intent(losersTask.outer.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", str);
            losersTask.outer.startActivity(intent);

        } else losersTask.outer.showToast("Network Connection error");
    }
}
