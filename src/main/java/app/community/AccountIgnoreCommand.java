/*
 * Posts an ignore or unignore action for one community user under an account, and reports success
 * whatever the server returns, since the body is never read. The action and user are written to a
 * parcel, so the command can be recreated from it.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;
import app.feed.model.Author;
import app.log.CrashLog;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AccountIgnoreCommand extends AccountCommand {
    public static final Parcelable.Creator<AccountIgnoreCommand> CREATOR;
    /**
     * Zero sends the ignore action, and any other value sends unignore.
     */
    public final int ignore;
    public final Author user;

    static {
        CrashLog.getClassName(AccountIgnoreCommand.class);
        CREATOR = new CommandParcelCreator(18);
    }

    public AccountIgnoreCommand(Parcel parcel) {
        super(parcel);
        this.ignore = parcel.readInt();
        // The read order, an int and then a nullable user, must match writeToParcel below.
        this.user = ParcelWebUriUtils.readNullableParcelable(parcel, Author.class.getClassLoader(), Author.class);
    }

    public AccountIgnoreCommand(Account account, int ignore, Author user) {
        super(account);
        this.ignore = ignore;
        this.user = user;
    }

    @Override
    public final void processJsonResponse(int statusCode, Response httpRequest, ResponseBody httpResponse, Bundle bundle) {
        // The response body is not read, so the status code passes through with a success result.
        ResultStatus.SUCCESS.writeToBundle(statusCode, bundle);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // Example: ignore 0 and a user whose role is r give Community/api/v2/users/r/ignore on the
        // base builder. appendPath encodes the role, while the encoded segments are added as
        // written.
        requestBuilder.url(builder.appendEncodedPath("Community/api/v2/users").appendPath(this.user.role).appendEncodedPath(this.ignore == 0 ? "ignore" : "unignore").toString());
        // The endpoint is a POST with an empty body typed as JSON.
        requestBuilder.post(RequestBody.create(new byte[0], JsonCommand.JSON_TYPE));
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.ignore);
        ParcelWebUriUtils.writeNullableParcelable(parcel, this.user, flags);
    }
}
