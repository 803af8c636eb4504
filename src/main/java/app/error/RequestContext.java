package app.error;

/**
 * The player as its events, bridges and listeners hold it: the event hub of one player, which
 * they cast back to PlayerEventHub where they need it.
 */
public interface RequestContext {
}
