package com.belnodex.smartnet.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.List;

public class ApplicationConstant {

    /**
     * Prefix of every login id; the login screen shows it beside the id field.
     */
    public static final String DEFAULTID = "0471";

    /**
     * 62 characters. A 10-character id has 62^10, about 8.4 × 10^17, possible values.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * A random alphanumeric text of the given length, used as the app's own request id.
     */
    public static String randomString(int length) {
        // Length 0 gives "". A negative length throws NegativeArraySizeException here.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) is uniform over 0..61, so every character is equally likely.
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    public static void hideKeypad(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view there is no keyboard window token, and nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the message with an OK button. Nothing is shown once the activity is gone or
     * finishing, since a window cannot be added to it then.
     */
    public static void DisplayMessageDialog(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void setEditTextMaxLength(EditText editText, int length) {
        // This replaces every filter already set on the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * Sends the command as one SMS to the server number. With two SIMs the user first picks the
     * SIM to send from.
     */
    public static void FetchInfo(final Activity activity, final Context context, boolean dualSim, final String command, final String serverNumber) {
        // With a single SIM, or no live activity to hold a dialog, the command goes from the
        // default SIM at once.
        if (!dualSim || activity == null || activity.isFinishing()) {
            sendSms(context, SmsManager.getDefault(), command, serverNumber);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Send from")
                .setItems(new String[]{"SIM 1", "SIM 2"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing the dialog without a choice sends nothing.
                        sendSms(context, smsManagerForSlot(context, which), command, serverNumber);
                    }
                })
                .show();
    }

    /**
     * The SmsManager of the slot-th active subscription, or the default one when there is no such
     * subscription or it cannot be read (READ_PHONE_STATE not granted).
     */
    private static SmsManager smsManagerForSlot(Context context, int slot) {
        // Per-subscription SmsManager exists from API 22. Older phones always use the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                List<SubscriptionInfo> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                // With one active SIM, choosing SIM 2 falls back to the default manager.
                if (subscriptions != null && slot < subscriptions.size()) {
                    return SmsManager.getSmsManagerForSubscriptionId(subscriptions.get(slot).getSubscriptionId());
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return SmsManager.getDefault();
    }

    private static void sendSms(Context context, SmsManager smsManager, String command, String serverNumber) {
        try {
            // No sent or delivery intents are given, so "Request sent" means handed to the system,
            // not delivered.
            smsManager.sendTextMessage(serverNumber, null, command, null, null);
            Toast.makeText(context, "Request sent", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // No permission, or no valid server number
            Toast.makeText(context, "SMS not sent: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
