/*
 * Turns the contributor URL this handler holds into a CMS content API request. It parses a
 * contributor key from that URL, appends the API path, a type segment and the key's id to the
 * given Uri.Builder, and sets the finished URL on the OkHttp request builder. A URL that yields no
 * key is logged and aborts the request with RequestInterruptedException. A contributor type other
 * than 0 or 1 throws UnsupportedOperationException.
 */
package app.community;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.net.commands.RequestInterruptedException;

import app.log.CrashLog;
import util.ContributorKey;
import okhttp3.Request;
public final class AuthorUrlHandler
        extends ArticleRequestParams {

    public static final Parcelable.Creator<AuthorUrlHandler> CREATOR =
            new CommandParcelCreator(2);

    @Override
    public final void appendVideoUrl(NativeArticleLoader command, Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        final String tag = "AuthorUrlHandler_" + command.getClass().getName();

        Uri uri = Uri.parse(this.url);
        ContributorKey key = ContributorCommand.parseContributorKey(uri);
        if (key == null) {
            final String message = "Author not resolved. Uri=" + this.url;
            CrashLog.logError("AuthorUrlHandler", message);

            throw new RequestInterruptedException("Author not resolved");
        }

        Uri.Builder apiBuilder = uriBuilder.appendEncodedPath("CMSContent/api/v1");
        // 0 - authors, 1 - reviewers
        int contributorType = (Integer) key.first;
        String contributorPath;
        if (contributorType == 0) {
            contributorPath = "authors";
        } else if (contributorType == 1) {
            contributorPath = "reviewers";
        } else {
            throw new UnsupportedOperationException();
        }
        // Example: a key of (1, "abc") gives <base>/CMSContent/api/v1/reviewers/abc. The id is
        // appended as already encoded, so it is not escaped here.
        apiBuilder.appendEncodedPath(contributorPath)
                .appendEncodedPath((String) key.second);
        // apiBuilder is the same object as uriBuilder, because appendEncodedPath returns the
        // builder it was called on, so this string already holds the contributor segments.
        String url = uriBuilder.toString();

        CrashLog.getClassName(command.getClass());
        requestBuilder.url(url);
    }

    public AuthorUrlHandler(String url) {
        super(url);
    }

    public AuthorUrlHandler(Parcel in) {
        super(in);
    }
}
