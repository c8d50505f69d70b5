/*
 * Fetches the plans for one operator and circle and lists the 3G data ones. The names come from
 * the fragment's arguments in onCreateView, which then calls rechargeplanget; that method shows a
 * progress dialog and sends ServiceCallApi.getplan through Retrofit. A non-empty data list is
 * passed with the label "3G Data" to filterByRecharegePlans and the result is shown through a new
 * FixAdapter, while a null list or a failed call raises a toast.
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

public class ThreeGFramgment extends Fragment {
    View rootView;
    FixAdapter fixAdapter;
    RecyclerView rv;
    /**
     * Read from the arguments; passed on in circle, operator order to match getplan.
     */
    String  mOPName, mCicrlceName;
    RechargePlanOperatorCircle data;
    RechargePlanFilterActivity filterObj;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fulltalktime, container, false);
        rv=(RecyclerView)rootView.findViewById(R.id.recycleview_fulltalktime);
        // Declares the list's size independent of its content, sparing layout passes on adapter
        // changes.
        rv.setHasFixedSize(true);

        // Throws if no arguments Bundle was set; a missing key gives null, which is sent as-is.
        mOPName=getArguments().getString("operator_name");
        mCicrlceName=getArguments().getString("circle_name");

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        // Called from onCreateView, so every new view triggers a fresh request.
        rechargeplanget(mCicrlceName, mOPName);
        return rootView;

    }
    private void rechargeplanget(String circle, String operator) {
        final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
        // Both callbacks close this dialog.
        progressDialog.show();

        // Created per request, not kept in a field.
        ServiceCallApi restinterface = ApiServiceGenerator_for_plan.createService(ServiceCallApi.class);

        Call<RechargePlan> objrecharge=restinterface.getplan(circle,operator);
        objrecharge.enqueue(new Callback<RechargePlan>() {
            @Override
            public void onResponse(Call<RechargePlan> call, Response<RechargePlan> response) {
                final RechargePlan rs=response.body();
                // Closed first, so any reply removes it before the body is checked.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // A null body, for example after a non-success HTTP status, shows nothing and no
                // message.
                if (rs != null){
                    if(rs.getResult().getData() != null) {
                        // An empty list sets no adapter and gives no message.
                        if (rs.getResult().getData().size() > 0) {

                            // filterByRecharegePlans is static, so the call needs no instance and
                            // works through the unset filterObj field.
                            List<PlanDataList> data = filterObj.filterByRecharegePlans(rs.getResult().getData(), "3G Data");
                            fixAdapter = new FixAdapter(getActivity(), data);
                            fixAdapter.notifyDataSetChanged();
                            // Replaces any adapter set by an earlier response.
                            rv.setAdapter(fixAdapter);
                        }

                    }else{
                        // Only for a null data list; the fixed text does not come from the reply.
                        Toast.makeText(getActivity(),"NO LoginData",Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<RechargePlan> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(),t.getMessage(),Toast.LENGTH_SHORT).show();

            }

        });

    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Just forwards to the base Fragment.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
