/*
 * Fetches either a list of ContentEntry items or a tone picker through a command, depending on the
 * constructor used. The constructor taking an account sets mode 0, which runs TwinFeedCommand. The
 * other sets mode 1, which runs TonePickerCommand and turns on localized errors. parseSuccess
 * reads the response key that belongs to the same mode.
 */
package app.loaders

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.ads2.ContentEntry
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.community.TonePickerCommand
import app.community.TwinFeedCommand
import app.helpers.AppHelpers.Companion.getParcelableCompat
import app.skintone.picker.TonePicker
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome

internal class TonePickerLoader : CommandLoader {
    private val mode: Int
    val isPregnancy: Boolean

    /**
     * @param context a context that is used to execute background task.
     * @param account an application [Account].
     * @param isPregnancy flag passed to the feed command.
     */
    constructor(context: Context, account: Account?, isPregnancy: Boolean) : super(context) {
        mode = 0
        this.isPregnancy = isPregnancy
    }

    /**
     * @param context a context that is used to execute background task.
     * @param isPregnancy flag which controls method for retrieving skin tone picker.
     */
    constructor(context: Context, isPregnancy: Boolean) : super(context) {
        mode = 1
        this.isPregnancy = isPregnancy
        localizedErrors = true
    }

    public override fun createCommand(context: Context): JobSchedulingCommand {
        return when (this.mode) {
            0 -> TwinFeedCommand(this.isPregnancy)
            else -> TonePickerCommand(if (this.isPregnancy) "pregnancytonepicker" else "fetaltonepicker")
        }
    }

    /**
     * In mode 1 the parsed picker is wrapped as it is, so a missing key gives an outcome holding
     * null rather than a failure.
     */
    public override fun parseSuccess(response: Bundle): Outcome<*> {
        return when (this.mode) {
            0 -> {
                val data =
                    CommonUtils.getParcelableArrayListCompat(
                        response,
                        TwinFeedCommand.EXTRA_FEED,
                        ContentEntry::class.java
                    )
                // A response without the feed list becomes a failed outcome that carries the
                // response's status code and message, with the message also wrapped in an
                // Exception.
                if (data != null) {
                    Outcome(data)
                } else {
                    val message = response.getString(ResultStatus.MESSAGE_KEY)
                    Outcome<Any?>(
                        response.getInt(ResultStatus.STATUS_CODE_KEY),
                        Exception(message),
                        message
                    )
                }
            }

            else -> Outcome(
                getParcelableCompat(
                    response,
                    TonePickerCommand.DATA_KEY,
                    TonePicker::class.java
                )
            )
        }
    }
}
