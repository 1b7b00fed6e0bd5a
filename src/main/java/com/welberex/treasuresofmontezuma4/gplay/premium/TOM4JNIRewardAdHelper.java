/*
 * Chooses which rewarded video network to show, alternating its preference on each call and
 * falling back to the other network when the preferred one has nothing ready. With DISABLE set to
 * true, showAd returns at once and isAdReady reports false.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

public class TOM4JNIRewardAdHelper {

    private static boolean DISABLE = true;

    private static int switcher = 0;

    public static void showAd() {
        if (DISABLE) {
            return;
        }

        // Alternates 1, 0, 1, and so on. The first call yields 1, so AdColony is tried first; the
        // second yields 0, so TapJoy is tried first.
        switcher = (switcher + 1) % 2;

        if (switcher == 0) {
            if (TOM4JNITapJoyAdHelper.isReadyDirectPlayContent()) {
                TOM4JNITapJoyAdHelper.showDirectPlayContent();
            } else if (TOM4JNIAdColonyHelper.isContentReady()) {
                TOM4JNIAdColonyHelper.showContent();
            }

        } else {
            if (TOM4JNIAdColonyHelper.isContentReady()) {
                TOM4JNIAdColonyHelper.showContent();
            } else if (TOM4JNITapJoyAdHelper.isReadyDirectPlayContent()) {
                TOM4JNITapJoyAdHelper.showDirectPlayContent();
            }
        }

    }

    public static boolean isAdReady() {
        if (DISABLE) {
            return false;
        }
        if (TOM4JNITapJoyAdHelper.isReadyDirectPlayContent()) {
            return true;
        } else if (TOM4JNIAdColonyHelper.isContentReady()) {
            return true;
        }

        return false;
    }

}
