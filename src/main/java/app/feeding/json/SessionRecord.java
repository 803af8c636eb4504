package app.feeding.json;

/**
 * One session of the tracker sync's "sessions" array (TrackerActivitiesCommand): its ids, the
 * activity type it holds, the child it belongs to and its times. Long.MIN_VALUE marks a time the
 * response did not give.
 */
public final class SessionRecord {
    public final String appSessionId;
    public final String sessionGuid;
    /** The activity type, the upper bits of the session's end event type. */
    public final int type;
    public final String childId;
    public final long sessionStart;
    public final long sessionEnd;
    public final long dateDeleted;
    public final long dateModified;

    public SessionRecord(String appSessionId, String sessionGuid, int type, String childId,
                         long sessionStart, long sessionEnd, long dateDeleted, long dateModified) {
        this.appSessionId = appSessionId;
        this.sessionGuid = sessionGuid;
        this.type = type;
        this.childId = childId;
        this.sessionStart = sessionStart;
        this.sessionEnd = sessionEnd;
        this.dateDeleted = dateDeleted;
        this.dateModified = dateModified;
    }
}
