package com.youyi.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Stand-in for the permission library com.youyi.yypermissionlibrary, which no registry serves: it
 * really checks the storage permission and, when it is not held, shows the purpose and asks for it.
 */
public class YYPerUtils {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static void sdThree(Activity activity, String purpose, OnPerListener listener) {
        if (ContextCompat.checkSelfPermission(activity, STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.result(true, "已授权");
            return;
        }
        Toast.makeText(activity, purpose, Toast.LENGTH_LONG).show();
        RequestFragment fragment = new RequestFragment();
        fragment.mListener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, STORAGE).commitNow();
    }

    /** Asks for the permission and reports the answer, then leaves. */
    public static class RequestFragment extends Fragment {
        private OnPerListener mListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(new String[]{STORAGE}, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean pass = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            getFragmentManager().beginTransaction().remove(this).commit();
            if (mListener != null) mListener.result(pass, pass ? "已授权" : "未授权");
        }
    }
}
