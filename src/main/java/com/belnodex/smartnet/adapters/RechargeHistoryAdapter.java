/*
 * Shows one row per recharge transaction with number, date, time, amount, status, transaction id
 * and balances. Failed rows get a retry button and pending rows get a refresh button. getView
 * reuses rows through a ViewHolder kept in the view's tag, and on every bind it resets visibility,
 * text colour and click listeners, because a recycled row may come from a transaction with another
 * status. Retry restarts DashBoardFragment with the row's recharge details as extras. Refresh
 * shows a progress dialog from the held Activity and asks UpdateServiceHelper to update the row by
 * its reference ids. UpdateRefresh swaps in a new list and redraws.
 */
package com.belnodex.smartnet.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.belnodex.smartnet.receiver.UpdateServiceHelper;

import java.util.List;

public class RechargeHistoryAdapter extends BaseAdapter {
    Context context;
    List<TransactionHistoryData> rowItems;
    /**
     * The progress dialog and UpdateServiceHelper are built from this Activity, not from the plain
     * context.
     */
    Activity activity;


    public RechargeHistoryAdapter(Context context, List<TransactionHistoryData> items, Activity mActivity) {
        this.context = context;
        this.rowItems = items;
        this.activity = mActivity;
    }

    /**
     * Replaces the list reference rather than its contents; notifyDataSetChanged then makes the
     * widget call getView again for the visible rows.
     */
    public void UpdateRefresh(List<TransactionHistoryData> transactionHistoryDataList) {
        rowItems = transactionHistoryDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares with equals, so this is the position itself unless an earlier entry
        // equals this one, in which case it is that earlier index.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Looked up on each call; it does not depend on the row.
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder mViewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_report_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mImgOperator = (ImageView) convertView.findViewById(R.id.imgOperator);
            mViewHolder.mTxtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
            mViewHolder.mTxtDate = (TextView) convertView.findViewById(R.id.txtDate);
            mViewHolder.mTxtRechargeTIme = (TextView) convertView.findViewById(R.id.txtRechargeTIme);
            mViewHolder.mTxtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
            mViewHolder.mTxtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            mViewHolder.mTxtRechargeRefId = (TextView) convertView.findViewById(R.id.txtRechargeRefId);
            mViewHolder.mTxtCurrentBal = (TextView) convertView.findViewById(R.id.txtCurrentBal);
            mViewHolder.mTxtClosingBalance = (TextView) convertView.findViewById(R.id.TxtClosingBalance);
            mViewHolder.mBtn_retry = (Button) convertView.findViewById(R.id.btn_retry);
            mViewHolder.mbtn_refresh = (Button) convertView.findViewById(R.id.btn_refresh);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset to hidden on each bind, so a recycled row never keeps this view visible from an
        // earlier transaction.
        mViewHolder.mTxtCurrentBal.setVisibility(View.GONE);
        mViewHolder.mTxtNumber.setText("Mobile No : " + rowItems.get(position).getNumber());
        mViewHolder.mTxtDate.setText(rowItems.get(position).getDate());
        mViewHolder.mTxtRechargeTIme.setText(rowItems.get(position).getTime());
        mViewHolder.mTxtAmount.setText(context.getResources().getString(R.string.Rs) + " " + rowItems.get(position).getAmount());
        mViewHolder.mTxtStatus.setText(rowItems.get(position).getStatus());
        // getStatus is called many times below and must not return null. The closing balance shows
        // only for SUCCESS in any letter case.
        if (rowItems.get(position).getStatus().equalsIgnoreCase("SUCCESS")) {
            mViewHolder.mTxtClosingBalance.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mTxtClosingBalance.setVisibility(View.GONE);
        }
        // A null closing balance clears the recycled row's previous text.
        if (rowItems.get(position).getClosingBal() != null) {
            mViewHolder.mTxtClosingBalance.setText("C B " + rowItems.get(position).getClosingBal());
        } else {
            mViewHolder.mTxtClosingBalance.setText("");
        }
        getStatusImage(rowItems.get(position).getStatus());

        // The colour tests are exact-case, unlike the button tests. For example, a status of
        // pending in lower case matches none of CONFIRM, Pending, PEND, SUCCESS or SUCC and is not
        // FAILURE, so it ends green, while the Refresh button below still shows for it.
        if (rowItems.get(position).getStatus().equals("CONFIRM") || rowItems.get(position).getStatus().equals("CONFIRM")) {
            mViewHolder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (rowItems.get(position).getStatus().equals("Pending") || rowItems.get(position).getStatus().equals("PEND")) {
            mViewHolder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.orange));
        } else if (rowItems.get(position).getStatus().equals("SUCCESS") || rowItems.get(position).getStatus().equals("SUCC")) {
            mViewHolder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            if (rowItems.get(position).getStatus().equalsIgnoreCase("FAILURE")) {
                mViewHolder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                mViewHolder.mTxtStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            }
        }
        // Only FAILURE, in any case, offers a retry; other rows hide the button, so a recycled
        // failed row does not keep it.
        if (rowItems.get(position).getStatus().equalsIgnoreCase("FAILURE")) {
            mViewHolder.mBtn_retry.setVisibility(View.VISIBLE);
            mViewHolder.mTxtClosingBalance.setVisibility(View.GONE);
        } else {
            mViewHolder.mBtn_retry.setVisibility(View.GONE);
        }
        if (rowItems.get(position).getStatus().equalsIgnoreCase("Pending")) {
            mViewHolder.mbtn_refresh.setText("Refresh");
            mViewHolder.mbtn_refresh.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mbtn_refresh.setVisibility(View.GONE);
        }

        Drawable opImg = getOperatorImage(context, rowItems.get(position).getOperator());
        mViewHolder.mImgOperator.setImageDrawable(opImg);
        // Failed rows show NA instead of the stored transaction id.
        if (rowItems.get(position).getStatus().equalsIgnoreCase("FAILURE")) {
            mViewHolder.mTxtRechargeRefId.setText("Trans ID " + ":  " + "NA");
        } else {
            mViewHolder.mTxtRechargeRefId.setText("Trans ID " + ":  " + rowItems.get(position).getMarsTransId());
        }

        if (rowItems.get(position).getCurrentBal() != null && !TextUtils.isEmpty(rowItems.get(position).getCurrentBal())) {
            mViewHolder.mTxtCurrentBal.setText("Op Bal " + ":  " + rowItems.get(position).getCurrentBal());
        } else {
            mViewHolder.mTxtCurrentBal.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, so it captures this row's final position and not the
        // one a recycled view was first built for.
        mViewHolder.mBtn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DashBoardFragment.class);
                intent.putExtra("OPERATOR_OPTYPE", rowItems.get(position).getType());
                intent.putExtra("OPERATOR", rowItems.get(position).getOperator());
                intent.putExtra("NUMBER", rowItems.get(position).getNumber());
                intent.putExtra("AMOUNT", rowItems.get(position).getAmount());
                intent.putExtra("OPID", rowItems.get(position).getOpID());
                intent.putExtra("ReportPage", "RetryRecharge");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces all flags, so the CLEAR_TOP added just above is dropped and
                // the intent carries only CLEAR_TASK and NEW_TASK. The current task is cleared and
                // DashBoardFragment starts as its new root, and NEW_TASK lets startActivity run
                // from a plain Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        mViewHolder.mbtn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is handed to updateData; nothing in this adapter dismisses it.
                final ProgressDialog progressDialog = CustomProgressDialog.ctor(activity);
                progressDialog.show();
                UpdateServiceHelper updateServiceHelper = new UpdateServiceHelper(activity);
                // The row's reference id and transaction id are read when the button is tapped.
                updateServiceHelper.updateData(rowItems.get(position).getMyRefID(), rowItems.get(position).getMarsTransId(), progressDialog);

            }
        });

        return convertView;
    }

    /**
     * Maps exact status strings to an icon: SUCCESS or SUCC gives the success icon, Pending or
     * PEND gives the pending icon, and anything else keeps the fail icon. The second if is not
     * chained to the first, but the two sets of strings do not overlap, so at most one branch
     * replaces the default.
     */
    private Drawable getStatusImage(String status) {
        Drawable d = ContextCompat.getDrawable(context, R.mipmap.icon_fail);
        if (status.equals("SUCCESS") || status.equals("SUCC")) {
            d = ContextCompat.getDrawable(context, R.mipmap.icon_success);
        }if (status.equals("Pending") || status.equals("PEND")) {
            d = ContextCompat.getDrawable(context, R.mipmap.icon_painding);
        }else if(status.equals("FAILURE") || status.equals("FAIL")){
            d = ContextCompat.getDrawable(context, R.mipmap.icon_fail);
        }
        return d;
    }

    /**
     * Holds the row's views, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder implements View.OnClickListener {
        private ImageView mImgOperator;
        private TextView mTxtNumber, mTxtDate;
        private TextView mTxtAmount;
        private TextView mTxtStatus;
        private TextView mTxtRechargeRefId,mTxtCurrentBal;
        private TextView mTxtRechargeTIme;
        private TextView mTxtClosingBalance;
        private Button mBtn_retry,mbtn_refresh;

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Same substring matching as in OperatorAdapter but a shorter list; RELIANCE passes over
     * RELIANCEBIGTV, which has a branch of its own. opName must not be null.
     */
    private Drawable getOperatorImage(Context mContext, String opName) {
        Drawable d = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);
        // Unlike OperatorAdapter, AIRTEL sits inside the chain here, so AIRTELDTH keeps ic_airtel.
        // RELIANCECDMA likewise gets the GSM icon from the RELIANCE branch, since only BIGTV is
        // excluded there.
        if (opName.contains("AIRTEL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_airtel);
        } else if (opName.contains("AIRCEL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_aircel);
        } else if (opName.contains("IDEA")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_idea);
        } else if (opName.contains("VODAFONE")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_vodafone);
        } else if (opName.contains("DOCOMO")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_docomo);
        } else if (opName.contains("UNINOR")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_uninor);
        } else if (opName.contains("RELIANCE") && !opName.contains("BIGTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliance_gsm);
        } else if (opName.contains("BSNL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_bsnl);
        } else if (opName.contains("TATASKY")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_tatasky);
        } else if (opName.contains("DISHTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_dishtv);
        } else if (opName.contains("VIDEOCOND2H")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_videocondth);
        } else if (opName.contains("RELIANCEBIGTV")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_reliancedth);
        } else if (opName.contains("SUNDIRECT")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_sundth);
        }  else if (opName.contains("ELECTRICITY BILL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.electricity);
        }else if (opName.contains("GAS BILL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.gas);
        }else if (opName.contains("INSURANCE BILL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.insurance);
        }else if (opName.contains("WATER BILL")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.water);
        }
        else if (opName.contains("JIO")) {
            d = ContextCompat.getDrawable(mContext, R.mipmap.jio);
        }

        return d;
    }
}
