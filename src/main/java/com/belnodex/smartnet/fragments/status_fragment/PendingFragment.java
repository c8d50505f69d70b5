/*
 * Lists the recharge transactions stored as Pending, with a row count and an amount total.
 * onCreateView binds the transaction history layout, hides the search box and icon, shows the
 * count bar and loads once, and setUserVisibleHint reloads after that. getRechargeHistory uses the
 * connectionType preference to choose the SMS or the regular history. It passes the rows to
 * filterData, which fills the labels, adds up every row's amount and puts a new adapter on the
 * list view.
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

public class PendingFragment extends Fragment {
	View rootView;
	private TextView mEmpty_view;
	private EditText mEdittextSearchByNumber;
	private ImageView mImageViewSearch;
	private ProgressBar mRegistrationProgressBar;

	private ListView mActivity_main_listview;
	RechargeHistoryAdapter rechargeHistoryAdapter;
	/**
	 * Starts empty and is replaced by each query result.
	 */
	List<TransactionHistoryData> transactionHistoryDataList = new ArrayList<>();
	private TextView mTxtTotalRechargeCount;
	private TextView mTxtTotalAmount;

	PrefUtils prefs;
	Context mContext;
	private boolean isViewShown = false;
	RelativeLayout mcountLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.transaction_history, container, false);
		mContext = getActivity();

		mActivity_main_listview = (ListView) rootView.findViewById(R.id.activity_main_listview);
		mRegistrationProgressBar = (ProgressBar) rootView.findViewById(R.id.registrationProgressBar);
		mEmpty_view = (TextView) rootView.findViewById(R.id.empty_view);
		mEdittextSearchByNumber = (EditText) rootView.findViewById(R.id.edittextSearchByNumber);
		mImageViewSearch = (ImageView) rootView.findViewById(R.id.imageViewSearch);

		mEdittextSearchByNumber.setVisibility(View.GONE);
		mImageViewSearch.setVisibility(View.GONE);

		mcountLayout = (RelativeLayout) rootView.findViewById(R.id.countLayout);
		mcountLayout.setVisibility(View.VISIBLE);

		mTxtTotalRechargeCount = (TextView) rootView.findViewById(R.id.txtTotalRechargeCount);
		mTxtTotalAmount = (TextView) rootView.findViewById(R.id.TxtTotalAmount);
		LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());

		// Loading waits until every view used by filterData is bound.
		getRechargeHistory("CR");

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Until onCreateView returns, getView() is null and the load is skipped; after that, both
		// showing and hiding the page reload.
		if (this.getView() != null) {
			isViewShown = true;
			getRechargeHistory("CR");
		} else {
			isViewShown = false;
		}
	}

	// Acquire data from SQLlite
	private void getRechargeHistory(String requestCommand) {
		DBHelper dbHelper = new DBHelper(mContext);
		// Only the exact preference value "SMS" selects the SMS history; a missing preference
		// reads as "".
		if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
			mEdittextSearchByNumber.setVisibility(View.GONE);
			mImageViewSearch.setVisibility(View.GONE);
			transactionHistoryDataList = dbHelper.getTransactionHistorySMSByStatus("Pending");
			filterData(transactionHistoryDataList);
		} else {
			transactionHistoryDataList = dbHelper.getTransactionHistoryByStatus("Pending");
			filterData(transactionHistoryDataList);
		}
	}

	/**
	 * The parameter hides the field of the same name; callers pass the field, so the counted list
	 * is the one shown.
	 */
	private void filterData(List<TransactionHistoryData> transactionHistoryDataList) {
		mTxtTotalRechargeCount.setText("TOTAL RECHARGE COUNT : " + String.valueOf(transactionHistoryDataList.size()));
		int sum = 0;
		// Every row is summed with no status check, relying on the query to return only Pending
		// rows. Example: amounts 20 and 30 give count 2 and total 50.
		for (TransactionHistoryData model : transactionHistoryDataList) {
			if (transactionHistoryDataList != null) {
				if (transactionHistoryDataList.size() > 0) {
					int amount = Integer.valueOf(model.getAmount());
					sum += amount;
					// Any row hides the empty view; with no rows the loop never runs and the view
					// keeps its prior state.
					mEmpty_view.setVisibility(View.GONE);
				} else {
					mEmpty_view.setText("No Record found");
					mEmpty_view.setVisibility(View.VISIBLE);
				}
			} else {
				mEmpty_view.setText("No Record found");
				mEmpty_view.setVisibility(View.VISIBLE);
			}
		}
		mTxtTotalAmount
				.setText("TOTAL AMOUNT : " + this.getResources().getString(R.string.Rs) + " " + String.valueOf(sum));
		// A fresh adapter replaces the earlier one on every load.
		rechargeHistoryAdapter = new RechargeHistoryAdapter(getActivity(), transactionHistoryDataList, getActivity());
		mActivity_main_listview.setAdapter(rechargeHistoryAdapter);

	}

}
