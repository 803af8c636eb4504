/*
 * A mutable, parcelable record of one child or pregnancy. It holds local and server ids, server
 * uids, actual and expected birth times, and a name and gender with defaults. It also holds the
 * children count, relationship and birth-experience codes, and several status flags. The setters
 * can be chained, and copy rebuilds a new instance through them field by field. equals, hashCode,
 * copy and the Parcel round trip each cover all fifteen fields. The parcel order is fixed and must
 * stay the same between writeToParcel and Child(Parcel).
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

public class Child implements Parcelable {
    /**
     * localId and serverId start at -1 until set.
     */
    public long localId = -1L;
    public long serverId = -1L;
    /**
     * birthday and expectedBirthday start at Long.MIN_VALUE until set.
     */
    public long birthday = Long.MIN_VALUE;
    public long expectedBirthday = Long.MIN_VALUE;
    /**
     * Starts as "Baby-To-Be", and gender starts as "unknown", so both are non-null before any
     * setter runs.
     */
    @NonNull
    public String name = "Baby-To-Be";
    @NonNull
    public String gender = "unknown";
    @IntRange(from = 1)
    public int childrenCount = 1;
    @Nullable
    public String serverUid;
    @Nullable
    public String serverPregnancyUid;
    /**
     * toString reports the inverse of this flag under the label isLoss.
     */
    public boolean active;
    public boolean reportedBirth;
    public int relationship;
    public int birthExperience;
    public boolean userReportedBirth;
    public boolean firstPregnancy;

    public Child() {
    }

    public long getBirthday() {
        return birthday;
    }

    @IntRange(from = 1)
    public int getChildrenCount() {
        return childrenCount;
    }

    public long getExpectedBirthday() {
        return expectedBirthday;
    }

    @NonNull
    public String getGender() {
        return gender;
    }

    public long getLocalId() {
        return localId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public long getServerId() {
        return serverId;
    }

    @Nullable
    public String getServerPregnancyUid() {
        return serverPregnancyUid;
    }

    @Nullable
    public String getServerUid() {
        return serverUid;
    }

    public int getBirthExperience() {
        return birthExperience;
    }

    public int getRelationship() {
        return relationship;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFirstPregnancy() {
        return firstPregnancy;
    }

    public boolean isReportedBirth() {
        return reportedBirth;
    }

    public boolean isUserReportedBirth() {
        return userReportedBirth;
    }

    public Child setActive(boolean active) {
        this.active = active;
        return this;
    }

    public Child setBirthExperience(int birthExperience) {
        this.birthExperience = birthExperience;
        return this;
    }

    public Child setBirthday(long birthday) {
        this.birthday = birthday;
        return this;
    }

    public Child setChildrenCount(@IntRange(from = 1) int childrenCount) {
        this.childrenCount = childrenCount;
        return this;
    }

    public Child setExpectedBirthday(long expectedBirthday) {
        this.expectedBirthday = expectedBirthday;
        return this;
    }

    public Child setFirstPregnancy(boolean firstPregnancy) {
        this.firstPregnancy = firstPregnancy;
        return this;
    }

    public Child setGender(@NonNull String gender) {
        this.gender = gender;
        return this;
    }

    public Child setLocalId(long localId) {
        this.localId = localId;
        return this;
    }

    public Child setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    public Child setRelationship(int relationship) {
        this.relationship = relationship;
        return this;
    }

    public Child setReportedBirth(boolean reportedBirth) {
        this.reportedBirth = reportedBirth;
        return this;
    }

    public Child setServerId(long serverId) {
        this.serverId = serverId;
        return this;
    }

    public Child setServerPregnancyUid(@Nullable String serverPregnancyUid) {
        this.serverPregnancyUid = serverPregnancyUid;
        return this;
    }

    public Child setServerUid(@Nullable String serverUid) {
        this.serverUid = serverUid;
        return this;
    }

    public Child setUserReportedBirth(boolean userReportedBirth) {
        this.userReportedBirth = userReportedBirth;
        return this;
    }

    @Override
    public String toString() {
        // Labels serverPregnancyUid as pregnancyId and prints !active as isLoss. childrenCount is
        // not printed.
        return "Child{" +
                "localId=" + localId +
                ", serverId=" + serverId +
                ", serverUid=" + serverUid +
                ", pregnancyId=" + serverPregnancyUid +
                ", birthday=" + birthday +
                ", expectedBirthday=" + expectedBirthday +
                ", hasReportedBirth=" + reportedBirth +
                ", isUserReportedBirth=" + userReportedBirth +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", isLoss='" + !active + '\'' +
                ", relationship='" + relationship + '\'' +
                ", birthExperience='" + birthExperience + '\'' +
                ", isFirstPregnancy='" + firstPregnancy + '\'' +
                '}';
    }

    /**
     * Copies all fifteen fields. Every field is a primitive or a String, so the copy shares no
     * mutable state with the original.
     */
    public Child copy() {
        Child copy = new Child();
        copy.setLocalId(localId)
                .setServerId(serverId)
                .setServerUid(serverUid)
                .setServerPregnancyUid(serverPregnancyUid)
                .setBirthday(birthday)
                .setExpectedBirthday(expectedBirthday)
                .setActive(active)
                .setReportedBirth(reportedBirth)
                .setName(name)
                .setGender(gender)
                .setRelationship(relationship)
                .setBirthExperience(birthExperience)
                .setUserReportedBirth(userReportedBirth)
                .setFirstPregnancy(firstPregnancy)
                .setChildrenCount(childrenCount);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Child child = (Child) o;
        // Covers the same fifteen fields as hashCode, with the nullable strings compared through
        // ObjectsCompat.equals.
        return localId == child.localId &&
                serverId == child.serverId &&
                birthday == child.birthday &&
                expectedBirthday == child.expectedBirthday &&
                active == child.active &&
                reportedBirth == child.reportedBirth &&
                userReportedBirth == child.userReportedBirth &&
                firstPregnancy == child.firstPregnancy &&
                relationship == child.relationship &&
                birthExperience == child.birthExperience &&
                ObjectsCompat.equals(serverUid, child.serverUid) &&
                ObjectsCompat.equals(serverPregnancyUid, child.serverPregnancyUid) &&
                ObjectsCompat.equals(name, child.name) &&
                ObjectsCompat.equals(gender, child.gender) &&
                ObjectsCompat.equals(childrenCount, child.childrenCount);
    }

    @Override
    public int hashCode() {
        // Each primitive is boxed for ObjectsCompat.hash, and the fields match those compared in
        // equals.
        return ObjectsCompat.hash(localId, serverId, serverUid, serverPregnancyUid, birthday,
                expectedBirthday, active, reportedBirth, name, gender, relationship,
                birthExperience, userReportedBirth, firstPregnancy, childrenCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match Child(Parcel) exactly. Inserting a field in only one
        // place shifts every value read after it.
        dest.writeLong(this.localId);
        dest.writeLong(this.serverId);
        dest.writeString(this.serverUid);
        dest.writeString(this.serverPregnancyUid);
        dest.writeLong(this.birthday);
        dest.writeLong(this.expectedBirthday);
        // Booleans go through ParcelCompat.writeBoolean and must be read with
        // ParcelCompat.readBoolean at the same position.
        ParcelCompat.writeBoolean(dest, this.active);
        ParcelCompat.writeBoolean(dest, this.reportedBirth);
        dest.writeString(this.name);
        dest.writeString(this.gender);
        dest.writeInt(this.relationship);
        dest.writeInt(this.birthExperience);
        ParcelCompat.writeBoolean(dest, this.userReportedBirth);
        ParcelCompat.writeBoolean(dest, this.firstPregnancy);
        dest.writeInt(this.childrenCount);
    }

    /**
     * Reads every field in writeToParcel's order, replacing the field defaults with the values
     * from the parcel.
     */
    public Child(Parcel in) {
        this.localId = in.readLong();
        this.serverId = in.readLong();
        this.serverUid = in.readString();
        this.serverPregnancyUid = in.readString();
        this.birthday = in.readLong();
        this.expectedBirthday = in.readLong();
        this.active = ParcelCompat.readBoolean(in);
        this.reportedBirth = ParcelCompat.readBoolean(in);
        this.name = in.readString();
        this.gender = in.readString();
        this.relationship = in.readInt();
        this.birthExperience = in.readInt();
        this.userReportedBirth = ParcelCompat.readBoolean(in);
        this.firstPregnancy = ParcelCompat.readBoolean(in);
        this.childrenCount = in.readInt();
    }

    public static final Creator<Child> CREATOR = new Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel source) {
            return new Child(source);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
