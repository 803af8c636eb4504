/*
 * Registers a new account by POSTing vendor, app version, product and token fields plus a nested
 * User object as JSON. A registration token is fetched first and a validation key is computed from
 * it with a fixed salt. An empty token stops the request with a ValidationException. When the
 * reply has ResponseStatus 1 and a positive UserId, the ID is stored on the user data and
 * InsertUserCommand runs synchronously, with its bundle merged into the result. Other replies
 * become error 500, with a message only for ScreenName or EmailAddress errors.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.core.exceptions.ValidationException;
import com.zennezo.net.Status;
import com.zennezo.ui.RegisterUserData;
import com.zennezo.utils.DateUtils;
import com.zennezo.utils.TokenUtils;
import com.qualalia.view.R;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCommand extends JSONServiceCommand {

    private static final String TAG = RegisterCommand.class.getSimpleName();

    /**
     * Parceled on its own by writeToParcel and read back by CREATOR. handleResponse also sets its
     * createdAt.
     */
    private final RegisterUserData userData;

    public RegisterCommand(RegisterUserData userData) {
        super();
        this.userData = userData;
    }

    @Override
    protected final int getUrlResId() {
        return R.string.wte_service_https_url_everydayhealth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userData, flags);
    }

    @Override
    protected final void prepareRequest(@NonNull Uri.Builder builder,
                                        @NonNull Request.Builder request)
            throws JSONException {
        final String urlPart = "RegistrationService/Registration.svc/Registration/Register";
        String url = builder.appendEncodedPath(urlPart).toString();
        request.url(url);

        JSONObject jRoot;
        try {
            final Context context = getContext();
            jRoot = new JSONObject();
            jRoot.put("VendorKey", "VENDOR_KEY_PLACEHOLDER");
            jRoot.put("VendorName", context.getString(R.string.vendor_name));
            jRoot.put("PromoCode", "PROMO_CODE_PLACEHOLDER");

            // The app's own package info supplies versionName for the two formatted strings below.
            // A NameNotFoundException is wrapped at the catch.
            final PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            jRoot.put("RequestHost",
                    context.getString(R.string.request_host_format, pInfo.versionName));
            jRoot.put("AwardKey",
                    context.getString(R.string.award_key_fmt, pInfo.versionName));
            jRoot.put("ProductId", context.getString(R.string.product_id));

            // TokenUtils fetches the token through GetRegistrationTokenCommand. A null or empty
            // token aborts before any body is posted.
            final String token = TokenUtils.fetchToken(context, GetRegistrationTokenCommand.class);
            if (TextUtils.isEmpty(token)) {
                throw new ValidationException("Registration token is empty");
            }
            jRoot.put("Token", token);
            jRoot.put("ValidationKey", TokenUtils.computeValidationKey(token,
                    "VALIDATION_SALT_PLACEHOLDER"));

            JSONObject juer = new JSONObject();
            juer.put("EmailAddress", userData.firstName);
            juer.put("Password", userData.phone);
            juer.put("ScreenName", userData.state);
            // Optional fields
            if (!TextUtils.isEmpty(userData.zipCode)) {
                // Optional fields are added only when non-empty, so the key is left out rather
                // than sent blank.
                juer.put("FirstName", userData.zipCode);
            }
            if (!TextUtils.isEmpty(userData.city)) {
                juer.put("LastName", userData.city);
            }
            juer.put("IsTryingToGetPregnant", RegisterUserData.isEnabled());
            // FirstTimeParent is sent only when true. A false value omits the key.
            if (userData.subscribed) {
                juer.put("FirstTimeParent", userData.subscribed);
            }
            // Long.MIN_VALUE marks an unset lastPeriodMillis. Only a set value produces an Age,
            // computed by DateUtils.getAge.
            if (userData.lastPeriodMillis != Long.MIN_VALUE) {
                juer.put("Age", DateUtils.getAge(userData.lastPeriodMillis));
            }

            // Gender is 1 only when the email field is exactly "f". Null or any other value gives
            // 0, and calling equals on the literal avoids a null dereference.
            juer.put("Gender", "f".equals(userData.email) ? 1 : 0);

            // Optional shipping address
            JSONObject jshipping = new JSONObject();
            String zip = userData.lastName;
            if (!TextUtils.isEmpty(zip)) {
                jshipping.put("Zip", zip);
            }
            // ShippingAddress is always present. It is an empty object {} when the zip is empty.
            juer.put("ShippingAddress", jshipping);
            
            jRoot.put("User", juer);
        } catch (PackageManager.NameNotFoundException e) {
            // prepareRequest declares only JSONException, so this checked exception is wrapped in
            // an unchecked one.
            throw new RuntimeException("", e);
        }

        final String jsonString = jRoot.toString();

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonString);
        request.post(body);

        new StringBuilder("Sending ").append(jRoot);
    }

    @Override
    protected final void handleResponse(final int requestCode,
                                        @NonNull final Response response,
                                        @NonNull final ResponseBody responseBody,
                                        @NonNull final Bundle result)
            throws JSONException {

        final Context context = getContext();
        JSONObject jResult = parseJson(responseBody);

        // Both fields are read before the check, so a reply missing either one throws
        // JSONException.
        long userId = jResult.getLong("UserId");
        int status = jResult.getInt("ResponseStatus");
        if (status == 1 && userId > 0) {
            // Sets createdAt on the shared user data before passing it to InsertUserCommand.
            userData.createdAt = userId;
            final  InsertUserCommand insertCommand = new InsertUserCommand(userData, true);

            result.putAll(insertCommand.call(context));
        } else  {
            String msg = null;
            // getString throws if ErrorField is absent.
            String errorField = jResult.getString("ErrorField");

            // Matching ignores case. ScreenName maps to a local duplicate-name message,
            // EmailAddress to the server's Message, and anything else to no message.
            if ("ScreenName".equalsIgnoreCase(errorField)) {
                msg = context.getString(R.string.msg_server_duplicate_username);
            } else if ("EmailAddress".equalsIgnoreCase(errorField)) {
                msg = jResult.getString("Message");
            }

            // Both branches set error 500; only the message differs.
            if (msg != null) {
                Status.setMessage(result, msg);
                Status.ERROR.setStatus(result, 500);
            } else {
                Status.ERROR.setStatus(result, 500);
            }
        }
    }

    public static Account getAccount(Bundle result) {
        return result.getParcelable("KEY_ACCOUNT");
    }

    public static final Creator<RegisterCommand> CREATOR =
            new Creator<RegisterCommand>() {

        @Override
        public RegisterCommand createFromParcel(Parcel source) {
            return new RegisterCommand(source.<RegisterUserData>readParcelable(
                    RegisterUserData.class.getClassLoader()));
        }

        @Override
        public RegisterCommand[] newArray(int size) {
            return new RegisterCommand[size];
        }
    };

}
