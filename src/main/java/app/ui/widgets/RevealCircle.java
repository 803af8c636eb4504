/*
 * Mutable value type for one ripple: a centre plus start and end radii. Equality and hashing cover
 * all four floats.
 */
package app.ui.widgets;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class RevealCircle {
    public float startX;
    public float startY;
    public float startRadius;
    public float endRadius;

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RevealCircle that = (RevealCircle) o;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps it
        // consistent with the boxed Float hashing in Objects.hash. Changing a field while the
        // circle is a map key breaks lookups.
        return Float.compare(that.startX, this.startX) == 0 &&
                Float.compare(that.startY, this.startY) == 0 &&
                Float.compare(that.startRadius, this.startRadius) == 0 &&
                Float.compare(that.endRadius, this.endRadius) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.startX, this.startY, this.startRadius, this.endRadius);
    }

    @Override
    public String toString() {
        return "CR{x=" + this.startX + ", y=" + this.startY + ", sr=" + this.startRadius + ", er=" + this.endRadius + "}";
    }
}
