package app.license;

/**
 * The player's licence type, as WebPlayerScriptRunner compares it. INVALID: no licence that the
 * player could validate. FREE: the free edition.
 */
public enum LicenseType {
    INVALID,
    FREE
}
