/*
 * Lists the recharge transactions stored with a success status, with a total row count and total
 * amount above the list. onCreateView binds the transaction history layout, shows the count bar,
 * hides the search box and icon and loads once, and setUserVisibleHint reloads once the view
 * exists. Each load takes the SMS or the regular SUCCESS history, as the connectionType preference
 * says. filterData then fills the labels and sets a new adapter on the list view.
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

public class  SuccessFragment extends Fragment {
	 View rootView;
	private TextView mEmpty_view;
	private EditText mEdittextSearchByNumber;
	private ImageView mImageViewSearch;
	private ProgressBar mRegistrationProgressBar;
	private ListView mActivity_main_listview;
    RechargeHistoryAdapter rechargeHistoryAdapter;
    /**
     * Starts empty; each load swaps in the list the query returns.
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
		// Kept for the DBHelper and preference calls in getRechargeHistory, which therefore must
		// run after this line.
		mContext = getActivity();
		
		mActivity_main_listview=(ListView)rootView.findViewById(R.id.activity_main_listview);
		mRegistrationProgressBar=(ProgressBar)rootView.findViewById(R.id.registrationProgressBar);
		mEmpty_view=(TextView)rootView.findViewById(R.id.empty_view);
		mcountLayout=(RelativeLayout)rootView.findViewById(R.id.countLayout);
		mcountLayout.setVisibility(View.VISIBLE);
		mEdittextSearchByNumber=(EditText)rootView.findViewById(R.id.edittextSearchByNumber);
		mImageViewSearch=(ImageView)rootView.findViewById(R.id.imageViewSearch);
		
		mEdittextSearchByNumber.setVisibility(View.GONE);
		mImageViewSearch.setVisibility(View.GONE);
		
		mTxtTotalRechargeCount=(TextView)rootView.findViewById(R.id.txtTotalRechargeCount);
		mTxtTotalAmount=(TextView)rootView.findViewById(R.id.TxtTotalAmount);
		LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());

		// Runs after all views are bound, since filterData writes into the count, amount and list
		// views.
		getRechargeHistory("CR");
	  
		 return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView() stays null until onCreateView has returned, so an early hint loads nothing;
		// later hints, showing or hiding, each reload.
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
		       // Only the exact preference value "SMS" loads the SMS history, kept to its successes.
		       // A missing preference defaults to "".
		       if(PrefUtils.getFromPrefs(mContext,"connectionType","").equals("SMS"))   
		       {
		    	   mEdittextSearchByNumber.setVisibility(View.GONE);
					mImageViewSearch.setVisibility(View.GONE);
				    transactionHistoryDataList = dbHelper.getTransactionHistorySMSByStatus("SUCCESS");
					filterData(transactionHistoryDataList);
		       }
		       else
		       {
		           // The regular history is queried for the same SUCCESS status.
		           transactionHistoryDataList=dbHelper.getTransactionHistoryByStatus("SUCCESS"); 
		           filterData(transactionHistoryDataList);
		       }
		       
	}
	
	private void filterData(List<TransactionHistoryData> transactionHistoryDataList) {
		// The count and sum both cover every row in the list, which holds only successes in
		// either mode.
		mTxtTotalRechargeCount.setText("TOTAL RECHARGE COUNT : "+ String.valueOf(transactionHistoryDataList.size()));
		int sum=0;
		// Example: SUCCESS rows of 100, 200 and 50 give count 3 and total 350; an empty list skips
		// the loop and both labels read 0.
		for (TransactionHistoryData model : transactionHistoryDataList) {
			if(transactionHistoryDataList.size()>0){
				int amount = Integer.valueOf(model.getAmount());
				sum += amount;
			} else {
				mEmpty_view.setText("No Record found");
				mEmpty_view.setVisibility(View.VISIBLE);
			}
		}
		// The amount label puts the R.string.Rs text and a space before the sum.
		mTxtTotalAmount.setText("TOTAL AMOUNT : "+this.getResources().getString(R.string.Rs)+" " +String.valueOf(sum));
		// Each load builds a new adapter over the latest list, replacing the previous one.
		rechargeHistoryAdapter = new RechargeHistoryAdapter(getActivity(),transactionHistoryDataList, getActivity());
		mActivity_main_listview.setAdapter(rechargeHistoryAdapter);

	}
	
}
