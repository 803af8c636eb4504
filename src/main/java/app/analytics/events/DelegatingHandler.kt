/*
 * Lets one object stand in for several listener and supplier interfaces by forwarding each
 * callback to `delegate`, which is fixed at construction with `type`. `map` and `get` switch on
 * `type` to choose the cast and the value returned. `onItemClick2`, `onAdapterChanged`, `onNotify`
 * and `onCloseAd` ignore `type` and cast `delegate` or their arguments directly. A handler works
 * only through the interface whose cast matches its delegate.
 */
package app.analytics.events

import android.content.Context
import android.view.View
import app.adapter2.AdapterChangeListener
import app.adapter2.ObjectActionListener
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.analytics.TrackingEvent
import app.analytics.ClickEventData
import app.breastfeeding.VolumeChangeListener
import app.community.AllListsCommand
import app.community.DeletePrivateImageCommand
import app.community.GetUserCommand
import app.community.HttpErrorCommand
import app.community.ImageUploadCommand
import app.community.PasswordResetCommand
import app.community.PasswordResetRequestCommand
import app.community.SingleLoginCommand
import app.community.SuggestedEmailCommand
import app.community.UploadPrivateImageCommand
import app.community.UserServiceCommand
import app.community.ValidateResetCodeCommand
import app.community.ViolationReportRequest
import app.dailydeals.FeedAdapter
import app.delegate.DelegatingListener
import app.feed.model.Topic2
import app.feed.ui.FeedingType
import app.feed.ui.NativeAdContainerViewHolder
import app.feeding.json.FeedingAccountItem
import supplier.AccountSupplier
import app.time.GetDailyDealsCommand
import app.tracking.events.PayloadMapper
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.feeding.LiquidVolumeView
import com.zennezo.utils.ValueListener
import java.util.Collections

/**
 * One object serves several listener interfaces. The type value decides how each method casts
 * delegate, so a type that doesn't match the delegate fails with ClassCastException.
 * Types created: 0-3 TrackingEventFactory's payloads (types 0, 1, 2 and 8), 4 and 15-29 the
 * commands' account supplier, 5 TrackingEvent's screen payload,
 * 6 LiquidVolumeView's volume callback, 10 the topics list click, 13 BabyTrackerHolder's type
 * selection.
 */
class DelegatingHandler(
    val delegate: Any,
    val type: Int
) : PayloadMapper, AccountSupplier, ValueListener, ObjectActionListener,
        OnNativeAdCloseListener, AdapterChangeListener {

    /**
     * Passes the clicked topic and its adapter position to the feed adapter's host listener. The
     * call is skipped when the adapter has no RecyclerView or no host listener. A null `item`
     * throws at `topic!!`.
     */
    override fun onItemClick2(v: View, item: Any) {
        val topic = item as Topic2?
        val dealsAdapter = delegate as FeedAdapter
        val adapterView = dealsAdapter.entries as RecyclerView?
        val listener = dealsAdapter.host as DelegatingListener?
        if (listener != null && adapterView != null) {
            // `v` must sit inside one of the RecyclerView's item views, or `!!` throws. The
            // position can be RecyclerView.NO_POSITION (-1) when the holder has no adapter
            // position, and it is passed on unchanged.
            val pos: Int = adapterView.findContainingViewHolder(v)!!.bindingAdapterPosition
            listener.onBindAt(v, topic!!, pos)
        }
    }

    override fun map(context: Context, prevData: Map<String, Any>, eventData: Any?): Map<*, *>? {
        when (type) {
            // Types 0 and 1 (the product events' TrackingEventFactory) both build internal
            // params. Any type not listed falls to the TrackingEvent cast.
            0, 1 -> return TrackingEventFactory.buildInternalParams(prevData, eventData as ClickEventData?)
            // Type 2 hands back a fresh HashMap copy of the event map, so callers may change it,
            // and turns null into an empty map.
            2 -> {
                val d = eventData as Map<*, *>?
                return if (d != null) HashMap<Any?, Any?>(d) else Collections.emptyMap<Any?, Any?>()
            }
            // Type 3 also copies the event map, but keeps null as null instead of returning an
            // empty map.
            3 -> {
                val d = eventData as Map<*, *>?
                return if (d != null) d.toMap() else null
            }
            else -> return (delegate as TrackingEvent).buildExtraData(context, prevData, eventData)
        }
    }

    /**
     * Returns the account held by the command that matches `type`. Types without their own branch,
     * such as 20, 21 or 29, fall to the UserServiceCommand cast.
     */
    override fun get(): Any? {
        return when (type) {
            4 -> (delegate as GetDailyDealsCommand).account
            8 -> (delegate as FeedingAccountItem).account
            15 -> (delegate as ViolationReportRequest).account
            16 -> (delegate as DeletePrivateImageCommand).account
            17 -> (delegate as AllListsCommand).account
            18 -> (delegate as SuggestedEmailCommand).account
            19 -> (delegate as GetUserCommand).account
            22 -> (delegate as PasswordResetCommand).account
            23 -> (delegate as PasswordResetRequestCommand).account
            24 -> (delegate as ValidateResetCodeCommand).account
            25 -> (delegate as SingleLoginCommand).account
            26 -> (delegate as HttpErrorCommand).account
            27 -> (delegate as ImageUploadCommand).account
            28 -> (delegate as UploadPrivateImageCommand).account
            else -> (delegate as UserServiceCommand).account
        }
    }

    /**
     * Here `type` is the FeedingType argument, which shadows the handler's Int `type`. It is
     * forwarded as is, whatever the handler's type.
     */
    override fun onAdapterChanged(type: FeedingType) {
        (delegate as AdapterChangeListener).onAdapterChanged(type)
    }

    override
    /**
     * Calls back the notifier itself, with the delegate as the (possibly null) volume view.
     * `notifyArg` must be a non-null Double, or the cast fails.
     */
    fun onNotify(notifier: Any?, notifyArg: Any?) {
        (notifier as VolumeChangeListener).onVolumeChanged(
                delegate as LiquidVolumeView?,
                notifyArg as Double
        )
    }

    /**
     * A null delegate throws at `holder!!`.
     */
    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val holder = delegate as NativeAdContainerViewHolder?
        holder!!.callback.onCloseAd(ad)
        // Runs after `onCloseAd`, so the ad is reported closed before its card view is.
        holder.callback.onCardClosed(holder.itemView)
    }
}
