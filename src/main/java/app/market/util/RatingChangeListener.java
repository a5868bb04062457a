/*
 * Rating-bar listener for the rate dialog. On any change it stores the "dontshowagain" flag,
 * closes the dialog and asks MainPage to open the store listing.
 */
package app.market.util;

import android.content.SharedPreferences;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.lorlerel.marketdata.MainPage;

/**
 * Rate dialog: any rating stops the dialog from coming back, closes it and opens the store
 * listing.
 */
public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    public final SharedPreferences.Editor editor;
    public final MainPage mainPage;
    public final AlertDialog dialog;

    public RatingChangeListener(SharedPreferences.Editor editor, MainPage mainPage, AlertDialog dialog) {
        this.editor = editor;
        this.mainPage = mainPage;
        this.dialog = dialog;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // commit writes synchronously, so the flag is saved before the dialog closes and the store
        // opens.
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        // The rating value and fromUser are not read; any rating leads to the same steps.
        dialog.dismiss();
        mainPage.openStoreListing();
    }
}
