/*
 * Handles taps on the movers list. When a network is up it opens StockActivity with the tapped
 * row's symbol under the "myScrip" extra; otherwise it shows a centered network error toast.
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

public class MoversItemClickListener implements AdapterView.OnItemClickListener {
    public final MoversFragment3.MoversLoadTask moversTask;
    /**
     * The same list the adapter shows, so position indexes it directly. It is a raw List, hence
     * the cast to StockQuote.
     */
    public final List items;

    public MoversItemClickListener(MoversFragment3.MoversLoadTask moversTask, List items) {
        this.moversTask = moversTask;
        this.items = items;


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The fragment is reached through the task that built this listener.
        if (moversTask.getFragment().isNetworkAvailable()) {

            String symbol = ((StockQuote) this.items.get(position)).symbol;

            Intent intent = new Intent(moversTask.getFragment().getActivity(), StockActivity.class);

            intent.putExtra("myScrip", symbol);
            moversTask.getFragment().startActivity(intent);


        } else {

            Toast toast = Toast.makeText(moversTask.getFragment().getActivity(), "Network Connection error",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
