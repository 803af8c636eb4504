/*
 * Loads author pages as native articles: readArticle maps a single contributor JSON object into an
 * Article, and parseContributorKey recognises author and reviewer links. createForUrl lets the
 * loader build a fresh command for another URL. The string constructor wraps its URL in an
 * AuthorUrlHandler.
 */
package app.community;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import content.articles.Article;
import content.articles.ArticleCategory;
import util.ContributorKey;

import com.zennezo.R;
import com.zennezo.utils.NativeArticleHosts;
import com.zennezo.utils.ParcelWebUriUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class ContributorCommand extends NativeArticleLoader {

    public static final Parcelable.Creator<ContributorCommand> CREATOR = new ParcelCreator(1);

    public ContributorCommand(String url) {
        super(new AuthorUrlHandler(url));
    }

    public ContributorCommand(Parcel source) {
        super(source);
    }

    @Override
    public final NativeArticleLoader createForUrl(String url) {
        return new ContributorCommand(url);
    }

    @Override
    public final Article readArticle(JsonReader reader,
                                     SimpleDateFormat formatter) {
        Article article = new Article(65537);
        ArticleCategory author = ResponseParsers.readAuthor(reader);
        // The author object itself serves as the photo, its id as the title, the request URL as
        // the summary and the biography as the link.
        article.photo = author;
        article.body = context.getString(
                R.string.article_author_body,
                author.firstName,
                author.lastName);
        article.title = author.id;
        article.summary = request.url;
        article.url = author.biography;

        // An article that fails validation is returned as null rather than partly filled.
        if (!ArticleRules.validateEntry(ContentJsonParser.BABY_WIDGET_FACTORIES, article, true, ContentJsonParser.NO_WIDGET_FACTORY)) {
            article = null;
        }
        return article;
    }

    /**
     * @param uri link to an author or reviewer page
     * @return key holding 0 for authors or 1 for reviewers and the contributor id,
     * or null otherwise
     */
    public static ContributorKey parseContributorKey(Uri uri) {
        // A null URI, a host not allowed by NativeArticleHosts or a scheme other than http or
        // https gives null.
        final boolean hasScheme = uri != null
                && NativeArticleHosts.isAllowed(uri.getHost())
                && ParcelWebUriUtils.hasScheme(uri, "https", "http");

        if (hasScheme) {
            final List<String> pathSegments = uri.getPathSegments();
            final int psCount = pathSegments.size();
            if (psCount > 1) {
                String type = pathSegments.get(0).toLowerCase(Locale.US);
                switch (type) {
                    case "authors":
                    case "reviewers": {
                        String href = pathSegments.get(psCount - 1);
                        int start = href.lastIndexOf('-') + 1;
                        if (start > 0 && start <= (href.length() - 1)) {
                            String id = href.substring(start);
                            ContributorKey cId = new ContributorKey(
                                    "authors".equals(type) ? 0 : 1, id);
                            return cId;
                        }
                    }
                }
            }
        }
        return null;
    }
}
