/*
 * Shared app-wide constants and switches, held entirely in public static fields. The code strings,
 * keys, modes and bit flags are plain values read by other classes. switchOn and stateOn are
 * mutable flags changed through setters. Because every field is static, the Serializable marker
 * carries no state: static fields are not part of Java serialization.
 */
package com.cyralin.mopnovel.constants;

import java.io.Serializable;

public class GlobalVariable implements Serializable {
    private static final long serialVersionUID = -8816968520284221204L;

    /**
     * Writable through setSwitchOn; no getter for it is declared here.
     */
    private static boolean switchOn = true;

    public static void setSwitchOn(boolean flag) {
        switchOn = flag;
    }

    /**
     * Public and non-final, so these values can be reassigned at runtime by any class.
     */
    public static String typeCode1 = "1";
    public static String typeCode2 = "2";
    public static String typeCode3 = "3";
    public static String typeCode4 = "4";
    public static String typeCode5 = "5";
    public static String typeCode6 = "6";
    public static String typeCode7 = "7";
    public static String typeCode8 = "8";
    public static String typeCode9 = "9";
    public static String typeCode10 = "10";
    public static String typeCode11 = "11";
    public static String typeCode12 = "12";
    public static String typeCode13 = "13";
    public static String typeCode14 = "14";
    public static String typeCode15 = "15";

    public static int pageCountLimit = 30;
    public static int pageCountMax = 50;

    private static boolean stateOn = true;

    public static boolean isStateOn() {
        return stateOn;
    }

    public static void setStateOn(boolean stateOn) {
        GlobalVariable.stateOn = stateOn;
    }

    public static String defaultTypeKey = "0";

    public static String secondTypeKey = "1";

    public static String catalogTypeKey = "type_key_catalog";

    /** ActiveLogInfo.payType of the VIP page: a first purchase or a renewal. */
    public static String payTypeOpen = "1";
    public static String payTypeRenew = "2";


    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int modeThree = 3;

    /**
     * Each flag is a distinct bit, so flags can be combined with | and tested with &. For example,
     * flagOne | flagEight = 9, and 9 & flagEight is nonzero.
     */
    public static int flagNone = 0;
    public static int flagOne = (1);
    public static int flagTwo = (1 << 1);
    public static int flagEight = (1 << 3);
    public static int flagSixteen = (1 << 4);
    public static int flagThirtyTwo = (1 << 5);
    public static int flagSixtyFour = (1 << 6);
    public static int flagOneTwentyEight = (1 << 7);
    public static int flagTwoFiftySix = (1 << 8);

    public static int stateOne = 1;
    public static int stateTwo = 2;
}
