package app.measure.session;

/**
 * SessionHolder class holds OMID session
 */
public final class SessionHolder {
    /**
     * Open Measurement SDK AdSession.
     */
    public final AdSession session;

    /**
     * Session Holder constructor
     *
     * @param session Open Measurement SDK AdSession
     */
    public SessionHolder(AdSession session) {
        // Stores the given reference as is; no null check is made.
        this.session = session;
    }
}
