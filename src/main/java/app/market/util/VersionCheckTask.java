/*
 * Background check of the published version against the installed one. doInBackground fetches the
 * store page with jsoup and reads the first softwareVersion element. onPostExecute, on the main
 * thread, shows an update dialog built on mainPage only when the two strings differ.
 */
package app.market.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.lorlerel.marketdata.MainPage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads the version shown on the app's store page and, when it differs from the installed one,
 * offers an update. A failed fetch shows nothing.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, String> {

    /**
     * The installed version, compared as an exact string.
     */
    public final String versionName;
    public final MainPage mainPage;

    public VersionCheckTask(String versionName, MainPage mainPage) {
        this.versionName = versionName;
        this.mainPage = mainPage;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            // Blocking fetch, which is allowed here because doInBackground runs off the main
            // thread; the URL is built from the package name.
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id="
                    + mainPage.getPackageName()).get();
            Element version = document.select("[itemprop=softwareVersion]").first();
            if (version != null) {
                // Returns the element's text, which is compared exactly as returned.
                return version.text();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing element or any exception ends here, and onPostExecute then shows nothing.
        return null;
    }

    @Override
    public void onPostExecute(String onlineVersion) {
        super.onPostExecute(onlineVersion);
        // Exact string comparison, so any difference, even an older store version, shows the
        // dialog: installed "2.0" and store "2.1" do, while equal strings do not.
        if (onlineVersion != null && !onlineVersion.equals(versionName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainPage);
            builder.setTitle("Update available");
            builder.setMessage("A new version (" + onlineVersion + ") of this app is available.");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves it to MainPage to open the store listing.
                    mainPage.openStoreListing();
                }
            });
            // A null listener still lets the button close the dialog, with nothing else done.
            builder.setNegativeButton("Later", null);
            builder.create().show();
        }
    }
}
