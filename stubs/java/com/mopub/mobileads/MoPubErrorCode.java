package com.mopub.mobileads;

/** Stand-in for the MoPub ad SDK (an ad service, not rebuilt): no interstitial ever loads. */
public enum MoPubErrorCode {
    NO_FILL
}
