package app.analytics.events

import B0.g_2
import B0.w_2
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
import app.community.GetWteAuthTokenCommand
import app.community.HttpErrorCommand
import app.community.ImageUploadCommand
import app.community.InitUserV2Command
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
import app.feed.ui.ApiCommand
import app.feed.ui.DialogResultListener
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
import app.network2.E_2

/**
 * One object serves several listener interfaces. The type value decides how each method casts
 * delegate, so a type that doesn't match the delegate fails with ClassCastException.
 */
class DelegatingHandler(
    val delegate: Any,
    val type: Int
) : PayloadMapper, AccountSupplier, ValueListener, g_2, ObjectActionListener,
        OnNativeAdCloseListener, AdapterChangeListener {

    override fun onItemClick2(v: View, item: Any?) {
        val topic = item as Topic2?
        val dealsAdapter = delegate as FeedAdapter
        val adapterView = dealsAdapter.entries as RecyclerView?
        val listener = dealsAdapter.host as DelegatingListener<Topic2>?
        if (listener != null && adapterView != null) {
            // The !! throws if v is not inside a view holder of this RecyclerView.
            val pos: Int = adapterView.findContainingViewHolder(v)!!.bindingAdapterPosition
            listener.onBindAt(v, topic, pos)
        }
    }

    override fun map(context: Context, prevData: Map<String, Any>, eventData: Any?): Map<*, *>? {
        when (type) {
            // Types 0 and 1 both build internal params. Any type not listed falls to the
            // TrackingEvent cast.
            0 -> return (delegate as TrackingEventFactory).buildInternalParams(prevData,
                    eventData as ClickEventData?
            )
            1 -> return (delegate as TrackingEventFactory).buildInternalParams(prevData, eventData as ClickEventData?)
            2 -> {
                val d = eventData as Map<*, *>?
                return if (d != null) HashMap<Any?, Any?>(d) else Collections.emptyMap<Any?, Any?>()
            }
            3 -> {
                val d = eventData as Map<*, *>?
                return if (d != null) d.toMap() else null
            }
            else -> return (delegate as TrackingEvent<Any?>).buildExtraData(context, prevData, eventData)
        }
    }

    override fun get(): Any? {
        // Any type not listed, including 0 to 3, falls to the UserServiceCommand cast.
        return when (type) {
            4 -> (delegate as GetDailyDealsCommand).value
            8 -> (delegate as FeedingAccountItem).value
            15 -> (delegate as ViolationReportRequest).value
            16 -> (delegate as DeletePrivateImageCommand).value
            17 -> (delegate as AllListsCommand).value
            18 -> (delegate as SuggestedEmailCommand).value
            19 -> (delegate as GetUserCommand).value
            20 -> (delegate as GetWteAuthTokenCommand).value
            21 -> (delegate as InitUserV2Command).value
            22 -> (delegate as PasswordResetCommand).value
            23 -> (delegate as PasswordResetRequestCommand).value
            24 -> (delegate as ValidateResetCodeCommand).value
            25 -> (delegate as SingleLoginCommand).value
            26 -> (delegate as HttpErrorCommand).value
            27 -> (delegate as ImageUploadCommand).value
            28 -> (delegate as UploadPrivateImageCommand).value
            else -> (delegate as UserServiceCommand).value
        }
    }

    override fun onAdapterChanged(listener: DialogResultListener) {
        (delegate as ApiCommand).onAdapterChanged(listener)
    }

    override
    /**
     * The notifier must be a VolumeChangeListener, and the delegate is passed on as the view.
     */
    fun onNotify(notifier: Any?, notifyArg: Any?) {
        (notifier as VolumeChangeListener).onVolumeChanged(
                delegate as LiquidVolumeView?,
                notifyArg as Double?
        )
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val holder = delegate as NativeAdContainerViewHolder?
        holder!!.callback.onCloseAd(ad)
        holder.callback.onAdViewClosed(holder.itemView)
    }

    /**
     * Scales microseconds by e per second. For example, 2,500,000 µs with e = 48,000 gives
     * 120,000, which then goes to E_2.k with 0 and j − 1.
     */
    override fun timeUsToTargetTime(positionUs: Long): Long {
        val model = delegate as w_2?
        return E_2.k(positionUs * model!!.e / 1000000L,
                0L,
                (model.j - 1L)
        )
    }
}
