/*
 * Fetches one page of community group categories. It builds the paged categories URL, parses each
 * array element with ResponseParsers.readGroupCategory, and stores the resulting FeedPage in the
 * result bundle with a success status. JSON reading, page numbering and item indexing come from
 * PagedCommand, which calls these overrides in turn.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.bridge.status.ResultStatus;
import app.feed.model.Attachment;
import app.feed.model.FeedPage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class CategoriesCommand extends PagedCommand {

    /**
     * Bundle key under which deliverResult stores the parsed FeedPage.
     */
    public static final String EXTRA_CATEGORY_FEED =
            CategoriesCommand.class.getName() + ".EXTRA_FEED";

    public static final Parcelable.Creator<CategoriesCommand> CREATOR =
            new ParcelCreator(8);

    public CategoriesCommand(Account account, int pageNumber, int pageSize) {
        super(account, pageNumber, pageSize);
    }

    public CategoriesCommand(Parcel in) {
        super(in);
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder reqBuilder) {
        // Encoded path, so the slashes are kept as written and appended to whatever base URI the
        // builder already holds.
        uriBuilder.appendEncodedPath("Community/api/v1/categories");
        // Adds pageNumber and pageSize query parameters unless the command is unpaged.
        appendPagingParams(uriBuilder);
        reqBuilder.url(uriBuilder.build().toString());
    }

    @Override
    public final Class getResponseClass() {
        return Attachment.class;
    }

    @Override
    public final void deliverResult(final FeedPage feedPage, int versionCode, @NonNull final Bundle result) {
        result.putParcelable(EXTRA_CATEGORY_FEED, feedPage);
        ResultStatus.SUCCESS.writeToBundle(versionCode, result);
    }

    @Override
    public final Parcelable parseItem(
            JsonReader reader,
            SimpleDateFormat dateFormat,
            int index) throws IOException {
        return ResponseParsers.readGroupCategory(reader);
    }

    @Override
    public final boolean isArchivable() {
        // Marks results of this command as archivable.
        return true;
    }
}
