package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ArticleLink;
import content.articles.ArticleSection;

/**
 * The videos a community link resolves to (VideoDeeplinkCommand's "VideoContext"): the video links,
 * already disabled when tracking is not allowed, and the section they belong to (category,
 * subcategory and content identifiers). VideoResolveLoader picks one of the links and keeps the
 * list with the resolved video (VideoPair).
 */
public final class ArticleLinkList implements Parcelable {

    public static final Creator<ArticleLinkList> CREATOR = new Creator<ArticleLinkList>() {
        @Override
        public ArticleLinkList createFromParcel(Parcel in) {
            return new ArticleLinkList(in);
        }

        @Override
        public ArticleLinkList[] newArray(int size) {
            return new ArticleLinkList[size];
        }
    };

    public ArticleLink[] links = new ArticleLink[0];
    public ArticleSection section;
    /** The link these videos were resolved for (VideoDeeplinkCommand's url): the page of their ads. */
    public String contentUrl;

    public ArticleLinkList() {
    }

    public ArticleLinkList(Parcel in) {
        links = in.createTypedArray(ArticleLink.CREATOR);
        section = in.readParcelable(ArticleSection.class.getClassLoader());
        contentUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(links, flags);
        dest.writeParcelable(section, flags);
        dest.writeString(contentUrl);
    }
}
