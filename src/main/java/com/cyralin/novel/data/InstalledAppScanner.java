/*
 * Builds one text listing of the apps installed without the system flag. For each package it
 * records the package name, its label and its versionCode, all joined by the separator "!@#!@"
 * with no separator after the last field.
 */
package com.cyralin.novel.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描已安装应用
 */

public class InstalledAppScanner {
    private static InstalledAppScanner instance = null;
    public static InstalledAppScanner getInstance() {
        if (instance == null) {
            instance = new InstalledAppScanner();
        }
        return instance;
    }


    private List<PackageInfo> getUserApps(Context context) {
        List<PackageInfo> listnew = context.getPackageManager().getInstalledPackages(0);
        List<PackageInfo> listold = new ArrayList<PackageInfo>();

        for (int i = 0; i < listnew.size(); i++) {
            PackageInfo packageInfo = listnew.get(i);
            // FLAG_SYSTEM is a single bit, so the masked value is either 0 or that bit, and only
            // packages where it is 0 are kept.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                listold.add(packageInfo);
            }
        }
        return listold;
    }
    public String buildAppListString(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuffer app = new StringBuffer();
        //多个apk信息的集合
        List<PackageInfo> packages = getUserApps(context);

        for (PackageInfo packageInfo : packages) {
            if( packageInfo == null){
                continue;
            }
            //包名
            app.append(packageInfo.packageName).append("!@#!@");

            try {
                String applicationName = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
                app.append(applicationName).append("!@#!@");
            } catch (Exception e) {
                // If the label lookup or cast fails, appending a null Object to a StringBuffer
                // writes the text "null", so each app still has three fields.
                app.append((Object) null).append("!@#!@");
            }

            app.append(packageInfo.versionCode).append("!@#!@");
        }
        String installedList = app.toString();
        // Drops the trailing separator, so one app with fields a, A and 1 becomes "a!@#!@A!@#!@1".
        // With no apps, the result is the empty string.
        if (installedList.endsWith("!@#!@"))
            installedList = installedList.substring(0, installedList.lastIndexOf("!@#!@"));
        return installedList;
    }
}
