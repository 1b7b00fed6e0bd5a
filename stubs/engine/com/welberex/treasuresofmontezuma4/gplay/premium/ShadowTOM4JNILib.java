/*
 * Every recorded call goes into one static synchronized list, and the value calls read static maps
 * that a test fills in; reset empties all of them and sets apkxPath back to empty. callsOf matches
 * on the prefix name plus "[", so init does not match initX. An unset param answers an empty
 * string, and an unset gift confirmation answers posterId and giftId joined by a space.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native game engine libtom4jni (a whole engine, not rebuilt), as a Robolectric
 * shadow of TOM4JNILib made global in robolectric.properties. It keeps each call with its
 * arguments, in order, as "name[arg, ...]", and answers the value calls from what a run sets.
 * It decodes nothing and holds no real keys or texts: an unset text answers its own id.
 */
@Implements(TOM4JNILib.class)
public class ShadowTOM4JNILib {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static volatile String apkxPath = "";
    public static final Map<Integer, String> params = new ConcurrentHashMap<Integer, String>();
    public static final Map<String, String> texts = new ConcurrentHashMap<String, String>();

    public static void reset() {
        calls.clear();
        apkxPath = "";
        params.clear();
        texts.clear();
    }

    /** The calls so far whose name is the given one. */
    public static List<String> callsOf(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(name + "[")) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    private static void call(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }

    @Implementation
    protected static void init(String apkdlc, Object activity, String deviceInfo, String cid, int version) {
        call("init", apkdlc, activity, deviceInfo, cid, version);
    }

    @Implementation
    protected static void surfaceCreated() {
        call("surfaceCreated");
    }

    @Implementation
    protected static void surfaceChanged(int width, int height, boolean isLoading) {
        call("surfaceChanged", width, height, isLoading);
    }

    @Implementation
    protected static void step() {
        call("step");
    }

    @Implementation
    protected static void onStop() {
        call("onStop");
    }

    @Implementation
    protected static void onPause() {
        call("onPause");
    }

    @Implementation
    protected static void onResume() {
        call("onResume");
    }

    @Implementation
    protected static void onTouch(int action, float x, float y) {
        call("onTouch", action, x, y);
    }

    @Implementation
    protected static void onKey(int name, int id) {
        call("onKey", name, id);
    }

    @Implementation
    protected static String getAPKXPath() {
        return apkxPath;
    }

    @Implementation
    protected static String getParam(int id) {
        String value = params.get(id);
        return value == null ? "" : value;
    }

    @Implementation
    protected static void onAdReward() {
        call("onAdReward");
    }

    @Implementation
    protected static void onVideoEnd() {
        call("onVideoEnd");
    }

    @Implementation
    protected static String getMTFString(String id) {
        String text = texts.get(id);
        return text == null ? id : text;
    }

    @Implementation
    protected static void revcieveGift(String id) {
        call("revcieveGift", id);
    }

    @Implementation
    protected static String getRecieveGiftConfirmation(String posterId, String giftId) {
        call("getRecieveGiftConfirmation", posterId, giftId);
        String text = texts.get("gift_confirmation");
        return text == null ? posterId + " " + giftId : text;
    }

    @Implementation
    protected static void sendGiftCallback(boolean accepted) {
        call("sendGiftCallback", accepted);
    }

    @Implementation
    protected static void checkPurchaseItem(String sku, String checkString) {
        call("checkPurchaseItem", sku, checkString);
    }

    @Implementation
    protected static void checkPurchasedItem(String sku) {
        call("checkPurchasedItem", sku);
    }

    @Implementation
    protected static void rateDialogCallback(int value) {
        call("rateDialogCallback", value);
    }

    @Implementation
    protected static void alertCallback(int value) {
        call("alertCallback", value);
    }

    @Implementation
    protected static void checkAchievement(String sku, boolean unlock) {
        call("checkAchievement", sku, unlock);
    }

    @Implementation
    protected static void checkLeaderboard(String sku, long value) {
        call("checkLeaderboard", sku, value);
    }

    @Implementation
    protected static void setSaveGameData(byte[] bytes, int checksum) {
        call("setSaveGameData", bytes, checksum);
    }

    @Implementation
    protected static void reportSaveGameData(int size) {
        call("reportSaveGameData", size);
    }

    @Implementation
    protected static String getDeviceInfo() {
        String value = texts.get("device_info");
        return value == null ? "" : value;
    }

    @Implementation
    protected static void updateShareState(int facebook) {
        call("updateShareState", facebook);
    }
}
