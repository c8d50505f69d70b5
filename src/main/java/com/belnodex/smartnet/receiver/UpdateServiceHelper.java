/*
 * Fetches recharge statuses from the server, writes them into the local database through DBHelper,
 * and then sends a local "DataRefresh" broadcast so that open screens reload. updateData checks
 * one recharge by its reference ("GIVESTATUS") and shows a progress dialog until the reply or a
 * failure arrives. updatePendingRechargeStatus, called on each AlarmReceiver tick, asks the server
 * for pending results ("SENDPENDING") only when the database still has pending ids. It passes the
 * reply through parseString to callUpdateRecord. Both methods read the user id, password and auth
 * number from preferences and send fixed device and request-type values. Their calls are enqueued,
 * so the database writes happen later, inside the Retrofit callbacks.
 */
package com.belnodex.smartnet.receiver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateServiceHelper {
    /**
     * The one context used for DBHelper, preferences and LocalBroadcastManager; it is set only in
     * the constructor.
     */
    public Context mContext;
    /**
     * Rebuilt by ApiServiceGenerator at the start of each request, which replaces the previous
     * instance.
     */
    ServiceCallApi service;
    PrefUtils prefs;

    public UpdateServiceHelper(Context context) {
        try {
            mContext = context;
        } catch (Exception e) {

        }
    }

    public void updateData(final String marsrefId, final String marshId, final ProgressDialog progressDialog) {
        final DBHelper dbHelper = new DBHelper(mContext);
        // `progressDialog` must be non-null here because show() is called directly. Each callback
        // path below dismisses it.
        progressDialog.show();
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        Call<ResponseBody> result = service.getPendingRechargeStatus("0471", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                prefs.getFromPrefs(mContext, "password", ""), prefs.getFromPrefs(mContext, "authno", ""), "GIVESTATUS", marsrefId
        );

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response.body() != null) {
                    try {
                        String MyResult = response.body().string();
                        // These fixed replies, and any reply containing "reference", carry no
                        // status. In these cases nothing is written and no refresh is broadcast.
                        if (!MyResult.equals("Request sent. No response from device") && !MyResult.equals("Invalid Reference-Duplicate") && !MyResult.equals("Request send Error-1") && !MyResult.equals("Error-Request received late") && !MyResult.contains("reference")) {
                            String status;

                            // The reply is a list of key=value fields separated by ';'. Index 2
                            // holds the status, 3 the transid and 6 the curbal. For example,
                            // "a;b;status=CONFIRM;transid=T1,x;d;e;curbal=120" is stored as
                            // SUCCESS with trans id "T1" and balance "120".
                            String[] transDrtails = MyResult.split(";");
                            if (transDrtails[2].replace("status=", "").equals("PENDING")) {
                                status = "Pending";
                                // The PENDING branch only strips the "transid=" and "curbal="
                                // prefixes. Unlike the other branches it keeps any text after a
                                // comma in the trans id.
                                dbHelper.upDateRechargeStatus(status, marsrefId, transDrtails[3].replace("transid=", "").trim(), transDrtails[6].replace("curbal=", ""));
                            } else if (transDrtails[2].replace("status=", "").equals("CONFIRM")) {
                                status = "SUCCESS";
                                dbHelper.upDateRechargeStatus(status, marsrefId, transDrtails[3].split("=")[1].split(",")[0].replace("transid=", "").trim(), transDrtails[6].split("=")[1].replace("curbal=", ""));
                            } else if (transDrtails[2].replace("status=", "").equals("FAILURE")) {
                                status = "FAILURE";
                                dbHelper.upDateRechargeStatus(status, marsrefId, transDrtails[3].split("=")[1].split(",")[0].replace("transid=", "").trim(), transDrtails[6].split("=")[1].replace("curbal=", ""));
                            } else {
                                status = "Pending";
                                dbHelper.upDateRechargeStatus(status, marsrefId, transDrtails[3].split("=")[1].split(",")[0].replace("transid=", "").trim(), transDrtails[6].split("=")[1].replace("curbal=", ""));
                            }

                            // The broadcast is sent only after a row has been updated.
                            Intent myIntent = new Intent("DataRefresh");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                } else {
                    // Retrofit gives a null body for non-2xx replies, so the dialog is closed and
                    // nothing is stored.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    System.out.println("response failedError");

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("response failed" + t.getMessage());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            }
        });
    }

    public void updatePendingRechargeStatus() {
        final DBHelper dbHelper = new DBHelper(mContext);
        // The ids only decide whether to ask the server at all. When the list is empty, no request
        // is made, and the reply itself says which record to update.
        final List<String> myPendingRecharges = dbHelper.getPendingRechargeId();
        if (myPendingRecharges.size() != 0) {
            service = ApiServiceGenerator.createService(ServiceCallApi.class);
            Call<ResponseBody> result = service.sendPendingRechargeStatus("0471", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                    prefs.getFromPrefs(mContext, "password", ""), prefs.getFromPrefs(mContext, "authno", ""), "SENDPENDING"
            );

            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only HTTP 200 is handled; other status codes are ignored and nothing is
                    // logged.
                    if (response.code() == 200) {
                        String resultResponse = null;
                        try {
                            resultResponse = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (resultResponse != null) {
                            System.out.println("response.body() : " + resultResponse);
                            // This exact text means the server has nothing to report, so no row is
                            // touched.
                            if (!resultResponse.equals("No Pending responses")) {
                                parseString(resultResponse);
                            }

                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.println("response failed" + t.getMessage());
                }
            });
        }

    }

    /**
     * Reads the fields of the first record, starting at the first "number": 0 number, 1 amount, 2
     * status, 3 yourref, 4 marsref and 5 curbal. Field 6 (transid) is read only when the status is
     * "SUCCESS AND CONFIRM". For example,
     * "number=98;amount=50;status=SUCCESS;yourref=R1;marsref=M1;curbal=200" is stored as Pending
     * with trans id "NA". Any exception, such as a reply without "number" or with too few fields,
     * is swallowed: nothing is stored and no broadcast is sent.
     */
    private void parseString(String resultResponse) {
        String number, amount, status, yourref, marsref, moneyleft, transID = "NA";
        try {
            int inedxOfNumber = resultResponse.indexOf("number");
            String[] splittedResponse = resultResponse.substring(inedxOfNumber, resultResponse.length()).split(";");
            number = splittedResponse[0].replace("number=", "").trim();
            amount = splittedResponse[1].replace("amount=", "").trim();
            status = splittedResponse[2].replace("status=", "").trim();
            // A confirmed success becomes SUCCESS with a real trans id; a plain SUCCESS is not yet
            // final and is stored as Pending. Any other status text is stored unchanged.
            if (status.equalsIgnoreCase("SUCCESS AND CONFIRM")) {
                transID = splittedResponse[6].replace("transid=", "").trim();
                status = "SUCCESS";
            } else if (status.equalsIgnoreCase("SUCCESS")) {
                status = "Pending";
            }

            yourref = splittedResponse[3].replace("yourref=", "").trim();
            marsref = splittedResponse[4].replace("marsref=", "").trim();
            moneyleft = splittedResponse[5].replace("curbal=", "").trim();
            // The current balance is passed as empty and the server's curbal goes in as the
            // closing balance. transID stays "NA" unless the recharge was confirmed.
            callUpdateRecord(number, amount, status, yourref, marsref, transID, "", moneyleft);
            Intent myIntent = new Intent("DataRefresh");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens its own DBHelper and passes the values through in order; `marshId` is the trans id
     * chosen by parseString.
     */
    private void callUpdateRecord(String number, String amount, String status, String yourref, String marshref, String marshId, String currentbal, String closebal) {
        DBHelper dbHelper = new DBHelper(mContext);
        dbHelper.upDateTransactionData(number, amount, status, yourref, marshref, marshId, currentbal, closebal);
    }
}
