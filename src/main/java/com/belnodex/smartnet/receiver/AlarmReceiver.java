/*
 * Drives the periodic check of pending recharges. SetAlarm registers a repeating wake-up alarm
 * that fires every HEART_BEAT_PULSE_DURATION (30000 ms). Each broadcast makes onReceive build an
 * UpdateServiceHelper and start updatePendingRechargeStatus, which returns at once after queuing
 * its network call. CancelAlarm uses the same intent and request code 0 as SetAlarm, so its
 * PendingIntent matches the scheduled one.
 */
package com.belnodex.smartnet.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;


    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh helper is built for each alarm, and no state is kept between runs.
        UpdateServiceHelper storeServiceHelper;
        try {
            storeServiceHelper = new UpdateServiceHelper(context);
            storeServiceHelper.updatePendingRechargeStatus();
        } catch (Exception ex) {
            // Any exception thrown while the update is started is printed and dropped, so the
            // alarm keeps repeating.
            System.out.println("EXCEPTION" + String.valueOf(ex.getCause()) + ex.getMessage());
        }
    }

    public static void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The first check runs at once, and later checks follow every 30 seconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), CommonUtilities.HEART_BEAT_PULSE_DURATION, pi);
    }

    public static void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels the PendingIntent that SetAlarm registered and returns a new
        // one for the same intent.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.roll(Calendar.MILLISECOND, 30000);
        manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);

        // This removes every alarm that matches `pending`, including the one-shot alarm set just
        // above.
        manager.cancel(pending);
    }
}
