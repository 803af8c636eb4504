package settings;

/** The user the tracked events are about: the signed-in account's uid, or null when signed out. */
public final class SubjectConfiguration implements Configuration {
    public String userId;
}
