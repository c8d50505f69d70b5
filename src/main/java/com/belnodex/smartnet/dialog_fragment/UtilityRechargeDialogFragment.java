/*
 * Collects a utility bill payment in a dialog: consumer number, operator, an optional state code,
 * customer name and bill period, and an amount, with some fields prefilled from the arguments
 * bundle. The recharge button checks the fields, asks BalanceCheck for the current balance and, in
 * its callback, builds one request command. The command goes out as an SMS or through a Retrofit
 * call, chosen by the "connectionType" preference. Depending on the outcome, a Pending row is
 * written through insertIntoDatabase. The operator picker and the two date pickers report back
 * through listener callbacks that overwrite mOpCode and the bill period fields.
 */
package com.belnodex.smartnet.dialog_fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.OperatorSelectionDialogMobile;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;
import com.belnodex.smartnet.receiver.UpdateServiceHelper;
import com.belnodex.smartnet.utils.BalanceCheck;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the operator dialog's completion listener so that dialog can hand its choice back
 * here, and one click listener serves all four clickable views through a switch on view id.
 */
public class UtilityRechargeDialogFragment extends DialogFragment implements OperatorSelectionDialogMobile.OnCompleteListenerMobile, View.OnClickListener{

    private ImageView mImageViewPicNumber;
    private EditText mEdit_consumernumber,mMobile_operator,mEdit_customerName,mEdit_billPeriodFrom, mEdit_billPeriodTo,
            mStateCode, mAmount_editText;
    private Button mRecharge_button;
    private LinearLayout mLayoutSelectOperator;
    private Context mContext;
    private PrefUtils prefs;
    ServiceCallApi service;
    /**
     * Becomes the prefix of the request command; it starts from the "OPID" argument and is
     * replaced whenever onCompleteMobile delivers a new operator.
     */
    String mOpCode = "";
    /**
     * Set once when the fragment is built and only read as the starting day of both pickers, so a
     * picker always opens on that day, not on the date chosen before.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * From and To calendars keep the picked days only long enough to format them into the two text
     * fields; the request reads the text, not these objects.
     */
    Calendar myFromCalender = Calendar.getInstance();
    Calendar myToCalender = Calendar.getInstance();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * input arrives through setArguments instead.
     */
    public UtilityRechargeDialogFragment(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        // A fresh LayoutParams replaces the window's attributes with defaults plus centred
        // gravity; the size is set later in onStart.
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
            // The dialog window exists by onStart, so the size is forced to wrap the content here.
            // getDialog is null when the fragment is not shown as a dialog, hence the check.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.utility_dailog, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        mContext = getActivity();
        mEdit_consumernumber = (EditText) rootView.findViewById(R.id.edit_consumernumber);
        mImageViewPicNumber  = (ImageView) rootView.findViewById(R.id.imageViewPicNumber);
        mLayoutSelectOperator = (LinearLayout) rootView.findViewById(R.id.LayoutSelectOperator);
        mMobile_operator = (EditText) rootView.findViewById(R.id.mobile_operator);
        mStateCode = (EditText) rootView.findViewById(R.id.stateCode);
        mEdit_customerName = (EditText) rootView.findViewById(R.id.edit_customerName);

        mEdit_billPeriodFrom = (EditText) rootView.findViewById(R.id.edit_billPeriod);
        mEdit_billPeriodTo = (EditText) rootView.findViewById(R.id.edit_billPeriodTo);
        mAmount_editText = (EditText) rootView.findViewById(R.id.amount_editText);
        mRecharge_button = (Button) rootView.findViewById(R.id.recharge_button);
        mRecharge_button.setOnClickListener(this);
        mMobile_operator.setOnClickListener(this);
        mEdit_billPeriodFrom.setOnClickListener(this);
        mEdit_billPeriodTo.setOnClickListener(this);

        // Requires an arguments bundle; getArguments returns null without one and this line would
        // throw. A missing key yields null, which leaves the text field empty.
        mOpCode = getArguments().getString("OPID");
        mEdit_consumernumber.setText(getArguments().getString("NUMBER"));
        mMobile_operator.setText(getArguments().getString("OPERATOR"));
        mAmount_editText.setText(getArguments().getString("AMOUNT"));
    }
    private void LoadOperator() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        OperatorSelectionDialogMobile operatorSelectionDialog = new OperatorSelectionDialogMobile();
        Bundle bundle = new Bundle();
        bundle.putString("SERVICETYPE","UTILITY");
        bundle.putString("frompage","UTILITY");
        operatorSelectionDialog.setArguments(bundle);
        // Makes this fragment the target, so the selection dialog can find it and call
        // onCompleteMobile with the picked operator.
        operatorSelectionDialog.setTargetFragment(this,0);
        operatorSelectionDialog.show(fm, "operatorSelectionDialog");
    }

    @Override
    public void onCompleteMobile(String opId, String operatorName, String opType, String frompage, String extra1, String extra2) {
        mMobile_operator.setText(operatorName);
        mOpCode = opId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_billPeriod:
                // Both pickers use the same tag and open on myCalendar's day; only the listener
                // passed in decides which field the result lands in.
                DatePickerDialog dpd = DatePickerDialog.newInstance(myDatePickerDialogFromDate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                dpd.setAccentColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                break;
            case R.id.edit_billPeriodTo:
                DatePickerDialog dpdEndDate = DatePickerDialog.newInstance(myDatePickerDialogEndDate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dpdEndDate.show(getActivity().getFragmentManager(), "Datepickerdialog");
                dpdEndDate.setAccentColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                break;
            case R.id.mobile_operator:
                LoadOperator();
                break;
            case R.id.recharge_button:
                // Checks run in order (consumer number, operator, amount); the first empty one
                // gets an error and focus, and the click ends there without sending.
                if (TextUtils.isEmpty(mEdit_consumernumber.getText().toString().trim())){
                    mEdit_consumernumber.setError("Enter Consumer Number");
                    mEdit_consumernumber.requestFocus();
                    return;
                }else{
                    mMobile_operator.setError(null);
                }
                if (TextUtils.isEmpty(mMobile_operator.getText().toString().trim())){
                    mMobile_operator.setError("Select Operator");
                    mMobile_operator.requestFocus();
                    return;
                }else{
                    mMobile_operator.setError(null);
                }
                if (TextUtils.isEmpty(mAmount_editText.getText().toString().trim())){
                    mAmount_editText.setError("Enter Amount");
                    mAmount_editText.requestFocus();
                    return;
                }else{
                    mAmount_editText.setError(null);
                }
                // The bill period is optional. It is only checked when From is filled, and then To
                // is required; a To date with an empty From is ignored and billPeriod stays empty.
                String billPeriod = "";
                if (!TextUtils.isEmpty(mEdit_billPeriodFrom.getText().toString().trim())){
                    if (TextUtils.isEmpty(mEdit_billPeriodTo.getText().toString().trim())){
                        mEdit_billPeriodTo.requestFocus();
                        mEdit_billPeriodTo.setError("Enter To Date");
                        return;
                    }else{
                        // Joins the two MM/dd/yyyy labels with a literal "TO" between them and no
                        // commas, which later keeps the trailing-comma trim from touching it.
                        billPeriod = (mEdit_billPeriodFrom.getText().toString().trim()+"TO"+mEdit_billPeriodTo.getText().toString().trim());

                    }
                }
                // A final copy is needed because the anonymous callback below captures it.
                final String finalBillPeriod = billPeriod;
                // Sending waits until BalanceCheck reports the balance. The text fields are read
                // when the callback runs, so edits made in between go into the request.
                BalanceCheck balanceCheck = new BalanceCheck(getActivity(), new BalanceCheck.getCurrentBalance() {
                    @Override
                    public void userCurrentBalance(double balance) {
                        sendDataToServer(mEdit_consumernumber.getText().toString().trim(),
                                mMobile_operator.getText().toString().trim(),
                                mStateCode.getText().toString().trim(),
                                mAmount_editText.getText().toString().trim(),
                                mEdit_customerName.getText().toString().trim(),
                                finalBillPeriod,balance);
                    }
                });
                balanceCheck.getbalance();
                break;
        }
    }

    /**
     * Builds the request command, stamps it with today's date, time and a fresh transaction id,
     * and then takes either the SMS branch or the network branch.
     */
    private void sendDataToServer(String consumerNumber, String operator, String stateCode, String amount, String customerName, String billPeriod,double balance) {
        String requestCommand;
        String code = "";
        // A non-empty state code carries its own trailing comma so it can sit in front of the next
        // part; an empty one adds nothing.
        if (stateCode.isEmpty()){
            code ="";
        }else{
            code = stateCode + ",";
        }

        // Example: op code "EB", number "123", state "S1", no name, period "P" gives "EB123,S1,P"
        // and then "EB123,S1,PA500" for amount 500. With no state, name or period it gives
        // "EB123,", and the trim turns it into "EB123A500".
        if (customerName.isEmpty()){
             requestCommand = mOpCode + consumerNumber + "," + code + billPeriod;
        }else{
             requestCommand = mOpCode + consumerNumber + "," + code + customerName + "," + billPeriod;
        }
        // Drop the trailing comma (none after a bill period), then append the amount
        requestCommand=(requestCommand.endsWith(",")?requestCommand.substring(0,requestCommand.length()-1):requestCommand)+"A"+amount;
        Calendar calendar = Calendar.getInstance();
        String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());
        // The same ten-character id goes into the request and the database row, which lets later
        // status updates find the matching row.
        String transId = ApplicationConstant.randomString(10);
        // Only the exact value "SMS" picks the SMS branch; any other value, including an unset
        // preference, goes over the network.
        if (PrefUtils.getFromPrefs(mContext, "connectionType",
                "").equals("SMS"))  {
            getDialog().dismiss();
            String opBalance = DashBoardFragment.currentBalance;
            // Closing balance is the dashboard balance minus the amount, e.g. "1000" and "250"
            // give "750.0". Both strings must parse as numbers, or parseDouble throws.
            String closingBalance = String.valueOf((Double.parseDouble(DashBoardFragment.currentBalance))-
                    (Double.parseDouble(amount)));

            insertIntoDatabase(consumerNumber, operator, amount, todaysDate, todaysTime, transId,
                    "", "SMS", mOpCode, opBalance, closingBalance);
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            // Sends the command to the server number stored in preferences; the dual-SIM flag is
            // passed along for the send.
            ApplicationConstant.FetchInfo(getActivity(),mContext,telephonyInfo.isDualSIM(), requestCommand,
                    PrefUtils.getFromPrefs(mContext,"server_number", ""));
        }else {

            final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
            progressDialog.show();
            service = ApiServiceGenerator.createService(ServiceCallApi.class);
            Call<ResponseBody> result = null;
            // The user id, password and auth number come from preferences, and the request
            // command, transaction id, date and time from above.
            result = service.rechargeMobile("0471", "EXIN",
                    PrefUtils.getFromPrefs(mContext, "userid", ""),
                    PrefUtils.getFromPrefs(mContext, "password", ""),
                    PrefUtils.getFromPrefs(mContext, "authno", ""), requestCommand, transId,
                    todaysDate, todaysTime);
            // The call runs asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, so dialogs and views can be touched here.
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Retrofit leaves body null for non-success HTTP codes, so those only get the
                    // generic error message.
                    if (response.body() != null) {
                        String MyResult = null;
                        try {
                            MyResult = response.body().string();
                            // These replies mean the request failed, so it is logged as FAILURE
                            // with opening and closing balance both left at the dashboard balance,
                            // and a retry the same day is logged anew.
                            if (MyResult.equals("Request sent. No response from device") ||
                                    MyResult.equals("Invalid Reference-Duplicate") ||
                                    MyResult.equals("Request send Error-1")||
                                    MyResult.equals("Error-Request received late")) {
                                insertIntoDatabase(consumerNumber, operator, amount, todaysDate, todaysTime, transId,
                                        "","GPRS",mOpCode,DashBoardFragment.currentBalance,DashBoardFragment.currentBalance);
                                new DBHelper(mContext).upDateRechargeStatus("FAILURE", transId, "", DashBoardFragment.currentBalance);
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                            }else if(MyResult.equals("RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR")) {
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                            } else {
                                if (MyResult.contains("ACCEPTED")) {
                                    if (getDialog() != null) getDialog().dismiss();
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Submission Successfully", MyResult);
                                    mAmount_editText.setText("");
                                    mMobile_operator.setText("");
                                    // Example: "REQUEST ACCEPTED ref=AB12" gives "AB12". If the
                                    // prefix is absent, the whole trimmed reply is stored as the
                                    // reference.
                                    String marsREf = MyResult.replace("REQUEST ACCEPTED ref=", "").trim();
                                    // The opening balance comes from BalanceCheck, while the
                                    // closing balance is worked out from the dashboard's cached
                                    // balance minus the amount.
                                    String opBalance = String.valueOf(balance);
                                    String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) -
                                            Double.parseDouble(amount));
                                    insertIntoDatabase(consumerNumber, operator, amount, todaysDate, todaysTime, transId, marsREf, "GPRS", mOpCode,opBalance,closingBalance);
                                    // After the row is stored, pending statuses are refreshed and
                                    // a "BalanceRefresh" local broadcast tells listeners to reload
                                    // the balance.
                                    new UpdateServiceHelper(mContext).updatePendingRechargeStatus();
                                    Intent myIntent = new Intent("BalanceRefresh");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);

                                } else {
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                        }
                        System.out.println("postJSONRequest response.body : " + MyResult);
                    } else {
                        ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    System.out.println("response failed" + t.getMessage());
                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                }
            });

        }
    }
    /**
     * Writes one Pending recharge row unless a Pending row with the same number, operator, amount
     * and date already exists, so a second request on the same day is silently skipped. GPRS rows also
     * store the closing balance and refresh the options menu; SMS rows store no closing balance.
     */
    public void insertIntoDatabase(String number, String operator, String amopunt, String todaysDate,
                                   String todaysTime, String transId, String marsREf, String connectionType,
                                   String opcode,String opBalance,String closingBal){
        // A new DBHelper is built for each call. The connection type picks the insert method, and
        // the SMS insert has no closing-balance parameter.
        DBHelper dbHelper = new DBHelper(mContext);

        // The duplicate check matches number, operator, amount, date and the "Pending" status, but
        // not the time or transaction id.
        if (dbHelper.checkPendingRecord(number, operator, amopunt, todaysDate, "Pending"))
        {
            System.out.print("All Ready Inserted Same Number, Same Amount and more.......");
        }else if (connectionType.equals("GPRS")){
            dbHelper.insertRechargeTransaction(number, operator, amopunt, todaysDate,
                    todaysTime, transId, marsREf, "Pending",
                    PrefUtils.getFromPrefs(mContext, "userid", ""),"UTILITY","",
                    opBalance,opcode,closingBal);
            // The activity may already be gone when this runs from a network callback, so the menu
            // is only refreshed while it is attached.
            if (getActivity() != null) getActivity().invalidateOptionsMenu();
        }else{
            dbHelper.insertRechargeTransactionSMS(number, operator, amopunt, todaysDate, todaysTime, transId,
                    marsREf, "Pending", PrefUtils.getFromPrefs(mContext, "userid", ""),
                    "UTILITY", "",opBalance,opcode);
        }
    }

    /**
     * Picking a From date clears the To field, so the recharge check then demands a To date picked
     * after this From date.
     */
    DatePickerDialog.OnDateSetListener myDatePickerDialogFromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            myFromCalender.set(Calendar.YEAR, year);
            myFromCalender.set(Calendar.MONTH, monthOfYear);
            myFromCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(mEdit_billPeriodFrom,myFromCalender);
            mEdit_billPeriodTo.setText("");
        }
    };
    DatePickerDialog.OnDateSetListener myDatePickerDialogEndDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            myToCalender.set(Calendar.YEAR, year);
            myToCalender.set(Calendar.MONTH, monthOfYear);
            myToCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel(mEdit_billPeriodTo,myToCalender);
        }
    };

    /**
     * Formats with Locale.US so the month/day/year digits stay the same whatever the device
     * language; this text is what goes into the bill period.
     */
    private void updateLabel(EditText ed_date,Calendar myNewCalendar) {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        ed_date.setText(sdf.format(myNewCalendar.getTime()));
    }
}
