/*
 * Opens StockActivity for the tapped price-band row, passing the row's symbol as the "myScrip"
 * extra, or shows a short centred error toast when offline.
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

public class PriceBandClickListener implements AdapterView.OnItemClickListener {
    /**
     * Holds StockQuote objects in row order; the cast in onItemClick relies on this.
     */
    public final List items;
    public final PriceBandFragment.PriceBandLoader loader;

    public PriceBandClickListener(PriceBandFragment.PriceBandLoader loader, List items) {
        this.loader = loader;
        this.items = items;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Connectivity is checked at tap time through the fragment. The check is false once the
        // fragment is detached.
        if (loader.fragment.isNetworkAvailable()) {
            // This is the list the adapter draws, so tapping row n reads items.get(n).
            String clickedScrip = ((StockQuote) items.get(position)).symbol;
            Intent stockIntent = new Intent(loader.fragment.getActivity(), StockActivity.class);
            stockIntent.putExtra("myScrip", clickedScrip);
            loader.fragment.startActivity(stockIntent);
        } else {
            Toast toast = Toast.makeText(loader.fragment.getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
