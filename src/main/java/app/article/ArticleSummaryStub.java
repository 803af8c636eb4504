/*
 * Article item without page state that answers only from the summary's own fields: article id,
 * subtitle, title and description. Its page, image, section, slug and author getters return null
 * and its page count is 0, so code shared with ArticleSummaryHolder must handle those empty
 * answers.
 */
package app.article;

import android.os.Parcel;

import java.util.List;

import app.ads2.ContentEntry;
import app.ads2.ContentGroup;

import content.articles.Article;
import content.articles.ParcelableFactory2;

public final class ArticleSummaryStub extends ArticleItem {

    public ArticleSummaryStub(Parcel in) {
        super(in);
    }

    public ArticleSummaryStub(Article summary) {
        super(summary);
    }

    @Override
    public List getSections() {
        return null;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public ContentEntry getPage(int index) {
        return null;
    }

    @Override
    public String getDescription() {
        return summary.category;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public ContentGroup getPrimaryImage() {
        return null;
    }

    @Override
    public ContentGroup getThumbnail() {
        return null;
    }

    @Override
    public String getArticleId() {
        // Article id and subtitle come from the summary's SEO fields and the title from body, not
        // the sources ArticleSummaryHolder uses.
        return summary.seoDescription;
    }

    @Override
    public String getSubtitle() {
        return summary.seoTitle;
    }

    @Override
    public String getSlug() {
        return null;
    }

    @Override
    public String getTitle() {
        return summary.body;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public void setDescription(String description) {
        summary.category = description;
    }

    public static final Creator<ArticleSummaryStub> CREATOR = new ParcelableFactory2(19);
}
