/*
 * A subclass of l whose only addition is the AppOpenManager stored from its constructor.
 */
package d.d.a.nativeads;

import com.lorlerel.marketdata.AdsService.AppOpenManager;

import d.b.b.b.a.l;

public class AppOpenAdListener extends l {

    public final AppOpenManager appOpenManager;

    public AppOpenAdListener(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }
}
