/*
 * Builds the launcher screen without a layout of its own. It turns every installed package into an
 * AppBean holding its label, package name, version and icon, then hands the list to an AppFragment
 * placed in the window's content view.
 */
package com.lanvezo.xjcapktool.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.youyi.yyviewsdklibrary.Bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：读取已安装的应用，交给 AppFragment 显示
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager packageManager = getPackageManager();
        List<AppBean> appBeanList = new ArrayList<>();
        // Flag 0 asks for no extra package details; the label, version and icon used here come
        // with the basic info.
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            appBeanList.add(new AppBean(info.applicationInfo.loadLabel(packageManager).toString(),
                    info.packageName, info.versionName, info.applicationInfo.loadIcon(packageManager)));
        }
        // Replacing android.R.id.content puts the fragment in the window's root container.
        // commit() is asynchronous, so the fragment's views exist only after the main looper runs.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AppFragment(this, appBeanList))
                .commit();
    }
}
