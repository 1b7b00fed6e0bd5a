/*
 * The sender here carries only a display name, unlike the full Player in Google Play services.
 */
package com.google.android.gms.games.request;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class GameRequest {
    public static final int TYPE_GIFT = 1;

    public static final class Player {
        private final String displayName;

        Player(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final String requestId;
    private final Player sender;
    private final byte[] data;
    private final int type;

    public GameRequest(String requestId, String senderName, byte[] data, int type) {
        this.requestId = requestId;
        this.sender = new Player(senderName);
        this.data = data;
        this.type = type;
    }

    public String getRequestId() {
        return requestId;
    }

    public Player getSender() {
        return sender;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
