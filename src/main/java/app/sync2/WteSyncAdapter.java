package app.sync2;

import android.content.SyncResult;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;

import com.zennezo.commons.net.AuthenticationException;
import com.zennezo.commons.net.CommandExecutionException;

import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Locale;

import app.bridge.status.ResultStatus;

/**
 * The result checks the sync adapters of this package share (content and tracker sync): a
 * command's result bundle is turned into an exception, and an exception into the SyncResult
 * counters the framework retries by.
 */
public final class WteSyncAdapter {

    private WteSyncAdapter() {
    }

    /**
     * Returns normally for a success and for the codes that are not command errors (-101 and 403).
     * A serialized exception in the result is rethrown (wrapped when it is checked), 401 becomes
     * AuthenticationException, and any other error CommandExecutionException with the custom
     * error code.
     */
    public static void checkCommandResult(Bundle result, String tag) {
        if (result.containsKey(ResultStatus.EXCEPTION_KEY)) {
            Exception e = (Exception) result.getSerializable(ResultStatus.EXCEPTION_KEY);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new CommandExecutionException("Command: " + tag, e);
        }
        if (ResultStatus.fromBundle(result) == ResultStatus.ERROR) {
            int code = result.getInt(ResultStatus.STATUS_CODE_KEY);
            String msg = String.format(Locale.US, "Command: %s, status code: %d, message: %s",
                    tag, code, result.getString(ResultStatus.MESSAGE_KEY));
            switch (code) {
                case -101:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new AuthenticationException(msg);
                default: {
                    CommandExecutionException exc = new CommandExecutionException(msg);
                    exc.setErrorCode(result.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Integer.MIN_VALUE));
                    throw exc;
                }
            }
        }
    }

    /**
     * Counts the exception in syncResult so the framework can decide on retry or backoff. Other
     * exceptions are only logged.
     */
    public static void recordSyncError(String tag, SyncResult syncResult, Exception e) {
        Log.e(tag, "Error while sync", e);
        if (e instanceof JSONException || e instanceof ParseException) {
            ++syncResult.stats.numParseExceptions;
        } else if (e instanceof IOException) {
            ++syncResult.stats.numIoExceptions;
        } else if (e instanceof SQLException) {
            syncResult.databaseError = true;
        } else if (e instanceof AuthenticationException) {
            ++syncResult.stats.numAuthExceptions;
        } else if (e instanceof CommandExecutionException) {
            ++syncResult.stats.numIoExceptions;
        }
    }
}
