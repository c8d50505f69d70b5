/*
 * Schedules a repeating wake-up alarm that broadcasts to this receiver every
 * Dual_HEART_BEAT_PULSE_DURATION (60000 ms), and can cancel it. Receiving the broadcast currently
 * does nothing. Cancelling works because both methods build a PendingIntent from the same intent
 * and request code 0, so the system treats them as equal.
 */
package com.belnodex.smartnet.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmDualReceiver extends BroadcastReceiver {
    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;


    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public static void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmDualReceiver.class);
        // Request code 0 with an explicit intent for this class; CancelAlarm must rebuild the same
        // pair to match it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The first trigger time is the current time, so the alarm fires right away and then
        // repeats once a minute.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), CommonUtilities.Dual_HEART_BEAT_PULSE_DURATION, pi);
    }

    /**
     * Unlike SetAlarm this is an instance method, so a caller needs a receiver object to call it.
     */
    public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, AlarmDualReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
