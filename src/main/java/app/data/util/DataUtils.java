package app.data.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Shared data helpers: the symbol list read from an asset file, and a jsoup connection for a page.
 */
public class DataUtils {

    /** The symbols read by the last loadSymbols call, in file order. */
    public static ArrayList<String> symbols = new ArrayList<>();

    /**
     * Reads the asset synchronously, one symbol a line (blank lines skipped), into a new symbols
     * list. A missing or unreadable asset leaves the list empty.
     */
    public static void loadSymbols(Context context, String asset) {
        // The list is built apart and swapped in at the end, so readers of symbols never see a
        // half-filled list.
        ArrayList<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(asset), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first makes whitespace-only lines count as blank and drops spaces
                // around each symbol.
                line = line.trim();
                if (!line.isEmpty()) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            // The error is only logged. Lines read before a mid-file failure are still kept,
            // because the swap below runs anyway.
            e.printStackTrace();
        }
        symbols = list;
    }

    /** A jsoup connection to the page; the caller runs get() on it. */
    public static Connection fetchPage(String url) {
        return Jsoup.connect(url);
    }
}
