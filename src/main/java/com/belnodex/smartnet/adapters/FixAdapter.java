/*
 * Binds each plan in the list to a plan_row view. Each view holder listens for clicks on its own
 * row. A click finds the row's current adapter position and hands that plan's amount back to the
 * hosting activity through setResult. The activity is then finished, which ends the plan screen.
 */
package com.belnodex.smartnet.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.pojo.plans.recghargeplan_pojo.PlanDataList;

import java.util.List;

/**
 * Plans of one tab of the plan screen. Tapping a plan finishes that screen with its amount.
 */
public class FixAdapter extends RecyclerView.Adapter<FixAdapter.PlanViewHolder> {

    // The prepaid dialog takes this result code as "a plan was chosen".
    private static final int PLANRESULTCODE = 200;

    /**
     * The screen whose result is set and which is finished on a tap; the amount reaches a caller
     * only if that screen was started for a result.
     */
    Activity activity;
    /**
     * Kept as given, not copied; it must not be null, because getItemCount reads its size.
     */
    List<PlanDataList> planList;

    public FixAdapter(Activity activity, List<PlanDataList> planList) {
        this.activity = activity;
        this.planList = planList;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plan_row, viewGroup, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder planViewHolder, int position) {
        PlanDataList plan = planList.get(position);
        // The "Rs. " prefix is only for display; the result carries the bare amount.
        planViewHolder.mTxtAmount.setText("Rs. " + plan.getAmount());
        planViewHolder.mTxtValidity.setText(plan.getValidity());
        planViewHolder.mTxtDescription.setText(plan.getDescription());
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTxtAmount, mTxtValidity, mTxtDescription;

        public PlanViewHolder(View itemView) {
            super(itemView);
            mTxtAmount = (TextView) itemView.findViewById(R.id.txtPlanAmount);
            mTxtValidity = (TextView) itemView.findViewById(R.id.txtPlanValidity);
            mTxtDescription = (TextView) itemView.findViewById(R.id.txtPlanDescription);
            // Each holder listens to its own row, so no listener is created per bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than bind time, so a row that has moved
            // still reports the right plan. It is NO_POSITION while the item is being removed or
            // the layout is pending, and the tap is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Tapping a plan whose amount is "199" returns result code 200 with extra "Amount" =
            // "199".
            activity.setResult(PLANRESULTCODE, new Intent().putExtra("Amount", planList.get(position).getAmount()));
            activity.finish();
        }
    }
}
