package app.ads2;

import androidx.annotation.NonNull;

/**
 * A signed-in user's token and what its payload says: the client it was issued to, when it
 * expires (milliseconds), and the user's ids and email.
 */
public final class AuthToken {

    @NonNull
    public final String token;
    public String clientId;
    public long expires;
    public String id;
    public long wteId;
    public String email;

    public AuthToken(@NonNull String token) {
        this.token = token;
    }
}
