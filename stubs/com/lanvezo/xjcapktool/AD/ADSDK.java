package com.lanvezo.xjcapktool.AD;

import android.content.Context;

/**
 * Stand-in for the ad service, which no registry serves: it shows no ad and reports result(false).
 */
public class ADSDK {
    public static boolean mIsGDT;
    private static final ADSDK INSTANCE = new ADSDK();

    public static ADSDK getInstance() {
        return INSTANCE;
    }

    public void showAD(Context context, boolean isShowAD, OnADFinishListener listener) {
        listener.result(false);
    }

    public interface OnADFinishListener {
        void result(boolean isShow);
    }
}
