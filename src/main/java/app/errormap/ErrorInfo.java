package app.errormap;

/**
 * A playback error as the player's page reports it: the error code and its category (1 bad
 * connection, 2 can't load player, 3 can't play video, 4 live stream down, 5 protected content,
 * 6 technical error).
 */
public final class ErrorInfo {
    public final int code;
    public final int category;

    public ErrorInfo(int code, int category) {
        this.code = code;
        this.category = category;
    }
}
