/*
 * Fetches the IDs of community messages reported for abuse and returns them in the result bundle.
 * processJsonResponse opens the body and readMessageIds collects the IDs into a set. deliverIds,
 * which subclasses may override, turns the set into a string array under EXTRA_MESSAGES with a
 * success status.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;
import app.sync2.ProviderUtils;
import com.zennezo.utils.CommonUtils;

import java.util.HashSet;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MessagesCommand extends AccountCommand {
    public static final Parcelable.Creator<MessagesCommand> CREATOR = new TypedParcelCreator(3);
    public static final String EXTRA_MESSAGES;

    public MessagesCommand(Parcel parcel) {
        super(parcel);
    }

    public MessagesCommand(Account account) {
        super(account);
    }

    /**
     * Expects an object whose Messages array holds objects with an Id field, and skips all other
     * fields at both levels. Empty or null IDs are dropped and duplicates collapse. Example:
     * Messages [{Id:a},{Id:""},{Id:a}] yields the set {a}. A response without Messages gives an
     * empty set.
     */
    public static HashSet readMessageIds(JsonReader jsonReader) {
        try {
            HashSet hashSet = new HashSet();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                if (jsonReader.nextName().equals("Messages")) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            if (jsonReader.nextName().equals("Id")) {
                                String id = ProviderUtils.readString(jsonReader, null);
                                if (!TextUtils.isEmpty(id)) {
                                    hashSet.add(id);
                                }
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return hashSet;
        } catch (Throwable thrown) {
            // Rethrows the reader's checked exceptions without declaring them
            throw sneakyThrow(thrown);
        }
    }

    public void deliverIds(HashSet hashSet, int statusCode, Bundle bundle) {
        // The array order follows HashSet iteration, so callers should not rely on it.
        String[] ids = (String[]) hashSet.toArray(new String[hashSet.size()]);
        bundle.putStringArray(EXTRA_MESSAGES, ids);
        ResultStatus.SUCCESS.writeToBundle(statusCode, bundle);
    }

    @Override
    public final void processJsonResponse(int statusCode, Response httpRequest, ResponseBody httpResponse, Bundle bundle) {
        JsonReader jsonReader = null;
        try {
            try {
                jsonReader = JsonCommand.openJsonReader(httpResponse);
                deliverIds(readMessageIds(jsonReader), statusCode, bundle);
            } catch (IllegalStateException | AssertionError e) {
                logFailure("Unable to parse community response", e);
                ResultStatus.ERROR.writeToBundle(500, bundle);
            }
        } finally {
            CommonUtils.closeQuietly(jsonReader);
        }
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // No method or body is set, so OkHttp sends the request as its default GET.
        requestBuilder.url(builder.appendEncodedPath("Community/api/v2/messages/reportedAbuse").toString());
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    /**
     * The type parameter is erased, so the cast is unchecked and the original throwable propagates
     * as it is. The RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        String name = MessagesCommand.class.getName();
        // The bundle key is the class name followed by .MESSAGES.
        EXTRA_MESSAGES = ".MESSAGES".length() != 0 ? name.concat(".MESSAGES") : new String(name);
    }
}
