/*
 * Fetches pending recharge entries from the remote service and lists them, and lets the user look
 * one up by reference id. onCreate places the shared transaction_history layout inside the
 * parent's frameLayout and starts a fetch with the fixed "SENDPENDING" command. The search icon
 * runs the same fetch with "CR" plus the typed text. getRechargeHistory empties the shared list,
 * then sends the command with the stored userid, password and authno, a fresh 10-character
 * transaction id and the current date and time. Its asynchronous callback either shows a status
 * text in the empty view or parses the ';'-separated reply into a new adapter.
 */
package com.belnodex.smartnet.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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

public class PendingRechargeHistory extends MainActivity implements View.OnClickListener {
	PrefUtils prefs;
	Context mContext;
	private ListView mActivity_main_listview;
	ServiceCallApi service;
	private EditText mEdittextSearchByNumber;
	private ImageView mImageViewSearch;
	private ProgressBar mRegistrationProgressBar;
	private TextView mEmpty_view;
	/**
	 * Reused across fetches: it is emptied at the start of each request and refilled in the
	 * callback, and the adapter built from it holds this same list.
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
		// The shared search field takes a reference id here, so its input type is switched to
		// plain text.
		mEdittextSearchByNumber.setHint("ref id");
		mEdittextSearchByNumber.setInputType(InputType.TYPE_CLASS_TEXT);
		mImageViewSearch.setOnClickListener(this);
		getRechargeHistory("SENDPENDING");
	}

	private void getRechargeHistory(String request) {
		mRegistrationProgressBar.setVisibility(View.VISIBLE);
		ApplicationConstant.hideKeypad(PendingRechargeHistory.this);
		mEmpty_view.setVisibility(View.GONE);
		// The list is blanked while the request runs. The adapter is never null here, because
		// items are only added right before an adapter is created in onResponse.
		if (transactionHistoryDataList != null && transactionHistoryDataList.size() > 0) {
			transactionHistoryDataList.clear();
			rechargeHistoryAdapter.notifyDataSetChanged();
		}
		Calendar now = Calendar.getInstance();
		String todaydate = ConvertDate.getDate(now.getTime());
		String todayTime = ConvertDate.getTime(now.getTime());
		// A new random 10-character id is generated for every request.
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
				// The progress bar is hidden before any checks, so it also clears on a null body
				// or a read error.
				mRegistrationProgressBar.setVisibility(View.GONE);
				try {
					// Retrofit gives a null body for unsuccessful HTTP replies, which leaves the
					// screen blank with no message.
					if (response.body() != null) {
						String MyResult = response.body().string();
						System.out.println("postJSONRequest response.body : " + MyResult);
						// These exact server strings, and a "Number not found" reply, mean no
						// history was returned and are shown as-is in the empty view.
						if (MyResult.equals("Request sent. No response from device")||MyResult.equals("Invalid Reference-Duplicate" ) || MyResult.equals("Request send Error-1") || MyResult.contains("Number not found")) {
							mEmpty_view.setText("" + MyResult);
							mEmpty_view.setVisibility(View.VISIBLE);
						} else {
							// Entries are separated by ';', fields within an entry by whitespace
							String transactionDetails[] = MyResult.split(";");

							for (int i = 0; i < transactionDetails.length; i++) {
								// Entries whose first word is "Your", and entries with fewer than five
								// whitespace-separated fields, are skipped rather than parsed.
								TransactionHistoryData transactionHistoryData = TransactionHistoryData.fromHistoryEntry(transactionDetails[i]);
								if (transactionHistoryData != null) {
									transactionHistoryDataList.add(transactionHistoryData);
								}
							}
							// If every entry is skipped, for example in a reply "Your x;a b", the
							// list stays empty and "No Record found" is shown instead of an
							// adapter.
							if (transactionHistoryDataList.size() > 0) {
								rechargeHistoryAdapter = new RechargeHistoryAdapter(getApplicationContext(), transactionHistoryDataList, PendingRechargeHistory.this);
								mActivity_main_listview.setAdapter(rechargeHistoryAdapter);
							} else {
								mEmpty_view.setText("No Record found");
								mEmpty_view.setVisibility(View.VISIBLE);
							}
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// A network failure only hides the progress bar: the list stays cleared and the
				// empty view stays hidden.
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
					// The text is trimmed before it is sent, so typing " 12345 " sends "CR12345".
					getRechargeHistory("CR" + mEdittextSearchByNumber.getText().toString().trim());
				}
				break;
			default:
				break;
		}
	}
}
