/*
 * Sets up GetTokenCommand for the gateway GetToken endpoint on the HTTPS base URL and reads the
 * token from the Token field of the JSON response. It adds no fields of its own, so both the
 * public constructor and the parcel constructor only forward to the superclass.
 */
package com.zennezo.net.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualalia.view.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLeadgenTokenCommand extends GetTokenCommand {
    public static final Parcelable.Creator<GetLeadgenTokenCommand> CREATOR = new Parcelable.Creator<GetLeadgenTokenCommand>() {

        @Override
        public final GetLeadgenTokenCommand createFromParcel(Parcel paramAnonymousParcel) {
            return new GetLeadgenTokenCommand(paramAnonymousParcel);
        }

        @Override
        public final GetLeadgenTokenCommand[] newArray(int paramAnonymousInt) {
            return new GetLeadgenTokenCommand[paramAnonymousInt];
        }
    };

    public GetLeadgenTokenCommand() {
        super("ExternalServicesGateway/TokenGatewayServices.svc/GetToken");
    }

    protected GetLeadgenTokenCommand(final Parcel parcel) {
        super(parcel);
    }

    @Override
    protected final String parseToken(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when the response has no Token field.
        return jsonObject.getString("Token");
    }

    @Override
    protected final int getUrlResource() {
        // This base URL is combined with the GetToken path passed to the superclass constructor.
        return R.string.wte_service_https_url_everydayhealth;
    }
}
