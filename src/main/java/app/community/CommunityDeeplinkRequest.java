/*
 * Asks the community service what a deeplink URL points to and returns the group or topic it
 * resolves to. The response object names a ResultType and holds a Result. readResponse records the
 * type, and parseBody reads Result with the matching parser. parseField, which is passed to
 * ResponseParsers.readTopic, stores page number, page size and a group. deliverResult then puts
 * the entry, its type, the group and, for topics, a list position into the bundle.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import app.bridge.status.ResultStatus;
import app.feed.model.Group2;
import app.sync2.ProviderUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import okhttp3.Request;

/**
 * Resolves a community deeplink into a group or a topic entry.
 */
public final class CommunityDeeplinkRequest extends CommunityRequest implements FieldParser {

    public static final String ENTRY_KEY = CommunityDeeplinkRequest.class.getName() + ".ENTRY";
    public static final String ENTRY_TYPE_KEY = CommunityDeeplinkRequest.class.getName() + ".ENTRY_TYPE";
    public static final String TOPIC_GROUP_KEY = CommunityDeeplinkRequest.class.getName() + ".TOPIC_GROUP";
    public static final String POSITION_KEY = CommunityDeeplinkRequest.class.getName() + ".POSITION";

    /**
     * Values stored in resultType and sent under ENTRY_TYPE_KEY; -1 marks a missing or unknown
     * ResultType.
     */
    private static final int GROUP_TYPE = 0;
    private static final int TOPIC_TYPE = 1;

    public static final Parcelable.Creator<CommunityDeeplinkRequest> CREATOR = new ParcelCreator(6);

    public final String url;

    /**
     * These four fields are filled while parsing and are not parceled, so a parceled copy starts
     * from the field defaults.
     */
    public int resultType;
    public Group2 group;

    public int pageSize = 20;
    public int pageNumber = 1;

    /**
     * Makes a new request.
     *
     * @param account A user's account.
     * @param url     A community URL.
     */
    public CommunityDeeplinkRequest(Account account, String url) {
        super(account);
        this.url = url;
    }

    public CommunityDeeplinkRequest(Parcel src) {
        super(src);
        url = src.readString();
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder out) {
        // Both flags are sent as the string "true", and the deeplink itself goes in the url
        // parameter, encoded by Uri.Builder.
        uriBuilder = uriBuilder.appendEncodedPath("Community/api/v3/public/deeplink");
        uriBuilder.appendQueryParameter("url", url);

        Boolean _true = Boolean.TRUE;
        uriBuilder.appendQueryParameter("includeArchived", _true.toString());
        uriBuilder.appendQueryParameter("includeHidden", _true.toString());
        out.url(uriBuilder.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final void deliverResult(int apiVersion, Bundle out, Object data) {
        Parcelable entry = (Parcelable) data;
        // A null entry comes from a null, skipped or unrecognised Result, and it gives ERROR even
        // when ResultType was known.
        if (entry != null) {
            out.putInt(ENTRY_TYPE_KEY, this.resultType);
            out.putParcelable(TOPIC_GROUP_KEY, this.group);
            out.putParcelable(ENTRY_KEY, entry);
            // Topics also get a zero-based item offset. For example, page 3 with 20 per page gives
            // (3 - 1) * 20 = 40.
            if (this.resultType == TOPIC_TYPE) {
                int position = (pageNumber - 1) * pageSize;
                out.putInt(POSITION_KEY, position);
            }
            ResultStatus.SUCCESS.writeToBundle(apiVersion, out);
        } else {
            ResultStatus.ERROR.writeToBundle(apiVersion, out);
        }
    }

    @Override
    public final Object readResponse(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        Object value;
        // Reset on every parse so that values from an earlier response do not carry into this one.
        this.resultType = -1; // default
        this.group = null; // default
        this.pageNumber = 1;
        this.pageSize = 20;
        reader.beginObject();
        String fieldName;
        Parcelable data = null;
        while (reader.hasNext()) {
            fieldName = reader.nextName();
            switch (fieldName) {
                case "ResultType":
                    fieldName = ProviderUtils.readString(reader, null);
                    // A null, or any value other than "Group" or "Topic", leaves -1.
                    int resultType = -1;
                    if (fieldName != null) {
                        switch (fieldName) {
                            case "Group":
                                resultType = GROUP_TYPE;
                                break;
                            case "Topic":
                                resultType = TOPIC_TYPE;
                                break;
                        }
                    }
                    this.resultType = resultType;
                    break;
                // Depends on ResultType coming earlier in the object. parseBody switches on
                // resultType, so a Result seen first meets -1, is skipped, and the entry ends up
                // null.
                case "Result":
                    if (reader.peek() != JsonToken.NULL) {
                        value = this.parseBody(reader, dateFormat);
                    } else {
                        reader.skipValue();
                        value = null;
                    }
                    data = (Parcelable) value;
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return data;
    }

    @Override
    public final Object parseBody(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        switch (resultType) {
            case GROUP_TYPE:
                // Groups use readGroup with 0 and null, the same arguments as the Group field in
                // parseField.
                return ResponseParsers.readGroup(reader, dateFormat, 0, null);
            case TOPIC_TYPE:
                return ResponseParsers.readTopic(reader, dateFormat, this);
            default:
                reader.skipValue();
                return null;
        }
    }

    @Override
    public final boolean parseField(JsonReader reader, String fieldName) throws IOException {
        switch (fieldName) {
            case "PageNumber":
                pageNumber = reader.nextInt();
                break;
            case "Group":
                // Uses the inherited dateFormat field and creates it here if processJsonResponse
                // has not set it yet.
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                }
                group = ResponseParsers.readGroup(reader, dateFormat, 0, null);
                break;
            case "PageSize":
                pageSize = reader.nextInt();
                break;
            default:
                // false tells the caller that this field was not consumed.
                return false;
        }
        return true;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only url follows the superclass's fields, and the Parcel constructor reads it back in
        // the same order.
        dest.writeString(url);
    }
}
