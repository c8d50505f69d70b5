/*
 * Lists recharge history from the local database by default, and from the remote service when the
 * user searches by number. getRechargeHistory loads either the SMS table or the regular table
 * through DBHelper, depending on the stored connectionType, and in SMS mode it hides the search
 * controls. onClick sends "CR" plus the typed number through getRechargeHistoryByID, which
 * replaces the shown list with parsed server entries. While the activity is resumed, a local
 * "DataRefresh" broadcast reloads the database list through updatedRefreshData. The receiver is
 * registered in onResume and removed in onPause, so broadcasts sent while the activity is paused
 * are not received.
 */
package com.belnodex.smartnet.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.RechargeHistoryAdapter;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.model.TransactionHistoryData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeHistory extends MainActivity implements View.OnClickListener {
	PrefUtils prefs;
	Context mContext;
	private ListView mActivity_main_listview;
	ServiceCallApi service;
	private EditText mEdittextSearchByNumber;
	private ImageView mImageViewSearch;
	private ProgressBar mRegistrationProgressBar;
	private TextView mEmpty_view;
	/**
	 * This field is reassigned to the list DBHelper returns on each database load. A remote search
	 * instead clears and refills it in place.
	 */
	List<TransactionHistoryData> transactionHistoryDataList = new ArrayList<TransactionHistoryData>();
	RechargeHistoryAdapter rechargeHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.transaction_history, frameLayout);
		mContext = this;
		mActivity_main_listview = (ListView) findViewById(R.id.activity_main_listview);
		mEdittextSearchByNumber = (EditText) findViewById(R.id.edittextSearchByNumber);
		mImageViewSearch = (ImageView) findViewById(R.id.imageViewSearch);
		mRegistrationProgressBar = (ProgressBar) findViewById(R.id.registrationProgressBar);
		mEmpty_view = (TextView) findViewById(R.id.empty_view);
		// Search input is capped at 20 characters.
		ApplicationConstant.setEditTextMaxLength(mEdittextSearchByNumber, 20);
		mImageViewSearch.setOnClickListener(this);
		// The first load always reads the local database; no network call happens until the user
		// searches.
		getRechargeHistory("CR");
	}

	private void getRechargeHistory(String request) {
		DBHelper dbHelper = new DBHelper(mContext);
		// If connectionType is missing it defaults to "", so the regular table and the visible
		// search controls are used.
		if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
			mEdittextSearchByNumber.setVisibility(View.GONE);
			mImageViewSearch.setVisibility(View.GONE);
			transactionHistoryDataList = dbHelper.getTransactionHistorySMS();
		} else {
			transactionHistoryDataList = dbHelper.getTransactionHistory();
		}
		// If the table is empty, no adapter is set, which is why updatedRefreshData checks for a
		// null adapter.
		if (transactionHistoryDataList.size() > 0) {
			rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList, RechargeHistory.this);
			mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
		} else {
			mEmpty_view.setText("No Record found");
			mEmpty_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads from the table getRechargeHistory reads (the SMS table in SMS mode).
	 */
	private void updatedRefreshData() {
		DBHelper dbHelper = new DBHelper(mContext);
		transactionHistoryDataList.clear();
		transactionHistoryDataList = PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS") ? dbHelper.getTransactionHistorySMS() : dbHelper.getTransactionHistory();
		// The adapter is still null here when the first load was empty; otherwise the freshly
		// loaded list is handed to the existing adapter.
		if (rechargeHistoryAdapter == null) {
			rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList, RechargeHistory.this);
			mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
		} else {
			rechargeHistoryAdapter.UpdateRefresh(transactionHistoryDataList);
		}
	}

	private void getRechargeHistoryByID(String request) {
		mRegistrationProgressBar.setVisibility(View.VISIBLE);
		ApplicationConstant.hideKeypad(RechargeHistory.this);
		mEmpty_view.setVisibility(View.GONE);
		// The adapter exists whenever the list has items, because every path that fills the list
		// also sets an adapter.
		if (transactionHistoryDataList != null && transactionHistoryDataList.size() > 0) {
			transactionHistoryDataList.clear();
			rechargeHistoryAdapter.notifyDataSetChanged();
		}
		Calendar now = Calendar.getInstance();
		String todaydate = ConvertDate.getDate(now.getTime());
		String todayTime = ConvertDate.getTime(now.getTime());
		String transId = ApplicationConstant.randomString(10);
		service = ApiServiceGenerator.createService(ServiceCallApi.class);
		Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN",
				PrefUtils.getFromPrefs(mContext, "userid", ""),
				PrefUtils.getFromPrefs(mContext, "password", ""),
				PrefUtils.getFromPrefs(mContext, "authno", ""),
				request, transId, todaydate, todayTime);

		result.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				mRegistrationProgressBar.setVisibility(View.GONE);
				try {
					if (response.body() != null) {
						String MyResult = response.body().string();
						System.out.println("postJSONRequest response.body : " + MyResult);
						// Compared with the pending screen, this branch also matches
						// "Error-Request received late", and every status text gets " Please Try
						// Again" appended.
						if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late")) {
							mEmpty_view.setText("" + MyResult + " Please Try Again");
							mEmpty_view.setVisibility(View.VISIBLE);
						} else {
							if (MyResult.contains("Number not found")) {
								mEmpty_view.setText("" + MyResult + " Please Try Again");
								mEmpty_view.setVisibility(View.VISIBLE);
							} else {
								// Entries are separated by ';', fields within an entry by whitespace
								String transactionDetails[] = MyResult.split(";");

								for (int i = 0; i < transactionDetails.length; i++) {
									// Entries starting with "Your", and entries without the five
									// whitespace-separated fields (date, time, number, amount,
									// status), are skipped.
									TransactionHistoryData transactionHistoryData = TransactionHistoryData.fromHistoryEntry(transactionDetails[i]);
									if (transactionHistoryData != null) {
										// Rows from a server search carry an empty current
										// balance.
										transactionHistoryData.setCurrentBal("");

										transactionHistoryDataList.add(transactionHistoryData);
									}
								}

								if (transactionHistoryDataList.size() > 0) {
									rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList, RechargeHistory.this);
									mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
								} else {
									mEmpty_view.setText("No Record found");
									mEmpty_view.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				mRegistrationProgressBar.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewSearch:
				if (TextUtils.isEmpty(mEdittextSearchByNumber.getText().toString().trim())) {
					mEdittextSearchByNumber.setError("Enter Number");
				} else {
					mEdittextSearchByNumber.setError(null);
					getRechargeHistoryByID("CR" + mEdittextSearchByNumber.getText().toString().trim());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {

		// The receiver listens only for the "DataRefresh" action, and only between onResume and
		// onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("DataRefresh"));

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This case-insensitive check repeats the action match already made by the
			// IntentFilter.
			if (intent.getAction().equalsIgnoreCase("DataRefresh")) {
				updatedRefreshData();
			}
		}
	};
}
