/*
 * Opens StockActivity for the clicked row, passing its symbol as the "myScrip" extra, when the
 * fragment reports a network; otherwise it shows a short centred toast. The task is kept only to
 * reach its fragment for the network check, the context and startActivity.
 */
package app.market.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorlerel.marketdata.StockActivity;

import app.market.model.StockQuote;

import java.util.List;

public class OnEquityClickListener implements AdapterView.OnItemClickListener {

    public final PreOpenFragment.PreOpenLoadTask task;
    public final List equities;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (task.fragment.isNetworkAvailable()) {
            // The raw list is cast per element, and position must index the same list that the
            // adapter displays.
            String myScrip = ((StockQuote) equities.get(position)).symbol;
            Intent intent = new Intent(task.fragment.getActivity(), StockActivity.class);
            intent.putExtra("myScrip", myScrip);
            task.fragment.startActivity(intent);
        } else {
            final Toast toast = Toast.makeText(task.fragment.getActivity(), "Network Connection error", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public OnEquityClickListener(PreOpenFragment.PreOpenLoadTask task, List equities) {
        this.task = task;
        this.equities = equities;
    }
}
