/*
 * Sends a wallet transfer to another user id. onClick checks the id, amount and pin in that order,
 * shows an error on the first empty field and stops there, and otherwise builds an "ST" command.
 * In SMS mode the command goes through ApplicationConstant.FetchInfo to the stored server_number,
 * and a SUCCESS row is written to the SMS table at once without waiting for any reply. Otherwise
 * the command is posted to the remote service with the stored credentials while a progress dialog
 * is shown. Only a reply containing "Transferred" is recorded in the non-SMS table and clears the
 * inputs; other replies appear in an error dialog.
 */
package com.belnodex.smartnet.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class WalletTransferActivity extends MainActivity implements View.OnClickListener {

	PrefUtils prefs;
	Context mContext;
	private EditText mUserIdEdittext;
	private EditText mAmountEdittext;
	private EditText mPinEdittext;
	private Button mTransfer_button;
	ServiceCallApi service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(
				R.layout.wallet_transfer, frameLayout);

		bindViews();
	}

	public void bindViews() {
		mContext = this;
		mUserIdEdittext = (EditText) findViewById(R.id.userIdEdittext);
		mAmountEdittext = (EditText) findViewById(R.id.amountEdittext);
		mPinEdittext = (EditText) findViewById(R.id.pinEdittext);
		mTransfer_button = (Button) findViewById(R.id.transfer_button);
		// Amount and pin are each limited to five characters.
		ApplicationConstant.setEditTextMaxLength(mAmountEdittext, 5);
		ApplicationConstant.setEditTextMaxLength(mPinEdittext, 5);
		mTransfer_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.transfer_button:

				// Date, time and transId are computed once per tap, so the request and the stored
				// database row share the same values.
				final Calendar now = Calendar.getInstance();
				String todaydate = ConvertDate.getDate(now.getTime());
				String todayTime = ConvertDate.getTime(now.getTime());
				String transId = ApplicationConstant.randomString(10);
				// The keypad is hidden on every tap, even when validation then fails.
				ApplicationConstant.hideKeypad(WalletTransferActivity.this);

				if (TextUtils.isEmpty(mUserIdEdittext.getText().toString().trim())) {
					mUserIdEdittext.setError("Enter ID");
				} else {
					mUserIdEdittext.setError(null);
					if (TextUtils.isEmpty(mAmountEdittext.getText().toString().trim())) {
						mAmountEdittext.setError("Enter Amount");
					} else {
						mAmountEdittext.setError(null);
						if (TextUtils.isEmpty(mPinEdittext.getText().toString().trim())) {
							mPinEdittext.setError("Enter Pin");
						} else {
							mPinEdittext.setError(null);
							// Command format: "ST <userId>A<amount>P<pin>"
							final String request = "ST " + mUserIdEdittext.getText().toString().trim() + "A" + mAmountEdittext.getText().toString().trim() + "P" + mPinEdittext.getText().toString().trim();
							if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
								ApplicationConstant.FetchInfo(this, mContext, TelephonyInfo.getInstance(this).isDualSIM(), request, PrefUtils.getFromPrefs(mContext, "server_number", ""));
								DBHelper dbHelper = new DBHelper(mContext);
								// The SMS path stores an empty balance and status "SUCCESS" as
								// soon as the message is handed off.
								dbHelper.InsertWalletTransferDataSMS(transId, todaydate, todayTime, PrefUtils.getFromPrefs(mContext, "userid", ""), mUserIdEdittext.getText().toString().trim(), mAmountEdittext.getText().toString().trim(), "", "SUCCESS");
							} else {
								final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
								progressDialog.show();
								service = ApiServiceGenerator.createService(ServiceCallApi.class);
								Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN",
										PrefUtils.getFromPrefs(mContext, "userid", ""),
										PrefUtils.getFromPrefs(mContext, "password", ""),
										PrefUtils.getFromPrefs(mContext, "authno", ""),
										request, transId, todaydate, todayTime);
								result.enqueue(new Callback<ResponseBody>() {
									@Override
									public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
										// The dialog is dismissed on both the response and failure
										// paths, before the reply is examined.
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										if (response.body() != null) {
											try {
												final String MyResult = response.body().string();
												// The suffix is joined with no space, so the dialog
												// reads for example "Request send Error-1Please Try
												// Again".
												if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late")) {
													ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
												} else {
													// The checks run in order and the first match wins,
													// so a reply containing both "PIN Error" and
													// "Transferred" is shown as an error and not stored.
													if (MyResult.contains("PIN Error")) {
														ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
													} else if (MyResult.contains("Insufficient balance")) {
														ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
													} else if (MyResult.contains("Transfer amount cannot")) {
														ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
													} else if (MyResult.contains("Transferred")) {
														// The reply is split on single whitespace
														// characters, and word index 10 is stored as the
														// balance; a shorter reply stores no balance.
														String[] transactionDetails = MyResult.split("\\s");
														DBHelper dbHelper = new DBHelper(mContext);
														// The id and amount are read again from the input
														// fields here, before they are cleared below.
														dbHelper.InsertWalletTransferData(transId, todaydate, todayTime, PrefUtils.getFromPrefs(mContext, "userid", ""), mUserIdEdittext.getText().toString().trim(), mAmountEdittext.getText().toString().trim(), transactionDetails.length > 10 ? transactionDetails[10] : "", "SUCCESS");
														ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "", MyResult);
														supportInvalidateOptionsMenu();
														// The inputs are cleared only after a recorded
														// transfer; on any error they are kept so the user
														// can retry.
														mAmountEdittext.setText("");
														mPinEdittext.setText("");
														mUserIdEdittext.setText("");

													} else {
														ApplicationConstant.DisplayMessageDialog(WalletTransferActivity.this, "Error", MyResult + "Please Try Again");
													}
												}
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onFailure(Call<ResponseBody> call, Throwable t) {
										// On a network failure the dialog is closed with no
										// message, nothing is stored and the inputs are kept.
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								});
							}
						}
					}
				}

				break;

			default:

				break;
		}
	}
}
