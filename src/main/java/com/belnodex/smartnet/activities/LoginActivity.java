/*
 * Signs the user in by sending the command "CB" with the typed ID, password and PIN through
 * Retrofit's rechargeMobile call. Any reply outside a fixed set of error strings counts as
 * success. On success the credentials and a remember-me flag are saved to preferences, then
 * GetOperator fetches "GIVEOPERATORS", rebuilds the operator table in DBHelper and opens
 * DashBoardFragment. One progress dialog covers both requests and is closed by whichever step ends
 * the chain. A stored remember-me flag skips the form on the next start.
 */
package com.belnodex.smartnet.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApplicationConstant;
import com.belnodex.smartnet.helper.ConvertDate;
import com.belnodex.smartnet.helper.CustomProgressDialog;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.helper.ServiceCallApi;
import com.belnodex.smartnet.model.OperatorList;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEditText_username;
    private EditText mEditText_password;
    private EditText mPinEditText;
    private Button mBtnLogIn;
    private CheckBox checkBox_remember_me;

    /**
     * Whether the password is currently shown as plain text. It starts false to match the masked
     * field.
     */
    private boolean eyesFlag=false;

    PrefUtils prefs;
    Context mContext;
    ServiceCallApi service;
    private TextView txtUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen);
        bindViews();
    }

    public void bindViews() {
        mContext = this;

        mEditText_username = (EditText) findViewById(R.id.editText_username);
        mEditText_password = (EditText) findViewById(R.id.editText_password);
        mPinEditText = (EditText) findViewById(R.id.pinEditText);
        mBtnLogIn = (Button) findViewById(R.id.btnLogIn);
        checkBox_remember_me = (CheckBox) findViewById(R.id.checkBox_remember_me);
        txtUserId = (TextView) findViewById(R.id.txtUserId);

        // The fixed "0471" shown here is the same value sent as the first argument of every
        // request in these screens.
        txtUserId.setText("0471");

        // password eye toggle: tapping the right drawable shows or hides the password
        mEditText_password.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                // Only the finger lift is handled, so one tap toggles once instead of on both down
                // and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as on the eye icon when its x lies within the drawable's width
                    // of the field's right edge. Other taps fall through to normal editing.
                    if (event.getRawX() >= (mEditText_password.getRight() - mEditText_password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        if(!eyesFlag) {
                            // Removing the transformation method shows the text as typed. Setting
                            // a PasswordTransformationMethod masks it again.
                            mEditText_password.setTransformationMethod(null);
                            eyesFlag = true;
                        } else{
                            mEditText_password.setTransformationMethod(new PasswordTransformationMethod());
                            eyesFlag = false;
                        }
                        // Returning true consumes the tap, so the field does not also handle it as
                        // an ordinary touch.
                        return true;
                    }
                }
                return false;
            }
        });
        // This runs before the click listener is set, so a remembered user is sent to the
        // dashboard at once.
        checkUserLoggedIn();
        mBtnLogIn.setOnClickListener(this);

    }

    private void checkUserLoggedIn() {
        // Auto-login happens only when the stored value is present, non-empty and not "false". A
        // successful login stores "false" when remember-me was unchecked, so that user sees the
        // form again next time.
        if (PrefUtils.getFromPrefs(mContext, "savedUserLoggedIn", "") != null && !PrefUtils.getFromPrefs(mContext, "savedUserLoggedIn", "").equals("") && !PrefUtils.getFromPrefs(mContext, "savedUserLoggedIn", "").equals("false")) {
            Intent intent = new Intent(mContext, DashBoardFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, so Back does not
            // return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogIn:

                ApplicationConstant.hideKeypad(this);
                // Fields are checked in the order ID, password, PIN. The first blank one gets an
                // inline error and the handler exits without sending anything.
                if(TextUtils.isEmpty(mEditText_username.getText().toString().trim())) {
                    mEditText_username.setError("Enter ID");
                    break;
                }else{
                    mEditText_username.setError(null);
                }
                if(TextUtils.isEmpty(mEditText_password.getText().toString().trim())) {
                    mEditText_password.setError("Enter Amount");
                    break;
                }else{
                    mEditText_password.setError(null);
                }
                if(TextUtils.isEmpty(mPinEditText.getText().toString().trim())) {
                    mPinEditText.setError("Enter Pin");
                    break;
                }else{
                    mPinEditText.setError(null);
                }

                // Shown here and handed to GetOperator on success, so it stays up across both
                // requests.
                final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
                progressDialog.show();

                String requestCommand = "CB";
                Calendar calander = Calendar.getInstance();
                String todaysDate = ConvertDate.getDate(calander.getTime());
                String todaysTime = ConvertDate.getTime(calander.getTime());
                // The random 10-character transaction id, and the date and time from one Calendar
                // reading, go with the request.
                String transId = ApplicationConstant.randomString(10);

                service = ApiServiceGenerator.createService(ServiceCallApi.class);
                // The typed ID is prefixed with ApplicationConstant.DEFAULTID. The same prefixed
                // value is saved as "userid" below, so later screens send it unchanged.
                Call<ResponseBody> result = service.rechargeMobile("0471" ,"EXIN",ApplicationConstant.DEFAULTID + mEditText_username.getText().toString().trim(), mEditText_password.getText().toString().trim(),mPinEditText.getText().toString().trim(),requestCommand,transId,todaysDate,todaysTime);
                result.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {

                                String MyResult = response.body().string();
                                // Success is never signalled explicitly. Only these exact,
                                // case-sensitive strings count as failure, and any other text,
                                // even an empty one, is treated as a good login.
                                if (MyResult.equals("Request sent. No response from device") || MyResult.equals("Invalid Reference-Duplicate") || MyResult.equals("Request send Error-1")) {
                                    ApplicationConstant.DisplayMessageDialog(LoginActivity.this, "Server Error", MyResult);
                                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                } else if (MyResult.equals("Invalid Credentials") || MyResult.equals("Invalid  user ID") || MyResult.equals("Invalid User ID")){
                                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                    ApplicationConstant.DisplayMessageDialog(LoginActivity.this, "Server Error", MyResult);
                                }else{
                                    // Stored as "true" or "false" and read back by
                                    // checkUserLoggedIn on the next start.
                                    if (checkBox_remember_me.isChecked()) {
                                        prefs.saveToPrefs(mContext,"savedUserLoggedIn", "true");
                                    } else {
                                        prefs.saveToPrefs(mContext,"savedUserLoggedIn", "false");
                                    }
                                    prefs.saveToPrefs(mContext, "userid", ApplicationConstant.DEFAULTID + mEditText_username.getText().toString().trim());
                                    prefs.saveToPrefs(mContext, "password", mEditText_password.getText().toString().trim());
                                    prefs.saveToPrefs(mContext, "authno", mPinEditText.getText().toString().trim());

                                    // The dialog is not closed here. GetOperator closes it once
                                    // the operator request ends.
                                    GetOperator(progressDialog);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            }
                        }else{
                            // A null body, as Retrofit gives for a non-success status, closes the
                            // dialog with no message.
                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Sends the credentials just saved to preferences, so it must run after those saveToPrefs
     * calls.
     */
    private void GetOperator(final ProgressDialog progressDialog) {

        final DBHelper dbHelper = new DBHelper(getApplicationContext());
        service = ApiServiceGenerator.createService(ServiceCallApi.class);
        Call<ResponseBody> result = service.listRepos("0471","EXIN",PrefUtils.getFromPrefs(mContext, "userid", ""), PrefUtils.getFromPrefs(mContext, "password", ""),PrefUtils.getFromPrefs(mContext, "authno", ""),"GIVEOPERATORS");
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.body() != null) {

                        // Old operator rows are deleted before parsing, so the table holds only
                        // this reply's operators. A null body leaves the old rows untouched.
                        dbHelper.deleteExistingOperator();
                        // each line is "type:name,id"; any other line is passed over
                        String[] result = response.body().string().split("\r\n");
                        for(int i=0;i<result.length;i++) {
                            // For example, "PREPAID:Alpha,A1" gives type "PREPAID", name "Alpha"
                            // and id "A1". "PREPAID:Alpha", or a line with no colon, is skipped by
                            // the check below. Any text after a second colon or comma is dropped.
                            String[] opt = result[i].split(":");
                            if (opt.length < 2 || opt[1].split(",").length < 2) continue;
                            OperatorList operatorList = new OperatorList();
                            operatorList.setOpType(opt[0]);
                            opt = opt[1].split(",");
                            operatorList.setOpId(opt[1]);
                            operatorList.setOpName(opt[0]);
                            dbHelper.insertOperator(operatorList);
                        }

                        // The dashboard opens only when a body arrived. A null body shows a toast
                        // and keeps the user on this screen.
                        Intent intent = new Intent(mContext, DashBoardFragment.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Operator found", Toast.LENGTH_LONG).show();
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                }

                // Placing this after the try block closes the dialog on the parsed, null-body and
                // read-error paths alike.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                System.out.println("response failed" + t.getMessage());
            }
        });
    }
}
