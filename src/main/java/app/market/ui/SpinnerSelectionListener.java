package app.market.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * Processes selections of spinner items.
 */
public class SpinnerSelectionListener implements OnItemSelectedListener {

    public final DerivativesFragment.DerivativeLoadTask parent;

    public SpinnerSelectionListener(DerivativesFragment.DerivativeLoadTask parent) {
        this.parent = parent;
    }

    /**
     * Update derivatives list when a new expiry date is selected.
     */
    @Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
		// Position maps straight into expiryDates, so that list must hold the same entries, in the
		// same order, as the spinner.
		parent.fragment.selectedExpiry = parent.fragment.expiryDates.get(pos);
        // Contract and option type are read from the fragment as they stand now, so only the
        // expiry changes in this refresh.
        // Before a successful load derivativeAdapter is null; the failure is only printed, as in
        // the anonymous listener this one replaces.
        try {
        parent.fragment.derivativeAdapter
                .filterItems(parent.fragment.selectedContract, parent.fragment.selectedOptionType, parent.fragment.selectedExpiry);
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
