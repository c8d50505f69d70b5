/*
 * Supplies a list widget with one row per operator in the given list, showing the operator name
 * and an icon chosen from that name. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, and getOperatorImage turns the name into a drawable by testing substrings in a fixed
 * order, where the order decides which icon wins. getItem and getItemId both return the position,
 * so callers read the OperatorList entries from their own list.
 */
package com.belnodex.smartnet.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.model.OperatorList;

import java.util.List;

public class OperatorAdapter extends BaseAdapter {
    Context mContext;
    List<OperatorList> data;
    /**
     * Static, so every OperatorAdapter shares it and each new constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    public OperatorAdapter(Context context, List<OperatorList> operatorList) {
        this.mContext =context;
        // The list is held by reference, not copied.
        this.data = operatorList;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the OperatorList entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters in the row XML are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.list_row_mobile_operator, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title1);
            holder.list_image1 = (ImageView) convertView.findViewById(R.id.list_image1);
            // The holder rides on the view's tag, so a recycled row skips the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(data.get(position).getOpName());

        Drawable OperatorImageDrawable = getOperatorImage(mContext,data.get(position).getOpName());
        holder.list_image1.setImageDrawable(OperatorImageDrawable);
        // Forced visible on every bind, whatever state the recycled view held.
        holder.list_image1.setVisibility(View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView list_image1;
    }

    /**
     * Starts with the launcher icon as the fallback and lets later matches overwrite it; opName
     * must not be null, since contains is called on it. The AIRTEL test stands alone ahead of the
     * else-if chain, so a later chain match still replaces its icon: AIRTELDTH first gets
     * ic_airtel, fails every test down to the AIRTELDTH branch, and ends with ic_airteldth.
     */
    private Drawable getOperatorImage(Context mContext, String opName) {
        Drawable d = ContextCompat.getDrawable(mContext,R.mipmap.ic_launcher);
        if(opName.contains("AIRTEL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_airtel);
        }
        // Excluding D2H lets VIDEOCOND2H fall through to its own branch further down, which gives
        // ic_videocondth.
        if(opName.contains("VIDEOCON") && !opName.contains("D2H")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_videocon);
        }
        else if(opName.contains("AIRCEL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_aircel);
        }else if(opName.contains("IDEA")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_idea);
        }else if(opName.contains("VODAFONE")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_vodafone);
        }else if(opName.contains("DOCOMO")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_docomo);
        }else if(opName.contains("UNINOR")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_uninor);
        }else if(opName.contains("RELIANCE") && !opName.contains("CDMA") && !opName.contains("BIGTV")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_reliance_gsm);
        }
        else if(opName.contains("BSNL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_bsnl);
        }
        else if(opName.contains("TATASKY")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_tatasky);
        }
        else if(opName.contains("DISHTV")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_dishtv);
        }
        else if(opName.contains("VIDEOCOND2H")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_videocondth);
        }
        else if(opName.contains("BIGTV")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_reliancedth);
        }
        else if(opName.contains("SUNDIRECT")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_sundth);
        }
        else if(opName.contains("RELIANCEGSM")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_reliance_gsm);
        }
        else if(opName.contains("RELIANCECDMA")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_reliance_cdma);
        }
        else if(opName.contains("RELIANCECDMA")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_reliance_cdma);
        }
        else if(opName.contains("RELIANCEBIGTV")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_reliancedth);
        }
        else if(opName.contains("AIRTELDTH")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_airteldth);
        }
        else if(opName.contains("MTNL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_mtnl);
        }
        else if(opName.contains("INDICOM")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_tata_indicom);
        }
        else if(opName.contains("MTS")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_mts);
        }
        else if(opName.contains("D2H ACTIVATION")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.dth);
        }
        else if(opName.contains("MGVCL BILL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.ic_mgvcl);
        }
        else if(opName.contains("JIO")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.jio);
        }
        else if(opName.contains("ELECTRICITY BILL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.electricity);
        }
        else if(opName.contains("GAS BILL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.gas);
        }
        else if(opName.contains("INSURANCE BILL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.insurance);
        }
        else if(opName.contains("WATER BILL")){
            d = ContextCompat.getDrawable(mContext,R.mipmap.water);
        }


        return d;
    }
}
