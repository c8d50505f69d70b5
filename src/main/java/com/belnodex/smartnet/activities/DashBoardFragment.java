/*
 * Shows the app's main menu screen. It has a three-column grid whose taps open recharge dialogs or
 * other screens, under a header with the user, auth or server number and the current balance. The
 * balance arrives in one of two ways: as a reply to a "CB" command sent through the Retrofit
 * service, or, in SMS mode, as an SMS body passed to the static updateUserbalance. Both paths
 * parse the first token after "Your current Balance is" and hand it to UpdateBalance, which stores
 * it under the "Balance" preference and redraws the header. The context and balance view are kept
 * in static fields so static callers can reach them, so bindViews must run before those callers. A
 * local "BalanceRefresh" broadcast, heard only between onResume and onPause, triggers a silent
 * refresh, and a "RetryRecharge" intent reopens the matching recharge dialog with the earlier
 * values.
 */
package com.belnodex.smartnet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.DashboardAdapter;
import com.belnodex.smartnet.dialog_fragment.DTHRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PostpaidRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.UtilityRechargeDialogFragment;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.RecyclerItemClickListener;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.helper.TelephonyInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the operator-selection listener, but onComplete is also called directly by
 * fetchIntentValues to reopen a dialog from intent extras.
 */
public class DashBoardFragment extends MainActivity implements OperatorSelectionDialog.OnCompleteListener {

    Activity activity;
    /**
     * Static so that the static updateUserbalance can reach it. It stays null until bindViews
     * runs; until then UpdateBalance only saves the preference.
     */
    public static TextView mTxtCurrentBalance;
    Intent intent;
    private TextView mTxtWelcomeText, mTxtConsumerNumber, mTxtUserId;
    DashboardAdapter dashboardAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the last balance as text, from String.valueOf or, in SMS mode, from the stored
     * "Balance" preference. It starts as an empty string.
     */
    public static String currentBalance = "";
    /**
     * Set to this activity in bindViews. UpdateBalance uses it for the preference save and the
     * rupee string, so it must be set before any balance update arrives.
     */
    static Context mContext;
    ServiceCallApi service;
    /**
     * Only the SMS path writes this field. getbalance and getUserBalance parse into local
     * variables of the same name.
     */
    public static Double balanceMoney;
    PrefUtils prefs;
    static PrefUtils prefst;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Example: "A:B:Your current Balance is 150.50 Rs" gives field [2] "Your current Balance is
     * 150.50 Rs". After the replace and trim that becomes "150.50 Rs", and the first whitespace
     * token gives 150.5. A body with fewer than three colon fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric token throws NumberFormatException.
     * Neither is caught here, so both reach the caller.
     */
    public static void updateUserbalance(String smsBody) {
        // The balance sits in the third colon-separated field of the SMS
        String balance = smsBody.split(":")[2].replace("Your current Balance is", "").trim();
        balanceMoney = new Double(balance.split("\\s")[0].trim());
        UpdateBalance(balanceMoney);
    }

    /**
     * The preference is saved before the view check, so the stored balance updates even when no
     * dashboard view exists. String.format("%.2f") uses the default locale. For 150.5 the header
     * shows "150.50", while currentBalance keeps "150.5".
     */
    private static void UpdateBalance(double totbal) {
        PrefUtils.saveToPrefs(mContext, "Balance", String.valueOf(totbal));
        if (mTxtCurrentBalance != null) {
            currentBalance = String.valueOf(totbal);

            mTxtCurrentBalance.setText("Current Balance :" + mContext.getResources().getString(R.string.Rs) + " " + String.format("%.2f", totbal));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the frameLayout container from MainActivity. It must be inflated
        // before bindViews, because every findViewById there looks inside it.
        getLayoutInflater().inflate(R.layout.dashboard, frameLayout);
        bindViews();
    }


    private void bindViews() {
        // Both static and instance references point at this activity. The recycler, dialogs and
        // static balance helpers all read them.
        mContext=this;
        activity=this;
        intent = getIntent();
        supportInvalidateOptionsMenu();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.d("width",width+" height"+ height +" density"+ getResources().getDisplayMetrics().density);
        dashboardAdapter = new DashboardAdapter(mContext,activity);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Three columns, filled row by row, so positions 0–2 form the first row, 3–5 the second,
        // and so on.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(dashboardAdapter);

        mTxtWelcomeText = (TextView) findViewById(R.id.txtWelcomeText);
        mTxtConsumerNumber = (TextView) findViewById(R.id.txtConsumerNumber);
        mTxtUserId = (TextView) findViewById(R.id.txtUserId);
        mTxtCurrentBalance = (TextView) findViewById(R.id.txtCurrentBalance);
        Spanned WelcomeText;
        Spanned userIdText;
        // The two-argument Html.fromHtml exists from API 24 (N). Older devices fall back to the
        // single-argument form, and every header label repeats this split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WelcomeText = Html.fromHtml("Welcome <b>" + PrefUtils.getFromPrefs(mContext,"userid","") + "</b>", Html.FROM_HTML_MODE_LEGACY);
        } else {
            WelcomeText = Html.fromHtml("Welcome <b>" +PrefUtils.getFromPrefs(mContext,"userid","") + "</b>");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            userIdText = Html.fromHtml("<b>Auth no :</b> " + PrefUtils.getFromPrefs(mContext,"authno","") , Html.FROM_HTML_MODE_LEGACY);
        } else {
            userIdText = Html.fromHtml("<b>Auth no :</b> " + PrefUtils.getFromPrefs(mContext,"authno","") );
        }

        Spanned ConsumerNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConsumerNumber = Html.fromHtml("<b>Consumer Number :</b> M12345678", Html.FROM_HTML_MODE_LEGACY);
        } else {
            ConsumerNumber = Html.fromHtml("<b>Consumer Number :</b> M12345678");
        }

        Spanned CompanyName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CompanyName = Html.fromHtml("<b>Company Name :</b> Samplecorp", Html.FROM_HTML_MODE_LEGACY);
        } else {
            CompanyName = Html.fromHtml("<b>Company Name :</b> Samplecorp");
        }

        // These user-based texts are set first. SMS mode then overwrites the welcome and ID lines
        // and clears the consumer line.
        mTxtWelcomeText.setText(WelcomeText);
        mTxtUserId.setText(userIdText);
        mTxtConsumerNumber.setText(ConsumerNumber);
        // In SMS mode the header shows the app name and the SMS server number, and no network
        // balance fetch runs. The recharge dialogs start from the stored balance until a balance
        // SMS (updateUserbalance) brings a new one.
        if(PrefUtils.getFromPrefs(mContext,"connectionType","").equals("SMS")){
            currentBalance = PrefUtils.getFromPrefs(mContext,"Balance","");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WelcomeText = Html.fromHtml("Welcome to  <b>" + getString(R.string.app_name) + "</b>", Html.FROM_HTML_MODE_LEGACY);
            } else {
                WelcomeText = Html.fromHtml("Welcome to  <b>" + getString(R.string.app_name) + "</b>");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                userIdText = Html.fromHtml("<b>Server no :</b> " + PrefUtils.getFromPrefs(mContext,"server_number",""), Html.FROM_HTML_MODE_LEGACY);
            } else {
                userIdText = Html.fromHtml("<b>Server no :</b> " + PrefUtils.getFromPrefs(mContext,"server_number","") );
            }

            mTxtWelcomeText.setText(WelcomeText);
            mTxtUserId.setText(userIdText);
            mTxtConsumerNumber.setText("");
        }else {
            getUserBalance();
        }
        // The null check runs first so equals is never called on a missing extra. Only the value
        // "RetryRecharge" restores a previous recharge.
        if (intent.getStringExtra("ReportPage")!=null && intent.getStringExtra("ReportPage").equals("RetryRecharge")) {
            fetchIntentValues();
        }
        checkAndRequestPermissions();

        // The switch maps raw adapter positions to actions. If the adapter's item order changes,
        // each tap runs a different action.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        FragmentManager fm = getSupportFragmentManager();
                        PrepaidRechargeDialogFragment prepaidRechargeDialogFragment = new PrepaidRechargeDialogFragment();
                        Bundle bundle = new Bundle();
                        // An empty bundle opens the prepaid dialog with no preset operator, number
                        // or amount, unlike the filled bundles built in onComplete.
                        prepaidRechargeDialogFragment.setArguments(bundle);
                        prepaidRechargeDialogFragment.show(fm, "operatorSelectionDialog");
                        break;
                    case 1:
                        FragmentManager fm1 = getSupportFragmentManager();
                        DTHRechargeDialogFragment dthRechargeDialogFragment = new DTHRechargeDialogFragment();
                        Bundle bundle1 = new Bundle();
                        dthRechargeDialogFragment.setArguments(bundle1);
                        dthRechargeDialogFragment.show(fm1, "operatorSelectionDialog");
                        break;
                    case 2:
                        FragmentManager fmpost = getSupportFragmentManager();
                        PostpaidRechargeDialogFragment postpaidRechargeDialogFragment = new PostpaidRechargeDialogFragment();
                        Bundle bundlepostpaid = new Bundle();
                        postpaidRechargeDialogFragment.setArguments(bundlepostpaid);
                        postpaidRechargeDialogFragment.show(fmpost, "operatorSelectionDialog");
                        break;
                    case 3:
                        // In SMS mode the balance request goes out through
                        // ApplicationConstant.FetchInfo with the dual-SIM flag and the stored
                        // server number. That happens only if READ_PHONE_STATE is already granted.
                        // Otherwise the permission is requested and nothing is sent, so the user
                        // has to tap again.
                        if(PrefUtils.getFromPrefs(mContext,"connectionType","").equals("SMS")){
                            if(picDeviceID()){

                                TelephonyInfo telephonyInfo=TelephonyInfo.getInstance(DashBoardFragment.this);
                                ApplicationConstant.FetchInfo(DashBoardFragment.this, mContext,telephonyInfo.isDualSIM(),"CB", PrefUtils.getFromPrefs(mContext, "server_number", ""));
                            }else {
                                picDeviceID();
                            }
                        }else {
                            // Flag 0 shows a progress dialog while the network balance request
                            // runs.
                            getbalance(0);
                        }

                        break;
                    case 4:
                        Intent transferWallet = new Intent(mContext, WalletTransferActivity.class);
                        mContext.startActivity(transferWallet);
                        break;

                    case 5:
                        // Empty strings open the utility dialog with a blank form.
                        callUtilityDialog("","","","","","");
                        break;
                    case 6:
                        Intent checkStatusHistory = new Intent(mContext, CheckStatusHistory.class);
                        mContext.startActivity(checkStatusHistory);
                        break;
                    case 7:
                        Intent newActivity1 = new Intent(mContext, RechargeHistory.class);
                        // Passes the header text as displayed, such as "Current Balance :" plus
                        // the rupee sign and "150.50", not a bare number.
                        newActivity1.putExtra("opbal",mTxtCurrentBalance.getText().toString());
                        mContext.startActivity(newActivity1);
                        break;
                    case 8:
                        Intent walletHistory = new Intent(mContext, WalletHistory.class);
                        mContext.startActivity(walletHistory);
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

    }
/**
 * Only OPID, OPERATOR, NUMBER and AMOUNT go into the dialog's arguments. The dialog is shown with
 * its own getTag(), which is null before the fragment is added.
 */
private void callUtilityDialog(String opid,String operator,String operator_optype,String postpaid,String number,String amount){
    FragmentManager fmm = getSupportFragmentManager();
    UtilityRechargeDialogFragment utilityRechargeDialogFragment = new UtilityRechargeDialogFragment();
    Bundle bundle1 = new Bundle();
    bundle1.putString("OPID",opid);
    bundle1.putString("OPERATOR",operator);
    bundle1.putString("NUMBER",number);
    bundle1.putString("AMOUNT",amount);
    utilityRechargeDialogFragment.setArguments(bundle1);
    utilityRechargeDialogFragment.show(fmm, utilityRechargeDialogFragment.getTag());
}
    @Override
    public void onResume() {
        // Register receiver for balance refresh broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("BalanceRefresh"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. A "BalanceRefresh" sent
        // while the screen is paused is therefore lost and triggers no refresh.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("BalanceRefresh")) {
                // Flag 1 refreshes without a progress dialog, since the user did not ask for it.
                getbalance(1);
            }

        }
    };

    /**
     * Sends the "CB" command with the stored user ID, password and auth number. The date and time
     * come from ConvertDate, and a fresh random 10-character transaction ID makes each call a
     * distinct request. Any flag other than 0 runs without a progress dialog. The reply is always
     * shown as a toast, then parsed as a balance unless it is one of the known non-balance
     * replies.
     */
    private void getbalance(final int flag) {

        final String command = "CB";
        final Calendar c = Calendar.getInstance();
        final String todaysDate = ConvertDate.getDate(c.getTime());
        final String todaysTime = ConvertDate.getTime(c.getTime());
        final String transId = ApplicationConstant.randomString(10);
        ProgressDialog progressDialog = null;

        if(flag==0){
            progressDialog = CustomProgressDialog.ctor(activity);
            progressDialog.show();
        }
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN", PrefUtils.getFromPrefs(mContext,"userid",""),PrefUtils.getFromPrefs(mContext,"password",""), PrefUtils.getFromPrefs(mContext,"authno",""), command, transId, todaysDate, todaysTime);
        // The dialog is copied into a final variable because the anonymous callback can only
        // capture effectively final locals. It stays null when flag is not 0.
        final ProgressDialog finalProgressDialog = progressDialog;
        result.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                    finalProgressDialog.dismiss();
                }
                if (response.body() != null) {
                    try {
                        if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                            finalProgressDialog.dismiss();
                        }
                        String MyResult = response.body().string();
                        Toast.makeText(mContext, MyResult.toString(), Toast.LENGTH_LONG).show();
                        // The contains("Request") test catches any reply with that exact-case
                        // word. That includes three of the listed strings, so only "Invalid
                        // Reference-Duplicate" and the all-caps "REQUEST" need their own checks.
                        if (!MyResult.equals("Request sent. No response from device") && !MyResult.equals("Invalid Reference-Duplicate") && !MyResult.equals("Request send Error-1") && !MyResult.equals("Error-Request received late") && !MyResult.contains("Request") && !MyResult.equals("REQUEST")) {
                            try {

                                // Example: "Your current Balance is 200 Rs" becomes "200 Rs" and
                                // then 200.0. A reply that passes the filter but has no numeric
                                // first token throws inside this try, and the old balance stays.
                                String balStr = MyResult.replace("Your current Balance is", "").trim();
                                Double balanceMoney = new Double(balStr.split("\\s")[0].trim());
                                UpdateBalance(balanceMoney);
                            } catch (Exception e) {
                            }

                        }
                    } catch (IOException e) {
                        // Reading the body can fail with IOException. It is only logged, and the
                        // balance is left unchanged.
                        e.printStackTrace();
                    }
                } else {
                    if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                        finalProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (finalProgressDialog != null && finalProgressDialog.isShowing()) {
                    finalProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Maps OPERATOR_OPTYPE to a source page: "M" to MOBILE, "D" to DTH, "P" to POSTPAID, and
     * "UTILITY" to the utility dialog. A missing extra or any other value opens nothing.
     */
    private void fetchIntentValues() {
        if (intent.getStringExtra("OPERATOR_OPTYPE") != null) {
            if (intent.getStringExtra("OPERATOR_OPTYPE").equals("M")) {
                onComplete(intent.getStringExtra("OPID"), intent.getStringExtra("OPERATOR"), intent.getStringExtra("OPERATOR_OPTYPE"), "MOBILE", intent.getStringExtra("NUMBER"), intent.getStringExtra("AMOUNT"));
            } else if (intent.getStringExtra("OPERATOR_OPTYPE").equals("D")) {
                onComplete(intent.getStringExtra("OPID"), intent.getStringExtra("OPERATOR"), intent.getStringExtra("OPERATOR_OPTYPE"), "DTH", intent.getStringExtra("NUMBER"), intent.getStringExtra("AMOUNT"));
            } else if (intent.getStringExtra("OPERATOR_OPTYPE").equals("P")) {
                onComplete(intent.getStringExtra("OPID"), intent.getStringExtra("OPERATOR"), intent.getStringExtra("OPERATOR_OPTYPE"), "POSTPAID", intent.getStringExtra("NUMBER"), intent.getStringExtra("AMOUNT"));

            }else if (intent.getStringExtra("OPERATOR_OPTYPE").equals("UTILITY")) {
                callUtilityDialog(intent.getStringExtra("OPID"), intent.getStringExtra("OPERATOR"), intent.getStringExtra("OPERATOR_OPTYPE"), "POSTPAID", intent.getStringExtra("NUMBER"), intent.getStringExtra("AMOUNT"));
            }
        }
    }

    @Override
    public void onComplete(String opId, String operatorName, String opType, String frompage, String number, String amount) {
        // A dialog opens only for these type-and-page pairs. Any other combination, such as "D"
        // with "MOBILE", does nothing.
        if (opType.equals("M") && frompage.equals("MOBILE")) {
            FragmentManager fm = getSupportFragmentManager();
            PrepaidRechargeDialogFragment prepaidRechargeDialogFragment = new PrepaidRechargeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("OPERATOR_OPCODE", opId);
            bundle.putString("OPERATOR", operatorName);
            bundle.putString("opType", opType);
            bundle.putString("GETNUM", number);
            bundle.putString("GETAMT", amount);
            prepaidRechargeDialogFragment.setArguments(bundle);
            prepaidRechargeDialogFragment.show(fm, "operatorSelectionDialog");
        } else if (opType.equals("D") && frompage.equals("DTH")) {
            FragmentManager fm = getSupportFragmentManager();
            DTHRechargeDialogFragment dthRechargeDialogFragment = new DTHRechargeDialogFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("OPERATOR_OPCODE", opId);
            bundle1.putString("OPERATOR", operatorName);
            bundle1.putString("opType", opType);
            bundle1.putString("GETNUM", number);
            bundle1.putString("GETAMT", amount);
            dthRechargeDialogFragment.setArguments(bundle1);
            dthRechargeDialogFragment.show(fm, "operatorSelectionDialog");
        } else if ((opType.equals("M") || opType.equals("P")) && frompage.equals("POSTPAID")) {
            FragmentManager fm1 = getSupportFragmentManager();
            PostpaidRechargeDialogFragment postpaidRechargeDialogFragment = new PostpaidRechargeDialogFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("OPERATOR_OPCODE", opId);
            bundle2.putString("OPERATOR", operatorName);
            bundle2.putString("opType", "P");
            bundle2.putString("GETNUM", number);
            bundle2.putString("GETAMT", amount);
            postpaidRechargeDialogFragment.setArguments(bundle2);
            postpaidRechargeDialogFragment.show(fm1, "operatorSelectionDialog");
        }
    }

    /**
     * Sends the same "CB" request as getbalance, but with no progress dialog and no toast. It runs
     * once when a non-SMS dashboard is built. Network failures and replies without "current
     * Balance" leave the header as the layout or an earlier update set it.
     */
    private void getUserBalance() {

        final String command = "CB";
        final Calendar c = Calendar.getInstance();
        final String todaysDate = ConvertDate.getDate(c.getTime());
        final String todaysTime = ConvertDate.getTime(c.getTime());
        final String transId = ApplicationConstant.randomString(10);
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN", PrefUtils.getFromPrefs(mContext,"userid",""),PrefUtils.getFromPrefs(mContext,"password",""), PrefUtils.getFromPrefs(mContext,"authno",""), command, transId, todaysDate, todaysTime);

        result.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String MyResult = response.body().string();
                        if (MyResult.contains("current Balance")) {
                            String balStr = MyResult.replace("Your current Balance is", "").trim();
                            // A reply containing the phrase but with a non-numeric first token
                            // leaves the balance as it is.
                            Double balanceMoney = new Double(balStr.split("\\s")[0].trim());
                            UpdateBalance(balanceMoney);
                        }
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Collects each of the eight permissions not yet granted and asks for all of them in one
     * dialog. Below API 23 there is no runtime request, and the method still returns false when
     * any permission is missing. It returns true only when all eight are granted. INTERNET and
     * ACCESS_NETWORK_STATE are install-time permissions and normally report granted.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCONTACTS = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
        int permissionCallPhone = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        int permissionINTERNET = ContextCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET);
        int permissionACCESSPHONE = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE);
        int permissionWRITE = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionREADPHONE = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);;
        int permissionsendSMS = ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS);
        int permissionReadSMS = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionCallPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (permissionACCESSPHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (permissionWRITE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionREADPHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissionINTERNET != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (permissionsendSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if(permissionReadSMS!=PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS );
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The permissions and grantResults arrays are indexed in parallel. Results are only logged, so
     * no screen behaviour changes when a permission is granted or denied. An empty result array,
     * as after a cancelled request, skips the loop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.e("msg", "call granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        } else if (permissions[i].equals(Manifest.permission.INTERNET)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_NETWORK_STATE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        } else if (permissions[i].equals(Manifest.permission.SEND_SMS)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        }else if (permissions[i].equals(Manifest.permission.READ_SMS)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Both checkAndRequestPermissions and picDeviceID use this request code, so their results
     * arrive in the same case of onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1000;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Returns true when READ_PHONE_STATE is granted. Otherwise it starts an asynchronous
     * permission request and returns false right away, without waiting for the user's answer.
     */
    private boolean picDeviceID() {
        int permissionPIC = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionPIC!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS );
            }
            return false;
        } else {
            return true;
        }
    }

}
