/*
 * Every request fails inside the call, through connectFail or a "not connected" error, where the
 * real SDK answers later over the network.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/** Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt): it never connects and has no content. */
public class TapjoyConnect {
    private static final TapjoyConnect INSTANCE = new TapjoyConnect();

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
        notifier.connectFail();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
    }

    public void setVideoNotifier(TapjoyVideoNotifier notifier) {
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePointsFailed("not connected");
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        notifier.getOffersResponseFailed("not connected");
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        notifier.getSpendPointsResponseFailed("not connected");
    }
}
