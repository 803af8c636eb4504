package app.feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.fragment.app.DialogFragment
import app.imageloader.ImageLoaderImpl
import app.offers.OffersFragment
import com.lansano.otpublishers.headless.UI.viewmodel.d_2
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One function-reference type serves several callbacks. kind picks the branch, and each branch
 * casts p0 and receiver to its own types, so a kind that does not match the bound receiver throws
 * ClassCastException.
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

    /**
     * Binds o as the receiver for the tooltip callback, which is kind 2.
     */
    constructor(
            o: Any?
    ) : this(1, o, BabySizeComparisonCategoryCardFragment::class.java, "onTooltip", "onTooltip(Landroid/widget/PopupWindow;)V", 0, 2)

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
            1 -> {
                val sdkId = p0 as String
                val viewModel = receiver as d_2
                // c is asserted non-null, so this throws NullPointerException when it is null.
                return viewModel.c!!.getConsentStatusForSDKId(sdkId)
            }
            2 -> {
                val popup = p0 as PopupWindow
                val fragment = receiver as BabySizeComparisonCategoryCardFragment
                val tooltipHelper = fragment.tooltipHelper
                // With no tooltip helper, the popup is not stored and nothing is scheduled.
                if (tooltipHelper != null) {
                    fragment.tooltipWindow = popup
                    tooltipHelper.schedule(null, 1, 5000L)
                }
                return Unit
            }
            3 -> {
                p0 as View
                val fragment = receiver as OffersFragment
                fragment.closeOffers()
                val dismissListener = fragment.dismissListener
                // The listener is told only after closeOffers has run, and is skipped when none is
                // set.
                dismissListener?.onDismissed(fragment.tag)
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
