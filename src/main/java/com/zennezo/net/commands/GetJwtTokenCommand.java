/*
 * Requests an encrypted token from the health profile token endpoint and adds the application
 * source as a query parameter. The endpoint path goes to GetTokenCommand's constructor. This class
 * supplies the source parameter, the base URL resource and the rule that takes the token from the
 * EncryptedToken field. Parceling is handled entirely by the superclass constructor.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualalia.view.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJwtTokenCommand extends GetTokenCommand {
    public static final Parcelable.Creator<GetJwtTokenCommand> CREATOR = new Parcelable.Creator<GetJwtTokenCommand>() {

        @Override
        public final GetJwtTokenCommand createFromParcel(Parcel paramAnonymousParcel) {
            return new GetJwtTokenCommand(paramAnonymousParcel);
        }

        @Override
        public final GetJwtTokenCommand[] newArray(int paramAnonymousInt) {
            return new GetJwtTokenCommand[paramAnonymousInt];
        }
    };

    public GetJwtTokenCommand() {
        super("UserHealthProfileService/api/v1/token");
    }

    @Override
    public final void updateUri(Uri.Builder builder) {
        // The source value comes from string resources through getContext, so a context must be
        // available when the URI is built.
        builder.appendQueryParameter("source", this.getContext().getString(R.string.insurer_application_source));
    }

    protected GetJwtTokenCommand(final Parcel in) {
        super(in);
    }

    @Override
    public final String extractToken(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when EncryptedToken is absent.
        return jsonObject.getString("EncryptedToken");
    }

    @Override
    public final int getURLBaseId() {
        return R.string.wte_service_url_health_data;
    }
}
