package app.error;

/**
 * The player's state as its control bar shows it.
 */
public enum PlayerState {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
    COMPLETE,
    ERROR
}
