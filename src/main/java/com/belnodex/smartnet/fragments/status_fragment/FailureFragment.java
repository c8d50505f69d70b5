/*
 * Lists the recharge transactions stored with a failure status, with a row count and an amount
 * total above the list. onCreateView binds the views of the transaction history layout, hides the
 * search box and icon, shows the count bar and loads once, and setUserVisibleHint reloads later.
 * Each load uses the connectionType preference to pick the SMS or the regular history. It queries
 * the FAILURE rows and hands them to filterData, which fills both labels and sets a new adapter on
 * the list view.
 */
package com.belnodex.smartnet.fragments.status_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.RechargeHistoryAdapter;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.TransactionHistoryData;

import java.util.ArrayList;
import java.util.List;

public class  FailureFragment extends Fragment {
	 View rootView;
	private TextView mEmpty_view;
	private EditText mEdittextSearchByNumber;
	private ImageView mImageViewSearch;
	private ProgressBar mRegistrationProgressBar;
	private ListView mActivity_main_listview;
    RechargeHistoryAdapter rechargeHistoryAdapter;
    /**
     * Starts empty and is replaced on each load by the list the DBHelper query returns.
     */
    List<TransactionHistoryData> transactionHistoryDataList=new ArrayList<>();
	
	private TextView mTxtTotalRechargeCount;
	private TextView mTxtTotalAmount;
	
	PrefUtils prefs;
	Context mContext;
	private boolean isViewShown = false; 
	RelativeLayout mcountLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.transaction_history,container, false);
		// The activity is kept for getRechargeHistory, which needs it for the database and the
		// preference lookup.
		mContext = getActivity();
		
		mActivity_main_listview=(ListView)rootView.findViewById(R.id.activity_main_listview);
		mRegistrationProgressBar=(ProgressBar)rootView.findViewById(R.id.registrationProgressBar);
		mEmpty_view=(TextView)rootView.findViewById(R.id.empty_view);
		mEdittextSearchByNumber=(EditText)rootView.findViewById(R.id.edittextSearchByNumber);
		mImageViewSearch=(ImageView)rootView.findViewById(R.id.imageViewSearch);
		mcountLayout=(RelativeLayout)rootView.findViewById(R.id.countLayout);
		mcountLayout.setVisibility(View.VISIBLE);
		
		mEdittextSearchByNumber.setVisibility(View.GONE);
		mImageViewSearch.setVisibility(View.GONE);
		
		mTxtTotalRechargeCount=(TextView)rootView.findViewById(R.id.txtTotalRechargeCount);
		mTxtTotalAmount=(TextView)rootView.findViewById(R.id.TxtTotalAmount);
		LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());

	     // The first load runs only after every view is bound, since filterData writes into those
	     // views.
	     getRechargeHistory("CR");

	   
		 return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView() is null until onCreateView has returned, when the view fields may still be
		// unset, so no load runs then; once the view exists, a hint either way reloads.
		if (this.getView() != null) {
			isViewShown = true;
			getRechargeHistory("CR");
		} else {
			isViewShown = false;
		}
	}
	
	 // Acquire  data from SQLlite
	private void getRechargeHistory(String requestCommand) {
			DBHelper dbHelper = new DBHelper(mContext);
		       // A missing connectionType preference reads as "", so only an exact "SMS" takes the
		       // SMS branch. That branch loads the SMS history and keeps only its failures.
		       if(PrefUtils.getFromPrefs(mContext,"connectionType","").equals("SMS"))   
		       {
		    	   mEdittextSearchByNumber.setVisibility(View.GONE);
					mImageViewSearch.setVisibility(View.GONE);
				    transactionHistoryDataList = dbHelper.getTransactionHistorySMSByStatus("FAILURE");
					filterData(transactionHistoryDataList);
		       }
		       else
		       {
		           transactionHistoryDataList=dbHelper.getTransactionHistoryByStatus("FAILURE"); 
		           filterData(transactionHistoryDataList);
		       }
		       
	}
	
	/**
	 * The parameter hides the field of the same name; both callers pass the field.
	 */
	private void filterData(List<TransactionHistoryData> transactionHistoryDataList) {
		// The count is the size of the whole list, which holds only failures in either mode; the
		// sum below adds rows whose status is failure.
		mTxtTotalRechargeCount.setText("TOTAL RECHARGE COUNT : "+ String.valueOf(transactionHistoryDataList.size()));
		int sum=0;
		for (TransactionHistoryData model : transactionHistoryDataList) {
			// Status is matched without case, so rows stored as FAILURE count. Example: FAILURE
			// rows of 50 and 100 give count 2 and total 150.
			if (model.getStatus().equalsIgnoreCase("Failure")) {
			if(transactionHistoryDataList.size()>0){
				int amount = Integer.valueOf(model.getAmount());
				sum += amount;
			} else {
				mEmpty_view.setText("No Record found");
				mEmpty_view.setVisibility(View.VISIBLE);
			}
			}else {
				mEmpty_view.setText("No Record found");
				mEmpty_view.setVisibility(View.VISIBLE);
			}
		}
		// An empty list skips the loop, so both labels show 0 and the empty view is left as it
		// was.
		mTxtTotalAmount.setText("TOTAL AMOUNT : "+this.getResources().getString(R.string.Rs)+" " +String.valueOf(sum));
		rechargeHistoryAdapter = new RechargeHistoryAdapter(getActivity(),transactionHistoryDataList, getActivity());
		mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
	
	}

	
}
