package com.jirbo.adcolony;

/** Stand-in for the AdColony ad SDK (an ad service, not rebuilt): no ad is ever available. */
public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
