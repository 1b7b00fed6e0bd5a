package com.jirbo.adcolony;

/** Stand-in for the AdColony ad SDK (an ad service, not rebuilt): no ad is ever available. */
public class AdColonyV4VCReward {
    public boolean success() {
        return false;
    }
}
