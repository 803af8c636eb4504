/*
 * A value wrapper around a set of message ids. Its equals and hashCode depend only on the set's
 * contents, so two loads that return the same ids compare equal. EMPTY holds no ids.
 */
package app.loaders2;

import java.util.Collections;
import java.util.Set;

public final class MessageIdSetFilter {
    public static final MessageIdSetFilter EMPTY = new MessageIdSetFilter(Collections.<String>emptySet());

    public final Set<String> ids;

    public MessageIdSetFilter(Set<String> ids) {
        this.ids = ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageIdSetFilter that = (MessageIdSetFilter) o;

        return ids.equals(that.ids);

    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }
}
