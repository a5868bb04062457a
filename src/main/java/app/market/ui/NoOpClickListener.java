package app.market.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Processes clicks in list items. This click listener does nothing.
 */
public class NoOpClickListener implements OnItemClickListener {

    /**
     * The task is accepted only to match the other listeners' constructors and is not kept.
     */
    public NoOpClickListener(DerivativesFragment.DerivativeLoadTask derivativeLoadTask) {
    }

    /**
     * Click handler for list view items.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
