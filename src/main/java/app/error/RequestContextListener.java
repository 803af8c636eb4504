package app.error;

/**
 * Told the player once it is ready.
 */
public interface RequestContextListener {
    void ignored(RequestContext requestContext);
}
