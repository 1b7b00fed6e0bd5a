package com.google.android.gms.games.request;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class GameRequestBuffer implements Iterable<GameRequest> {
    private final List<GameRequest> requests;

    GameRequestBuffer(List<GameRequest> requests) {
        this.requests = requests;
    }

    @Override
    public Iterator<GameRequest> iterator() {
        return requests.iterator();
    }
}
