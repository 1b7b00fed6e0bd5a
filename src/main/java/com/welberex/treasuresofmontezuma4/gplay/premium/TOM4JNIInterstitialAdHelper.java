/*
 * Loads and shows MoPub interstitial ads for a given ad unit, keeping every request in a shared
 * static list. loadAndShow creates a helper for each request and, on the UI thread, creates and
 * loads its interstitial with that helper as listener. When loading finishes, the ad is shown only
 * if it is ready and the list is not empty. clearAllRequest destroys every queued interstitial on
 * the UI thread and empties the list, so loads that finish afterwards are not shown. With DISABLE
 * set to true, each entry point returns before doing anything.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Vector;

public class TOM4JNIInterstitialAdHelper implements
        MoPubInterstitial.InterstitialAdListener {

    private MoPubInterstitial mInterstitial;

    private static boolean DISABLE = true;

    /**
     * A Vector, so additions from the caller's thread are synchronized; the clear also locks the
     * list for its whole loop.
     */
    private static Vector<TOM4JNIInterstitialAdHelper> adList = new Vector<TOM4JNIInterstitialAdHelper>();

    private static final String TAG = "tom4 mopub";

    private String unitId;

    public static void loadAndShow(String unitId) {
        if (DISABLE) {
            return;
        }

        TOM4JNIInterstitialAdHelper newRequest = new TOM4JNIInterstitialAdHelper();
        newRequest.unitId = unitId;
        adList.add(newRequest);
        newRequest.runInterstitial();

        Log.d(TAG, "TOM4JNIInterstitialAdHelper::loadAndShow " + unitId);
    }

    public static void clearAllRequest() {
        if (DISABLE) {
            return;
        }

        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (adList) {
                    for (int i = 0; i < adList.size(); i++) {
                        try {
                            TOM4JNIInterstitialAdHelper adRequest = adList
                                    .elementAt(i);
                            // A failure destroying one ad is logged, and the loop moves on to the
                            // others.
                            adRequest.mInterstitial.destroy();
                        } catch (Exception e) {
                            Log.e(TAG, "Clear Ad error: " + e);
                        }
                    }
                    adList.clear();
                    Log.d(TAG, "TOM4JNIInterstitialAdHelper::clearAllRequest");
                }
            }
        });
    }

    private void runInterstitial() {
        if (DISABLE) {
            return;
        }

        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                mInterstitial = new MoPubInterstitial(
                        TOM4JNIActivity.getInstance(), unitId);
                mInterstitial.setInterstitialAdListener(TOM4JNIInterstitialAdHelper.this);
                // Loading is asynchronous; the outcome arrives through onInterstitialLoaded or
                // onInterstitialFailed.
                mInterstitial.load();
            }
        });
    }

    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialClicked");
    }

    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialDismissed");
    }

    public void onInterstitialFailed(MoPubInterstitial interstitial,
            MoPubErrorCode errorCode) {
        Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialFailed "
                + errorCode.toString());
    }

    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Checks only the list size, not whether this particular helper is still in it.
        if (interstitial.isReady() && adList.size()>0) {
            interstitial.show();
            Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialLoaded ready");
        } else {
            Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialLoaded not ready");
        }
    }

    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialShown");
    }

}
