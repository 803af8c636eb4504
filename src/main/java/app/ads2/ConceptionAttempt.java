/*
 * Holds one conception attempt as a local id, start date, type code and active flag, with value
 * equality over all four fields and a parcel form. The no-argument constructor marks an unsaved
 * record with localId -1 and startDate Long.MIN_VALUE, while the int constructor leaves everything
 * at zero and false. copy builds an independent object field by field, and writeToParcel emits the
 * fields in a fixed order that CREATOR must read back in.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class ConceptionAttempt implements Parcelable {
    public static final Creator<ConceptionAttempt> CREATOR = new RecapParcelCreator(25);

    public long localId;

    public long startDate;

    public int conceptionType;

    public boolean active;

    public ConceptionAttempt() {
        localId = -1L;
        startDate = Long.MIN_VALUE;
        conceptionType = 0;
    }

    // Leaves every field at its Java default.
    public ConceptionAttempt(int i) {
    }

    public ConceptionAttempt copy() {
        // Which constructor is used does not matter here, because all four fields are overwritten
        // next; a field added later must also be copied here, or the copy keeps its default.
        ConceptionAttempt l = new ConceptionAttempt();
        l.localId = localId;
        l.startDate = startDate;
        l.conceptionType = conceptionType;
        l.active = active;

        return l;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConceptionAttempt l = (ConceptionAttempt) o;
        return localId == l.localId &&
                startDate == l.startDate &&
                active == l.active &&
                conceptionType == l.conceptionType;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal attempts always give equal
        // hashes.
        return Objects.hash(localId, startDate, active, conceptionType);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order on the wire is localId, startDate, conceptionType, active; writeBoolean stores the
        // flag as an int.
        out.writeLong(this.localId);
        out.writeLong(this.startDate);
        out.writeInt(this.conceptionType);
        out.writeBoolean(this.active);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "TryingToConceive{" +
                "mLocalId=" + localId +
                ", mStartDate=" + startDate +
                ", mConceptionType='" + conceptionType + '\'' +
                ", mIsActive=" + active +
                '}';
    }
}
