/*
 * Turns server error names from account requests into localized messages and numeric state codes,
 * with the set of recognized names chosen by the type given at construction. getErrorMessage
 * overrides NetworkMonitor's method. It switches first on type, then on the error name. For each
 * match it reads a string resource from the passed context and writes a code into the inherited
 * state field. Any name that is not matched, and any type without its own branch, goes to the
 * superclass method, so NetworkMonitor's handling is always the fallback; callers can read the
 * returned message and then state.
 */
package app.community

import android.content.Context
import app.network2.NetworkMonitor
import com.zennezo.R

/**
 * type is fixed at construction and read on every getErrorMessage call; the superclass is built
 * from the same context and the number 4.
 */
class AccountErrorHandler(context: Context, val type: Int) :
        NetworkMonitor(context, 4) {

    /**
     * The type picks which server error names are recognized. Each match sets state to its own
     * code, so callers can tell errors apart even where several share one message. Unmatched names
     * and other types, including 1, fall through to NetworkMonitor.
     */
    override fun getErrorMessage(context: Context, error: String): String? {
        // Every branch below assigns this exactly once, which is what lets it be a val declared
        // without an initializer.
        val message: String?
        when (type) {
            // Type 0 knows only the two username errors: "InvalidUsername" sets state 20 and
            // returns the invalid-username text, while "InvalidEmail" is not matched here and goes
            // to NetworkMonitor.
            0 -> when (error) {
                "UsernameIsAlreadyInUse" -> {
                    message = context.getString(R.string.account_error_username_conflict_error)
                    state = 2
                }
                "InvalidUsername" -> {
                    state = 20
                    message = context.getString(R.string.account_error_username_is_invalid_error)
                }
                else -> message = super.getErrorMessage(context, error)
            }
            // All three errors show the same text; only state differs, with 14, 9 or 17.
            2 -> when (error) {
                "PasswordDoesntMatch" -> {
                    state = 14
                    message = context.getString(R.string.account_error_restore_password_email_error)
                }
                "UserIsNotFound" -> {
                    state = 9
                    message = context.getString(R.string.account_error_restore_password_email_error)
                }
                "UserWithNoPassword" -> {
                    state = 17
                    message = context.getString(R.string.account_error_restore_password_email_error)
                }
                else -> message = super.getErrorMessage(context, error)
            }
            // BadRequest shows a general message but leaves state at whatever value it already
            // had.
            3 -> when (error) {
                "EmailIsAlreadyTaken" -> {
                    message = context.getString(R.string.account_error_email_conflict_error)
                    state = 1
                }
                "InvalidPassword" -> {
                    message = context.getString(R.string.account_error_password_invalid_error)
                    state = 24
                }
                "InvalidEmail" -> {
                    message = context.getString(R.string.account_error_email_invalid_error)
                    state = 21
                }
                "UsernameIsAlreadyInUse" -> {
                    // These two username cases use the same state codes as type 0 (2 and 20), so a
                    // given code means the same error whichever type produced it.
                    message = context.getString(R.string.account_error_username_conflict_error)
                    state = 2
                }
                "BadRequest" -> message = context.getString(R.string.account_error_wte_all_is_error)
                "InvalidUsername" -> {
                    state = 20
                    message = context.getString(R.string.account_error_username_is_invalid_error)
                }
                else -> message = super.getErrorMessage(context, error)
            }
            // Type 4 has the same cases as type 3 except that it has no InvalidEmail case and adds
            // UserAlreadyHasUsername, which gets state 1 and the same text as EmailIsAlreadyTaken.
            4 -> when (error) {
                "UserAlreadyHasUsername", "EmailIsAlreadyTaken" -> {
                    state = 1
                    message = context.getString(R.string.account_error_email_conflict_error)
                }
                "InvalidPassword" -> {
                    state = 24
                    message = context.getString(R.string.account_error_password_invalid_error)
                }
                "UsernameIsAlreadyInUse" -> {
                    state = 2
                    message = context.getString(R.string.account_error_username_conflict_error)
                }
                "BadRequest" -> message = context.getString(R.string.account_error_wte_all_is_error)
                "InvalidUsername" -> {
                    state = 20
                    message = context.getString(R.string.account_error_username_is_invalid_error)
                }
                else -> message = super.getErrorMessage(context, error)
            }
            // In type 5, "PasswordDoesntMatch" gives state 14 with the password-match text,
            // whereas type 2 gives the same state 14 with the restore-password email text.
            5 -> when (error) {
                "EmailIsAlreadyTaken" -> {
                    message = context.getString(R.string.account_error_email_conflict_error)
                    state = 1
                }
                "EmailIsNotProvided" -> {
                    state = 16
                    message = context.getString(R.string.account_error_email_conflict_error)
                }
                "PasswordIsNotProvided" -> {
                    message = context.getString(R.string.account_error_password_error)
                    state = 15
                }
                "InvalidEmail" -> {
                    message = context.getString(R.string.account_error_email_invalid_error)
                    state = 21
                }
                "PasswordDoesntMatch" -> {
                    state = 14
                    message = context.getString(R.string.account_error_password_match_error)
                }
                else -> message = super.getErrorMessage(context, error)
            }
            // All four code errors show the same invalid-code text, so only state separates them:
            // 6 for a mismatch, 8 for a missing code, 7 for an expired one and 12 when no reset
            // was submitted.
            6 -> when (error) {
                "CodeDoesntMatch" -> {
                    state = 6
                    message = context.getString(R.string.account_error_restore_password_code_invalid)
                }
                "CodeIsNotProvided" -> {
                    state = 8
                    message = context.getString(R.string.account_error_restore_password_code_invalid)
                }
                "CodeExpired" -> {
                    state = 7
                    message = context.getString(R.string.account_error_restore_password_code_invalid)
                }
                "ResetPasswordWasNotSubmitted" -> {
                    state = 12
                    message = context.getString(R.string.account_error_restore_password_code_invalid)
                }
                else -> message = super.getErrorMessage(context, error)
            }
            else -> message = super.getErrorMessage(context, error)
        }

        // On the fallback paths this method writes nothing to state itself, and the returned value
        // is whatever the superclass gave, null included.
        return message
    }
}
