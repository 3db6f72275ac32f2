package com.lanvezo.xjcapktool.AD;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for code that has none of its own.
 */
public class MyApp extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
