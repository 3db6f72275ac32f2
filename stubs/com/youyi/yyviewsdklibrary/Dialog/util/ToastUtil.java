package com.youyi.yyviewsdklibrary.Dialog.util;

import android.app.ActivityThread;
import android.widget.Toast;

/**
 * Stand-in for the toast helper of com.youyi.yyviewsdklibrary, which no registry serves: each
 * message shows in a plain Toast.
 */
public class ToastUtil {
    public static void success(String message) {
        show(message);
    }

    public static void err(String message) {
        show(message);
    }

    public static void warning(String message) {
        show(message);
    }

    private static void show(String message) {
        Toast.makeText(ActivityThread.currentApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
