/*
 * Opens StockActivity for a tapped volume-gainers row, passing the row's symbol as the "myScrip"
 * extra. Without a network connection it shows a centered toast and opens nothing.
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

public class VolumeGainersClickListener implements AdapterView.OnItemClickListener {

    /**
     * The task supplies its fragment, which gives the network check, the context for the intent,
     * and startActivity.
     */
    public final VolumeGainersFragment.VolumeGainersTask task;
    public final List items;

    public VolumeGainersClickListener(VolumeGainersFragment.VolumeGainersTask task, List items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if(task.fragment.isNetworkAvailable()){
            // position indexes the same list the adapter shows, so the two must stay the same
            // object.
            String symbol = ((StockQuote) items.get(position)).symbol;
            Intent intent = new Intent(task.fragment.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", symbol);
            task.fragment.startActivity(intent);
        }
        else {
            Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error",
                    Toast.LENGTH_SHORT);
            // With zero offsets the toast sits exactly at the center of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
