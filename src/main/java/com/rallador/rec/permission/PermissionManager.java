package com.rallador.rec.permission;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runtime permissions through EasyPermissions. The answer comes back to the activity's
 * onRequestPermissionsResult, which hands it to EasyPermissions.onRequestPermissionsResult.
 */
public class PermissionManager {

    public static boolean checkPermission(Activity activity, String[] permissions) {
        return EasyPermissions.hasPermissions(activity, permissions);
    }

    /**
     * Asks for the permissions, first showing rationale with the two buttons when the user has
     * refused them before.
     */
    public static void requestPermission(Activity activity, String rationale, int positiveButton,
                                         int negativeButton, int requestCode, String... permissions) {
        EasyPermissions.requestPermissions(activity, rationale, positiveButton, negativeButton,
                requestCode, permissions);
    }
}
