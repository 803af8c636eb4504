/*
 * Holds one notification toggle row: a key, a title, a summary and a nullable on/off flag.
 * Equality works in two layers: equalsBase compares key and enabled, and equals adds title and
 * summary. hashCode mirrors that split, so equal objects hash alike and whole lists of rows can be
 * compared with equals.
 */
package app.alarm.settings;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class NotificationPreference {
    public final String key;
    public final String title;
    public final String summary;
    /**
     * Mutable and nullable; Objects.equals and Objects.hash treat null as a value of its own.
     */
    public Boolean enabled;

    public NotificationPreference(Boolean isEnabled,
                                  @NonNull String key,
                                  @NonNull String title,
                                  @NonNull String summary) {
        this.key = key;
        this.enabled = isEnabled;
        this.title = title;
        this.summary = summary;
    }

    public final boolean equalsBase(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NotificationPreference that = (NotificationPreference) o;
        // Only this.key is dereferenced directly, so a null key here would throw; the constructor
        // marks it non-null.
        return key.equals(that.key)
                && Objects.equals(enabled, that.enabled);
    }

    public final int hashKeyAndEnabled() {
        return Objects.hash(key, enabled);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!equalsBase(o)) {
            return false;
        }
        NotificationPreference that = (NotificationPreference) o;
        return Objects.equals(title, that.title)
                && Objects.equals(summary, that.summary);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hashKeyAndEnabled(), title, summary);
    }

}
