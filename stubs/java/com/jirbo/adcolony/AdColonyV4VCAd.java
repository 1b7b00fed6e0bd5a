package com.jirbo.adcolony;

/** Stand-in for the AdColony ad SDK (an ad service, not rebuilt): no ad is ever available. */
public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        return this;
    }

    public int getAvailableViews() {
        return 0;
    }

    public void show() {
    }
}
