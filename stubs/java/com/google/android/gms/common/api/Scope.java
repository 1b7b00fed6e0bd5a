package com.google.android.gms.common.api;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class Scope {
}
