/*
 * Loads global CMS widget groups for one or more link-list ids. appendJsonParams builds the
 * widgets URL with the ids joined by commas, and processJsonResponse opens a reader on the body.
 * parseWidgets collects every non-null group from the LinkListWidgets array, passing
 * includeDisabled to each link-list parse. The groups go into the result bundle as a Parcelable
 * array under WIDGET_EXTRA.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import app.bridge.status.ResultStatus;
import content.articles.ArticleWidgetGroup;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final public class GlobalWidgetsRequest extends JsonCommand {
    public static final String WIDGET_EXTRA = GlobalWidgetsRequest.class.getSimpleName() + ".WIDGET";
    public static final Parcelable.Creator<GlobalWidgetsRequest> CREATOR = new ParcelCreator(26);
    public final String[] linkListIds;
    public final boolean includeDisabled;

    public GlobalWidgetsRequest(@NonNull String[] linkListIds, boolean includeDisabled) {
        this.linkListIds = linkListIds;
        this.includeDisabled = includeDisabled;
    }

    public GlobalWidgetsRequest(@NonNull String linkListId, boolean includeDisabled) {
        // Convenience form that wraps one id in a single-element array.
        this(new String[]{linkListId}, includeDisabled);
    }

    @Override
    public int getUrlResId() {
        return R.string.url_cms_global_widget;
    }

    @Override
    public void appendJsonParams(@NonNull Uri.Builder builder, @NonNull Request.Builder rb) {
        // Example: ids {"a","b"} become linkListIds=a,b, and appendQueryParameter percent-encodes
        // the joined value. An empty array gives an empty parameter value.
        final Uri uri = builder
                .appendEncodedPath("CMSContent/api/v1/widgets/global")
                .appendQueryParameter(
                        "linkListIds",
                        TextUtils.join(",", this.linkListIds)
                )
                .build();
        rb.url(uri.toString());
    }

    @Override
    public void processJsonResponse(int requestId, @NonNull Response request, @NonNull ResponseBody response, @NonNull Bundle result) throws IOException {
        JsonReader reader = null;
        // The reader is closed in finally whether parsing succeeds or throws. An IOException from
        // parsing is not caught and propagates to the caller.
        try {
            reader = JsonCommand.openJsonReader(response);
            final ArrayList<ArticleWidgetGroup> groups = parseWidgets(reader);
            // Status and array are written only after the whole body has parsed, so a failed parse
            // leaves neither in the bundle.
            ResultStatus.SUCCESS.writeToBundle(requestId, result);
            result.putParcelableArray(
                    WIDGET_EXTRA,
                    groups.toArray(new Parcelable[groups.size()]));
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    @NonNull
    @WorkerThread
    public final ArrayList<ArticleWidgetGroup> parseWidgets(@NonNull JsonReader reader) throws IOException {
        // Capacity is sized to the number of requested ids; the list may end up shorter when
        // entries are missing or read as null.
        final ArrayList<ArticleWidgetGroup> groups = new ArrayList<>(this.linkListIds.length);
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            // Any other top-level key is skipped whole with skipValue, so unknown fields do not
            // break parsing.
            if (name.equals("LinkListWidgets")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ArticleWidgetGroup group = ResponseParsers.readLinkList(reader, includeDisabled);
                    if (group != null) {
                        groups.add(group);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return groups;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final GlobalWidgetsRequest that = (GlobalWidgetsRequest) o;
        // Ids are compared element by element and in order, so the same ids in a different order
        // are not equal.
        return Arrays.equals(this.linkListIds, that.linkListIds) &&
                this.includeDisabled == that.includeDisabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), Arrays.hashCode(this.linkListIds), this.includeDisabled);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the parcel constructor reads them.
        dest.writeStringArray(this.linkListIds);
        dest.writeBoolean(this.includeDisabled);
    }

    public GlobalWidgetsRequest(@NonNull Parcel parcel) {
        this.linkListIds = parcel.createStringArray();
        this.includeDisabled = parcel.readInt() != 0;
    }

}
