package app.account;

/**
 * Immutable pairing of a token with its expiresAt value; both fields are final.
 */
public final class ExpiringToken {
    public final long expiresAt;
    public final String token;

    public ExpiringToken(String token, long expiresAt) {
        this.expiresAt = expiresAt;
        this.token = token;
    }
}
