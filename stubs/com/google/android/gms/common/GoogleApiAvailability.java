// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base 8.x). This machine has no
// Play services app; the APIs the app uses are the local stand-ins in these stubs, so isGooglePlayServicesAvailable
// answers ConnectionResult.SUCCESS and the app's own code runs on. The error dialogs only show the error string.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.NETWORK_ERROR:
                return "NETWORK_ERROR";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        getErrorDialog(activity, errorCode, requestCode).show();
        return true;
    }
}
