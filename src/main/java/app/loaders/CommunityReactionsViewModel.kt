package app.loaders

import android.accounts.Account
import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import app.breastfeeding.BreastfeedingActionReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastBus
import app.community.CommunityGetUserReactionsCommand
import app.error.MappingUtils.concatIntAndString
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import loaders.ReactionsProvider

class CommunityReactionsViewModel(application: Application) :
    AndroidViewModel(application), ReactionsProvider {
    /**
     * A shared counter gives each instance a distinct loader name, so scheduled commands of
     * different instances are kept apart.
     */
    private val loaderName: String = concatIntAndString(instanceCounter.getAndIncrement(),
        "CommunityGetReactionsLoader")

    val pendingResults = ArrayList<MessageBatch>()

    @JvmField
    var listener: ResultListener? = null
    var cleared = false

    /**
     * @param localizedAccount associated [Account]. Pass `null` if there is no logged in user.
     * @param captureId capture id of the user whose reactions is interested on these messages.
     * @param messageIds identifiers of messages.
     */
    fun requestReactions(
        localizedAccount: Account?,
        captureId: Long,
        messageIds: LinkedList<String?>
    ) {
        // Nothing is scheduled after onCleared, without an account, or when captureId is -1.
        if (!cleared && localizedAccount != null && captureId != -1L) {
            val command = CommunityGetUserReactionsCommand(
                localizedAccount,
                captureId, messageIds
            )
            command.schedule(getApplication<Application>(), loaderName)
        }
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
        // Buffered results are replayed to each newly set listener; the buffer is not emptied, so
        // setting a listener again replays them again.
        if (listener != null && pendingResults.isNotEmpty()) {
            for (result in pendingResults) {
                listener.onResult(result.source)
            }
        }
    }

    public override fun onCleared() {
        // Set first so that later requestReactions calls are ignored.
        cleared = true
        BroadcastBus.getInstance(getApplication())
            .unregisterReceiver(changeListener)
        pendingResults.clear()
    }

    /**
     * Receiver that is registered when the view model is made and unregistered in [onCleared].
     */
    private val changeListener: BreastfeedingActionReceiver = BreastfeedingActionReceiver(this, 2)

    init {
        // The reactions commands answer under this instance's loader name (requestReactions).
        BroadcastBus.getInstance(application).registerReceiver(changeListener, IntentFilter(loaderName))
    }

    companion object {
        private val instanceCounter = AtomicInteger(0)
    }
}
