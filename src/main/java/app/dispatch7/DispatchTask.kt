/*
 * Packs one deferred action into a Runnable by storing a target, an integer index and a payload,
 * which run() casts according to kind before calling into the matching target. The two
 * constructors take the same values with index and payload in swapped order, so a caller must
 * match the constructor it uses. The branches cover preparing a playlist item for a JS bridge
 * promise, DRM and listener-set event dispatch, saving consent, delivering activity results,
 * parsing JS events, registering a JavaScript interface, writing to a store and, by default,
 * notifying listener records.
 */
package app.dispatch7

import activity.ResultRegistry
import android.content.Intent
import android.content.IntentSender
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import com.google.android.exoplayer2.util.ListenerSet
import com.longtailvideo.jwplayer.f.d.b_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.adapter.j_2
import com.lansano.otpublishers.headless.UI.TVUI.fragments.i_2
import com.lansano.otpublishers.headless.UI.TVUI.fragments.s_2
import com.lansano.otpublishers.headless.UI.UIProperty.g_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.F_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.f_2
import com.zennezo.ui.feeding.FeedingDispatcher
import app.breastfeeding.ConsentLogEvent
import app.ads2.ContentEntry
import app.events.JsEventBridge
import app.network2.EventInvoker
import app.network2.ListenerRecord
import org.json.JSONException
import org.json.JSONObject
import app.player2.VideoPlayerFragment
import app.playlist.MediaItemBuilder
import app.playlist.PlaylistItem
import app.launcher.ResultRecord
import storage.Store
import webinterface.ExoPlayerProvider
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

/** Runnable that performs one of several posted actions, selected by [kind]. */
class DispatchTask : Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 12 falls to the listener-record loop.
     */
    @JvmField
    val kind: Int
    /**
     * The object the branch acts on; its expected type depends on kind, and a mismatch throws
     * ClassCastException.
     */
    @JvmField
    val target: Any?
    @JvmField
    val index: Int
    /**
     * The second operand, whose type is also fixed per kind, for example a PlaylistItem for 0 or a
     * JSON string for 10.
     */
    @JvmField
    val payload: Any?

    constructor(target: Any?, index: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.index = index
        this.payload = payload
    }

    /**
     * Sets the same fields as the first constructor, but with the payload before the index, which
     * gives the two constructors distinct JVM signatures.
     */
    constructor(target: Any?, payload: Any?, index: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.index = index
    }

    override fun run() {
        when (this.kind) {
            // Resolves the bridge callback's promise with the serialized replacement item, or with
            // null when the item can stay as it is.
            0 -> {
                val bridge = this.target as JsBridge
                val item = this.payload as PlaylistItem
                val dispatcher = bridge.view
                val callback = bridge.callback
                val out = synchronized((dispatcher.target as VideoPlayerFragment).lock) {
                    val player = dispatcher.target as VideoPlayerFragment
                    // The item is kept as is only when it starts at zero and needs no ad schedule.
                    val needsReset = synchronized(player.lock) {
                        // For example, position 0.0 with ads disabled keeps the item, while
                        // position 5.0 always needs a reset. Position 0.0 with ads enabled, an
                        // unplayed entry and no schedule also needs one.
                        !(item.position.compareTo(0.0) == 0 &&
                            (!player.adsEnabled || player.playbackState.states[this.index].played || item.adSchedule != null))
                    }
                    if (needsReset) {
                        // The replacement item starts at 0.0 and gets an ad schedule built from
                        // the playlist entry at index.
                        val builder = MediaItemBuilder(item)
                        builder.position = 0.0
                        builder.adSchedule = player.buildAdSchedule(player.playlist[this.index] as ContentEntry)
                        PlaylistItem(builder)
                    } else {
                        null
                    }
                }
                if (out != null) {
                    val resultBridge = callback.target as JsBridge
                    resultBridge.promise.resolve(resultBridge.parser.serialize(out).toString())
                } else {
                    (callback.target as JsBridge).promise.resolve(null)
                }
            }
            // Kinds 1 and 2 route the same DRM event dispatch to the media3 and exoplayer2
            // listener classes respectively, with index as the third argument.
            1 -> DrmSessionEventListener.EventDispatcher.c(
                this.target as DrmSessionEventListener.EventDispatcher,
                this.payload as DrmSessionEventListener,
                this.index
            )
            2 -> com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher.d(
                this.target as com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher,
                this.payload as com.google.android.exoplayer2.drm.DrmSessionEventListener,
                this.index
            )
            3 -> ListenerSet.a(this.target as CopyOnWriteArraySet<*>, this.index, this.payload as ListenerSet.Event<*>)
            4 -> {
                val fragment = (this.target as j_2).e as s_2
                fragment.v1(this.payload as JSONObject)
                // The index is stored only when it is set (not -1) and differs from the current
                // value. It is then written to both fields.
                if (this.index != -1 && this.index != fragment.P.d) {
                    val position = this.index
                    fragment.P.d = position
                    fragment.T = position
                }
            }
            // Saves consent for the interaction type, then sends two log events, one built from
            // index and then one built with 17 that carries the interaction type.
            5 -> {
                val fragment = this.target as i_2
                OTLogger.c(4, "OneTrust", "Saving Consent on BG thread")
                val interactionType = this.payload as String
                fragment.e.saveConsent(interactionType)
                fragment.h.sendEvent(ConsentLogEvent(this.index, 2), fragment.f)
                val consentEvent = ConsentLogEvent(17, 2)
                consentEvent.payload = interactionType
                fragment.h.sendEvent(consentEvent, fragment.f)
            }
            6 -> ((this.target as j_2).e as F_2)
                .z1(this.payload as JSONObject, this.index)
            // Follows the same steps as kind 5 for a different fragment type, but skips the second
            // send when the sender field is null.
            7 -> {
                val fragment = this.target as f_2
                val interactionType = this.payload as String
                OTLogger.c(4, "OneTrust", "Saving Consent on BG thread")
                fragment.e!!.saveConsent(interactionType)
                fragment.h!!.sendEvent(ConsentLogEvent(this.index, 2), fragment.f)
                val consentEvent = ConsentLogEvent(17, 2)
                consentEvent.payload = interactionType
                if (fragment.h != null) {
                    fragment.h.sendEvent(consentEvent, fragment.f)
                }
            }
            // Delivers a result for the request key stored under index.
            8 -> {
                val registry = this.target as ResultRegistry
                val result = (this.payload as FeedingDispatcher).target
                // A null key drops the result.
                val key = registry.requestKeys[this.index] as String?
                if (key != null) {
                    val record = registry.records[key] as ResultRecord?
                    if (record?.callback == null) {
                        registry.pendingKeys.remove(key)
                        registry.pendingResults.put(key, result)
                    } else {
                        val callback = record.callback!!
                        // The callback fires only if the key was still active, and removing the
                        // key makes a second delivery for it a no-op.
                        if (registry.activeKeys.remove(key)) {
                            callback.onResult(result)
                        }
                    }
                }
            }
            // Reports a failed IntentSender launch by putting the exception into an Intent and
            // dispatching it for request code index with result code 0 (RESULT_CANCELED in the
            // Android API).
            9 -> {
                val registry = this.target as ResultRegistry
                val exception = this.payload as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                registry.dispatchResult(this.index, 0, intent)
            }
            // Parses payload as a JSON object, converts it for the event chosen by index and
            // dispatches it.
            10 -> {
                val json = this.payload as String
                val bridge = this.target as JsEventBridge
                val event = bridge.enumConstants[this.index]
                val eventName = bridge.eventNames[this.index]
                JsEventBridge.IGNORED_EVENTS.contains(eventName)
                try {
                    bridge.dispatchEvent(
                        event,
                        bridge.dispatcher.parse(event, JSONObject(json))
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Registers the provider as a JavaScript interface whose name carries index as a
            // suffix, for example exoPlayerProvider3 for index 3, so each index gets its own name.
            11 -> {
                val provider = this.target as ExoPlayerProvider
                (this.payload as b_2).addJavascriptInterface(
                    provider,
                    "exoPlayerProvider" + this.index.toString()
                )
            }
            // Writes the payload into the Store under index, and a null payload is passed through
            // as is.
            12 -> {
                ((this.target as g_2).d as Store).put(
                    this.index,
                    this.payload as Serializable?
                )
            }
            else -> {
                // Any other kind notifies each unreleased record. The sink gets index unless it is
                // -1, the record is marked notified, and then the invoker runs on the record's
                // value.
                @Suppress("UNCHECKED_CAST")
                val records = this.target as CopyOnWriteArraySet<ListenerRecord>
                // CopyOnWriteArraySet iterates over a snapshot, so records added during the loop
                // are not visited.
                for (record in records) {
                    if (!record.released) {
                        if (this.index != -1) {
                            record.sink.onIndex(this.index)
                        }
                        record.notified = true
                        val value = record.value
                        (this.payload as EventInvoker).invoke(value)
                    }
                }
            }
        }
    }
}
