package com.tapjoy;

/** Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt): it never connects and has no content. */
public class TJError {
    public String message;
}
