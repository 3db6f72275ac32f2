/*
 * Keeps the name, package, version and icon passed in and returns each unchanged.
 */
package com.youyi.yyviewsdklibrary.Bean;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the app bean of com.youyi.yyviewsdklibrary, which no registry serves.
 */
public class AppBean {
    private final String appName;
    private final String packageName;
    private final String versionName;
    private final Drawable appIcon;

    public AppBean(String appName, String packageName, String versionName, Drawable appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
