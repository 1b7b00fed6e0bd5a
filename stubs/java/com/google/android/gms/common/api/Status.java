package com.google.android.gms.common.api;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
