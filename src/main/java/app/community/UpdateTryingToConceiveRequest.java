/*
 * Updates the user's trying-to-conceive profile and returns the profile to keep under ENTRY_KEY.
 * getBody serializes the requested ConceptionAttempt through BannerProperties and adds lead source
 * and consent fields. The reply goes through parseBody to parseUpdateResponse, which fills
 * profileResult and error and returns a Boolean. onSuccess passes that Boolean to handleResult,
 * which runs the superclass handling and then stores profileResult. The error field, returned by
 * getError, therefore holds a value only after a parse.
 */
package app.community;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import app.ads2.ConceptionAttempt;
import app.ads2.Pregnancy;
import app.network2.NetworkMonitor;
import app.sync2.ProviderUtils;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to update Community user's TTC profile.
 */
public final class UpdateTryingToConceiveRequest extends UpdateUserCommand {
    
    public static final String ENTRY_KEY = UpdateTryingToConceiveRequest.class.getName() + ".ENTRY";

    public final ConceptionAttempt profile;

    public ConceptionAttempt profileResult;
    public NetworkMonitor error;

    public UpdateTryingToConceiveRequest(Account account, String userId, ConceptionAttempt selectedOption) {
        // Passes an empty string as the third superclass argument.
        super(account, userId, "");
        this.profile = selectedOption;
    }

    public UpdateTryingToConceiveRequest(Parcel in) {
        super(in);
        profile = ParcelWebUriUtils.readNullableParcelable(in, ConceptionAttempt.class.getClassLoader(), ConceptionAttempt.class);
    }

    @Override
    public final void onSuccess(int responseCode, Bundle resultData, Object data) {
        // data is the Boolean returned by parseUpdateResponse through parseBody.
        handleResult((Boolean) data, responseCode, resultData);
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle resultData) throws IOException {
        return parseUpdateResponse(reader);
    }

    @Override
    public final void handleResult(Boolean result, int responseCode, Bundle resultData) {
        // profileResult is null exactly when the parse returned false, and it is put under
        // ENTRY_KEY either way.
        super.handleResult(result, responseCode, resultData);
        resultData.putParcelable(ENTRY_KEY, profileResult);
    }

    @Override
    public final NetworkMonitor getError() {
        return error;
    }

    @Override
    public final String getBody() throws JSONException {
        // The 0 passed to BannerProperties is used as is; only the requested profile is set before
        // conversion.
        BannerProperties bannerProperties = new BannerProperties(0);
        bannerProperties.setProfile(profile);

        JSONObject postObject = bannerProperties.toJson();
        addLeadSource(postObject);
        addConsents(postObject);
        return postObject.toString();
    }

    @Override
    public final Boolean parseUpdateResponse(JsonReader reader) throws IOException {
        // Both outputs are reset first, so a result or error from an earlier parse cannot leak
        // into this one.
        error = null;
        profileResult = null;
        NetworkMonitor mon = createFieldParser();
        // Parse response
        Pregnancy profileWrapper = new Pregnancy();
        reader.beginObject();
        while (reader.hasNext()) {
            String s = reader.nextName();
            // TTC is read into the wrapper. If that left no owner, UserProfile creates one so its
            // IsTryingToConcieve flag has somewhere to go, and a null UserProfile value is
            // skipped. Any other name is offered to the field parser first and skipped only if the
            // parser declines it.
            switch (s) {
                case "TTC": {
                    ResponseParsers.readTtc(reader, profileWrapper);
                    break;
                }
                case "UserProfile":
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String b = reader.nextName();
                            switch (b) {
                                case "IsTryingToConcieve": {
                                    // Inside this case profile is a local that shadows the field;
                                    // outside it, profile is the request's own ConceptionAttempt.
                                    ConceptionAttempt profile = profileWrapper.owner;
                                    if (profile == null) {
                                        profile = new ConceptionAttempt();
                                        profileWrapper.owner = profile;
                                    }
                                    profile.active = ProviderUtils.readBoolean(reader, false);
                                    break;
                                }
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    if (!mon.parseField(reader, s)) {
                        reader.skipValue();
                    }
            }
        }
        reader.endObject();
        ConceptionAttempt result = profileWrapper.owner;

        // The monitor is kept for getError and the update reports false.
        if (mon.hasErrorDetail()) {
            error = mon;
            // The log message carries the monitor's tertiary value after the fixed prefix.
            logFailure("",
                    new CommandExecutionException("UpdateTryingToConceiveV2ServerCommandError: 200 - "
                            + mon.tertiary)
            );
            return Boolean.FALSE;
        } else {
            // copy locally assigned 'localId'
            if (result != null) {
                // this.profile must be non-null here and at the active check below.
                result.localId = profile.localId;
                // save parsed profile
                profileResult = result;
                return Boolean.TRUE;
            } else if (profile.active) {
                return Boolean.FALSE;
            } else {
                // use locally saved profile
                profileResult = profile;
                return Boolean.TRUE;
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, profile, flags);
    }

    public static final Creator<UpdateTryingToConceiveRequest> CREATOR;
    static {
        CREATOR = new CommandParcelCreator2(11);
    }
}
