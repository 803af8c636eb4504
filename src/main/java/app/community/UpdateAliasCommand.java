/*
 * Changes the community alias of the account by posting a NewAlias field to
 * Community/api/v1/users/updateAlias. Once a response reaches processJsonResponse, the command
 * records success without reading the body and sets the profile value uunm_is_dirty to the text
 * "false".
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpdateAliasCommand extends AccountCommand {
    public final String newAlias;

    public static final Parcelable.Creator<UpdateAliasCommand> CREATOR =
            new CommandParcelCreator(5);

    public UpdateAliasCommand(Account account, String newAlias) {
        super(account);
        this.newAlias = newAlias;
    }

    public UpdateAliasCommand(Parcel in) {
        super(in);
        newAlias = in.readString();
    }

    @Override
    public final void processJsonResponse(int requestId, Response request,
            ResponseBody response, Bundle extras) {
        // The response body is not parsed. Success is recorded first, and then the dirty flag on
        // the account profile is cleared.
        ResultStatus.SUCCESS.writeToBundle(requestId, extras);

        AccountProfile profile = AccountUtil.createProfile(context, account);
        // String.valueOf(false) stores the text "false", not a boolean.
        profile.setUserValue("uunm_is_dirty", String.valueOf(false));
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) throws JSONException {
        Uri.Builder updateAliasBuilder = builder.appendEncodedPath("Community/api/v1/users/updateAlias");
        requestBuilder.url(updateAliasBuilder.toString());

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("NewAlias", newAlias);

        requestBuilder.post(RequestBody.create(bodyJson.toString(),
                JsonCommand.JSON_TYPE));
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Base fields, then newAlias, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(newAlias);
    }
}
