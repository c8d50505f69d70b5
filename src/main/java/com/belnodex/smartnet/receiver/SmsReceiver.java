package com.belnodex.smartnet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.belnodex.smartnet.activities.DashBoardFragment;

/**
 * Passes the server's balance SMS ("…:…:Your current Balance is 125.50 INR") to the dashboard.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts delivered to this receiver are ignored, since only SMS_RECEIVED carries
        // the message parts read below.
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A null array means there is nothing to read, so nothing reaches the dashboard.
        if (messages == null) {
            return;
        }
        // A long SMS arrives in parts, joined here in order
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            // A null part or body is skipped, so the other parts are still joined.
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String smsBody = body.toString();
        // Only texts with the balance phrase go on to the dashboard; any other SMS is dropped
        // here.
        if (smsBody.contains("Your current Balance is")) {
            try {
                DashBoardFragment.updateUserbalance(smsBody);
            } catch (RuntimeException e) {
                // A body not in the server's format, or no dashboard opened yet in this process
                Log.e(TAG, "Balance SMS not applied: " + smsBody, e);
            }
        }
    }
}
