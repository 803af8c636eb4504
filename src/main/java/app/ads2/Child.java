/*
 * Describes a child or expected baby record: local and server ids, dates, live and birth-report
 * flags, name, gender and several integer fields. The no-argument constructor fills sentinel
 * defaults, and copy makes an independent field-by-field duplicate. equals, hashCode, copy and
 * writeToParcel each cover all sixteen fields, so a new field must be added to all four. Objects
 * travel through Android Parcels, written by writeToParcel and read back by the shared CREATOR in
 * the same order.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.Objects;

public final class Child implements Parcelable {
    public long localId;
    public long serverId;
    public String serverUid;
    public String pregnancyId;
    public long birthday;
    public long expectedBirthday;
    public boolean isLive;
    public boolean hasReportedBirth;
    public String name;
    public String gender;
    public int relationship;
    public int birthExperience;
    public boolean isUserReportedBirth;
    public boolean isFirstPregnancy;
    public int parity;

    public String fetalSkinToneId;

    /**
     * Sentinels are -1 for both ids and Long.MIN_VALUE for both dates, the same values
     * Pregnancy.mergeFrom treats as unset for its own fields. parity starts at 1 here, while the
     * int constructor leaves it at 0.
     */
    public Child() {
        localId = -1L;
        serverId = -1L;
        birthday = Long.MIN_VALUE;
        expectedBirthday = Long.MIN_VALUE;
        name = "Baby-To-Be";
        gender = "unknown";
        parity = 1;
    }

    // Leaves every field at its default value.
    public Child(int i) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shallow copy. Every field is a primitive or an immutable String, so the copy shares nothing
     * mutable with this one. The defaults set by new Child() are all overwritten.
     */
    public Child copy() {
        Child copy = new Child();
        copy.localId = localId;
        copy.serverId = serverId;
        copy.serverUid = serverUid;
        copy.pregnancyId = pregnancyId;
        copy.birthday = birthday;
        copy.expectedBirthday = expectedBirthday;
        copy.isLive = isLive;
        copy.hasReportedBirth = hasReportedBirth;
        copy.name = name;
        copy.gender = gender;
        copy.relationship = relationship;
        copy.birthExperience = birthExperience;
        copy.isUserReportedBirth = isUserReportedBirth;
        copy.isFirstPregnancy = isFirstPregnancy;
        copy.parity = parity;
        copy.fetalSkinToneId = fetalSkinToneId;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Child child = (Child) o;
        // parity is compared by boxing, which gives the same result as ==.
        return localId == child.localId && serverId == child.serverId && birthday == child.birthday && expectedBirthday == child.expectedBirthday && isLive == child.isLive && hasReportedBirth == child.hasReportedBirth && isUserReportedBirth == child.isUserReportedBirth && isFirstPregnancy == child.isFirstPregnancy && relationship == child.relationship && birthExperience == child.birthExperience
                && Objects.equals(serverUid, child.serverUid) && Objects.equals(pregnancyId, child.pregnancyId) && Objects.equals(name, child.name)
                && Objects.equals(gender, child.gender) && Integer.valueOf(parity).equals(child.parity) && Objects.equals(fetalSkinToneId, child.fetalSkinToneId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localId, serverId, serverUid, pregnancyId, birthday, expectedBirthday, isLive, hasReportedBirth, name, gender, relationship, birthExperience, isUserReportedBirth, isFirstPregnancy, parity, fetalSkinToneId);
    }

    @Override
    public String toString() {
        // Reports isLoss as the negation of isLive and leaves out parity.
        return "Child{" +
                "localId=" + localId +
                ", serverId=" + serverId +
                ", serverUid=" + serverUid +
                ", pregnancyId=" + pregnancyId +
                ", birthday=" + birthday +
                ", expectedBirthday=" + expectedBirthday +
                ", hasReportedBirth=" + hasReportedBirth +
                ", isUserReportedBirth=" + isUserReportedBirth +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", isLoss='" + (!isLive) + '\'' +
                ", relationship='" + relationship + '\'' +
                ", birthExperience='" + birthExperience + '\'' +
                ", isFirstPregnancy='" + isFirstPregnancy + '\'' +
                ", fetalSkinToneId='" + fetalSkinToneId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order. Parcel.writeBoolean needs API level 29 or
        // later.
        dest.writeLong(localId);
        dest.writeLong(serverId);
        dest.writeString(serverUid);
        dest.writeString(pregnancyId);
        dest.writeLong(birthday);
        dest.writeLong(expectedBirthday);
        dest.writeBoolean(isLive);
        dest.writeBoolean(hasReportedBirth);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeInt(relationship);
        dest.writeInt(birthExperience);
        dest.writeBoolean(isUserReportedBirth);
        dest.writeBoolean(isFirstPregnancy);
        dest.writeInt(parity);
        dest.writeString(fetalSkinToneId);
    }

    public static final Parcelable.Creator<Child> CREATOR = new TypedParcelCreator(13);
}
