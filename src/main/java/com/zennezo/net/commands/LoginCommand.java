/*
 * Logs a user in by POSTing product ID, email and password as JSON, without the JWT headers that
 * JWTServiceCommand adds. A positive UserId in the reply leads to a local user record built by
 * InsertUserCommand, which is run synchronously and whose result bundle is merged into this one.
 * Any other value marks the result as error 401 with a localized message. getAccount reads the
 * Account stored under KEY_ACCOUNT in such a result.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.net.Status;
import com.zennezo.ui.RegisterUserData;
import com.qualalia.view.R;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommand extends JSONServiceCommand {

    private static final String TAG = LoginCommand.class.getSimpleName();

    private final String email;
    private final String password;

    /**
     * email and password are the only state. writeToParcel and CREATOR keep them in that order.
     */
    public LoginCommand(String email, String password) {
        super();
        this.email = email;
        this.password = password;
    }

    @Override
    protected final int getUrlResId() {
        return R.string.wte_service_https_url_agoramedia;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
    }

    /**
     * Overrides prepareRequest directly, so no auth headers are added to this request.
     */
    @Override
    protected final void prepareRequest(@NonNull Uri.Builder builder,
                                        @NonNull Request.Builder request)
            throws JSONException {
        String urlPart = "AuthenticationService/Auth.svc/AccountLogin";
        String url = builder.appendEncodedPath(urlPart).toString();
        request.url(url);

        JSONObject jRoot = new JSONObject();
        jRoot.put("ProductId", getContext().getString(R.string.product_id));
        jRoot.put("Email", email);
        jRoot.put("Password", password);
        
        final String jsonString = jRoot.toString();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonString);
        request.post(body);

        new StringBuilder("Sending ").append(jRoot);
    }

    @Override
    protected final void handleResponse(int requestCode,
                                        @NonNull Response response,
                                        @NonNull ResponseBody responseBody,
                                        @NonNull Bundle result) throws JSONException {
        final Context context = getContext();

        JSONObject jResult = parseJson(responseBody);

        // getLong throws JSONException if UserId is absent. Zero or negative values take the
        // failure branch.
        long userId = jResult.getLong("UserId");
        if (userId > 0) {
            RegisterUserData userData = new RegisterUserData();
            // The email goes into firstName and the server's ID into createdAt, and these are the
            // fields passed on to InsertUserCommand.
            userData.firstName = email;
            userData.createdAt = userId;

            InsertUserCommand insertCommand = new InsertUserCommand(userData, true);
            // putAll copies every key from the insert command's bundle, replacing any key of the
            // same name already in result.
            result.putAll(insertCommand.call(context));
        } else {
            // 401 is recorded as the code here, whatever requestCode was.
            Status.ERROR.setStatus(result, 401);
            Status.setMessage(result, context.getString(R.string.msg_server_login_failed));
        }
    }

    public static Account getAccount(Bundle result) {
        return result.getParcelable("KEY_ACCOUNT");
    }

    public static final Creator<LoginCommand> CREATOR =
            new Creator<LoginCommand>() {

                @Override
                public LoginCommand createFromParcel(Parcel source) {
                    // Java evaluates arguments left to right, so the first string read is the
                    // email, matching writeToParcel.
                    return new LoginCommand(source.readString(), source.readString());
                }

                @Override
                public LoginCommand[] newArray(int size) {
                    return new LoginCommand[size];
                }
            };

}
