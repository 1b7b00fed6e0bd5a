/*
 * Gifts come from GamesService.inboundGifts: loadRequests ignores direction, types and sortOrder
 * and returns every inbound gift in list order, and accepting and dismissing behave alike, both
 * just removing the gift whose id matches.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesService;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. Accepting or dismissing takes a gift off the inbound list. */
public final class Requests {
    public static final int REQUEST_DIRECTION_INBOUND = 0;
    public static final int SORT_BY_EXPIRING_TIME = 0;
    public static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
    public static final String SEND_ACTION = "com.google.android.gms.games.SEND_REQUEST";

    public static final class LoadRequestsResult implements Result {
        private final List<GameRequest> requests;

        LoadRequestsResult(List<GameRequest> requests) {
            this.requests = requests;
        }

        public GameRequestBuffer getRequests(int type) {
            List<GameRequest> ofType = new ArrayList<GameRequest>();
            for (GameRequest request : requests) {
                if (request.getType() == type) {
                    ofType.add(request);
                }
            }
            return new GameRequestBuffer(ofType);
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    public static final class UpdateRequestsResult implements Result {
        private final String requestId;
        private final int outcome;

        UpdateRequestsResult(String requestId, int outcome) {
            this.requestId = requestId;
            this.outcome = outcome;
        }

        /** 0 when the request was updated, 1 when it was not. */
        public int getRequestOutcome(String id) {
            return id.equals(requestId) ? outcome : 1;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction,
            int types, int sortOrder) {
        GamesService.check(client);
        return new PendingResult<LoadRequestsResult>(
                new LoadRequestsResult(new ArrayList<GameRequest>(GamesService.inboundGifts)));
    }

    public PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId) {
        return update(client, requestId);
    }

    public PendingResult<UpdateRequestsResult> dismissRequest(GoogleApiClient client, String requestId) {
        return update(client, requestId);
    }

    private static PendingResult<UpdateRequestsResult> update(GoogleApiClient client, String requestId) {
        GamesService.check(client);
        boolean removed = false;
        synchronized (GamesService.inboundGifts) {
            for (int i = 0; i < GamesService.inboundGifts.size() && !removed; i++) {
                if (GamesService.inboundGifts.get(i).getRequestId().equals(requestId)) {
                    GamesService.inboundGifts.remove(i);
                    removed = true;
                }
            }
        }
        return new PendingResult<UpdateRequestsResult>(
                new UpdateRequestsResult(requestId, removed ? REQUEST_UPDATE_OUTCOME_SUCCESS : 1));
    }

    /**
     * The icon argument is ignored here and never reaches the intent, unlike in the library.
     */
    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int lifetimeDays,
            Bitmap icon, String description) {
        GamesService.check(client);
        return new Intent(SEND_ACTION).putExtra("type", type).putExtra("data", data)
                .putExtra("lifetime", lifetimeDays).putExtra("description", description);
    }
}
