/*
 * Fetches the account's current balance from a remote service and passes the parsed amount to a
 * caller-supplied listener. getbalance builds a request from fixed codes, the stored login values,
 * a random 10-character transaction id and today's date and time. It shows a progress dialog and
 * sends the call asynchronously through Retrofit. The callback dismisses the dialog on every
 * outcome and calls the listener only when the reply carries the balance phrase, so errors and
 * other replies end silently.
 */
package com.belnodex.smartnet.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceCheck {

    private PrefUtils prefs;
    ServiceCallApi service;
    Activity mActivity;
    /**
     * Receives the balance at most once per getbalance call, from inside the Retrofit callback.
     */
    getCurrentBalance mListener;

    public BalanceCheck(Activity mContext, getCurrentBalance getCurrentbalance) {
        mActivity = mContext;
        mListener = getCurrentbalance;
    }

    /**
     * Callback contract: implementers get the amount as a double already parsed from the reply
     * text.
     */
    public interface getCurrentBalance {
        void userCurrentBalance(double currentBalance);
    }

    public void getbalance() {
        String requestCommand = "CB";
        Calendar calendar = Calendar.getInstance();
        String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());
        String transId = ApplicationConstant.randomString(10);

        // Declared final so the anonymous Callback below can capture it and dismiss it in each
        // branch.
        final ProgressDialog finalProgressDialog = CustomProgressDialog.ctor(mActivity);

        finalProgressDialog.show();
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        Call<ResponseBody> result = service.rechargeMobile("0471",
                "EXIN",
                PrefUtils.getFromPrefs(mActivity, "userid", ""),
                PrefUtils.getFromPrefs(mActivity, "password", ""),
                PrefUtils.getFromPrefs(mActivity, "authno", ""),
                requestCommand,
                transId,
                todaysDate,
                todaysTime);

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {



                // The isShowing guard makes the later dismiss checks no-ops once this one has run.
                if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                    finalProgressDialog.dismiss();
                }

                if (response.body() != null) {
                    try {

                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }

                        // An HTTP error status leaves body() null and takes the branch below.
                        String MyResult = response.body().string();

                        // A reply equal to any of these four exact strings is dropped without
                        // calling the listener.
                        if (!MyResult.equals("Request sent. No response from device")
                                && !MyResult.equals("Invalid Reference-Duplicate")
                                && !MyResult.equals("Request send Error-1")
                                && !MyResult.equals("Error-Request received late")) {

                            // Also drops any reply containing "Request" (case-sensitive) and the
                            // all-uppercase "REQUEST".
                            if (!MyResult.contains("Request") && !MyResult.equals("REQUEST") ) {

                                try {

                                    if (MyResult.contains("Your current Balance is")) {
                                        // The amount is the first word after the prefix
                                        String balance = MyResult.replace("Your current Balance is", "").trim();
                                        // Example: "Your current Balance is 125.50 left" becomes
                                        // "125.50 left", splits on whitespace to "125.50", giving
                                        // 125.5; a non-numeric first word throws
                                        // NumberFormatException, caught below, so no callback.
                                        Double balanceMoney = new Double(balance.split("\\s")[0].trim());

                                        mListener.userCurrentBalance(balanceMoney);

                                    }
                                } catch (Exception ex) {

                                }

                            }
                        }

                    } catch (IOException e) {
                        // A failed body read is only logged; the listener is not told.
                        e.printStackTrace();

                    }

                } else {
                    if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                        finalProgressDialog.dismiss();
                    }

                }

            }

            // Transport failures only close the dialog; the listener is never called here.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {


                if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                    finalProgressDialog.dismiss();
                }

            }
        });

    }
}
