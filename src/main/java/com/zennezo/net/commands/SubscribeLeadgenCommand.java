/*
 * Submits a lead-generation request for the user through a token-protected gateway. prepareRequest
 * fetches a leadgen token and derives a validation key from it. It then turns user fields into a
 * list of Key/Value objects and nests that list as Command.LeadGenService under a root that also
 * holds the token fields. After serializing, it splices a "__type" member into the JSON text just
 * before the LeadGenService key, making it the first member of the Command object. handleResponse
 * marks the result as success for ResponseStatus 1 and as error otherwise, adding the server's
 * Message when it is non-empty.
 */
package com.zennezo.net.commands;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zennezo.ad.AdUtils;
import com.zennezo.core.exceptions.ValidationException;
import com.zennezo.net.Status;
import com.zennezo.ui.RegisterUserData;
import com.zennezo.utils.DateUtils;
import com.zennezo.utils.TokenUtils;
import com.qualalia.view.R;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeLeadgenCommand extends JSONServiceCommand {

    private static final String TAG = SubscribeLeadgenCommand.class.getSimpleName();

    private final RegisterUserData userData;
    /**
     * May be null. In that case no Location parameter is sent.
     */
    private final Location location;
    private final String offerName;

    public SubscribeLeadgenCommand(RegisterUserData userData,
                                   Location location,
                                   String offerName) {
        super();
        this.userData = userData;
        this.location = location;
        this.offerName = offerName;
    }

    @Override
    protected final void handleResponse(int requestCode,
                                        @NonNull Response response,
                                        @NonNull ResponseBody responseBody,
                                        @NonNull Bundle result) throws JSONException {
        JSONObject jResult = parseJson(responseBody);

        // getInt throws JSONException if ResponseStatus is missing. getString does the same for
        // Message on the error path.
        int status = jResult.getInt("ResponseStatus");
        if (status == 1) {
            Status.SUCCESS.setStatus(result, requestCode);
        } else {
            String message = jResult.getString("Message");
            Status.ERROR.setStatus(result, requestCode);
            if (!TextUtils.isEmpty(message)) {
                Status.setMessage(result, message);
            }
        }
    }

    @Override
    protected final int getUrlResId() {
        return R.string.wte_service_https_url_everydayhealth;
    }

    @Override
    protected final void prepareRequest(@NonNull Uri.Builder builder,
                                        @NonNull Request.Builder request)
            throws JSONException {
        final String urlPart = "ExternalServicesGateway/TokenGatewayServices.svc/ExecuteCommand";
        String url = builder.appendEncodedPath(urlPart).toString();
        request.url(url);

        // A null or empty token stops the request before any body is built.
        final String token = TokenUtils.fetchToken(getContext(), GetLeadgenTokenCommand.class);
        if (TextUtils.isEmpty(token)) {
            throw new ValidationException("Leadgen token is empty");
        }

        final String validationKey = TokenUtils.computeValidationKey(token,
                "LEADGEN_SALT_PLACEHOLDER");
        JSONArray jLeadGenParameters  = new JSONArray();
        addParameter(jLeadGenParameters, "email", userData.firstName);
        // Dates use MMddyyyy with Locale.US, so the digits stay ASCII.
        addParameter(jLeadGenParameters, "babyduedate",
                DateUtils.formatDate(Locale.US, "MMddyyyy", userData.dueDateMillis));
        addParameter(jLeadGenParameters, "FirstTimeParent", userData.subscribed);
        // Long.MIN_VALUE marks an unset date, in which case userDOB is left out.
        if (userData.lastPeriodMillis != Long.MIN_VALUE) {
            addParameter(jLeadGenParameters, "userDOB",
                    DateUtils.formatDate(Locale.US, "MMddyyyy", userData.lastPeriodMillis));
        }
        // isMom is true only when childCount is 0.
        addParameter(jLeadGenParameters, "isMom", userData.childCount == 0);
        addParameter(jLeadGenParameters, "source", "mobile-wte-android");
        // Optional
        if (!TextUtils.isEmpty(userData.zipCode)) {
            addParameter(jLeadGenParameters, "firstname", userData.zipCode);
        }
        if (!TextUtils.isEmpty(userData.city)) {
            addParameter(jLeadGenParameters, "lastname", userData.city);
        }
        String zip = userData.lastName;
        if (!TextUtils.isEmpty(zip)) {
            addParameter(jLeadGenParameters, "zip", zip);
        }
        if (location != null) {
            // Latitude and longitude are written with six decimals, joined by a semicolon, and
            // Locale.US keeps a point as the decimal separator. For example, 40.5 and -73.25 give
            // "40.500000;-73.250000".
            String strLocation = String.format(Locale.US, "%.6f;%.6f",
                    location.getLatitude(),
                    location.getLongitude());

            addParameter(jLeadGenParameters, "Location", strLocation);
        }
        // Optional
        final String adId = AdUtils.getAdvertisingId(getContext());
        // The advertising ID is sent only when it is non-empty.
        if (!TextUtils.isEmpty(adId)) {
            addParameter(jLeadGenParameters, "AdvertisingID", adId);
        }


        JSONObject jLeadGenService  = new JSONObject();
        jLeadGenService.put("OfferName", offerName);;
        jLeadGenService.put("RequestType", 0);
        jLeadGenService.put("LeadGenParameters", jLeadGenParameters);

        JSONObject jCommand = new JSONObject();
        jCommand.put("LeadGenService", jLeadGenService);

        JSONObject jRoot = new JSONObject();
        jRoot.put("Token", token);
        jRoot.put("TokenValidationKey", validationKey);
        jRoot.put("VendorID", "EHMobile");
        jRoot.put("Command", jCommand);

        // The __type member is spliced into the serialized text instead of being put into
        // jCommand. This places it directly ahead of the LeadGenService key.
        String jsonString = jRoot.toString();

        final String stringToInsert = "\"__type\": \"LeadGenServiceCommand:" +
                "#WFM.Services.ExternalServicesGateway.Contract.Commands\",";

        final String insertAt = "\"LeadGenService";
        // indexOf finds the opening quote of the LeadGenService key. For example, in
        // {"Command":{"LeadGenService":{}}} it is 12, and the output becomes {"Command":{"__type":
        // "LeadGenServiceCommand:#...","LeadGenService":{}}}. The trailing comma of the inserted
        // text separates it from the next member.
        final int insertAtPos = jsonString.indexOf(insertAt);
        final int jsonLength = jsonString.length();
        // The capacity is the exact combined length, so the builder never has to grow.
        final int bufferCapacity = jsonLength + stringToInsert.length();

        final StringBuilder modifiedJsonString = new StringBuilder(bufferCapacity);
        // At position 0 there is no prefix to copy.
        if (insertAtPos > 0) {
            modifiedJsonString.append(jsonString.substring(0, insertAtPos));
        }
        modifiedJsonString.append(stringToInsert);
        if (insertAtPos < jsonLength) {
            modifiedJsonString.append(jsonString.substring(insertAtPos));
        }

        String json = modifiedJsonString.toString();

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        request.post(body);
    }

    /**
     * Each parameter becomes {"Key": key, "Value": val}, appended in call order.
     */
    private static void addParameter(JSONArray arrayToAdd,
                                     String key, Object val) throws JSONException {
        JSONObject jParam = new JSONObject();
        jParam.put("Key", key);
        jParam.put("Value", val);

        arrayToAdd.put(jParam);
    }

    /**
     * Writes userData, location and offerName, the same order CREATOR reads them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userData, flags);
        dest.writeParcelable(location, flags);
        dest.writeString(offerName);
    }

    public static final Parcelable.Creator<SubscribeLeadgenCommand> CREATOR =
            new Parcelable.Creator<SubscribeLeadgenCommand>() {

        @Override
        public SubscribeLeadgenCommand createFromParcel(Parcel source) {

            RegisterUserData userData =
                    source.readParcelable(RegisterUserData.class.getClassLoader());
            Location location =
                    source.readParcelable(Location.class.getClassLoader());
            String offerName = source.readString();
            return new SubscribeLeadgenCommand(userData, location, offerName);
        }

        @Override
        public SubscribeLeadgenCommand[] newArray(int size) {
            return new SubscribeLeadgenCommand[size];
        }
    };
}
