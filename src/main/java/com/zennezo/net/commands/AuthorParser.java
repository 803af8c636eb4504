/*
 * Builds an Author from a content service JSON object in one pass. Each known field is read into a
 * local and unknown fields are skipped. Only after the closing brace is the Author assembled, with
 * defaults for missing values. Social profiles are collected by a helper that reads the nested
 * array in place on the same reader.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.articles.Author;
import com.zennezo.content.model.articles.SocialProfile;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an article author (writer, medical reviewer, fact checker) of the content service.
 */
public final class AuthorParser {

    private AuthorParser() {
    }

    /**
     * Reads one author object. An author without an id gets "-1"; the names are never null.
     */
    @NonNull
    public static Author readAuthor(@NonNull JsonReader reader) throws IOException {
        // Each local stays null when its field is absent; the build step after endObject turns
        // some of these into defaults.
        String id = null;
        String firstName = null;
        String middleName = null;
        String lastName = null;
        String email = null;
        String biography = null;
        String profileUrl = null;
        String imageUrl = null;
        String prefix = null;
        String suffix = null;
        String professionalTitle = null;
        String dateModified = null;
        // Both flags stay false when their fields are absent.
        boolean reviewer = false;
        boolean bioPageActive = false;
        // Created up front, so the Author always receives a list, which is empty when
        // SocialProfiles is missing or null.
        final List<SocialProfile> profiles = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Id":
                    id = ContentUtils.optString(reader, null);
                    break;
                case "FirstName":
                    firstName = ContentUtils.optString(reader, null);
                    break;
                case "MiddleName":
                    middleName = ContentUtils.optString(reader, null);
                    break;
                case "LastName":
                    lastName = ContentUtils.optString(reader, null);
                    break;
                case "Email":
                    email = ContentUtils.optString(reader, null);
                    break;
                case "Biography":
                    biography = ContentUtils.optString(reader, null);
                    break;
                case "ProfileUrl":
                    profileUrl = ContentUtils.optString(reader, null);
                    break;
                case "ImageUrl":
                    imageUrl = ContentUtils.optString(reader, null);
                    break;
                case "Prefix":
                    prefix = ContentUtils.optString(reader, null);
                    break;
                case "Suffix":
                    suffix = ContentUtils.optString(reader, null);
                    break;
                case "ProfessionalTitle":
                    professionalTitle = ContentUtils.optString(reader, null);
                    break;
                case "DateModified":
                    dateModified = ContentUtils.optString(reader, null);
                    break;
                case "IsReviewer":
                    reviewer = ContentUtils.optBoolean(reader, false);
                    break;
                case "isAuthorBioPageActive":
                    bioPageActive = ContentUtils.optBoolean(reader, false);
                    break;
                // The helper consumes the whole array, or its null, leaving the reader at the next
                // name.
                case "SocialProfiles":
                    readSocialProfiles(reader, profiles);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // An empty or missing id becomes "-1". First, middle and last name and the suffix default
        // to the empty string, while prefix, email, biography and the other text fields may stay
        // null. The profile URL goes through fixContentUrl only when it is non-empty and is
        // otherwise null.
        final Author author = new Author(TextUtils.isEmpty(id) ? "-1" : id)
                .setFirstName(firstName == null ? "" : firstName)
                .setMiddleName(middleName == null ? "" : middleName)
                .setLastName(lastName == null ? "" : lastName)
                .setEmail(email)
                .setBiography(biography)
                .setProfileUrl(TextUtils.isEmpty(profileUrl) ? null : UrlUtils.fixContentUrl(profileUrl))
                .setPrefix(prefix)
                .setSuffix(suffix == null ? "" : suffix)
                .setProfessionalTitle(professionalTitle)
                .setDateModified(dateModified)
                .setReviewer(reviewer)
                .setAuthorBioPageActive(bioPageActive)
                .setSocialProfiles(profiles);
        // setAvatarUrl is called only for a non-empty image URL, after fixImageUrl; otherwise the
        // avatar is left as Author sets it.
        if (!TextUtils.isEmpty(imageUrl)) {
            author.setAvatarUrl(UrlUtils.fixImageUrl(imageUrl));
        }
        return author;
    }

    /**
     * Keeps the profiles that have both a name and a URL.
     */
    private static void readSocialProfiles(@NonNull JsonReader reader,
                                           @NonNull List<SocialProfile> profiles) throws IOException {
        // A null SocialProfiles value is consumed and adds nothing to the list.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            // Reset for each array element, so a profile never inherits the name or URL of the one
            // before it.
            String name = null;
            String url = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Name":
                        name = ContentUtils.optString(reader, null);
                        break;
                    case "Url":
                        url = ContentUtils.optString(reader, null);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // A profile missing either field is dropped only after its object has been fully read,
            // keeping the reader in step; the URL is stored as given, without fixContentUrl.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                final SocialProfile profile = new SocialProfile();
                profile.name = name;
                profile.url = url;
                profiles.add(profile);
            }
        }
        reader.endArray();
    }
}
