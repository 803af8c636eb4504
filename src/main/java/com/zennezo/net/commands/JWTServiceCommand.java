package com.zennezo.net.commands;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zennezo.core.exceptions.CommandException;
import com.zennezo.core.exceptions.ValidationException;
import com.zennezo.net.ServiceException;
import com.zennezo.utils.TokenUtils;
import com.zennezo.utils.jwt.TokenEncoder;
import com.zennezo.utils.jwt.TokenEncoderImpl;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Base for commands whose requests carry a JWT. Subclasses only fill in URL and body through
 * buildRequest. prepareRequest is final, so the token headers cannot be skipped or overridden.
 */
public abstract class JWTServiceCommand extends JSONServiceCommand {


    private TokenEncoder tokenEncoder = new TokenEncoderImpl();

    /**
     * Sets the request URL and body. Called by prepareRequest, which then adds the
     * validate-token and auth-token headers.
     * @see #prepareRequest(Uri.Builder, okhttp3.Request.Builder)
     * @see #fetchJwtToken()
     * @param uriBuilder HTTP URI Builder
     * @param requestBuilder HTTP request builder
     * @throws JSONException in case HTTP request body creation fails.
     */
    protected abstract void buildRequest(@NonNull Uri.Builder uriBuilder,
                                         @NonNull Request.Builder requestBuilder)
            throws JSONException;
    
    @Override
    protected final void prepareRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        buildRequest(uriBuilder, requestBuilder);

        // Headers are added after buildRequest, so they are present whatever the subclass built. A
        // failure to fetch the token is rethrown as CommandException and aborts the request.
        requestBuilder.addHeader("validate-token", "true");
        try {
            String token = fetchJwtToken();
            token = tokenEncoder.encode(token);
            requestBuilder.addHeader("auth-token", token);
        } catch (ServiceException e) {
            throw new CommandException("Cannot add JWT header", e);
        }
    }

    /**
     * Any exception from the fetch is wrapped in ServiceException. A null or empty token is
     * rejected, and the message says which of the two it was.
     */
    private String fetchJwtToken() throws ServiceException {
        String token;
        try {
            token = TokenUtils.fetchToken(getContext(), GetJwtTokenCommand.class);
        } catch (Exception e) {
            throw new ServiceException("Cannot fetch JWT token", e);
        }

        if (TextUtils.isEmpty(token)) {
            String message = "Token is " + (token == null ? "NULL" : "EMPTY");
            throw new ValidationException(message);
        }
        return token;
    }
    
}
