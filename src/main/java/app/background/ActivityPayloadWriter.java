package app.background;

/**
 * The callback object that AuthLoaderCallbacks keeps when it is built for a CallbackAttacher
 * (CallbackLoaderCallbacks); no code reads anything from it.
 */
public final class ActivityPayloadWriter {
}
