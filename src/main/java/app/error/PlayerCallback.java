package app.error;

/**
 * A part of the player that is attached to the player once the player exists.
 */
public interface PlayerCallback {
    void attach(RequestContext player);
}
