/*
 * Plain mutable record tying a user's local id to a due date and an integer state, identified by
 * its own local id. equals and hashCode cover all four fields, so two records with the same
 * localId but a different state are not equal.
 */
package com.zennezo.content.model;

import java.util.Objects;

public class DueDateGroupRecord {

    public long localId;

    public long userLocalId;

    public long dueDate;

    public int state;

    public DueDateGroupRecord() {
    }

    public long getDueDate() {
        return dueDate;
    }

    public long getLocalId() {
        return localId;
    }

    public int getState() {
        return state;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserLocalId(long userLocalId) {
        this.userLocalId = userLocalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DueDateGroupRecord that = (DueDateGroupRecord) o;
        // All four fields must match; hashCode hashes the same four, keeping equal records at
        // equal hash codes.
        return localId == that.localId &&
                userLocalId == that.userLocalId &&
                dueDate == that.dueDate &&
                state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(localId, userLocalId, dueDate, state);
    }

}
