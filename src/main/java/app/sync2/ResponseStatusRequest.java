/*
 * Post-processes a command's result Bundle. A failed status carrying HTTP 400 or 404 is rewritten
 * to SUCCESS with code 404, and then DatabaseCleanupCommandWrapper's own processResult runs.
 */
package app.sync2;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;

import app.bridge.status.ResultStatus;
import app.community.AccountFeed;

public final class ResponseStatusRequest extends DatabaseCleanupCommandWrapper {

    public ResponseStatusRequest(AccountFeed accountFeed,
                                 ContentResolver contentResolver,
                                 Uri requestUri) {
        super(accountFeed, contentResolver, requestUri);
    }

    @Override
    public final Bundle processResult(Bundle response) {
        ResultStatus status = ResultStatus.fromBundle(response);

        if (status != ResultStatus.SUCCESS) {
            // getInt returns 0 when the key is missing, so a Bundle without a code stays a
            // failure, as does one with, say, 500.
            int statusCode = response.getInt(ResultStatus.STATUS_CODE_KEY);

            // Report a 400 or 404 failure as success with a 404 status code.
            if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_NOT_FOUND, response);
            }
        }

        // Runs after the rewrite, so the superclass receives the updated Bundle; its return value
        // is ignored and this same Bundle object is returned.
        super.processResult(response);

        return response;
    }
}
