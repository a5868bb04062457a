package app.market.util;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Rate dialog "Not now": stops the dialog from coming back and closes it.
 */
public class NotNowClickListener implements View.OnClickListener {

    public final SharedPreferences.Editor editor;
    public final AlertDialog dialog;

    public NotNowClickListener(SharedPreferences.Editor editor, AlertDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Sets the same "dontshowagain" key as the rating listener. commit writes it synchronously
        // before the dialog closes.
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        dialog.dismiss();
    }
}
