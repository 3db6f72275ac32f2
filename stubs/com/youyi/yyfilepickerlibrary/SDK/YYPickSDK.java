/*
 * Offers external storage and its sorted subfolders in a dialog. A tap reports true with that
 * folder's path and name; cancel or dismissal reports false with nulls.
 */
package com.youyi.yyfilepickerlibrary.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the file picker com.youyi.yyfilepickerlibrary, which no registry serves: a dialog
 * lists external storage and its folders; a choice reports that folder, a cancel reports false.
 */
public class YYPickSDK {
    private final Activity mActivity;

    private YYPickSDK(Activity activity) {
        mActivity = activity;
    }

    public static YYPickSDK getInstance(Activity activity) {
        return new YYPickSDK(activity);
    }

    public void choseFolder(final OnFolderListener listener) {
        File root = Environment.getExternalStorageDirectory();
        final List<File> folders = new ArrayList<>();
        folders.add(root);
        File[] children = root.listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children);
            folders.addAll(Arrays.asList(children));
        }
        String[] paths = new String[folders.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = folders.get(i).getAbsolutePath();
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("选择文件夹")
                .setItems(paths, (dialog, which) -> listener.result(true, paths[which], folders.get(which).getName()))
                .setNegativeButton("取消", (dialog, which) -> listener.result(false, null, null))
                .setOnCancelListener(dialog -> listener.result(false, null, null))
                .show();
    }

    public interface OnFolderListener {
        void result(boolean chose, String absolutePath, String fileName);
    }
}
