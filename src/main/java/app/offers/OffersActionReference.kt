/*
 * Dispatches a three-argument callback to one of two handlers chosen by kind, with receiver cast
 * to the fragment that owns the state involved. The offers branch sets one flag on the metrics for
 * an offer id inside the offers engagement state. The tools branch builds a tracking label from
 * the clicked row's title and reports the click. Then, by tool ordinal, it either requests an
 * account, opens a feeding flow or launches the tracker screen.
 */
package app.offers

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.tools.ToolType
import app.ads2.Child
import app.tools.ToolsFragment
import app.ovulation.ActivityViewHolder
import app.tracking4.TrackingHelper
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import java.util.Locale
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference whose target depends on [kind]: 0 records an offer action on an offers fragment,
 * 1 handles a tracker activity click on a tools fragment.
 */
class OffersActionReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Arguments are cast without checks, so passing the wrong types for the chosen kind raises
     * ClassCastException; both handled branches return Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as View
                val offerId = p2 as String
                val type = p3 as OfferActionType
                // Metrics are fetched or created for the offer id, so the first action on an
                // unseen offer also creates its record.
                val metrics = ((receiver as OffersFragment).viewModel.engagementTracker.data as OffersState)
                    .getOrCreateMetrics(offerId)
                when (type.ordinal) {
                    0 -> metrics.optIn = true
                    1 -> metrics.privacyLinkTapped = true
                    2 -> metrics.termsLinkTapped = true
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
            1 -> {
                val view = p1 as View
                val tool = p2 as ToolType
                // The third argument may be any Number and is truncated to Int, so 6.0 becomes 6.
                val trackerType = (p3 as Number).toInt()
                val fragment = receiver as ToolsFragment
                // A title is found only when the view is a direct child of a RecyclerView with a
                // tracker activity holder; otherwise the click is tracked with a null label.
                val title: String? = if (view.parent is RecyclerView) {
                    val holder = (view.parent as RecyclerView).findContainingViewHolder(view)
                    if (holder is ActivityViewHolder) holder.label.text.toString() else null
                } else {
                    null
                }
                // label stays null unless the sanitized title is non-null, and only tracker types
                // 6 and 10 get a suffix; for example, if sanitizeEventName returns "sleep" and
                // trackerType is 10, label becomes "sleep_journal".
                var label: String? = null
                var trackingName = TrackingHelper.sanitizeEventName(title)
                if (trackingName != null) {
                    if (trackerType == 6) {
                        trackingName = String.format(Locale.US, "%1\$s_brt", trackingName)
                    } else if (trackerType == 10) {
                        trackingName = String.format(Locale.US, "%1\$s_journal", trackingName)
                    }
                    label = trackingName
                }
                // The click is reported before the tool check, so it is tracked even when an
                // unsupported tool then throws UnsupportedOperationException.
                fragment.tracker.trackToolIconClick(fragment, label)
                when (tool.ordinal) {
                    // For ordinal 4 without an account, the tracker type is put in a bundle passed
                    // with the request; with an account, the next step depends on the children
                    // feeding status.
                    4 -> if (!fragment.currentRequest.hasAccount()) {
                        val bundle = Bundle(1)
                        bundle.putInt(ToolsFragment.ACTIVITY_TYPE_KEY, trackerType)
                        fragment.executeRequest(49375, 0, bundle)
                    } else {
                        val state = fragment.childrenFeedingStatus
                        if (state != null) {
                            // A null feeding status, or a status outside 1 to 3, does nothing.
                            when (state.status) {
                                // Status 1 needs a first child, or this throws.
                                1 -> fragment.openTrackerForEntry(state.childrenFeedings.firstEntry()!!.key as Child, trackerType)
                                2 -> fragment.openFeedingPromo(trackerType)
                                3 -> fragment.showChooseChildDialog(trackerType)
                            }
                        }
                    }
                    5 -> {
                        val builder = TrackerIntentBuilder()
                        builder.setActivityType(trackerType)
                        // The tracker intent always carries the current child local id together
                        // with the activity type.
                        builder.extras.putLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, fragment.currentRequest.childLocalId)
                        val intent = builder.buildIntent(fragment.requireContext())
                        fragment.startActivity(intent)
                    }
                    else -> throw UnsupportedOperationException("Not supported tool=$tool")
                }
                return Unit
            }
            else -> throw IllegalArgumentException("Unknown kind: $kind")
        }
    }
}
