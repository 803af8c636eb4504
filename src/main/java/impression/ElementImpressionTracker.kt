/*
 * Keeps a delayed queue of impressions on the main thread and sends reported ones as element
 * impression events. scheduleImpression posts a PendingRecord for each impression id after
 * delayMillis, replacing any record still queued for that id, while cancelPending and resetAll
 * withdraw queued records. MessageHandler handles the delayed message. The set of reported ids
 * lives in the ListUtils view model, which clear and resetAll empty before telling
 * ImpressionStorage observers through clearAction.
 */
package impression

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import app.breastfeeding.MessageHandler
import app.consent3.SectionHandler
import app.tracking4.ContentItem
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import app.util.ListUtils
import com.zennezo.utils.ObserverRegistry

/**
 * The tracker for element impressions which are sent as Snowplow events.
 */
open class ElementImpressionTracker(
    logTag: String,
    val trackingManager: TrackingManager,
    trackable: ContentItem,
    lifecycleOwner: LifecycleOwner,
    val impressions: ListUtils
) {

    val trackable: Any = trackable
    val entryStorage: ObserverRegistry =
        ObserverRegistry(ImpressionStorage::class.java)
    val listenerStorage: ObserverRegistry =
        ObserverRegistry(ViewImpressionListener::class.java)
    private val handler: Handler = Handler(Looper.getMainLooper(), MessageHandler(this, 4))
    /**
     * Maps each impression id to its queued record, so the exact message object can be found for
     * removal; every access locks the map.
     */
    private val pendingRecords = mutableMapOf<String?, PendingRecord>()
    val lifecycleObserver: TrackerLifecycleObserver = TrackerLifecycleObserver(this)
    var delayMillis: Long = DEFAULT_DELAY

    fun cancelPending(id: String) {
        val record = synchronized(pendingRecords) { pendingRecords.remove(id) } ?: return
        // The message is matched by the record instance it carries, so only this id's pending
        // message is dropped.
        handler.removeMessages(0, record)
    }

    fun containsImpression(id: String): Boolean {
        val r = this.impressions
        return r.getItems().contains(id)
    }

    open fun clear() {
        val r = this.impressions
        val list = r.getItems()
        list.clear()
        val entries = this.entryStorage
        entries.notifyObservers(clearAction, this)
    }

    open fun track(entry: Impression) {
        val params = HashMap<String, String>(5)
        TrackingHelper.putIfNotEmpty(
            "element_id",
            entry.elementId,
            params
        )
        TrackingHelper.putIfNotEmpty(
            "element_type",
            entry.elementType,
            params
        )
        TrackingHelper.putIfNotEmpty(
            "element_description",
            entry.elementDescription,
            params
        )
        val manager = this.trackingManager
        manager.sendSnowplowEvent(
            "snowplow_element_impression",
            params,
            TrackingManager.buildSourceContextParams(entry.properties)
        )
    }

    fun scheduleImpression(entry: Impression) {
        val id = entry.impressionId
        val record = PendingRecord(id, entry)
        // put returns the record already queued for this id, whose message is removed so the
        // impression restarts its delay: scheduling the same id at 0 ms and 600 ms with the 1000
        // ms default leaves one message, due at 1600 ms.
        val previous = synchronized(pendingRecords) { pendingRecords.put(id, record) }
        val handler = this@ElementImpressionTracker.handler
        previous?.let { handler.removeMessages(0, it) }
        val msg = handler.obtainMessage(0, record)
        handler.sendMessageDelayed(msg, this@ElementImpressionTracker.delayMillis)
    }

    fun resetAll() {
        // A null object matches every message with what 0, so all pending impressions are dropped
        // at once.
        this.handler.removeMessages(0, null)
        synchronized(pendingRecords) { pendingRecords.clear() }
        val r = this.impressions
        r.getItems().clear()
        val entries = this.entryStorage
        entries.notifyObservers(clearAction, this)
    }

    companion object {
        private const val DEFAULT_DELAY = 1000L

        private val clearAction: SectionHandler = SectionHandler(14)
        /**
         * Tells the view listeners that an impression was reported.
         */
        val IMPRESSION_EVENT: SectionHandler = SectionHandler(15)
    }
}
