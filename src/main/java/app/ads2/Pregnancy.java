/*
 * Holds a pregnancy's ids, dates, status, locale data and address-like settings, together with its
 * Child records and related MemoryRecord and ConceptionAttempt objects, and parcels them. The
 * no-argument constructor sets sentinel values that mergeFrom reads as unset, so the two must
 * agree on those sentinels. mergeFrom fills those gaps from another instance. equals, hashCode and
 * writeToParcel cover all eighteen fields, and arrays are compared and hashed element by element.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.parcel.TypedParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;
import java.util.Objects;

public final class Pregnancy implements Parcelable {
    public long localId;

    public String uid;
    public String pregnancyId;
    public long birthday;
    public long expectedBirthday;
    public int birthType;
    public String status;
    public String name;
    public String region;
    public String locale;

    public Address settings;

    public Child[] children;

    public MemoryRecord primary;
    public MemoryRecord[] pregnancies;

    public ConceptionAttempt owner;

    public String imageUrl;
    public String thumbnailUrl;

    public String fetalSkinToneId;

    /**
     * Sentinels are localId -1, both dates Long.MIN_VALUE and birthType -1. Arrays start empty
     * rather than null, and settings starts as a fresh Address with id "0", so mergeFrom can read
     * their lengths and fields without null checks.
     */
    public Pregnancy() {
        localId = -1L;
        birthday = Long.MIN_VALUE;
        expectedBirthday = Long.MIN_VALUE;
        birthType = -1;
        children = new Child[0];
        pregnancies = new MemoryRecord[0];
        Address address = new Address();
        address.id = "0";
        settings = address;
    }

    // Leaves every field at its default value.
    public Pregnancy(int i) {
    }

    /**
     * Fills each unset field of this object from other and keeps values already set; other is not
     * modified. Unset means the sentinel for numbers, null or empty for text, a zero-length array,
     * or null for object and URL fields. Requires non-null settings on both objects and non-null
     * arrays here, as left by the no-argument constructor. Example: birthday Long.MIN_VALUE with
     * other.birthday 1000 becomes 1000, but a birthday of 0 stays 0.
     */
    public void mergeFrom(Pregnancy other) {
        if (localId == -1L) {
            localId = other.localId;
        }
        if (TextUtils.isEmpty(name)) {
            name = other.name;
        }
        if (TextUtils.isEmpty(uid)) {
            uid = other.uid;
        }
        if (TextUtils.isEmpty(pregnancyId)) {
            pregnancyId = other.pregnancyId;
        }
        // status is not gap-filled. Whenever it differs from other's status, other's value wins,
        // even if this one is set.
        if (!TextUtils.equals(status, other.status)) {
            status = other.status;
        }
        if (TextUtils.isEmpty(region)) {
            region = other.region;
        }
        if (TextUtils.isEmpty(locale)) {
            locale = other.locale;
        }
        // Address fields merge one by one into this object's own settings, which is changed in
        // place rather than replaced.
        if (TextUtils.isEmpty(settings.postalCode)) {
            settings.postalCode = other.settings.postalCode;
        }
        if (TextUtils.isEmpty(settings.zip)) {
            settings.zip = other.settings.zip;
        }
        if (TextUtils.isEmpty(settings.line1)) {
            settings.line1 = other.settings.line1;
        }
        if (TextUtils.isEmpty(settings.line2)) {
            settings.line2 = other.settings.line2;
        }
        if (TextUtils.isEmpty(settings.city)) {
            settings.city = other.settings.city;
        }
        if (TextUtils.isEmpty(settings.state)) {
            settings.state = other.settings.state;
        }

        if (birthType == -1) {
            birthType = other.birthType;
        }

        if (birthday == Long.MIN_VALUE) {
            birthday = other.birthday;
        }

        if (expectedBirthday == Long.MIN_VALUE) {
            expectedBirthday = other.expectedBirthday;
        }

        if (children.length == 0) {
            // Arrays and object references are shared with other, not copied, so later changes
            // made through either object show in both.
            children = other.children;
        }

        if (primary == null) {
            primary = other.primary;
        }

        if (pregnancies.length == 0) {
            pregnancies = other.pregnancies;
        }

        if (owner == null) {
            owner = other.owner;
        }

        // Only null counts as unset for the URLs, so an empty string already held here is kept.
        if (imageUrl == null) {
            imageUrl = other.imageUrl;
        }

        if (thumbnailUrl == null) {
            thumbnailUrl = other.thumbnailUrl;
        }

        if (TextUtils.isEmpty(fetalSkinToneId)) {
            fetalSkinToneId = other.fetalSkinToneId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Pregnancy pregnancy = (Pregnancy) o;
        return localId == pregnancy.localId && birthday == pregnancy.birthday && expectedBirthday == pregnancy.expectedBirthday && birthType == pregnancy.birthType && Objects.equals(name, pregnancy.name)
                && Objects.equals(uid, pregnancy.uid) && Objects.equals(pregnancyId, pregnancy.pregnancyId) && Objects.equals(status, pregnancy.status)
                && Objects.equals(region, pregnancy.region) && Objects.equals(locale, pregnancy.locale)
                && Objects.equals(imageUrl, pregnancy.imageUrl) && Objects.equals(thumbnailUrl, pregnancy.thumbnailUrl)
                && Objects.equals(fetalSkinToneId, pregnancy.fetalSkinToneId)
                && Arrays.equals(children, pregnancy.children) && Objects.equals(primary, pregnancy.primary) && Arrays.equals(pregnancies, pregnancy.pregnancies)
                && Objects.equals(settings, pregnancy.settings) && Objects.equals(owner, pregnancy.owner);
    }

    @Override
    public int hashCode() {
        // The arrays are hashed separately with Arrays.hashCode because Objects.hash would use
        // their identity hashes. That would break agreement with the Arrays.equals checks in
        // equals.
        int result = Objects.hash(localId, name, uid, pregnancyId, status, region, locale, birthday, expectedBirthday, primary, settings, birthType, owner, imageUrl, thumbnailUrl, fetalSkinToneId);
        result = 31 * result + Arrays.hashCode(children);
        result = 31 * result + Arrays.hashCode(pregnancies);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order differs from declaration order (name comes before uid), and the creator must
        // read in exactly this sequence: scalars first, then children, primary, pregnancies,
        // settings and owner.
        dest.writeLong(localId);
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(pregnancyId);
        dest.writeString(status);
        dest.writeString(region);
        dest.writeString(locale);
        dest.writeLong(birthday);
        dest.writeLong(expectedBirthday);
        dest.writeInt(birthType);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(fetalSkinToneId);

        dest.writeTypedArray(children, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, primary, flags);
        dest.writeTypedArray(pregnancies, flags);

        ParcelWebUriUtils.writeNullableParcelable(dest, settings, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, owner, flags);
    }

    public static final Creator<Pregnancy> CREATOR = new TypedParcelCreator(25);
}
