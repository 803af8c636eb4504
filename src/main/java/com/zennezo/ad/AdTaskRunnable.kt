package com.zennezo.ad

import android.content.Context
import android.net.Uri
import app.community.DeletePrivateImageCommand
import com.zennezo.ui.feeding.AccountMediaSyncTask

/**
 * Runs one of several deferred tasks, selected by [action]. Action 1 deletes one private image of
 * an account's media sync. The other actions (bidder start, the web player's chrome client and
 * track times, the IMA and DAI ad bridges' setup) were created only by classes that nothing
 * creates, so they were removed as dead code; an unknown action is refused.
 */
internal class AdTaskRunnable(val target: Any?, val action: Int, val arg: Any?, val extra: Any?) : Runnable {
    /**
     * Takes the arguments in reverse order (extra, arg, action, target) and passes them to the
     * primary constructor in its order.
     */
    constructor(extra: String?, arg: String?, action: Int, target: Any?) : this(target, action, arg, extra)

    override fun run() {
        when (action) {
            1 -> {
                val deletePostCommand = DeletePrivateImageCommand(
                    (target as AccountMediaSyncTask).account,
                    Uri.parse((arg as Map.Entry<*, *>).value as String)
                )
                deletePostCommand.execute(extra as Context, null)
            }
            else -> throw IllegalArgumentException("Unknown action: $action")
        }
    }
}
