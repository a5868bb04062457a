/*
 * Opens one listed app's link with ACTION_VIEW. It uses the adapter and position taken from the
 * detail card that created it.
 */
package com.lorlerel.marketdata;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenAppLinkListener implements View.OnClickListener {
    private final MoreApps.AppsAdapter adapter;
    private final int position;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.apps.get(position).link));
        // The intent is started from the adapter's context, which is the MoreApps activity.
        adapter.getContext().startActivity(intent);
    }


    public OpenAppLinkListener(AppDetailClickListener appDetailClickListener) {
        adapter = appDetailClickListener.adapter;
        position = appDetailClickListener.position;
    }
}
