package com.tapjoy;

import android.content.Context;

/** Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt): it never connects and has no content. */
public class TJEvent {
    private final String name;

    public TJEvent(Context context, String name, TJEventCallback callback) {
        this.name = name;
    }

    public void enablePreload(boolean preload) {
    }

    public void send() {
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {
    }
}
