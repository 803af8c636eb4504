/*
 * Fetches the ignored-user list for the request's account. buildUrl points at the v2 ignored-users
 * endpoint. processJsonResponse parses the Users array into Author summaries with parseUsers and
 * hands them to deliverUsers, which stores them under USERS_EXTRA with a success status. Parse
 * failures signalled as IllegalStateException or AssertionError become an error status instead of
 * propagating.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.bridge.status.ResultStatus;
import app.feed.model.Author;
import com.zennezo.utils.CommonUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class IgnoredUsersRequest extends AccountCommand {
    public static final String USERS_EXTRA = IgnoredUsersRequest.class.getName() + ".USERS";
    public static final Parcelable.Creator<IgnoredUsersRequest> CREATOR = new ParcelCreator(28);

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void processJsonResponse(int requestId, @NonNull Response request, @NonNull ResponseBody response, @NonNull Bundle result) throws IOException {
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            Author[] users = parseUsers(reader);
            deliverUsers(users, requestId, result);
        } catch (IllegalStateException | AssertionError ex) {
            logFailure("Unable to parse community response", ex);
            // The error status gets HTTP_INTERNAL_ERROR (500) as its int argument, where the
            // success path passes requestId.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder ub, @NonNull Request.Builder rb) {
        rb.url(ub
                .appendEncodedPath("Community/api/v2/users/ignored")
                .toString());
    }

    @WorkerThread
    public static Author[] parseUsers(@NonNull JsonReader reader) throws IOException {
        final ArrayList<Author> result = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("Users")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    Author user = ResponseParsers.readUserSummary(reader);
                    // Null summaries are dropped, so the array may be shorter than the JSON array.
                    // A body without Users yields an empty array.
                    if (user != null) {
                        result.add(user);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result.toArray(new Author[result.size()]);
    }

    /**
     * Public and not final, so a subclass can change delivery; the final processJsonResponse calls
     * it after every successful parse.
     */
    public void deliverUsers(@NonNull Author[] users, int requestId, @NonNull Bundle result) {
        result.putParcelableArray(USERS_EXTRA, users);
        ResultStatus.SUCCESS.writeToBundle(requestId, result);
    }

    public IgnoredUsersRequest(@Nullable Account account) {
        super(account);
    }

    /**
     * Reads an IgnoredUsersRequest from parcel.
     *
     * @param parcel The parcel.
     */
    public IgnoredUsersRequest(@NonNull Parcel parcel) {
        super(parcel);
    }
}
