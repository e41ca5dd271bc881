/*
 * Answers install-time questions through the PackageManager of SGApplication's shared context:
 * which home-screen apps exist, whether a package or the Play Store is present, and whether this
 * app lives on external storage. Each method queries the system afresh and keeps no state, so
 * results reflect the moment of the call.
 */
package com.jallenor.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;

import com.jallenor.app.framework.SGApplication;

import java.util.ArrayList;
import java.util.List;

public class SGInstallationUtils {

    private static final String APPINFO_LABEL_MARKET = "Market";

    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    static List<String> getAllLauncherPkgNames() {
        List<String> pkgNames = new ArrayList<>();
        // When no single home app is chosen, resolution falls back to the system chooser, whose
        // package is "android". Any other name is the default launcher and is returned alone as a
        // one-item list.
        String defaultLauncher = getDefaultLauncherPkgName();
        // A default launcher is set
        if (!defaultLauncher.equalsIgnoreCase("android")) {
            pkgNames.add(defaultLauncher);
            return pkgNames;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager manager = SGApplication.getContext().getPackageManager();
        // With no default, every activity answering the home intent is listed, one package name
        // per activity, so a package with two home activities appears twice.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null) {
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                pkgNames.add(infos.get(i).activityInfo.packageName);
            }
        }
        return pkgNames;
    }

    // get Default Launcher Pkg Name
    static String getDefaultLauncherPkgName() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager manager = SGApplication.getContext().getPackageManager();
        // resolveActivity gives null when nothing handles the home intent, and that null is
        // returned as is.
        ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.packageName;
        } else {
            return null;
        }

    }

    /**
     * If the target app is installed
     *
     * @param packageName The PackageName of target app
     * @return If target app is installed, return true; else return false.
     */

    public static boolean isAppInstalled(String packageName) {
        boolean isInstalled = false;

        // Scans all installed packages, including those uninstalled with data kept, and compares
        // names case-insensitively. The first match ends the loop, and no match gives false.
        List<PackageInfo> packages = SGApplication.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        int packageCount = packages.size();
        for (int i = 0; i < packageCount; i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                isInstalled = true;
                break;
            }
        }

        return isInstalled;
    }

    public static boolean isGooglePlayInstalled() {
        PackageManager pm = SGApplication.getContext().getPackageManager();
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(GOOGLE_PLAY_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            String label = (String) packageInfo.applicationInfo.loadLabel(pm);
            // Play counts as present only when its package exists and its label is not "Market". A
            // missing package lands in the catch and gives false.
            isInstalled = label != null && !label.equals(APPINFO_LABEL_MARKET);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }


    public static boolean isInstalledOnSdCard() {
        Context context = SGApplication.getContext();
        // On API levels above 7, the external-storage bit in the application flags decides. A
        // lookup failure falls through to the path check below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            } catch (PackageManager.NameNotFoundException e1) {
            }

        }

        try {
            String filesDirPath = context.getFilesDir().getAbsolutePath();
            // Heuristic on the files directory: a path like /mnt/sdcard/Android/data/pkg/files
            // counts as external, while /data/data/pkg/files never does. Any error gives false.
            return !filesDirPath.startsWith("/data/") && (filesDirPath.contains("/mnt/") || filesDirPath.contains(Environment.getExternalStorageDirectory().getPath()));
        } catch (Throwable e) {
        }
        return false;
    }
}
