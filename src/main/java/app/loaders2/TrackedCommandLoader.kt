/*
 * Builds an update-or-insert command for the record under the account, flagged as pending sync.
 * The command carries trackingLabel and trackingValue, so these must be set before createCommand
 * runs. Any response counts as success.
 */
package app.loaders2

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.ads2.MemoryRecord
import app.community.JobSchedulingCommand
import com.zennezo.content.commands.MemoryRecordUpdateOrInsertCommand
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome

class TrackedCommandLoader(
    context: Context,
    val account: Account,
    val record: MemoryRecord
) : CommandLoader(context) {

    var trackingLabel: String? = null
    var trackingValue: String? = null

    override fun createCommand(context: Context): JobSchedulingCommand {
        return MemoryRecordUpdateOrInsertCommand(account, record).apply {
            syncPending = true
            accountName = trackingLabel
            accountType = trackingValue
        }
    }

    override fun parseSuccess(response: Bundle): Outcome<*> {
        return Outcome(true)
    }
}
