/*
 * Maps error type strings from a password-reset reply to localized messages, and sets the
 * inherited state field to a numeric code for each error. PasswordResetCommand later copies that
 * code into its result. For an invalid, expired or unsubmitted token, the message is formatted
 * with a phrase chosen by resetType: code wording for CODE and token wording otherwise. Types not
 * listed here fall through to NetworkMonitor's default handling.
 */
package app.community;

import android.content.Context;
import android.content.res.Resources;

import com.zennezo.R;

import app.network2.NetworkMonitor;

@SuppressWarnings("WeakerAccess")
/**
 * The reset screen's error reader: NetworkMonitor's JSON error-parsing form (kind 4) with the reset
 * errors' messages and states.
 */
public final class ResetPasswordErrorMapper extends NetworkMonitor {

    /**
     * Chooses the code or token wording in the invalid-token messages.
     */
    public final VerificationType resetType;

    public ResetPasswordErrorMapper(Context context, VerificationType resetType) {
        super(context, 4);
        this.resetType = resetType;
    }

    @Override
    public final String getErrorMessage(Context ctx, String errorType) {
        final int errorResId;
        final Resources resources = ctx.getResources();

        VerificationType tokenType = resetType;

        // errorType must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (errorType) {
            case "InvalidOperation":
                errorResId = R.string.error_reset_invalid_operation;
                state = 1;
                break;

            case "ResetPasswordWasNotSubmitted":
                errorResId = R.string.error_reset_invalid_token;
                state = 12;
                // Returns early because this message takes a format argument, unlike the plain
                // lookup at the end.
                return resources.getString(errorResId,
                        tokenType == VerificationType.CODE
                                ? resources.getString(R.string.reset_code_invalid) :
                                resources.getString(R.string.reset_token_invalid));

            case "InvalidPassword":
                errorResId = R.string.error_invalid_password;
                state = 24;
                break;

            case "UsernameIsAlreadyInUse":
                errorResId = R.string.error_reset_username_already_in_use;
                state = 2;
                break;

            case "UsernameIsRequiredWithPassword":
                // Shares the invalid-operation message, but the distinct state 22 lets callers
                // tell the cases apart.
                errorResId = R.string.error_reset_invalid_operation;
                state = 22;
                break;

            case "InvalidToken":
            // Both cases set state 13 and give the same formatted message.
            case "TokenExpired":
                errorResId = R.string.error_reset_invalid_token;
                state = 13;
                return resources.getString(errorResId,
                        tokenType == VerificationType.CODE
                                ? resources.getString(R.string.reset_code_invalid) :
                                resources.getString(R.string.reset_token_invalid));

            default:
                // The state field is not set here, and the superclass handles the message.
                return super.getErrorMessage(ctx, errorType);
        }
        return resources.getString(errorResId);
    }
}
