/*
 * Shows one list built from three plan categories for the operator and circle in the fragment's
 * arguments. onCreateView prepares the RecyclerView and calls rechargeplanget, which shows a
 * progress dialog and fetches all plans with ServiceCallApi.getplan through Retrofit. When a body
 * arrives, filterByRecharegePlans is called once per label and the results are joined into the
 * data field in the order Other, Local, SMS, which is also the order on screen.
 */
package com.belnodex.smartnet.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.RechargePlanFilterActivity;
import com.belnodex.smartnet.adapters.FixAdapter;
import com.belnodex.smartnet.events.RechargePlanOperatorCircle;
import com.belnodex.smartnet.helper.ApiServiceGenerator_for_plan;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.pojo.plans.recghargeplan_pojo.PlanDataList;
import com.belnodex.smartnet.pojo.plans.recghargeplan_pojo.RechargePlan;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialRechargeFragment extends Fragment {
    View rootView;
    FixAdapter fixAdapter;
    RecyclerView rv;
    /**
     * Filled from the arguments in onCreateView; the circle goes to getplan first.
     */
    String mOPName, mCicrlceName;
    RechargePlanOperatorCircle dataS;
    RechargePlanFilterActivity filterObj ;
    /**
     * Holds the combined list from the latest reply, replaced on each response.
     */
    List<PlanDataList> data ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fulltalktime, container, false);
        rv=(RecyclerView)rootView.findViewById(R.id.recycleview_fulltalktime);
        rv.setHasFixedSize(true);

        // Needs an arguments Bundle with both keys; a missing key yields null.
        mOPName=getArguments().getString("operator_name");
        mCicrlceName=getArguments().getString("circle_name");

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        rechargeplanget(mCicrlceName, mOPName);
        return rootView;
    }
    private void rechargeplanget(String circle, String operator) {
        final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
        // The dialog closes in both callbacks.
        progressDialog.show();

        // A fresh service instance is made for each request.
        ServiceCallApi restinterface = ApiServiceGenerator_for_plan.createService(ServiceCallApi.class);

        Call<RechargePlan> objrecharge=restinterface.getplan(circle,operator);
        objrecharge.enqueue(new Callback<RechargePlan>() {
            @Override
            public void onResponse(Call<RechargePlan> call, Response<RechargePlan> response) {
                final RechargePlan rs=response.body();
                // Dismissed before the body is read, so the dialog closes for any reply.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // With a null body, as on a non-success HTTP status, the list and screen stay as
                // they were.
                if (rs != null){
                            // The special tab lists the "Other", "Local" and "SMS" plans together.
                            data = filterObj.filterByRecharegePlans(rs.getResult().getData(), "Other");
                                // addAll changes the list returned for "Other" in place, so that
                                // list must allow additions.
                                data.addAll(filterObj.filterByRecharegePlans(rs.getResult().getData(), "Local"));
                                data.addAll(filterObj.filterByRecharegePlans(rs.getResult().getData(), "SMS"));
                                // The adapter is set even when the joined list is empty, which
                                // clears whatever was shown.
                                fixAdapter = new FixAdapter(getActivity(), data);
                                fixAdapter.notifyDataSetChanged();
                                rv.setAdapter(fixAdapter);

                }
            }

            @Override
            public void onFailure(Call<RechargePlan> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Shows the throwable's message once the dialog is closed.
                Toast.makeText(getActivity(),t.getMessage(),Toast.LENGTH_SHORT).show();

            }

        });

    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing beyond the base Fragment handling.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
