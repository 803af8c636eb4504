package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.Objects;

/**
 * Holds a user's id, first name, email and active flag and carries them through Parcels. The
 * Parcel constructor reads the fields in the order writeToParcel writes them. id is final and
 * fixed by whichever constructor runs.
 */
public final class Profile implements Parcelable {
    public final String id;
    public String firstName;
    public String email;
    public boolean isActive;

    public Profile(String id) {
        this.id = id;
    }

    public Profile(Parcel in) {
        this.id = in.readString();
        this.firstName = in.readString();
        this.email = in.readString();
        // Parcel.writeBoolean stores the flag as the int 1 or 0, so reading it back with readInt
        // keeps both sides in step.
        this.isActive = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        return isActive == profile.isActive && Objects.equals(id, profile.id) && Objects.equals(firstName, profile.firstName) && Objects.equals(email, profile.email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, firstName, email, isActive);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(email);
        // writeBoolean needs API level 29 or later.
        dest.writeBoolean(isActive);
    }

    public static final Creator<Profile> CREATOR = new TypedParcelCreator(15);
}
