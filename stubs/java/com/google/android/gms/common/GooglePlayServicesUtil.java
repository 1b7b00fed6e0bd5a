package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. It has no error dialogs. */
public class GooglePlayServicesUtil {
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
