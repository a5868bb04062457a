/*
 * Opens StockActivity for the tapped row of a gainers list, passing that row's symbol under the
 * "myScrip" extra. With no network it shows a centered error toast and starts nothing.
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

public class ScripClickListener2 implements AdapterView.OnItemClickListener {

    /**
     * The owning fragment is reached through task.fragment for the network check, the intent
     * context and startActivity.
     */
    public final GainersFragment.FetchGainersTask task;
    /**
     * A raw list; each item is cast to StockQuote only when its row is clicked.
     */
    public final List items;

    public ScripClickListener2(GainersFragment.FetchGainersTask task, List items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if(task.fragment.isNetworkAvailable()){
            // position must index the same list the adapter was built from.
            String symbol = ((StockQuote) items.get(position)).symbol;
            Intent intent = new Intent(task.fragment.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", symbol);
            task.fragment.startActivity(intent);
        }
        else {
            Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
