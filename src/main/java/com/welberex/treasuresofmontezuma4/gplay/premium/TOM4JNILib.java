/*
 * Declares the Java side of the native tom4jni library. It has entry points that pass lifecycle,
 * input and rendering events into native code, callbacks that report purchases, gifts, dialogs and
 * saves back to it, and queries for strings and parameters. The static initializer loads the
 * library when the class is first used, before any native method can run.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

public class TOM4JNILib {

    static {
        System.loadLibrary("tom4jni");
    }

    /**
     * Fixed int ids 0 to 7, the same type that getParam takes.
     */
    public static final int ADCOLONY_APP_ID = 0;

    public static final int ADCOLONY_ZONE_ID = 1;

    public static final int FLURRY_APP_KEY = 2;

    public static final int BASE64_PUBLIC_KEY = 3;

    public static final int LEADERBOARD_ID = 4;
    
    public static final int TAPJOY_APP_ID = 5;

    public static final int TAPJOY_SECRET_KEY = 6;
    
    public static final int TAPJOY_VIDEO_UNIT = 7;

    public static native void init(String apkdlc, Object activity,
            String deviceInfo, String cid, int version);

    public static native void surfaceCreated();

    public static native void surfaceChanged(int width, int height,
            boolean isLoading);

    public static native void step();

    public static native void onStop();

    public static native void onPause();

    public static native void onResume();

    public static native void onTouch(int action, float x, float y);

    public static native void onKey(int name, int id);

    public static native String getAPKXPath();

    public static native String getParam(int id);

    public static native void onAdReward();

    public static native void onVideoEnd();

    public static native String getMTFString(String id);

    /**
     * Returns the native string with every U+0000 character removed, keeping the other characters
     * in order. For example, AB followed by two NUL characters becomes AB.
     */
    public static String getMTFStringFixed(String id) {
        String tmp = getMTFString(id);
        String value = "";
        for (int i = 0; i < tmp.length(); ++i) {
            // A Java char is unsigned, so this test drops only char 0.
            if (tmp.charAt(i) > 0) {
                value = value + tmp.charAt(i);
            }
        }
        return value;
    }

    public static native void revcieveGift(String id);

    public static native String getRecieveGiftConfirmation(String posterId,
            String giftId);

    public static native void sendGiftCallback(boolean bAccepted);

    public static native void checkPurchaseItem(String sku, String checkString);

    public static native void checkPurchasedItem(String sku);

    public static native void rateDialogCallback(int value);

    public static native void alertCallback(int value);

    public static native void checkAchievement(String sku, boolean unlock);

    public static native void checkLeaderboard(String sku, long value);

    public static native void setSaveGameData(byte[] bytes, int checksum);

    public static native void reportSaveGameData(int size);

    public static native String getDeviceInfo();

    public static native void updateShareState(int facebook);

}
