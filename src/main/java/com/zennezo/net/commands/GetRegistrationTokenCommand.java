/*
 * Requests a registration token by POSTing an empty JSON-typed body to the registration GetToken
 * endpoint on the HTTPS base URL. The token is taken from the Message field of the response.
 * onBuildHttpRequest appends the path stored by GetTokenCommand as urlPart to the base URL and
 * switches the request to POST. The class has no fields of its own, so parceling is delegated to
 * the superclass.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualalia.view.R;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegistrationTokenCommand extends GetTokenCommand {
    public static final Parcelable.Creator<GetRegistrationTokenCommand> CREATOR = new Parcelable.Creator<GetRegistrationTokenCommand>() {

        @Override
        public final GetRegistrationTokenCommand createFromParcel(Parcel paramAnonymousParcel) {
            return new GetRegistrationTokenCommand(paramAnonymousParcel);
        }

        @Override
        public final GetRegistrationTokenCommand[] newArray(int paramAnonymousInt) {
            return new GetRegistrationTokenCommand[paramAnonymousInt];
        }
    };
    private static final String TAG = GetRegistrationTokenCommand.class.getSimpleName();

    public GetRegistrationTokenCommand() {
        // Endpoint path for GetTokenCommand. It is appended in onBuildHttpRequest below.
        super("RegistrationService/Registration.svc/Registration/GetToken");
    }

    protected GetRegistrationTokenCommand(final Parcel parcel) {
        super(parcel);
    }

    @Override
    public final int getURLBaseId() {
        return R.string.wte_service_https_url_everydayhealth;
    }

    @Override
    public final void onBuildHttpRequest(Uri.Builder builder, Request.Builder result) {
        // appendEncodedPath keeps the slashes and dots in urlPart as given, so the path is not
        // escaped again.
        builder.appendEncodedPath(urlPart);
        result.url(builder.toString());
        // Token request is a POST with an empty body
        result.post(RequestBody.create(MEDIA_TYPE_JSON, new byte[0]));
    }

    @Override
    public final String extractToken(JSONObject jsonObject) throws JSONException {
        // For this endpoint the token arrives in the Message field; getString throws JSONException
        // when that field is absent.
        return jsonObject.getString("Message");
    }

}
