/*
 * Holds an author's identifier, display name, avatar address and role number, and carries them
 * across Android Parcels. The Parcel constructor reads the four fields in the same order
 * writeToParcel writes them. Setters return the same instance so calls can be chained. equals and
 * hashCode both use all four fields, so authors that are equal by value also hash alike.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Author implements Parcelable {

    /**
     * Android uses this field to rebuild an Author from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    public String guid;

    public String name;

    public String avatarUrl;

    /**
     * Stays 0 unless setRoleId or the Parcel constructor assigns another value.
     */
    public int roleId = 0;

    public Author() {
    }

    /**
     * Must read guid, name, avatarUrl, roleId in exactly the order writeToParcel writes them;
     * reordering one side alone shifts every value into the wrong field.
     */
    public Author(Parcel in) {
        guid = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        roleId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public int getRoleId() {
        return roleId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeInt(roleId);
    }

    public Author setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public Author setGuid(@NonNull String guid) {
        this.guid = guid;
        return this;
    }

    public Author setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    public Author setRoleId(int roleId) {
        this.roleId = roleId;
        return this;
    }

    @Override
    public String toString() {
        // Only the name is printed; guid, avatar and role are left out.
        return "Author{" +
                "name='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Author author = (Author) o;

        if (roleId != author.roleId) return false;
        // Null-safe comparison: two null guids count as equal, while a null and a non-null guid do
        // not.
        if (guid != null ? !guid.equals(author.guid) : author.guid != null)
            return false;
        if (name != null ? !name.equals(author.name) : author.name != null)
            return false;
        return avatarUrl != null ? avatarUrl.equals(author.avatarUrl) : author.avatarUrl == null;

    }

    @Override
    public int hashCode() {
        // Starts from the guid hash and folds in each field by multiplying by 31, with a null
        // field adding 0.
        int result = guid != null ? guid.hashCode() : 0;
        result = 31 * result + roleId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        return result;
    }
}
