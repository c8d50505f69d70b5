/*
 * Feeds a RecyclerView the dashboard tiles, where each position pairs an icon from the static
 * mThumbIds table with the string at the same index of the dashboard_menu array, which the
 * constructor loads once. onCreateViewHolder inflates custom_dashboard, the holder caches its
 * image and title views, and onBindViewHolder fills them for the position.
 */
package com.belnodex.smartnet.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {

    /**
     * Sets the tile count at nine, and the order must match dashboard_menu because both are read
     * with the same position.
     */
    private static Integer[] mThumbIds = {R.mipmap.mobile, R.mipmap.dth
            , R.mipmap.postpaid, R.mipmap.report, R.mipmap.blance_transfer,
            R.mipmap.utlity, R.mipmap.bill_payment, R.mipmap.help, R.mipmap.feedback};
    Context mContext;
    String[] title;
    PrefUtils prefs;
    ServiceCallApi service;
    Activity activity;

    public DashboardAdapter(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
        // dashboard_menu needs at least as many entries as mThumbIds, or title[position] throws
        // for the last tiles.
        title = mContext.getResources().getStringArray(R.array.dashboard_menu);
    }

    @Override
    public int getItemCount() {
        return mThumbIds.length;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder dashboardViewHolder, int position) {
        dashboardViewHolder.mImage.setImageResource(mThumbIds[position]);
        dashboardViewHolder.mTxtTitle.setText(title[position]);

    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        final View view = layoutInflater.inflate(R.layout.custom_dashboard, viewGroup, false);
        return new DashboardViewHolder(view);
    }


    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private TextView mTxtTitle;
        public DashboardViewHolder(final View itemView) {
            super(itemView);
            // These lookups run once per inflated tile, not on each bind.
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txtTitle);

        }
    }
}
