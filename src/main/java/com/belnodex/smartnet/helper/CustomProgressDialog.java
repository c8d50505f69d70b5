package com.belnodex.smartnet.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog {

    /**
     * Returns a blocking "Please wait..." dialog; the caller shows and dismisses it.
     */
    public static ProgressDialog ctor(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Back cannot close it, so every path, failure included, must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
