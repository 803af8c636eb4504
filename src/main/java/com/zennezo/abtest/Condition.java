package com.zennezo.abtest;

import java.util.Objects;

/**
 * Holds a condition's id, sequence and delay, with equality and hashing over all three fields.
 */
public final class Condition {

    public int id;
    public int sequence;
    public int delay;

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Condition.class != o.getClass()) return false;
        Condition condition = (Condition) o;
        return id == condition.id &&
                sequence == condition.sequence &&
                delay == condition.delay;
    }

    public int hashCode() {
        return Objects.hash(id, sequence, delay);
    }

    /**
     * Shortens sequence to "s" and delay to "d" in the printed form.
     */
    public String toString() {
        return "Condition{" +
                "id=" + id +
                ", s=" + sequence +
                ", d=" + delay +
                '}';
    }
}
