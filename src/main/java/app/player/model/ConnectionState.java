/*
 * Connection phases: connecting, connected, error and disconnected.
 */
package app.player.model;

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    ERROR,
    DISCONNECTED,
}
