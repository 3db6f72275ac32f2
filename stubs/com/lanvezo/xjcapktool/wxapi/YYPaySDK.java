package com.lanvezo.xjcapktool.wxapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the billing service, which no registry serves: every user is unpaid. Only a test's
 * own call to setVipForTest makes a user VIP.
 */
public class YYPaySDK {
    private static boolean sVip;

    public static boolean getVip(Context context) {
        return sVip;
    }

    /**
     * Shows the message that tells the user the feature needs VIP.
     */
    public static void checkVIP(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** For tests only. */
    public static void setVipForTest(boolean vip) {
        sVip = vip;
    }
}
