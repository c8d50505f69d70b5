/*
 * Public string constants grouped in one class, with a nested class holding four field-name keys.
 * Most values equal their constant's name, upper case, but several differ, so callers must match
 * the value rather than the name.
 */
package com.belnodex.smartnet.utils;

public class Constatnt {

    public static final String VODAFONE="VODAFONE";
    /**
     * The value is spelled "Retryarecharge", unlike the constant's name, and any comparison must
     * use it exactly.
     */
    public static final String RETRAYRECHARGE="Retryarecharge";
    public static final String AIRTEL="AIRTEL";
    public static final String IDEA="IDEA";
    public static final String DOCOMO ="DOCOMO";
    public static final String RELIANCE = "RELIANCE";
    public static final String UNINOR = "UNINOR";
    public static final String MTNL = "MTNL";
    public static final String TATAINDICOM = "TATAINDICOM";
    /**
     * Multi-word values keep one space between words, so string matches must keep that space too.
     */
    public static final String DOCOMO_NORMAL = "DOCOMO NORMAL";
    public static final String DOCOMO_SPECIAL = "DOCOMO SPECIAL";
    public static final String DOCOMO_TOPUP = "DOCOMO TOPUP";
    /**
     * Lower-case "opbal" rather than the constant's name.
     */
    public static final String OPENINGBALANCE = "opbal";
    public static final String UNINOR_SPECIAL = "UNINOR SPECIAL";
    public static final String UNINOR_NORMAL = "UNINOR NORMAL";
    public static final String UNINOR_TOPUP = "UNINOR TOPUP";
    public static final String UNINOR_STV = "UNINOR STV";
    /**
     * Also lower case, unlike the upper-case labels around it.
     */
    public static final String REPORTPAGE = "reportpage";
    public static final String MTNL_TOPUP="MTNL TOPUP";
    public static final String DOCOMO_RECHARGE="DOCOMO RECHARGE";
    public static final String UNINOR_RECHARGE="UNINOR RECHARGE";
    public static final String MTNL_RECHARGE="MTNL RECHARGE";
    public static final String MTNL_SPECIAL="MTNL SPECIAL";
    public static final String JIO="JIO";
    public static final String RELIANCE_CDMA="RELIANCE CDMA";
    public static final String RELIANCE_GSM="RELIANCE GSM";
    public static final String BSNL="BSNL";
    public static final String BSNL_SPECIAL="BSNL SPECIAL";
    public static final String BSNL_RECHARGE="BSNL RECHARGE";
    public static final String BSNL_TOPUP="BSNL TOPUP";
    public static final String AIRCEL="AIRCEL";
    public static final String VIDEOCON="VIDEOCON";

    /**
     * Although this is an inner, non-static class, its members are compile-time constants, so they
     * are read as Constatnt.UtilityFields.AMOUNT with no instance.
     */
    public class UtilityFields {
        public static final String OPERATOR = "OPERATOR";
        public static final String NUMBER = "NUMBER";
        public static final String OPID = "OPID";
        public static final String AMOUNT = "AMOUNT";
    }

}
