package app.feed.ui

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.imageloader.ImageLoaderImpl
import app.offers.OffersFragment
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One function-reference type serves several callbacks. kind picks the branch, and each branch
 * casts p0 and receiver to its own types, so a kind that does not match the bound receiver throws
 * ClassCastException. Created kinds: 0 (MediaViewHolder's media recycling), 3 and 4 (the offers
 * screen's close and date picker); the consent-SDK and tooltip kinds had no creator and were
 * removed.
 */
class CallbackRef(
        arity: Int,
        boundReceiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        // Which of the referenced functions this instance invokes
        val kind: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Any?) -> Any? {

    override operator fun invoke(
            p0: Any?
    ): Any? {
        when (kind) {
            0 -> {
                val view = p0 as View
                val holder = receiver as MediaViewHolder
                // Only ImageView children are passed to loadInto (which cancels and clears); other views are ignored.
                if (view is ImageView) {
                    (holder.imageLoader as ImageLoaderImpl).loadInto(view)
                }
                return Unit
            }
            3 -> {
                p0 as View
                val fragment = receiver as OffersFragment
                // The reference is OffersFragment::closeOffers (see its creator); OffersFragment
                // has no dismiss listener of its own.
                fragment.closeOffers()
                return Unit
            }
            else -> {
                // Covers kind 4 and any other unlisted value.
                val dialog = p0 as DialogFragment
                val childFragmentManager = (receiver as OffersFragment).childFragmentManager
                // The tag check stops a second date picker being shown while one is already
                // attached, for example on a double tap.
                if (childFragmentManager.findFragmentByTag("OffersFragment.DATE_PICKER") == null) {
                    dialog.show(childFragmentManager, "OffersFragment.DATE_PICKER")
                }
                return Unit
            }
        }
    }
}
