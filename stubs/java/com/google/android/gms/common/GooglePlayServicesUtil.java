// Stand-in for Google Play services (not served by any registry here): the availability check asks
// the PackageManager whether the Play services package is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    static final String PACKAGE = "com.google.android.gms";

    /**
     * Checks only that the package is installed, unlike Play services, which also reports outdated
     * or disabled versions.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Ignores requestCode; the real dialog offers a button that resolves the error.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String problem = errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "out of date"
                : errorCode == ConnectionResult.SERVICE_DISABLED ? "disabled" : "missing";
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is " + problem + " on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
