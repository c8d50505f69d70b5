/*
 * Shows a dialog where a user enters a mobile number, operator, circle and amount, then submits a
 * prepaid recharge either as an SMS command or as a web request, chosen by the connectionType
 * preference. Starting values come from the fragment's arguments. Typing a full ten-digit number
 * can run an online lookup that fills the operator field, selects the circle and overwrites the
 * shared opcode field, which the operator picker and the recharge step also use. On submit,
 * onClick validates the fields and compares the amount with a stored balance, BalanceCheck
 * supplies a current balance, and RechargeMobile builds the command, sends it and records the
 * attempt through insertIntoDatabase. The contact picker and the plan screen report back through
 * onActivityResult, and the operator picker through onCompleteMobile.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.OperatorSelectionDialogMobile;
import com.belnodex.smartnet.activities.RechargePlanMainActivity;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApiServiceGenerator_for_plan;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;
import com.belnodex.smartnet.model.OperatorList;
import com.belnodex.smartnet.pojo.plans.auto_selection.AutoOperatorSelection;
import com.belnodex.smartnet.receiver.UpdateServiceHelper;
import com.belnodex.smartnet.utils.BalanceCheck;
import com.belnodex.smartnet.utils.JSONParser;
import com.belnodex.smartnet.utils.MobileCircle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the operator picker's target fragment in LoadOperator; onCompleteMobile is the
 * method through which a chosen operator is applied to this form.
 */
public class PrepaidRechargeDialogFragment extends DialogFragment implements View.OnClickListener, OperatorSelectionDialogMobile.OnCompleteListenerMobile {

    private EditText mPhone_editText, mMobile_operator, mAmount_editText;
    private Button mRecharge_button;
    private RadioGroup mRadioTariffSelected;
    private RadioButton mRadioTopUp, mRadioSpecial;
    private Spinner mspinner_circle;

    private TextView mview_plan_textView;
    private ImageView mImageViewPicNumber;
    private FragmentManager mFragmentManager;
    private LinearLayout mRelativeLayoutSelectOperator;
    /**
     * Request code for the contacts permission; onRequestPermissionsResult matches on it to open
     * the contact picker after a grant.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    Context mContext;
    /**
     * Operator code placed at the start of every recharge command. It starts from the
     * OPERATOR_OPCODE argument and is overwritten by the lookup in CallWebService and by
     * onCompleteMobile, whichever ran last.
     */
    String opcode;
    List<OperatorList> operatorLists = new ArrayList<OperatorList>();
    List<MobileCircle> mobileCircleList = new ArrayList<MobileCircle>();
    ArrayAdapter<MobileCircle> mobileCircleArrayAdapter;
    PrefUtils prefs;
    /**
     * Circle name from the last number lookup; it is used only to choose the spinner row.
     */
    String circle = "";
    /**
     * Set only in onCompleteMobile, so the tariff-based command prefix in onClick follows an
     * operator picked in the dialog, not one filled in by the lookup or the arguments; it stays
     * empty until a pick is made.
     */
    private String GETOPRATORNAME = "";
    private int SELECTOPERATOR = 1101;
    /**
     * Request code for the system contact picker, checked together with RESULT_OK in
     * onActivityResult.
     */
    private int CONTACTPICK = 301;
    /**
     * restinterface comes from the plan service generator and serves the operator lookup; service
     * comes from the main generator and serves the recharge call. Each is created again on every
     * use.
     */
    ServiceCallApi service, restinterface;
    /**
     * Request code for the plan screen; onActivityResult also expects that screen to finish with
     * this same value, 200, as its result code.
     */
    private int PLANREQUESTCODE = 200;

    public PrepaidRechargeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces the base dialog's window attributes with a fresh LayoutParams whose only change
        // is centre gravity, so the dialog sits in the middle of the screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Linear search of the circle adapter for the row whose getCircle() equals value; returns that
     * position, or -1 when no row matches, for example when the lookup returns a circle spelled
     * differently from the JSON list. A null value never matches.
     */
    private int indexOfCircle( Adapter adapter, Object value )
    {
        for( int i = 0, n = adapter.getCount(); i < n; i++ )
        {
            MobileCircle oper = (MobileCircle) adapter.getItem( i );
            if( oper.getCircle().equals( value ) )
                return i;
        }

        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Runs on every start, after the dialog's window exists, so the window is sized to
            // wrap its content.
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

          // Inflated with attachToRoot false because DialogFragment places the returned view into
          // its dialog itself; bindViews then wires the widgets and loads argument values.
          View rootView = inflater.inflate(R.layout.mobile_fragment, container, false);

        setStyle(DialogFragment.STYLE_NORMAL, 0);
          bindViews(rootView);

        return rootView;
    }

    /**
     * Needs getArguments() to be non-null, since it reads the OPERATOR_OPCODE, OPERATOR, GETNUM
     * and GETAMT keys directly; a missing key gives null, which leaves that text field empty.
     */
    private void bindViews(View rootView) {

        mContext = getActivity();
        mPhone_editText = (EditText) rootView.findViewById(R.id.phone_editText);
        mMobile_operator = (EditText) rootView.findViewById(R.id.mobile_operator);
        mAmount_editText = (EditText) rootView.findViewById(R.id.amount_editText);

        mRecharge_button = (Button) rootView.findViewById(R.id.recharge_button);
        mImageViewPicNumber = (ImageView) rootView.findViewById(R.id.imageViewPicNumber);
        mRadioTariffSelected = (RadioGroup) rootView.findViewById(R.id.radioTariffSelected);
        mRadioTopUp = (RadioButton) rootView.findViewById(R.id.radioTopUp);
        mRadioSpecial = (RadioButton) rootView.findViewById(R.id.radioSpecial);
        mspinner_circle = (Spinner) rootView.findViewById(R.id.spinner_circle);
        mview_plan_textView = (TextView) rootView.findViewById(R.id.view_plan_textView);
        // All four clickable views share this fragment's onClick, which dispatches on the view id.
        mMobile_operator.setOnClickListener(this);
        mImageViewPicNumber.setOnClickListener(this);
        mRecharge_button.setOnClickListener(this);
        mview_plan_textView.setOnClickListener(this);
        // The limits passed here are 10 for the number, matching the exact length that onClick and
        // the watcher test, and 5 for the amount.
        ApplicationConstant.setEditTextMaxLength(mPhone_editText, 10);
        ApplicationConstant.setEditTextMaxLength(mAmount_editText, 5);

        // In SMS mode the View Plan link is hidden, and the watcher below also skips the online
        // operator lookup.
        if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
            mview_plan_textView.setVisibility(View.GONE);
        } else {

            mview_plan_textView.setVisibility(View.VISIBLE);

        }
        // The circle list from JSONParser backs the spinner; indexOfCircle later searches this
        // same adapter by circle name.
        mobileCircleList = JSONParser.getCircleList(mContext);
        mobileCircleArrayAdapter = new ArrayAdapter<MobileCircle>(getActivity(), android.R.layout.simple_spinner_item, mobileCircleList);
        mobileCircleArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mspinner_circle.setAdapter(mobileCircleArrayAdapter);
        // Argument values are set before the TextWatcher is added, so a prefilled ten-digit number
        // does not start a lookup; a number set later, such as one from a picked contact, does.
        opcode = getArguments().getString("OPERATOR_OPCODE");
        mMobile_operator.setText(getArguments().getString("OPERATOR"));
        mPhone_editText.setText(getArguments().getString("GETNUM"));
        mAmount_editText.setText(getArguments().getString("GETAMT"));

        mPhone_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs whenever the trimmed text has exactly 10 characters, so replacing one digit
                // of a full number queries again. Only the first five characters are sent, e.g. a
                // number beginning 98765 queries with "98765".
                if (mPhone_editText.getText().toString().trim().length() == 10) {
                    if (!prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
                        CallWebService(mPhone_editText.getText().toString().trim().substring(0, 5));
                    }
                    mPhone_editText.requestFocus();
                }
            }
        });


    }


    /**
     * Opens the operator picker on the activity's fragment manager, with operatortype sent as
     * SERVICETYPE and serviceType as frompage. Setting this fragment as target is how the picker
     * can reach onCompleteMobile.
     */
    private void LoadOperator(String s, String rechargetype, String operatortype, String serviceType) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        OperatorSelectionDialogMobile operatorSelectionDialog = new OperatorSelectionDialogMobile();
        Bundle bundle = new Bundle();
        bundle.putString("SERVICETYPE", operatortype);
        bundle.putString("frompage", serviceType);
        operatorSelectionDialog.setArguments(bundle);
        operatorSelectionDialog.setTargetFragment(this, 0);
        operatorSelectionDialog.show(fm, "operatorSelectionDialog");
    }

    private void CallWebService(String NumberCount) {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = CustomProgressDialog.ctor(getActivity());
        progressDialog.show();
        restinterface = ApiServiceGenerator_for_plan.createService(ServiceCallApi.class);
        // The call runs asynchronously; Retrofit delivers its callbacks on the main thread on
        // Android, so they may update views directly.
        Call<AutoOperatorSelection> objrecharge = restinterface.searchOperatorByNumber(NumberCount);
        objrecharge.enqueue(new Callback<AutoOperatorSelection>() {
            @Override
            public void onResponse(Call<AutoOperatorSelection> call, Response<AutoOperatorSelection> response) {
                // body() is null for a non-2xx response, in which case the form is left unchanged.
                AutoOperatorSelection rs = response.body();

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (rs != null && rs.getResult().getData() != null) {

                    DBHelper dbHelper = new DBHelper(mContext);
                    // The operator name returned by the service is compared case-insensitively
                    // with fixed names, and a match is turned into a code through
                    // DBHelper.getOPCode, keyed by the upper-case name.
                    if ("AIRTEL".equalsIgnoreCase(rs.getResult().getData().getOperators())) {
                        opcode = dbHelper.getOPCode("AIRTEL");
                    } else if ("AIRCEL".equalsIgnoreCase(rs.getResult().getData().getOperators())) {
                        opcode = dbHelper.getOPCode("AIRCEL");
                    } else if ("IDEA".equalsIgnoreCase(rs.getResult().getData().getOperators())) {
                        opcode = dbHelper.getOPCode("IDEA");
                    } else if ("VODAFONE".equalsIgnoreCase(rs.getResult().getData().getOperators())) {
                        opcode = dbHelper.getOPCode("VODAFONE");
                    } else if ("DOCOMO".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "DOCOMO NORMAL".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "DOCOMO RECHARGE".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "DOCOMO SPECIAL".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "DOCOMO TOPUP".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            ) {
                        // For a name family with several spellings the keys are tried in a fixed
                        // order and the first non-empty code is kept; e.g. if the first key gives
                        // "" and the second gives a code, the second is used and later keys are
                        // never queried.
                        opcode = dbHelper.getOPCode("DOCOMO");
                        if (opcode.equals("")) {
                            opcode = dbHelper.getOPCode("DOCOMO NORMAL");
                            if (opcode.equals("")) {
                                opcode = dbHelper.getOPCode("DOCOMO RECHARGE");
                                if (opcode.equals("")) {
                                    opcode = dbHelper.getOPCode("DOCOMO SPECIAL");
                                    if (opcode.equals("")) {
                                        opcode = dbHelper.getOPCode("DOCOMO TOPUP");
                                    }
                                }
                            }
                        }
                    } else if ("TATAINDICOM".equalsIgnoreCase(rs.getResult().getData().getOperators())) {
                        opcode = dbHelper.getOPCode("TATAINDICOM");
                    } else if ("UNINOR RECHARGE".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "UNINOR STV".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "UNINOR".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            ) {
                        // This family tries six keys in turn, two of which are not among the names
                        // that select this branch.
                        opcode = dbHelper.getOPCode("UNINOR RECHARGE");
                        if (opcode.equals("")) {
                            opcode = dbHelper.getOPCode("UNINOR STV");
                            if (opcode.equals("")) {
                                opcode = dbHelper.getOPCode("UNINOR");
                                if (opcode.equals("")) {
                                    opcode = dbHelper.getOPCode("UNINOR TOPUP");
                                    if (opcode.equals("")) {
                                        opcode = dbHelper.getOPCode("UNINOR NORMAL");
                                        if (opcode.equals("")) {
                                            opcode = dbHelper.getOPCode("UNINOR SPECIAL");
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("BSNL".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "BSNL RECHARGE".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "BSNL TOPUP".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "BSNL SPECIAL".equalsIgnoreCase(rs.getResult().getData().getOperators())

                            ) {
                        opcode = dbHelper.getOPCode("BSNL");
                        if (opcode.equals("")) {
                            opcode = dbHelper.getOPCode("BSNL RECHARGE");
                            if (opcode.equals("")) {
                                opcode = dbHelper.getOPCode("BSNL TOPUP");
                                if (opcode.equals("")) {
                                    opcode = dbHelper.getOPCode("BSNL SPECIAL");
                                }
                            }
                        }
                    } else if ("MTNL".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "MTNL RECHARGE".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "MTNL TOPUP".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "MTNL SPECIAL".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            ) {
                        opcode = dbHelper.getOPCode("MTNL");
                        if (opcode.equals("")) {
                            opcode = dbHelper.getOPCode("MTNL RECHARGE");
                            if (opcode.equals("")) {
                                opcode = dbHelper.getOPCode("MTNL TOPUP");
                                if (opcode.equals("")) {
                                    opcode = dbHelper.getOPCode("MTNL SPECIAL");
                                }
                            }
                        }
                    } else if ("RELIANCE".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "RELIANCE GSM".equalsIgnoreCase(rs.getResult().getData().getOperators())
                            || "RELIANCE CDMA".equalsIgnoreCase(rs.getResult().getData().getOperators())

                            ) {
                        opcode = dbHelper.getOPCode("RELIANCE");
                        if (opcode.equals("")) {
                            opcode = dbHelper.getOPCode("RELIANCE GSM");
                            if (opcode.equals("")) {
                                opcode = dbHelper.getOPCode("RELIANCE CDMA");
                            }
                        }


                    } else if ("JIO".equalsIgnoreCase(rs.getResult().getData().getOperators())) {
                        opcode = dbHelper.getOPCode("JIO");

                    } else {
                        // With no recognised name the code is emptied, so a recharge sent now
                        // would start its command with the number itself.
                        opcode = "";
                    }

                    // The operator field shows the service's name as returned even when no code
                    // was found for it, and the circle chooses the spinner row through
                    // indexOfCircle.
                    mMobile_operator.setText(rs.getResult().getData().getOperators());
                    circle = rs.getResult().getData().getCircle();
                    int spinnerCirlcePosition = indexOfCircle(mobileCircleArrayAdapter, circle);
                    mspinner_circle.setSelection(spinnerCirlcePosition);


                }


            }

            @Override
            public void onFailure(Call<AutoOperatorSelection> call, Throwable t) {
                // On a network or parsing failure only the throwable's message is shown; fields
                // and opcode keep their values.
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each clickable view is handled by its id; any other id falls through with no action.
        switch (view.getId()) {
            case R.id.mobile_operator:
                LoadOperator("0", "RECHARGETYPE", "M", "MOBILE");
                break;
            case R.id.recharge_button:
                // Checks run in a fixed order and stop at the first problem: number present,
                // number exactly 10 characters, operator present, amount present. Each check that
                // passes clears that field's error.
                if (TextUtils.isEmpty(mPhone_editText.getText().toString().trim())) {
                    mPhone_editText.setError("Enter Number");
                } else {
                    mPhone_editText.setError(null);
                    if (mPhone_editText.getText().toString().trim().length() == 10) {
                        mPhone_editText.setError(null);
                        if (TextUtils.isEmpty(mMobile_operator.getText().toString().trim())) {
                            mMobile_operator.setError("Enter Operator");
                        } else {
                            mMobile_operator.setError(null);
                            if (TextUtils.isEmpty(mAmount_editText.getText().toString().trim())) {
                                mAmount_editText.setError("Enter Amount");
                            } else {
                                mAmount_editText.setError(null);

                                // Defaults to "r"; for the five operator names also tested in
                                // onCompleteMobile it becomes "T" when the special-tariff radio is
                                // checked and "R" otherwise. The value is handed to RechargeMobile
                                // as its first argument.
                                String commandPrefix = "r";

                                if (GETOPRATORNAME.equals("UNINOR") || GETOPRATORNAME.equals("DOCOMO") ||
                                        GETOPRATORNAME.equals("MTNL") || GETOPRATORNAME.equals("BSNL") ||
                                        GETOPRATORNAME.equals("VIDEOCON")) {

                                    if (mRadioTariffSelected.getCheckedRadioButtonId() == R.id.radioSpecial) {
                                        commandPrefix = "T";
                                    } else {
                                        commandPrefix = "R";
                                    }
                                }

                                // First gate: the typed amount against the balance stored under
                                // "Balance". The test is strict, so an amount of 100 against a
                                // stored 80 is refused, while 100 against exactly 100 goes on.
                                final double amount = Double.parseDouble(mAmount_editText.getText().toString().trim());
                                final double Remaing_amount = Double.parseDouble(prefs.getFromPrefs(mContext, "Balance", ""));
                                if (amount > Remaing_amount) {
                                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Response", "Insufficient balance please try again");
                                } else {


                                    final String finalCommandPrefix = commandPrefix;
                                    // Second step: RechargeMobile runs from the BalanceCheck
                                    // callback with the balance it reports. The number, operator
                                    // and amount are read inside the callback, so their values at
                                    // that moment are the ones sent.
                                    BalanceCheck balanceCheck = new BalanceCheck(getActivity(), new BalanceCheck.getCurrentBalance() {
                                        @Override
                                        public void userCurrentBalance(double balance) {

                                            RechargeMobile(finalCommandPrefix, mPhone_editText.getText().toString().trim(), mMobile_operator.getText().toString().trim(), mAmount_editText.getText().toString().trim(), balance);

                                        }
                                    });
                                    // Starts the balance fetch; nothing is sent until the callback
                                    // above runs.
                                    balanceCheck.getbalance();
                                }
                            }

                        }
                    } else {
                        mPhone_editText.setError("Enter Valid Number");
                    }
                }
                break;
            case R.id.imageViewPicNumber:
                picContact();
                break;
            case R.id.view_plan_textView:
                // Passes the operator text and the selected circle name to the plan screen; the
                // chosen plan's amount comes back in onActivityResult.
                Intent intent = new Intent(getActivity(), RechargePlanMainActivity.class);
                intent.putExtra("key", mMobile_operator.getText().toString().trim());
                intent.putExtra("key_circle_name", mspinner_circle.getSelectedItem().toString().trim());
                startActivityForResult(intent, PLANREQUESTCODE);
                break;
        }
    }

    /**
     * Builds the command as opcode + number + "a" + amount, e.g. code "X1", number 0123456789 and
     * amount "50" give "X10123456789a50". Today's date and time from ConvertDate go with it, and
     * the connectionType preference then picks the SMS or the web path.
     */
    private void RechargeMobile(String commandPrefix, String number, String operator, String amopunt, final double balance) {
        final ProgressDialog progressDialog;

        ApplicationConstant.hideKeypad(getActivity());

        String requestCommand = opcode + number + "a" + amopunt;
        Calendar calendar = Calendar.getInstance();
        final String todaysDate = ConvertDate.getDate(calendar.getTime());
        String todaysTime = ConvertDate.getTime(calendar.getTime());


        // This random 10-character id is sent with the request and is also the key later used by
        // upDateRechargeStatus.
        final String transId = ApplicationConstant.randomString(10);
        if (prefs.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {

            // The SMS path closes the dialog at once and writes a Pending row before the command
            // is handed off, since no reply is waited for here.
            getDialog().dismiss();
            // Here the opening balance is the dashboard balance, not the one BalanceCheck
            // reported.
            String opBalance = DashBoardFragment.currentBalance;
            // Closing balance is the dashboard balance minus the amount, written as a double
            // string, e.g. "500" and "100" give "400.0".
            String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) - Double.parseDouble(amopunt));
            insertIntoDatabase(number, operator, amopunt, todaysDate, todaysTime, transId, "", "SMS", opcode, opBalance, closingBalance);
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());

            // The command goes to FetchInfo with the dual-SIM flag and the server_number
            // preference as destination.
            ApplicationConstant.FetchInfo(getActivity(), mContext, telephonyInfo.isDualSIM(),
                    requestCommand,
                    prefs.getFromPrefs(mContext, "server_number", ""));

        } else {
            // The web path keeps the dialog open behind a progress dialog until the server
            // replies.
            progressDialog = CustomProgressDialog.ctor(getActivity());
            progressDialog.show();
            service = ApiServiceGenerator.createService(ServiceCallApi.class);
            // The first two arguments are fixed values passed as they stand; credentials come from
            // preferences, followed by the command, transId, date and time.
            Call<ResponseBody> result = service.rechargeMobile(
                    "0471"
                    , "EXIN"
                    , prefs.getFromPrefs(mContext, "userid", "")
                    , prefs.getFromPrefs(mContext, "password", "")
                    , prefs.getFromPrefs(mContext, "authno", "")
                    , requestCommand
                    , transId
                    , todaysDate
                    , todaysTime);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // The progress dialog is closed first in both callbacks, before any result
                    // dialog is shown.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response.body() != null) {
                        String MyResult = null;
                        try {
                            // string() reads the whole body once; MyResult is then compared with
                            // exact messages before the looser contains test further down.
                            MyResult = response.body().string();

                            // For these responses the attempt is stored as FAILURE, with the
                            // opening and closing balance the same, because no amount was
                            // confirmed as taken; a retry the same day is then stored anew.
                            if (MyResult.equals("Request sent. No response from device") ||
                                     MyResult.equals("Invalid Reference-Duplicate") ||
                                    MyResult.equals("Request send Error-1")
                                    || MyResult.equals("Error-Request received late")) {
                                //Save Database

                                insertIntoDatabase(number, operator, amopunt, todaysDate, todaysTime, transId, "", "GPRS", opcode, DashBoardFragment.currentBalance, DashBoardFragment.currentBalance);
                                // The status update is matched by this attempt's transId, so it
                                // targets the row written just above when that insert took place.
                                new DBHelper(mContext).upDateRechargeStatus("FAILURE", transId, "", DashBoardFragment.currentBalance);

                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");
                            } else if (MyResult.equals("RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR")) {


                                // This exact rejection text is tested before the
                                // contains("ACCEPTED") branch because it also holds the word
                                // ACCEPTED; with the order reversed it would be handled as a
                                // success. Nothing is stored for it.
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");


                            } else if (MyResult.contains("ACCEPTED")) {


                                // On acceptance the dialog closes and the form is cleared;
                                // getDialog() is checked because the reply may arrive after the
                                // dialog is gone.
                                if (getDialog() != null) getDialog().dismiss();

                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Submission Successfully", MyResult);

                                mPhone_editText.setText("");
                                mAmount_editText.setText("");
                                mMobile_operator.setText("");

                                // The reference is the reply with its "REQUEST ACCEPTED ref=" text
                                // removed and trimmed, e.g. "REQUEST ACCEPTED ref= AB12" gives
                                // "AB12"; a reply of another shape keeps its full text.
                                String marsREf = MyResult.replace("REQUEST ACCEPTED ref=", "").trim();
                                // Opening balance is the value BalanceCheck reported, while
                                // closing balance is worked out from the dashboard balance, e.g.
                                // dashboard "500" and amount "100" give "400.0".
                                String opBalance = String.valueOf(balance);
                                String closingBalance = String.valueOf(Double.parseDouble(DashBoardFragment.currentBalance) - Double.parseDouble(amopunt));
                                insertIntoDatabase(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "GPRS", opcode, opBalance, closingBalance);
                                // After the row is stored, pending statuses are refreshed and a
                                // local "BalanceRefresh" broadcast reaches receivers registered in
                                // this app.
                                new UpdateServiceHelper(mContext).updatePendingRechargeStatus();
                                Intent myIntent = new Intent("BalanceRefresh");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(myIntent);

                            } else {
                                ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", MyResult + "Please Try Again");

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure while reading the body shows a generic error and stores
                            // nothing.
                            ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                        }
                        System.out.println("postJSONRequest response.body : " + MyResult);
                    } else {
                        // A null body, as with a non-2xx response, shows the generic error and
                        // stores nothing.
                        ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    System.out.println("response failed" + t.getMessage());
                    // A transport failure shows the generic error; no row is written, so nothing
                    // marks this attempt in the database.
                    ApplicationConstant.DisplayMessageDialog(getActivity(), "Error", "An Error Occured. Try Again");
                }
            });
        }
    }

    /**
     * Writes one Pending row through DBHelper unless checkPendingRecord finds a match. The type
     * column is "M" in both inserts and the userid comes from preferences.
     */
    public void insertIntoDatabase(String number, String operator, String amopunt, String todaysDate, String todaysTime, String transId, String marsREf, String connectionType, String opcode, String opBalance, String closingBalance) {
        DBHelper dbHelper = new DBHelper(mContext);
        // A Pending record with the same number, operator, amount and date blocks a second insert.
        // An attempt that failed with a retry message is no longer Pending, so it blocks none.
        if (dbHelper.checkPendingRecord(number, operator, amopunt, todaysDate, "Pending")) {
            System.out.print("All Ready Inserted Same Number, Same Amount and more.......");
        } else {
            // The web-path row also stores the closing balance, and the activity's options menu is
            // refreshed when the fragment is still attached.
            if (connectionType.equals("GPRS")) {
                {
                    dbHelper.insertRechargeTransaction(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "Pending", prefs.getFromPrefs(mContext, "userid", ""), "M", "", opBalance, opcode, closingBalance);
                    if (getActivity() != null) getActivity().supportInvalidateOptionsMenu();

                }

            } else {
                // This call has no closing-balance argument, so closingBalance is not written for
                // SMS rows.
                dbHelper.insertRechargeTransactionSMS(number, operator, amopunt, todaysDate, todaysTime, transId, marsREf, "Pending", prefs.getFromPrefs(mContext, "userid", ""), "M", "", opBalance, opcode);

            }
        }
    }


    private void picContact() {
        // From API 23 the contacts permission must be granted at run time; when it is missing it
        // is requested and the picker opens from onRequestPermissionsResult instead. Below 23 the
        // manifest grant is enough, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {

                final Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(it, CONTACTPICK);
            }
        } else {
            final Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(it, CONTACTPICK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only one permission is requested, so the first result decides.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                    startActivityForResult(it, CONTACTPICK);

                } else {
                    // Permission Denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                        if (!showRationale) {
                            // "Never ask again" was chosen: send the user to the app settings

                            showMessageOKCancel("You need to allow access to Contacts to read contact..go to app setting and enable permission",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);

                                        }
                                    });
                            return;
                        } else {


                            // When a rationale may still be shown, OK runs picContact again, which
                            // asks for the permission once more.
                            showMessageOKCancel("You need to allow access to Contacts",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            picContact();
                                        }
                                    });
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Cancel only closes the dialog; OK runs the given listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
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
        if (requestCode == PLANREQUESTCODE && resultCode == PLANREQUESTCODE) {
            mAmount_editText.setText(String.valueOf(data.getStringExtra("Amount")));
        }
        // A contact pick is handled only when the picker finished with RESULT_OK.
        if (requestCode == CONTACTPICK && resultCode == Activity.RESULT_OK) { // code for Contacts

            Uri contactData = data.getData();

            // Reads the picked contact's row for its _ID and HAS_PHONE_NUMBER flag; only a flag of
            // "1" leads to the phone query.
            Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                if (c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                    // Phone rows are queried by CONTACT_ID, and only the first row's number is
                    // used when a contact has several.
                    Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    phones.moveToFirst();
                    String phn_no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim().replace(" ", "");
                    // keep only the trailing digits, dropping a country/trunk prefix
                    int len = phn_no.length() % 10;
                    // Keeps the last (length - length % 10) characters: a 13-character number
                    // drops its first 3, an 11-character one its first 1, and a 10-character one
                    // stays whole. A 20-character string is kept whole, and an 8-character one
                    // becomes empty.
                    String phn_no1 = phn_no.substring(len, phn_no.length());
                    // Setting the text fires the watcher, so a 10-character result starts the
                    // operator lookup in web mode.
                    mPhone_editText.setText(phn_no1);
                    phones.close();
                }
            }
            // The contact cursor is closed whether or not a phone number was found.
            c.close();


        }
    }

    @Override
    public void onCompleteMobile(String opId, String operatorName, String opType, String frompage, String s, String s1) {
        mMobile_operator.setText(operatorName);
        opcode = opId;

        GETOPRATORNAME = operatorName;
        if (operatorName.equals("UNINOR")
                || operatorName.equals("DOCOMO")
                || operatorName.equals("MTNL")
                || operatorName.equals("BSNL")
                || operatorName.equals("VIDEOCON")) {
            mRadioTariffSelected.setVisibility(View.VISIBLE);
        }
    }
}
