/*
 * Takes an ID typed by the user, builds the command "SB <id>" and sends it by one of two routes
 * chosen from the saved "connectionType" preference. With "SMS" the command goes to
 * ApplicationConstant.FetchInfo with the dual-SIM flag and the saved "server_number". Any other
 * value sends it through the Retrofit rechargeMobile call, using the "userid", "password" and
 * "authno" that LoginActivity saves after a good login. The server's reply text is shown in a
 * dialog and the field is cleared.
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
public class DownLineActivity extends MainActivity implements View.OnClickListener {

    private Button mTransfer_button;
    private EditText mUserIdEdittext;

    Context mContext;
    PrefUtils prefs;
    ServiceCallApi service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into the frameLayout container from MainActivity rather than set
        // as the content view, so the parent's surrounding layout stays in place.
        getLayoutInflater().inflate(R.layout.downline, frameLayout);
        bindViews();
    }

    public void bindViews() {
        mContext = this;
        mUserIdEdittext = (EditText) findViewById(R.id.userIdEdittext);
        mTransfer_button = (Button) findViewById(R.id.check_button);
        mTransfer_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_button:
                // Date, time and the 10-character random transaction id all come from this one
                // moment. Only the HTTP route sends them.
                Calendar calander = Calendar.getInstance();
                String todaysDate = ConvertDate.getDate(calander.getTime());
                String todaysTime = ConvertDate.getTime(calander.getTime());
                String transId = ApplicationConstant.randomString(10);

                ApplicationConstant.hideKeypad(this);

                // A blank or whitespace-only ID stops here with an inline error and nothing is
                // sent. The trimmed text is what goes into the command.
                if (TextUtils.isEmpty(mUserIdEdittext.getText().toString().trim())) {
                    mUserIdEdittext.setError("Enter ID");
                    break;
                } else {
                    mUserIdEdittext.setError(null);
                }

                String requestCommand = "SB " + mUserIdEdittext.getText().toString().trim();
                if (PrefUtils.getFromPrefs(mContext, "connectionType", "").equals("SMS")) {
                    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
                    ApplicationConstant.FetchInfo(this, mContext, telephonyInfo.isDualSIM(), requestCommand, PrefUtils.getFromPrefs(mContext, "server_number", ""));
                } else {
                    // Declared final so both callbacks can close it. Each callback dismisses it if
                    // it is still showing.
                    final ProgressDialog progressDialog = CustomProgressDialog.ctor(this);
                    progressDialog.show();

                    service = ApiServiceGenerator.createService(ServiceCallApi.class);
                    Call<ResponseBody> result = service.rechargeMobile("0471", "EXIN", PrefUtils.getFromPrefs(mContext, "userid", ""), PrefUtils.getFromPrefs(mContext, "password", ""), PrefUtils.getFromPrefs(mContext, "authno", ""), requestCommand, transId, todaysDate, todaysTime);
                    result.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                            // A null body, as Retrofit gives for a non-success status, closes the
                            // dialog silently and leaves the typed ID in place.
                            if (response.body() != null) {
                                try {
                                    String MyResult = response.body().string();
                                    // The field is cleared only after the body has been read, so a
                                    // read failure keeps the ID for another try.
                                    mUserIdEdittext.setText("");
                                    ApplicationConstant.DisplayMessageDialog(DownLineActivity.this, "", MyResult);

                                    // Asks the activity to rebuild its options menu once the reply
                                    // has been shown.
                                    supportInvalidateOptionsMenu();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // On a network failure the dialog is closed and the user gets no
                            // message.
                            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }
}
