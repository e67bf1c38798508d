/*
 * Static holder filled by loadFromContext from Build, the context's package name, PackageManager
 * and the files directory. CrashManager reads the fields when writing a report. Calling
 * loadFromContext again simply overwrites them.
 */
package com.rallador.rec.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What a crash report tells about the app and the device, read once at start-up.
 */
public class CrashManagerConstants {

    public static String APP_VERSION = null;
    public static String APP_VERSION_CODE = null;
    public static String APP_PACKAGE = null;
    public static String FILES_PATH = null;
    public static String ANDROID_VERSION = null;
    public static String PHONE_MODEL = null;
    public static String PHONE_MANUFACTURER = null;

    public static void loadFromContext(Context context) {
        ANDROID_VERSION = Build.VERSION.RELEASE;
        PHONE_MODEL = Build.MODEL;
        PHONE_MANUFACTURER = Build.MANUFACTURER;
        APP_PACKAGE = context.getPackageName();
        // If the package lookup fails, only the two version fields keep their previous values,
        // null on a first call. The other fields are still set.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            APP_VERSION = info.versionName;
            APP_VERSION_CODE = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getFilesDir is checked for null; in that case FILES_PATH keeps its previous value.
        if (context.getFilesDir() != null) {
            FILES_PATH = context.getFilesDir().getAbsolutePath();
        }
    }
}
