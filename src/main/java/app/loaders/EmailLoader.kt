/*
 * Sends a password reset request for one email address as a command loader, with localized errors
 * turned on; any success becomes a plain true outcome and the response contents are ignored.
 */
package app.loaders

import android.content.Context
import android.os.Bundle
import app.community.JobSchedulingCommand
import app.community.PasswordResetRequestCommand
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome

internal class EmailLoader(context: Context, val email: String) : CommandLoader(context) {
    init {
        localizedErrors = true
    }

    public override fun parseSuccess(response: Bundle): Outcome<*> {
        return Outcome(true)
    }

    public override fun createCommand(context: Context): JobSchedulingCommand {
        return PasswordResetRequestCommand(this.email)
    }
}
