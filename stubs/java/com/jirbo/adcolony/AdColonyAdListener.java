package com.jirbo.adcolony;

/** Stand-in for the AdColony ad SDK (an ad service, not rebuilt): no ad is ever available. */
public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
