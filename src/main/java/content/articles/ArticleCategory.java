/*
 * Holds one contributor's fields and moves them through a Parcel. writeToParcel and CREATOR must
 * keep the same field order. getName joins the name parts for display. equals and hashCode compare
 * every field.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A contributor of an article (author, medical reviewer or fact checker): name parts, title,
 * biography, pictures and profile links, and a reviewer's credentials, specialty and organization.
 */
public final class ArticleCategory implements Parcelable {

    public static final Creator<ArticleCategory> CREATOR = new Creator<ArticleCategory>() {
        @Override
        public ArticleCategory createFromParcel(Parcel in) {
            // The id is read first because it is written first and the constructor needs it for
            // the final field; each later read follows writeToParcel's order exactly.
            ArticleCategory category = new ArticleCategory(in.readString());
            category.firstName = in.readString();
            category.middleName = in.readString();
            category.lastName = in.readString();
            category.prefix = in.readString();
            category.suffix = in.readString();
            category.professionalTitle = in.readString();
            category.email = in.readString();
            category.biography = in.readString();
            category.profileUrl = in.readString();
            category.imageUrl = in.readString();
            category.dateModified = in.readString();
            category.credentials = in.readString();
            category.specialty = in.readString();
            category.organization = in.readString();
            // Parcel.readBoolean and writeBoolean are available from API level 29 on.
            category.isReviewer = in.readBoolean();
            category.isAuthorBioPageActive = in.readBoolean();
            // If socialProfiles was null when written, this reads back null instead of the empty
            // default list.
            category.socialProfiles = in.createTypedArrayList(SocialLink.CREATOR);
            return category;
        }

        @Override
        public ArticleCategory[] newArray(int size) {
            return new ArticleCategory[size];
        }
    };

    /**
     * Final and set only by the constructor, so unparceling has to pass it in there rather than
     * assign it afterwards.
     */
    public final String id;
    public String firstName;
    public String middleName;
    public String lastName;
    public String prefix;
    public String suffix;
    public String professionalTitle;
    public String email;
    public String biography;
    public String profileUrl;
    public String imageUrl;
    public String dateModified;
    public String credentials;
    public String specialty;
    public String organization;
    public boolean isReviewer;
    public boolean isAuthorBioPageActive;
    /**
     * Starts as an empty list, so getters and equals see no links rather than null until the list
     * is replaced.
     */
    public ArrayList<SocialLink> socialProfiles = new ArrayList<>();

    public ArticleCategory(String id) {
        this.id = id;
    }

    /**
     * The full name as shown: prefix, first, middle and last name and suffix, empty parts left out.
     */
    public String getName() {
        // For example, prefix "Dr.", firstName "A.", an empty middleName, lastName "B." and a null
        // suffix give "Dr. A. B."; if every part is null or empty the result is "".
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{prefix, firstName, middleName, lastName, suffix}) {
            if (part != null && !part.isEmpty()) {
                // A space goes in only before a kept part that is not the first, so the name never
                // has leading, trailing or doubled spaces.
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(prefix);
        dest.writeString(suffix);
        dest.writeString(professionalTitle);
        dest.writeString(email);
        dest.writeString(biography);
        dest.writeString(profileUrl);
        dest.writeString(imageUrl);
        dest.writeString(dateModified);
        dest.writeString(credentials);
        dest.writeString(specialty);
        dest.writeString(organization);
        dest.writeBoolean(isReviewer);
        dest.writeBoolean(isAuthorBioPageActive);
        dest.writeTypedList(socialProfiles);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArticleCategory that = (ArticleCategory) o;
        // Every field takes part, and socialProfiles is compared element by element through
        // List.equals, so two contributors that differ in any one field are not equal.
        return isReviewer == that.isReviewer
                && isAuthorBioPageActive == that.isAuthorBioPageActive
                && Objects.equals(id, that.id)
                && Objects.equals(firstName, that.firstName)
                && Objects.equals(middleName, that.middleName)
                && Objects.equals(lastName, that.lastName)
                && Objects.equals(prefix, that.prefix)
                && Objects.equals(suffix, that.suffix)
                && Objects.equals(professionalTitle, that.professionalTitle)
                && Objects.equals(email, that.email)
                && Objects.equals(biography, that.biography)
                && Objects.equals(profileUrl, that.profileUrl)
                && Objects.equals(imageUrl, that.imageUrl)
                && Objects.equals(dateModified, that.dateModified)
                && Objects.equals(credentials, that.credentials)
                && Objects.equals(specialty, that.specialty)
                && Objects.equals(organization, that.organization)
                && Objects.equals(socialProfiles, that.socialProfiles);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal contributors always produce the same hash.
        return Objects.hash(id, firstName, middleName, lastName, prefix, suffix, professionalTitle,
                email, biography, profileUrl, imageUrl, dateModified, credentials, specialty,
                organization, isReviewer, isAuthorBioPageActive, socialProfiles);
    }
}
