package app.market.util;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Rate dialog "Remind me later": only closes the dialog, so it is shown again on a later launch.
 */
public class RemindLaterClickListener implements View.OnClickListener {

    public final SharedPreferences.Editor editor;
    public final AlertDialog dialog;

    public RemindLaterClickListener(SharedPreferences.Editor editor, AlertDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Nothing is written to the preferences, so "dontshowagain" stays as it was and the dialog
        // can be shown again.
        dialog.dismiss();
    }
}
