package app.ads.util;

import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import d.b.b.b.a.f_2;
import d.b.b.b.a.g_2;

/**
 * Small helpers shared by the screens: display metrics for the banner width, the banner size and
 * its request builder, and string joins.
 */
public class AdsUtils {

    /**
     * Fills a new DisplayMetrics on each call, so callers never share one instance and each reads
     * the display as it is at that moment.
     */
    public static DisplayMetrics getDisplayMetrics(Display display) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /** Sets the size on the banner and returns a new request builder. */
    public static f_2.a applyAdSize(AdView adView, g_2 adSize) {
        // The size is set before the builder is handed back, because a banner must have its size
        // before a request built from it is loaded.
        adView.setAdSize(adSize);
        return new f_2.a();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends to the given builder and returns all of its text. A builder holding "a" with "b" and
     * "c" gives "abc", and the builder keeps that text.
     */
    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static void setTextAppended(StringBuilder builder, String first, String second, TextView view) {
        view.setText(appendTwoStrings(builder, first, second));
    }
}
