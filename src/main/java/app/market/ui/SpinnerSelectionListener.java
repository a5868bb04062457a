package app.market.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * Processes selections of spinner items.
 */
public class SpinnerSelectionListener implements OnItemSelectedListener {

    public final DerivativesFragment.DerivativeLoadTask task;

    public SpinnerSelectionListener(DerivativesFragment.DerivativeLoadTask task) {
        this.task = task;
    }

    /**
     * Update derivatives list when a new expiry date is selected.
     */
    @Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Position maps straight into expiryDates, so that list must hold the same entries, in the
		// same order, as the spinner.
		task.fragment.selectedExpiry = task.fragment.expiryDates.get(position);
        // Contract and option type are read from the fragment as they stand now, so only the
        // expiry changes in this refresh.
        // Before a successful load derivativeAdapter is null; the failure is only printed, as in
        // the anonymous listener this one replaces.
        try {
        task.fragment.derivativeAdapter
                .filterItems(task.fragment.selectedContract, task.fragment.selectedOptionType, task.fragment.selectedExpiry);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Nothing is selected here; the previous expiry and list stay as they were.
     */
    @Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
