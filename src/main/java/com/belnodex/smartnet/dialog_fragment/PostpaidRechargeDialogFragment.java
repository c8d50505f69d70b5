/*
 * Shows a centred dialog for paying a postpaid bill. It takes a number, an operator and an amount,
 * checks them, and sends a recharge command either by SMS or through a Retrofit call. The
 * arguments supply the starting opcode, operator, number and amount. The operator can be changed
 * through OperatorSelectionDialog, which reports back through onComplete and replaces the shared
 * opcode field used to build the command. Each submitted attempt is written to the local database
 * with a status chosen from the route and the server's reply text, and the contact icon fills the
 * number from a picked contact after asking for permission when needed.
 */
package com.belnodex.smartnet.dialog_fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.OperatorSelectionDialog;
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
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostpaidRechargeDialogFragment extends DialogFragment implements  View.OnClickListener,
        OperatorSelectionDialog.OnCompleteListener {

    private EditText mPhone_editText, mMobile_operator, mAmount_editText;
    private Button mRecharge_button;
    private TextView mview_plan_textView;
    Context mContext;
    private ImageView mImageViewPicNumber;
    private RelativeLayout mrelativeLayout2;

    /**
     * Operator code that starts every request command. It is read from the "OPERATOR_OPCODE"
     * argument in bindViews, then replaced by onComplete or by an operator result in
     * onActivityResult.
     */
    String opcode;
    PrefUtils prefs;
    ServiceCallApi service;

    /**
     * Request code for the contacts permission; onRequestPermissionsResult opens the picker only
     * when this code comes back granted.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * onActivityResult accepts an operator result only when both the request code and the result
     * code equal this value.
     */
    private int SELECTOPERATOR = 1101;
    /**
     * Request code for the contact picker; its result is read in onActivityResult.
     */
    private int CONTACTPICK = 301;


    public PostpaidRechargeDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new LayoutParams replaces the window's attributes, so only gravity is set here. The
        // width and height are set to wrap content later, in onStart.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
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
            // onStart runs after onCreateDialog, so this wrap-content size replaces the sizes from
            // the fresh LayoutParams set there.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.mobile_fragment, container, false);
        setStyle(0, 0);

        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        // mContext is taken from the hosting activity here, and the preference reads and DBHelper
        // below depend on it.
        mContext = getActivity();
        mPhone_editText = (EditText) rootView.findViewById(R.id.phone_editText);
        mMobile_operator = (EditText) rootView.findViewById(R.id.mobile_operator);
        mAmount_editText = (EditText) rootView.findViewById(R.id.amount_editText);
        mRecharge_button = (Button) rootView.findViewById(R.id.recharge_button);
        mImageViewPicNumber =  (ImageView) rootView.findViewById(R.id.imageViewPicNumber);
        mview_plan_textView = (TextView) rootView.findViewById(R.id.view_plan_textView);
        // The plan link and the second row are hidden, so this dialog shows only the number,
        // operator, amount and pay button.
        mview_plan_textView.setVisibility(View.GONE);
        mrelativeLayout2 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
        mrelativeLayout2.setVisibility(View.GONE);

        mImageViewPicNumber.setOnClickListener(this);
        mRecharge_button.setOnClickListener(this);

        // Caps typed input at 18 characters for the number and 5 for the amount, so the amount can
        // be at most 99999 as digits.
        ApplicationConstant.setEditTextMaxLength(mPhone_editText,18);
        ApplicationConstant.setEditTextMaxLength(mAmount_editText,5);

        mPhone_editText.setHint("Postpaid Number");
        // getArguments() must be non-null here. The caller passes the opcode, operator name,
        // number and amount under these four keys.
        this.opcode = getArguments().getString("OPERATOR_OPCODE");
        mMobile_operator.setText(getArguments().getString("OPERATOR"));
        mPhone_editText.setText(getArguments().getString("GETNUM"));
        mAmount_editText.setText(getArguments().getString("GETAMT"));
        mRecharge_button.setOnClickListener(this);
        mRecharge_button.setText("Pay Postpaid Bill");

        // Tapping the operator field opens the operator list rather than taking typed text.
        mMobile_operator.setOnClickListener(this);

    }


    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            case R.id.imageViewPicNumber:
                // Pick contact from Contact List
                picContact();
                break;

            case R.id.mobile_operator:
                // Select Operator from Operator List
                LoadOperator("0", "RECHARGETYPE", "P", "POSTPAID");
                break;

            case R.id.recharge_button:
                // Check Postpaid Mobile Number is Entered or Not
                if (TextUtils.isEmpty(mPhone_editText.getText().toString().trim())) {
                    mPhone_editText.setError("Enter Number");
                } else {
                    mPhone_editText.setError(null);
                    if (mPhone_editText.getText().toString().trim().length() > 0) {
                        mPhone_editText.setError(null);

                        // Check Operator is Entered or Not
                        if (TextUtils.isEmpty(mMobile_operator.getText().toString().trim())) {
                            mMobile_operator.setError("Enter Operator");

                        } else {
                            mMobile_operator.setError(null);

                            // Check Amount is Entered or Not
                            if (TextUtils.isEmpty(mAmount_editText.getText().toString().trim())) {
                                mAmount_editText.setError("Enter Amount");

                            } else {
                                mAmount_editText.setError(null);

                                // Get Entered Amount
                                double amount = Double.parseDouble(mAmount_editText.getText().toString().trim());

                                // Get Balance from SharedPref
                                double Remaing_amount = Double.parseDouble(prefs.getFromPrefs(mContext, "Balance", ""));

                                if (amount > Remaing_amount) {
                                    // Display Dialog for Insufficient Balance
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Response", "Insufficient balance please try again");
                                } else {

                                    // The recharge starts only from this callback, so it waits
                                    // until BalanceCheck delivers a balance. The balance value it
                                    // receives is not used in the decision.
                                    BalanceCheck balanceCheck = new BalanceCheck(getActivity(), new BalanceCheck.getCurrentBalance() {
                                        @Override
                                        public void userCurrentBalance(double balance) {
                                            RechargeMobile(mPhone_editText.getText().toString().trim(), mMobile_operator.getText().toString().trim(), mAmount_editText.getText().toString().trim());

                                        }
                                    });
                                    balanceCheck.getbalance();

                                    // The menu is refreshed once the balance request is
                                    // queued; the balance itself is reloaded after acceptance.
                                    getActivity().supportInvalidateOptionsMenu();

                                }
                            }
                        }

                    } else {
                        mPhone_editText.setError("Enter Valid Number");
                    }
                }
                break;
        }
    }

    private void LoadOperator(String flag, String rechargetype, String operatortype, String serviceType) {

        // setTargetFragment lets the selector hand its choice back to this fragment through
        // onComplete.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        OperatorSelectionDialog operatorSelectionDialog = new
                OperatorSelectionDialog();

        Bundle bundle = new Bundle();
        bundle.putString("SERVICETYPE", operatortype);
        bundle.putString("frompage", serviceType);
        operatorSelectionDialog.setArguments(bundle);
        operatorSelectionDialog.setTargetFragment(this, 0);
        operatorSelectionDialog.show(fm, "operatorSelectionDialog");
    }


    private void RechargeMobile(final String number, final String operator, final String amopunt) {
        ApplicationConstant.hideKeypad(getActivity());

        // The command is the opcode, the number, a literal "a" and the amount. For example, opcode
        // "XY", number "9876543210" and amount "500" give "XY9876543210a500".
        final String requestCommand = opcode + number + "a" + amopunt;

        Calendar calendar = Calendar.getInstance();

        // Date, time and a random 10-character id are fixed once per attempt, so the database row
        // and the request share the same values.
        final String todaysDate = ConvertDate.getDate(calendar.getTime());
        final String todaysTime = ConvertDate.getTime(calendar.getTime());
        final String transId = ApplicationConstant.randomString(10);

        // In SMS mode there is no server reply. The dialog closes at once and the row is stored as
        // "Pending" before the message is sent.
        if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
            getDialog().dismiss();

            String opBalance = DashBoardFragment.currentBalance;
            // The closing balance is the dashboard balance minus the amount, formatted as a
            // double. For example, "1000" minus "250" gives "750.0".
            String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) - Double.parseDouble(amopunt));

            insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, "", "Pending",
                    prefs.getFromPrefs(mContext, "userid", ""), "Mobile", opBalance, closingBalance, "SMS", opcode);

            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            // Sends requestCommand to the stored server number. The dual-SIM flag is passed so
            // FetchInfo can handle SIM choice.
            ApplicationConstant.FetchInfo(getActivity(), mContext, telephonyInfo.isDualSIM(), requestCommand, prefs.getFromPrefs(mContext, "server_number", ""));

        } else {
            final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
            progressDialog.show();

            service = ApiServiceGenerator.createService(ServiceCallApi.class);
            // The network route sends fixed values "0471" and "EXIN" together with the stored user
            // id, password and authno, plus the same command, id, date and time.
            Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                    prefs.getFromPrefs(mContext, "password", ""), prefs.getFromPrefs(mContext, "authno", ""),
                    requestCommand, transId, todaysDate, todaysTime);
            result.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                    // The progress dialog is dismissed first on both response and failure, so it
                    // never stays up after the call ends.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.body() != null) {
                        String MyResult = null;
                        try {
                            MyResult = response.body().string();

                            // These four exact replies mean the request was not carried out. They
                            // are stored as "FAILURE" with the opening and closing balance both
                            // equal to the current balance.
                            if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1") || MyResult.equals("Error-Request received late")) {

                                insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, "", "FAILURE",
                                        prefs.getFromPrefs(mContext, "userid", ""), getArguments().getString("opType"), DashBoardFragment.currentBalance, DashBoardFragment.currentBalance, "GPRS", opcode);
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");

                            } else {
                                // This reply is checked before the contains("ACCEPTED") test
                                // because it also contains "ACCEPTED". Without this order it would
                                // count as a success. It shows an error and writes no row.
                                if (MyResult.equals("RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR")) {
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                                } else if (MyResult.contains("ACCEPTED")) {
                                    // getDialog() is checked because the dialog may already be
                                    // gone when the reply arrives.
                                    if (getDialog() != null) getDialog().dismiss();

                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Submission Successfully", MyResult);

                                    mPhone_editText.setText("");
                                    mAmount_editText.setText("");
                                    mMobile_operator.setText("");

                                    // Strips the accept prefix to keep the server reference. For
                                    // example, "REQUEST ACCEPTED ref=12345" becomes "12345", which
                                    // is stored with the pending row.
                                    String marsREf = MyResult.replace("REQUEST ACCEPTED ref=", "").trim();

                                    String opBalance = DashBoardFragment.currentBalance;
                                    String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) - Double.parseDouble(amopunt));

                                    insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "Pending",
                                            prefs.getFromPrefs(mContext, "userid", ""), getArguments().getString("opType"), opBalance, closingBalance, "GPRS", opcode);

                                    // Asks the update helper to poll pending recharges, so this
                                    // new pending row can later get a final status.
                                    new UpdateServiceHelper(mContext).updatePendingRechargeStatus();
                                    // Listeners of "BalanceRefresh" reload the balance now that
                                    // the server has taken the bill.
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
                        // Logs the reply, or null when reading the body threw.
                        System.out.println("postJSONRequest response.body : " + MyResult);
                    } else {
                        // A response without a body is reported like a failure, and no transaction
                        // row is written.
                        ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                    }

                }

                @Override
                public void onFailure(final Call<ResponseBody> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    System.out.println("response failed" + t.getMessage());
                    // A network failure writes no row, so only replies the server actually
                    // returned are recorded.
                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                }
            });
        }

    }

    private void insertRechargeTransaction(String number, String operator, String amopunt, String todaysDate, String todaysTime,
                                           String transId, String marsREf, String pending, String userid, String mobile, String opbal, String closebal, String connectionType, String opcode) {
        // Every row is tagged with the user id from preferences rather than the userid argument.
        DBHelper dbHelper = new DBHelper(mContext);
        // Network rows carry the opening and closing balance. SMS rows are written with an empty
        // closing field. Both are stored with the status passed in and the type "P".
        if (connectionType.equals("GPRS")) {
            dbHelper.insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, pending,
                    prefs.getFromPrefs(mContext, "userid", ""), "P", "", opbal, opcode, closebal);
            // Refreshes the activity menu after a network row is written, when the fragment is
            // still attached.
            if (getActivity() != null) getActivity().supportInvalidateOptionsMenu();
        } else {
            // This SMS insert does not take the opening and closing values that the caller
            // computed.
            dbHelper.insertRechargeTransactionSMS(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, pending,
                    prefs.getFromPrefs(mContext, "userid", ""), "P", "", "", opcode);
        }
    }

    private void picContact() {
        // Before API 23 the permission is granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(it, CONTACTPICK);
            }
        } else {
            Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(it, CONTACTPICK);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                // Any result other than granted falls through to the rationale check on API 23 and
                // above.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(it, CONTACTPICK);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                        // When the rationale flag is false after a denial, asking again would show
                        // no system dialog. So OK leads to this app's settings page instead.
                        if (!showRationale) {
                            //execute when 'never Ask Again' tick and permission dialog not show
                            showMessageOKCancel("You need to allow access to Contacts to read contact..go to app setting and enable permission",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            //execute if permission dialog not showing and click on deny
                            showMessageOKCancel("You need to allow access to Contacts",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After a plain denial, OK calls picContact again,
                                            // which requests the permission once more.
                                            picContact();
                                        }
                                    });
                        }
                    }
                }
                break;
            default:
                // Forwards other request codes to the base class a second time, after the call at
                // the top.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the alert.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECTOPERATOR && resultCode == SELECTOPERATOR) {

            // The operator intent must carry "OPERATOR_OPCODE" and "OPERATOR". This path updates
            // the same fields as onComplete.
            opcode = data.getStringExtra("OPERATOR_OPCODE");
            mMobile_operator.setText(data.getStringExtra("OPERATOR"));

        }
        if (requestCode == CONTACTPICK && resultCode == Activity.RESULT_OK) {

            Uri contactData = data.getData();
            Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
            if (c.moveToFirst()) {

                // The contact id is used to look up that contact's phone rows. Contacts whose
                // HAS_PHONE_NUMBER is not "1" leave the field unchanged.
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,
                            null);
                    // Only the first phone row is used, even when the contact has several numbers.
                    phones.moveToFirst();

                    String phn_no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phn_no = phn_no.trim();
                    phn_no = phn_no.replace(" ", "");

                    // Drop leading characters so the remaining length is a multiple of ten
                    int len = phn_no.length() % 10;

                    // For example, "+919876543210" has 13 characters, so 13 % 10 = 3, and
                    // "9876543210" remains. A 5-digit number gives 5 % 10 = 5, which leaves an
                    // empty string.
                    String phn_no1 = phn_no.substring(len, phn_no.length());

                    mPhone_editText.setText(phn_no1);
                    phones.close();
                }
            }
            // The outer cursor is closed whether or not a row was found. The phone cursor is
            // closed only on its own branch.
            c.close();
        }
    }

    @Override
    public void onComplete(String opId, String operatorName, String opType, String frompage, String extra1, String extra2) {
        mMobile_operator.setText(operatorName);
        opcode = opId;
    }
}
