/*
 * Groups the texts of a registration flow into intro content and additional info content, each a
 * nested value class. Equality and hashing of the outer object delegate to the nested classes' own
 * equals and hashCode, so two instances compare equal when every string in both parts matches. All
 * setters return their instance, so a tree can be built in chained calls. The no-argument
 * constructors leave every field null until it is set.
 */
package com.zennezo.abtest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

@SuppressWarnings("WeakerAccess")
public class RegistrationContent {

    @NonNull
    public IntroContent introContent;

    @NonNull
    public AdditionalInfoContent additionalInfoContent;

    public RegistrationContent() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Using getClass rather than instanceof makes subclass instances unequal to this class.
        if (o == null || getClass() != o.getClass())
            return false;

        RegistrationContent that = (RegistrationContent) o;

        // Null-safe: two unset parts count as equal, and a set part is compared with
        // IntroContent.equals.
        if (!ObjectsCompat.equals(introContent, that.introContent))
            return false;
        return ObjectsCompat.equals(additionalInfoContent, that.additionalInfoContent);
    }

    public RegistrationContent setAdditionalInfoContent(@NonNull AdditionalInfoContent additionalInfoContent) {
        this.additionalInfoContent = additionalInfoContent;
        return this;
    }

    public RegistrationContent setIntroContent(@NonNull IntroContent introContent) {
        this.introContent = introContent;
        return this;
    }

    @NonNull
    public AdditionalInfoContent getAdditionalInfoContent() {
        return additionalInfoContent;
    }

    @NonNull
    public IntroContent getIntroContent() {
        return introContent;
    }

    @Override
    public int hashCode() {
        // Hashes the nested objects, so it relies on their hashCode agreeing with their equals.
        return ObjectsCompat.hash(introContent, additionalInfoContent);
    }

    @Override
    public String toString() {
        return "RegistrationContent{" +
                "mIntroContent=" + introContent +
                ", mAdditionalInfoContent=" + additionalInfoContent +
                '}';
    }

    /**
     * Holds one optional description; null is a valid value, and equals treats two nulls as equal.
     */
    public static class AdditionalInfoContent {

        @Nullable
        public String description;

        public AdditionalInfoContent() {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            AdditionalInfoContent that = (AdditionalInfoContent) o;

            return ObjectsCompat.equals(description, that.description);
        }

        public AdditionalInfoContent setDescription(@Nullable String description) {
            this.description = description;
            return this;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        @Override
        public int hashCode() {
            // Hash of the single description, null included.
            return ObjectsCompat.hash(description);
        }

        @Override
        public String toString() {
            return "AdditionalInfoContent{" +
                    "mDescription='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Holds an optional title and description and a button text for pregnancy; all three take part
     * in equals and hashCode.
     */
    public static class IntroContent {

        /**
         * One declaration covers both title and description, so the Nullable annotation applies to
         * each.
         */
        @Nullable
        public String title, description;
        @NonNull
        public String pregnancyButtonText;

        public IntroContent() {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            IntroContent that = (IntroContent) o;

            // Compares the same fields that hashCode uses; adding a field means adding it to both.
            if (!ObjectsCompat.equals(title, that.title))
                return false;
            if (!ObjectsCompat.equals(description, that.description))
                return false;
            return ObjectsCompat.equals(pregnancyButtonText, that.pregnancyButtonText);
        }

        public IntroContent setDescription(@Nullable String description) {
            this.description = description;
            return this;
        }

        public IntroContent setPregnancyButtonText(@NonNull String pregnancyButtonText) {
            this.pregnancyButtonText = pregnancyButtonText;
            return this;
        }

        public IntroContent setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        @NonNull
        public String getPregnancyButtonText() {
            return pregnancyButtonText;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(title, description, pregnancyButtonText);
        }

        @Override
        public String toString() {
            // A null field prints as the text null inside the quotes.
            return "IntroContent{" +
                    "mTitle='" + title + '\'' +
                    ", mDescription='" + description + '\'' +
                    ", mPregnancyButtonText='" + pregnancyButtonText + '\'' +
                    '}';
        }
    }
}
