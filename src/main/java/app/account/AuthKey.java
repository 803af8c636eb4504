/*
 * Wraps one non-null string so keys compare by content: equals needs the same class and an equal
 * value. Equal values always give equal hashCode results.
 */
package app.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class AuthKey {
    @NonNull
    public final String value;

    public AuthKey(@NonNull final String value) {
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuthKey authKey = (AuthKey) o;
        return value.equals(authKey.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, null);
    }
}
