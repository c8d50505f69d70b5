package com.belnodex.smartnet.receiver;

public class CommonUtilities {


    // Heart beat Pulse interval Duration
    public static final long HEART_BEAT_PULSE_DURATION = 30000;
    /**
     * Both values are milliseconds, as setRepeating takes them: 30000 is 30 seconds, and 60000 is
     * one minute.
     */
    public static final long Dual_HEART_BEAT_PULSE_DURATION = 60000;

}
