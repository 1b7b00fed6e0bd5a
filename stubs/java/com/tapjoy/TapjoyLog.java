package com.tapjoy;

import android.util.Log;

/** Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt): it never connects and has no content. */
public class TapjoyLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
