/*
 * Shows a centred, wrap-content dialog listing operators and reports the tapped one to the
 * fragment that opened it. The "SERVICETYPE" argument picks the rows. UTILITY, in any letter case,
 * gives four fixed bill entries, and any other value loads matching rows from DBHelper, which
 * LoginActivity fills at sign-in. A tap closes the dialog and passes the operator plus the
 * "frompage" argument to the listener found in onAttach. Subclasses can change the listener type
 * by overriding attachListener and reportOperator.
 */
package com.belnodex.smartnet.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.OperatorAdapter;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.OperatorList;

import java.util.ArrayList;
import java.util.List;

public class OperatorSelectionDialogMobile extends DialogFragment {
    Context ctx;
    private ListView mList;
    OperatorAdapter adapter1;

    List<OperatorList> operatorLists;

    private int SELECTOPERATOR = 1101;

    /**
     * This class fills the first four values and passes empty strings for limit and btn.
     */
    public interface OnCompleteListenerMobile {
        public void onCompleteMobile(String optId, String operatorName, String operatorID, String fromPage, String limit, String btn);
    }

    private OnCompleteListenerMobile mListener;
    // the target fragment must implement the listener
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The listener comes from getTargetFragment(), so the caller must set a target
            // fragment before showing the dialog. A target of the wrong type fails here.
            attachListener(getTargetFragment());
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    // Subclasses that report through another listener override these two
    protected void attachListener(Fragment target) {
        this.mListener = (OnCompleteListenerMobile) target;
    }

    protected void reportOperator(OperatorList operator, String frompage) {
        mListener.onCompleteMobile(operator.getOpId(), operator.getOpName(), operator.getOpType(), frompage, "", "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A fresh LayoutParams with centre gravity replaces the window attributes. Size is set
        // later, in onStart.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is applied once the dialog's window exists and is about to show, so the
            // window wraps the list.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Options
     * travel in the arguments Bundle instead.
     */
    public OperatorSelectionDialogMobile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.operator, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, 0);

        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        ctx = getContext();

        mList = (ListView) rootView.findViewById(R.id.operatorList);

        // Both this load and the click handler read getArguments(), so the dialog must be created
        // with an arguments Bundle.
        GetOperatorList();

        mList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                // The position indexes operatorLists directly. This holds because the adapter is
                // built from that same list.
                reportOperator(operatorLists.get(position), getArguments().getString("frompage",""));
            }
        });
    }

    private void GetOperatorList() {
        DBHelper dbHelper = new DBHelper(ctx);

        if(getArguments().getString("SERVICETYPE","").equalsIgnoreCase("UTILITY")) {

            operatorLists = new ArrayList<OperatorList>();

            // The four fixed entries use ids PE, PG, PS and PW, with the same text as both type
            // and name.
            OperatorList operatorList = new OperatorList();
            operatorList.setOpType("ELECTRICITY BILL");
            operatorList.setOpId("PE");
            operatorList.setOpName("ELECTRICITY BILL");
            operatorLists.add(operatorList);

            OperatorList operatorList1 = new OperatorList();
            operatorList1.setOpType("GAS BILL");
            operatorList1.setOpId("PG");
            operatorList1.setOpName("GAS BILL");
            operatorLists.add(operatorList1);

            OperatorList operatorList2 = new OperatorList();
            operatorList2.setOpType("INSURANCE BILL");
            operatorList2.setOpId("PS");
            operatorList2.setOpName("INSURANCE BILL");
            operatorLists.add(operatorList2);

            OperatorList operatorList3 = new OperatorList();
            operatorList3.setOpType("WATER BILL");
            operatorList3.setOpId("PW");
            operatorList3.setOpName("WATER BILL");
            operatorLists.add(operatorList3);

            if(operatorLists.size() > 0){
                adapter1 = new OperatorAdapter(ctx, operatorLists);
                mList.setAdapter(adapter1);
            }
        }else{
            operatorLists = dbHelper.fetchAllOperatorByType(getArguments().getString("SERVICETYPE",""));
            // With no matching rows the ListView gets no adapter, so the dialog shows an empty
            // list with nothing to tap.
            if(operatorLists.size() > 0){
                adapter1 = new OperatorAdapter(ctx, operatorLists);
                mList.setAdapter(adapter1);
            }
        }
    }

}
