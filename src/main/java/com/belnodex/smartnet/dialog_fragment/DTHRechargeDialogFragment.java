/*
 * Runs a recharge dialog for DTH subscriber numbers. The dialog is pre-filled from its argument
 * bundle, lets the user pick an operator through OperatorSelectionDialog, and sends the recharge
 * either as an SMS command or as a Retrofit HTTP call. A Recharge click flows through validation
 * in onClick, then a BalanceCheck callback, then RechargeMobile, and each attempt is recorded
 * locally through insertRechargeTransaction. The opcode field is shared state: bindViews sets it
 * from the arguments, onComplete replaces it, and both the command string and the stored row use
 * it. Arguments must be set before the view is created.
 */
package com.belnodex.smartnet.dialog_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Also receives operator choices from OperatorSelectionDialog through onComplete, because
 * LoadOperator registers this fragment as that dialog's target.
 */
public class DTHRechargeDialogFragment extends DialogFragment implements View.OnClickListener, OperatorSelectionDialog.OnCompleteListener {
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private EditText mMobile_operator, mPhone_editText, mAmount_editText;
    private Button mRecharge_button;
    ServiceCallApi service;
    private ImageView mImageViewPicNumber;
    private TextView mview_plan_textView;
    private RelativeLayout mrelativeLayout2;
    private int SELECTOPERATOR = 1101, CONTACTPICK = 301;
    Context mContext;
    PrefUtils prefs;
    /**
     * Operator id that prefixes the request command and is stored with each transaction row;
     * onComplete overwrites it whenever a new operator is picked.
     */
    String opcode;

    public DTHRechargeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Replaces the window attributes with a fresh LayoutParams that is centred; its default size
     * is full-screen until onStart shrinks it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);

        return dialog;
    }

    /**
     * Runs after the dialog window exists, so setting WRAP_CONTENT here overrides the match-parent
     * size left by onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.mobile_fragment, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Adapts the shared mobile recharge layout for DTH by hiding the plan link, relativeLayout2
     * and the contact-picker icon, and by relabelling the hint and button.
     */
    private void bindViews(View rootView) {
        // mContext is captured here, and every later prefs and database call depends on it being
        // set first.
        mContext = getActivity();
        mPhone_editText = (EditText) rootView.findViewById(R.id.phone_editText);
        mMobile_operator = (EditText) rootView.findViewById(R.id.mobile_operator);
        mAmount_editText = (EditText) rootView.findViewById(R.id.amount_editText);
        mRecharge_button = (Button) rootView.findViewById(R.id.recharge_button);
        mImageViewPicNumber = (ImageView) rootView.findViewById(R.id.imageViewPicNumber);
        mview_plan_textView = (TextView) rootView.findViewById(R.id.view_plan_textView);
        mview_plan_textView.setVisibility(View.GONE);
        mrelativeLayout2 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
        mrelativeLayout2.setVisibility(View.GONE);
        mImageViewPicNumber.setOnClickListener(this);
        mRecharge_button.setOnClickListener(this);
        ApplicationConstant.setEditTextMaxLength(mPhone_editText, 18);
        // Caps the number at 18 characters and the amount at 5, so the largest typed amount is
        // 99999.
        ApplicationConstant.setEditTextMaxLength(mAmount_editText, 5);
        // getArguments() must be non-null; each key may be absent, which leaves the matching field
        // empty.
        opcode = getArguments().getString("OPERATOR_OPCODE");
        mMobile_operator.setText(getArguments().getString("OPERATOR"));
        mPhone_editText.setText(getArguments().getString("GETNUM"));
        mAmount_editText.setText(getArguments().getString("GETAMT"));
        mPhone_editText.setHint("DTH Number");
        mRecharge_button.setText("Recharge DTH");
        mImageViewPicNumber.setVisibility(View.GONE);
        // Tapping the operator field opens the selection dialog instead of relying on typed text.
        mMobile_operator.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Recharge validates in a fixed order, number, then operator, then amount, and shows the
        // error on the first empty field only.
        switch (view.getId()) {
            case R.id.mobile_operator:
                LoadOperator("0", "RECHARGETYPE", "D", "DTH");
                break;
            case R.id.recharge_button:
                if (TextUtils.isEmpty(mPhone_editText.getText().toString().trim())) {
                    mPhone_editText.setError("Enter Number");
                } else {
                    mPhone_editText.setError(null);
                    if (mPhone_editText.getText().toString().trim().length() > 0) {
                        mPhone_editText.setError(null);
                        if (TextUtils.isEmpty(mMobile_operator.getText().toString().trim())) {
                            mMobile_operator.setError("Enter Operator");
                        } else {
                            mMobile_operator.setError(null);
                            if (TextUtils.isEmpty(mAmount_editText.getText().toString().trim())) {
                                mAmount_editText.setError("Enter Amount");
                            } else {
                                mAmount_editText.setError(null);
                                // Both the typed amount and the stored "Balance" preference must
                                // parse as numbers. For example, an amount of 500 against a
                                // balance of 300 shows the insufficient-balance message and sends
                                // nothing.
                                double amount = Double.parseDouble(mAmount_editText.getText().toString().trim());
                                double Remaing_amount = Double.parseDouble(prefs.getFromPrefs(mContext, "Balance", ""));
                                if (amount > Remaing_amount) {
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Response", "Insufficient balance please try again");
                                } else {
                                    // The recharge starts only inside this callback, so it waits
                                    // for BalanceCheck to report. It reads the field text at that
                                    // moment rather than the text checked above.
                                    BalanceCheck balanceCheck = new BalanceCheck(getActivity(), new BalanceCheck.getCurrentBalance() {
                                        @Override
                                        public void userCurrentBalance(double remaingBalance) {
                                            RechargeMobile(mPhone_editText.getText().toString().trim(),
                                                    mMobile_operator.getText().toString().trim()
                                                    , mAmount_editText.getText().toString().trim());
                                        }
                                    });
                                    balanceCheck.getbalance();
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

    /**
     * Only operatortype and serviceType reach the bundle. Passing "D" and "DTH" here makes the
     * selection dialog work in DTH mode.
     */
    private void LoadOperator(String s, String rechargetype, String operatortype, String serviceType) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        OperatorSelectionDialog operatorSelectionDialog = new OperatorSelectionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SERVICETYPE", operatortype);
        bundle.putString("frompage", serviceType);
        operatorSelectionDialog.setArguments(bundle);
        // Registers this fragment as the target, so the chosen operator comes back to this
        // fragment's onComplete.
        operatorSelectionDialog.setTargetFragment(this, 0);
        operatorSelectionDialog.show(fm, "operatorSelectionDialog");
    }

    /**
     * Builds the command as opcode + number + "a" + amount. For example, opcode "TS", number
     * "1234567890" and amount "250" give "TS1234567890a250". The same random 10-character transId
     * is used both in the request and in the stored row.
     */
    private void RechargeMobile(final String number, final String operator, final String amopunt) {
        ApplicationConstant.hideKeypad(getActivity());
        final String requestCommand = opcode + number + "a" + amopunt;
        Calendar calendar = Calendar.getInstance();
        final String todaysDate = ConvertDate.getDate(calendar.getTime());
        final String todaysTime = ConvertDate.getTime(calendar.getTime());
        final String transId = ApplicationConstant.randomString(10);

        // In SMS mode the dialog closes at once and the row is stored as Pending before the SMS
        // goes out. Its closing balance is the dashboard balance minus the amount, for example
        // "1000" minus "250" gives "750.0".
        if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
            getDialog().dismiss();
            String opBalance = DashBoardFragment.currentBalance;
            String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) - Double.parseDouble(amopunt));
            insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, "", "Pending",
                    prefs.getFromPrefs(mContext, "userid", ""), "Mobile", opBalance, closingBalance, "sms");
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            ApplicationConstant.FetchInfo(getActivity(), mContext, telephonyInfo.isDualSIM(), requestCommand, prefs.getFromPrefs(mContext, "server_number", ""));
        } else {
            // The progress dialog stays up until either onResponse or onFailure dismisses it. The
            // credentials and the command are all read from preferences at call time.
            final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
            progressDialog.show();
            service = ApiServiceGenerator.createService(ServiceCallApi.class);
            Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN", prefs.getFromPrefs(mContext, "userid", ""),
                    prefs.getFromPrefs(mContext, "password", ""), prefs.getFromPrefs(mContext, "authno", ""),
                    requestCommand, transId, todaysDate, todaysTime);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.body() != null) {
                        String MyResult = null;
                        try {
                            // string() reads and consumes the body and can throw IOException, so
                            // it is read once into MyResult.
                            MyResult = response.body().string();
                            // These four exact replies are stored as FAILURE. The opening and
                            // closing balances are both the current balance, because no money
                            // moved.
                            if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1")
                                    || MyResult.equals("Error-Request received late")) {
                                insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, "", "FAILURE",
                                        prefs.getFromPrefs(mContext, "userid", ""), "Mobile", DashBoardFragment.currentBalance, DashBoardFragment.currentBalance, "GPRS");
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                            } else {
                                // This exact reply contains "ACCEPTED", so it must be tested
                                // before the contains check below. Otherwise it would be treated
                                // as a success.
                                if (MyResult.equals("RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR")) {
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                                } else if (MyResult.contains("ACCEPTED")) {
                                    if (getDialog() != null) getDialog().dismiss();
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Submission Successfully", MyResult);
                                    mPhone_editText.setText("");
                                    mAmount_editText.setText("");
                                    mMobile_operator.setText("");
                                    // Strips the fixed prefix to keep only the reference. For
                                    // example, "REQUEST ACCEPTED ref=AB12" gives "AB12". A reply
                                    // in any other format is stored whole.
                                    String marsREf = MyResult.replace("REQUEST ACCEPTED ref=", "").trim();
                                    String opBalance = DashBoardFragment.currentBalance;
                                    String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) - Double.parseDouble(amopunt));
                                    insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf,
                                            "Pending",
                                            prefs.getFromPrefs(mContext, "userid", ""), "Mobile", opBalance, closingBalance, "GPRS");

                                    // The new row is written as Pending before the status update
                                    // runs. Afterwards the "BalanceRefresh" local broadcast tells
                                    // listeners to reload the balance.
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
                        // Logs null when reading the body threw.
                        System.out.println("postJSONRequest response.body : " + MyResult);
                    } else {
                        ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    System.out.println("response failed" + t.getMessage());
                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                }
            });
        }
    }

    /**
     * Takes the GPRS branch only for exactly "GPRS". Any other value, such as "sms", uses the SMS
     * insert, which receives no balance columns. Both branches tag the row "D", take the user id
     * from preferences and store the current opcode.
     */
    private void insertRechargeTransaction(String number, String operator, String amopunt, String todaysDate, String todaysTime,
                                           String transId, String marsREf, String pending, String userid, String mobile, String opbal, String closebal, String connectionType) {
        DBHelper dbHelper = new DBHelper(mContext);
        if (connectionType.equals("GPRS")) {
            dbHelper.insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, pending,
                    prefs.getFromPrefs(mContext, "userid", ""), "D", "", opbal, opcode, closebal);
            // Refreshes the options menu only while the fragment is still attached, since this can
            // run from a network callback after the dialog closes.
            if (getActivity() != null) getActivity().supportInvalidateOptionsMenu();
        } else {
            dbHelper.insertRechargeTransactionSMS(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, pending,
                    prefs.getFromPrefs(mContext, "userid", ""), "D", "", "", opcode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called with the chosen operator. The fields are updated so the next command is built from
     * the new opId.
     */
    @Override
    public void onComplete(String opId, String operatorName, String opType, String frompage, String extra1, String extra2) {
        mMobile_operator.setText(operatorName);
        opcode = opId;
    }

}
