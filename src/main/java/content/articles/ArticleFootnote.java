/*
 * Moves a card's nine text fields through Android parcels. writeToParcel writes them in a fixed
 * order and the Parcel constructor reads them back in that same order. equals and hashCode cover
 * the same nine fields, so two cards with equal text compare equal.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Objects;

/**
 * A card linked under an article or in a feed: its title and subtitle, text, image, action label,
 * badge (image and label) and the links that it opens.
 */
public final class ArticleFootnote implements Parcelable {

    /**
     * Android's parcel reader looks this field up by name, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ArticleFootnote> CREATOR = new Creator<ArticleFootnote>() {
        @Override
        public ArticleFootnote createFromParcel(Parcel in) {
            return new ArticleFootnote(in);
        }

        @Override
        public ArticleFootnote[] newArray(int size) {
            return new ArticleFootnote[size];
        }
    };

    public String title;
    public String subtitle;
    public String text;
    public String imageUrl;
    public String actionLabel;
    public String url;
    public String linkUrl;
    public String badgeImage;
    public String badgeLabel;

    /**
     * Leaves every field null; callers fill the public fields directly.
     */
    public ArticleFootnote() {
    }

    /**
     * Strings are read by position, not by name, so this sequence must match writeToParcel
     * exactly. Swapping two lines here would, for example, put the subtitle into title.
     */
    protected ArticleFootnote(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        text = in.readString();
        imageUrl = in.readString();
        actionLabel = in.readString();
        url = in.readString();
        linkUrl = in.readString();
        badgeImage = in.readString();
        badgeLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(text);
        dest.writeString(imageUrl);
        dest.writeString(actionLabel);
        dest.writeString(url);
        dest.writeString(linkUrl);
        dest.writeString(badgeImage);
        dest.writeString(badgeLabel);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArticleFootnote that = (ArticleFootnote) o;
        // Objects.equals treats two nulls as equal, so a card whose badgeImage is null equals
        // another whose badgeImage is null.
        return Objects.equals(title, that.title)
                && Objects.equals(subtitle, that.subtitle)
                && Objects.equals(text, that.text)
                && Objects.equals(imageUrl, that.imageUrl)
                && Objects.equals(actionLabel, that.actionLabel)
                && Objects.equals(url, that.url)
                && Objects.equals(linkUrl, that.linkUrl)
                && Objects.equals(badgeImage, that.badgeImage)
                && Objects.equals(badgeLabel, that.badgeLabel);
    }

    @Override
    public int hashCode() {
        // Objects.hash gives equal results for equal field values, which keeps hashCode consistent
        // with equals.
        return Objects.hash(title, subtitle, text, imageUrl, actionLabel, url, linkUrl, badgeImage,
                badgeLabel);
    }
}
