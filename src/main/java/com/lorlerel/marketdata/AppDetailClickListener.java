/*
 * Shows a modal detail card for one app row of MoreApps.AppsAdapter, reading the name, rating and
 * icon from adapter.apps at the stored position. The icon loads asynchronously through Picasso,
 * with a placeholder shown until it arrives. The Get button hands this listener to
 * OpenAppLinkListener, which copies the adapter and position from it. The Close button dismisses
 * the card.
 */
package com.lorlerel.marketdata;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AppDetailClickListener implements View.OnClickListener {

    /**
     * Both fields are read by OpenAppLinkListener's constructor, so the Get button always opens
     * the same row's link that this card shows.
     */
    public final MoreApps.AppsAdapter adapter;
    public final int position;

    @Override
    public void onClick(View v) {
        final Dialog viewDetail = new Dialog(adapter.getContext());
        viewDetail.setContentView(R.layout.app_detail_card);

        Button getApp = (Button) viewDetail.findViewById(R.id.get);
        Button close = (Button) viewDetail.findViewById(R.id.close);
        ImageView appImage = (ImageView) viewDetail.findViewById(R.id.app_icon);
        TextView appName = (TextView) viewDetail.findViewById(R.id.app_name),
                rating = (TextView) viewDetail.findViewById(R.id.rate),
                rate = (TextView) viewDetail.findViewById(R.id.rate_count),
                downloads = (TextView) viewDetail.findViewById(R.id.download_count);

        // The placeholder is set before into(), so the ImageView shows ic_image at once and is
        // replaced when the download finishes.
        RequestCreator request = Picasso.get().load(adapter.apps.get(position).iconUrl);
        request.placeholder(R.drawable.ic_image);
        request.into(appImage);

        appName.setText(adapter.apps.get(position).name);
        // The R.id.rate view shows the rating; the count views are left as the layout has them.
        rating.setText(adapter.apps.get(position).rating);

        try {
            String packageId = adapter.apps.get(position).link.split("=")[1];
            String storeUrl = ((MoreApps) adapter.getContext()).storeUrlPrefix;
        } catch (Exception e) {
            e.printStackTrace();

        }
        getApp.setOnClickListener(new OpenAppLinkListener(this));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetail.dismiss();
            }
        });

        // Back presses and touches outside the card do nothing, so the card closes only through
        // its Close button or by leaving the screen.
        viewDetail.setCancelable(false);
        viewDetail.setCanceledOnTouchOutside(false);
        // A transparent decor background removes the default dialog frame, leaving only the card
        // layout's own shape visible.
        viewDetail.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        viewDetail.show();
    }

    public AppDetailClickListener(MoreApps.AppsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
