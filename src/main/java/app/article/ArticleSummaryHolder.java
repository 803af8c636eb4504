/*
 * Article item whose page data lives in the summary's settings PageState: page count, pages,
 * images, id, subtitle, slug, author and image URL go through getPageState, while title and
 * description use summary fields. getPageState throws IllegalStateException when settings is null,
 * so each of those getters needs it set. Sections come from the public items field, which neither
 * constructor assigns.
 */
package app.article;

import android.os.Parcel;

import java.util.List;

import app.ads2.ContentEntry;
import app.ads2.ContentGroup;
import app.ads2.PageState;

import content.articles.Article;
import content.articles.ParcelableFactory;

public final class ArticleSummaryHolder extends ArticleItem {

    public List items;

    public ArticleSummaryHolder(Parcel in) {
        super(in);
    }

    public ArticleSummaryHolder(Article summary) {
        super(summary);
    }

    @Override
    public List getSections() {
        return items;
    }

    @Override
    public int getPageCount() {
        PageState state = getPageState();
        return state.itemsById.size();
    }

    @Override
    public ContentEntry getPage(int index) {
        PageState state = getPageState();
        return state.itemsById.get(index);
    }

    @Override
    public String getDescription() {
        return summary.category;
    }

    @Override
    public ContentGroup getPrimaryImage() {
        // getPrimaryImage returns secondarySection, and getThumbnail returns primarySection.
        return getPageState().secondarySection;
    }

    @Override
    public ContentGroup getThumbnail() {
        return getPageState().primarySection;
    }

    @Override
    public String getArticleId() {
        return getPageState().note;
    }

    @Override
    public String getSubtitle() {
        return getPageState().label;
    }

    @Override
    public String getSlug() {
        return getPageState().title;
    }

    @Override
    public String getTitle() {
        return summary.author;
    }

    @Override
    public String getAuthor() {
        return getPageState().tag;
    }

    @Override
    public String getImageUrl() {
        return getPageState().link;
    }

    @Override
    public void setDescription(String description) {
        summary.category = description;
    }

    public final PageState getPageState() {
        PageState state = summary.settings;
        if (state == null) {
            throw new IllegalStateException("Article summary is NULL");
        }
        return state;
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // Also writes the position into the page state's id; if settings is null this throws after
        // super has already stored the position.
        getPageState().id = position;
    }

    public static final Creator<ArticleSummaryHolder> CREATOR = new ParcelableFactory(19);
}
