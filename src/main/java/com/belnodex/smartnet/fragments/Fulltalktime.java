/*
 * Fetches recharge plans for one operator and circle and lists the full talktime ones.
 * onCreateView reads both names from the fragment's arguments and calls rechargePlan, which shows
 * a progress dialog and sends ServiceCallApi.getplan through Retrofit. A non-empty data list is
 * passed with the label "Full Talktime" to filterByRecharegePlans, and the result fills a new
 * FixAdapter on the RecyclerView.
 */
package com.belnodex.smartnet.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class Fulltalktime extends Fragment {
    View rootView;
    FixAdapter fixAdapter;
    RecyclerView rv;
    /**
     * Set from the arguments in onCreateView and passed to getplan with the circle first.
     */
    String mOPName, mCicrlceName;
    RechargePlanOperatorCircle data;
    RechargePlanFilterActivity filterObj;
    /**
     * Built again on each rechargePlan call, so the field holds the latest service instance.
     */
    ServiceCallApi restinterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fulltalktime, container, false);
        rv = (RecyclerView) rootView.findViewById(R.id.recycleview_fulltalktime);
        rv.setHasFixedSize(true);

        // The fragment must be created with an arguments Bundle; a missing key gives null here,
        // which is then sent to getplan.
        mOPName = getArguments().getString("operator_name");
        mCicrlceName = getArguments().getString("circle_name");


        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        // Runs each time the view is created, so a recreated view fetches the plans again.
        rechargePlan(mCicrlceName, mOPName);
        return rootView;


    }

    private void rechargePlan(String circle, String operator) {
        // Stays up while the request runs; both callbacks close it.
        final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
        progressDialog.show();

        restinterface = ApiServiceGenerator_for_plan.createService(ServiceCallApi.class);

        Call<RechargePlan> objrecharge = restinterface.getplan(circle, operator);
        // enqueue returns at once; on Android Retrofit delivers the callbacks on the main thread,
        // so they may touch the views.
        objrecharge.enqueue(new Callback<RechargePlan>() {
            @Override
            public void onResponse(@NonNull Call<RechargePlan> call, @NonNull Response<RechargePlan> response) {
                final RechargePlan rs = response.body();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null body, as on a non-success HTTP status, leaves the list unchanged with no
                // message.
                if (rs != null) {
                    if (rs.getResult().getData() != null) {
                        // An empty list also leaves the RecyclerView without a new adapter and
                        // shows nothing to the user.
                        if (rs.getResult().getData().size() > 0) {

                            // filterByRecharegePlans is static, so the call needs no instance and
                            // works through the unset filterObj field.
                            List<PlanDataList> data = filterObj.filterByRecharegePlans(rs.getResult().getData(), "Full Talktime");
                            fixAdapter = new FixAdapter(getActivity(), data);
                            fixAdapter.notifyDataSetChanged();
                            rv.setAdapter(fixAdapter);
                        }

                    } else {
                        // Reached when the data list is null; the message comes from the same body
                        // held in rs.
                        Toast.makeText(getActivity(), response.body().getResult().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<RechargePlan> call, @NonNull Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

        });

    }


    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the default Fragment handling.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
