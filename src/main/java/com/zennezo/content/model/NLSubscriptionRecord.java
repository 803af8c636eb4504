/*
 * Plain mutable holder of four values: two local ids, a uid string and an int state. It has
 * getters, void setters, and value equality over all four.
 */
package com.zennezo.content.model;

import java.util.Objects;

public class NLSubscriptionRecord {
    public long localId;
    public long userLocalId;
    public String uid;
    public int state;

    public long getLocalId() {
        return localId;
    }

    public int getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserLocalId(long userLocalId) {
        this.userLocalId = userLocalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NLSubscriptionRecord that = (NLSubscriptionRecord) o;
        // uid may be null, and Objects.equals treats two null uids as equal. Objects.hash below
        // takes the same four fields, so equal records share a hash.
        return localId == that.localId
                && userLocalId == that.userLocalId
                && state == that.state
                && Objects.equals(uid, that.uid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localId, userLocalId, uid, state);
    }
}
