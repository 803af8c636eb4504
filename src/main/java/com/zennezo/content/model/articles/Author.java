/*
 * Models an article author: a fixed id, name parts, contact and profile details, two flags and a
 * list of social profiles. It is built by creating it with an id and then calling chained setters,
 * each of which returns this. It is passed between components as a Parcelable, where writeToParcel
 * and the Parcel constructor must agree on field order.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import java.util.ArrayList;
import java.util.List;

public class Author implements Parcelable {
    /**
     * Final and assigned only in the constructors, so an author's id cannot change after creation.
     */
    @NonNull
    private final String authorId;
    @Nullable
    private String firstName;
    @Nullable
    private String lastName;
    @Nullable
    private String middleName;
    private String email;
    private String biography;
    private String profileUrl;
    @Nullable
    private String avatarUrl;
    private String prefix;
    private String suffix;
    private String professionalTitle;
    private String dateModified;
    private boolean reviewer;
    private boolean authorBioPageActive;
    private List<SocialProfile> socialProfiles;

    public Author(@NonNull String authorId) {
        this.authorId = authorId;
    }

    /**
     * @return the author ID
     */
    @NonNull
    public String getId() {
        return this.authorId;
    }

    /**
     * @return the first name or null if not set
     */
    @NonNull
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * @return the last name or null if not set
     */
    @NonNull
    public String getLastName() {
        return this.lastName;
    }

    /**
     * @return the middle name or null if not set
     */
    @NonNull
    public String getMiddleName() {
        return this.middleName;
    }

    /**
     * @return email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return biography text
     */
    public String getBiography() {
        return biography;
    }

    /**
     * @return author profile URL
     */
    public String getProfileUrl() {
        return profileUrl;
    }

    /**
     * @return the avatarUrl or null if none
     */
    @NonNull
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * @return name prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @return name suffix
     */
    public String getSuffix() {
        return this.suffix;
    }

    /**
     * @return Professional title
     */
    public String getProfessionalTitle() {
        return this.professionalTitle;
    }

    /**
     * @return last modified time
     */
    public String getDateModified() {
        return this.dateModified;
    }

    /**
     * @return is reviewer
     */
    public boolean isReviewer() {
        return this.reviewer;
    }

    public boolean isAuthorBioPageActive() {
        return authorBioPageActive;
    }

    public List<SocialProfile> getSocialProfiles() {
        return socialProfiles;
    }

    /**
     * Like every setter here it returns this, so calls chain, e.g. new
     * Author(id).setFirstName(a).setLastName(b).
     */
    public Author setFirstName(@NonNull String firstName) {
        this.firstName = firstName;
        return this;
    }

    public Author setLastName(@NonNull String lastName) {
        this.lastName = lastName;
        return this;
    }

    public Author setMiddleName(@NonNull String middleName) {
        this.middleName = middleName;
        return this;
    }

    public Author setEmail(String email) {
        this.email = email;
        return this;
    }

    public Author setBiography(String biography) {
        this.biography = biography;
        return this;
    }

    public Author setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
        return this;
    }

    public Author setAvatarUrl(@NonNull String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public Author setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public Author setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public Author setProfessionalTitle(String professionalTitle) {
        this.professionalTitle = professionalTitle;
        return this;
    }

    public Author setDateModified(String dateModified) {
        this.dateModified = dateModified;
        return this;
    }

    public Author setReviewer(boolean reviewer) {
        this.reviewer = reviewer;
        return this;
    }

    public Author setAuthorBioPageActive(boolean authorBioPageActive) {
        this.authorBioPageActive = authorBioPageActive;
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getSocialProfiles.
     */
    public Author setSocialProfiles(List<SocialProfile> socialProfiles) {
        this.socialProfiles = socialProfiles;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed: the id, eleven more strings, two booleans, then the profile
        // list. The Parcel constructor reads in exactly this sequence, so any new field must be
        // added at the same position in both methods.
        dest.writeString(this.authorId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.middleName);
        dest.writeString(this.email);
        dest.writeString(this.biography);
        dest.writeString(this.profileUrl);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.prefix);
        dest.writeString(this.suffix);
        dest.writeString(this.professionalTitle);
        dest.writeString(this.dateModified);
        ParcelCompat.writeBoolean(dest, this.reviewer);
        ParcelCompat.writeBoolean(dest, this.authorBioPageActive);
        // writeList can only write elements that Parcel knows how to write, such as Parcelable
        // objects.
        dest.writeList(socialProfiles);
    }

    protected Author(Parcel in) {
        this.authorId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.middleName = in.readString();
        this.email = in.readString();
        this.biography = in.readString();
        this.profileUrl = in.readString();
        this.avatarUrl = in.readString();
        this.prefix = in.readString();
        this.suffix = in.readString();
        this.professionalTitle = in.readString();
        this.dateModified = in.readString();
        this.reviewer = ParcelCompat.readBoolean(in);
        this.authorBioPageActive = ParcelCompat.readBoolean(in);
        // A fresh list is filled from the parcel, so an unparceled author never shares the list
        // instance that was written.
        this.socialProfiles = new ArrayList<>();
        // SocialProfile's class loader is passed so the list elements can be recreated from the
        // parcel.
        in.readList(this.socialProfiles, SocialProfile.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild Author objects and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
