/*
 * ContentItem for a Group2 that carries an optional Boolean flag, and the flag takes part in
 * equality. Two items are equal only when the base fields match and both flags are equal, which
 * includes both being null, and the hash mixes in the flag to agree with that.
 */
package app.adapter2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feed.model.Group2;

import java.util.Objects;

public final class FlaggedItem extends ContentItem {
    public final Boolean flag;

    public FlaggedItem(@NonNull Group2 group, @Nullable Boolean flag) {
        super(group);
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FlaggedItem that = (FlaggedItem) o;
        return Objects.equals(flag, that.flag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), flag);
    }
}
