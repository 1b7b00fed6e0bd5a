package com.jirbo.adcolony;

/** Stand-in for the AdColony ad SDK (an ad service, not rebuilt): no ad is ever available. */
public class AdColonyAd {
}
