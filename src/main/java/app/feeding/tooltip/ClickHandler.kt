/*
 * Dispatches one View.OnClickListener to one of several actions chosen by the integer kind,
 * casting target to whatever type that kind expects. Branches dismiss or finish a screen, forward
 * the click to a listener, report a colour result, start a tracker screen and log a link click,
 * open a cached popup menu, open an image chooser, or share an article. No state lives in the
 * handler beyond the two constructor values, so each click runs independently.
 */
package app.feeding.tooltip

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import app.article.adapter.FeedActionListener
import app.consent.util.IntentActions
import app.dialog2.ColorConsistencyDialogFragment
import app.feed.ui.BaseItemHolder
import app.feed.ui.NativeAdContainerViewHolder
import app.tracking4.TrackingManager
import androidx.appcompat.view.ContextThemeWrapper as ThemedContextWrapper
import app.util.AbstractEncoder
import com.bumptech.glide.c_2
import com.zennezo.inappmessages.InAppMessageBottomSheetActivity
import com.zennezo.ui.ArticleActivity
import com.zennezo.ui.CommunityCreateTopicActivity
import com.zennezo.ui.DeepBabyGuideArticleActivity
import com.zennezo.ui.FabDismissListener
import com.zennezo.ui.FilterMenuController
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.utils.CommonUtils

// Shared click listener; kind selects which action is run on target.
class ClickHandler(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * The cast applied to target depends on kind, so each kind must be paired with its matching
     * target type or the cast throws ClassCastException. Any other kind (the project creates 29)
     * falls through to the else branch and is treated as a DeepBabyGuideArticleActivity.
     */
    override fun onClick(view: View) {
        // Kinds without their own branch (5 to 10, 12 to 19, 21 to 25, negatives and anything
        // above 28) all reach the else branch.
        when (kind) {
            0 -> {
                val tracker = target as TrackerTooltipsManager
                // A tooltip is dismissed only when one is current; with current null, kind 0 does
                // nothing.
                val tooltip = tracker.current
                if (tooltip != null) {
                    tracker.dismissTooltip(tooltip)
                    return
                }
            }
            1 -> {
                (target as FeedActionListener).onMoreClick(view)
            }
            2 -> {
                val holder = target as NativeAdContainerViewHolder
                // The holder's itemView is reported, not the clicked view.
                holder.callback.onCardHidden(holder.itemView)
            }
            3 -> {
                val holder = target as BaseItemHolder
                val item = holder.item
                // With no bound item the click is ignored; otherwise the item and the holder's
                // titleView go to the listener.
                if (item != null) {
                    holder.listener.onRowClick(item, holder.titleView)
                }
            }
            4 -> {
                (target as InAppMessageBottomSheetActivity).finish()
                return
            }
            11 -> {
                val dialog = target as ColorConsistencyDialogFragment
                // Only two fixed ids are handled; a click on any other view leaves the dialog
                // open.
                when (view.getId()) {
                    2131428566 -> dialog.dismiss()
                    2131429165 -> {
                        val resultBundle = Bundle()
                        resultBundle.putInt(ColorConsistencyDialogFragment.EXTRA_COLOR, dialog.colorId)
                        resultBundle.putInt(ColorConsistencyDialogFragment.EXTRA_CONSISTENCY, dialog.consistencyId)
                        // The dialog's colour and consistency ids are packed into one bundle and
                        // passed on under the combined key before the dialog is dismissed.
                        c_2.E(resultBundle, dialog, ColorConsistencyDialogFragment.EXTRA_COLOR_AND_CONSISTENCY)
                        dialog.dismiss()
                    }
                }
                return
            }
            20 -> {
                (target as com.google.android.material.bottomsheet.BottomSheetDialogFragment).dismiss()
                return
            }
            26 -> {
                val activity2 = target as ArticleActivity
                val intentBuilder = TrackerIntentBuilder()
                intentBuilder.setActivityType(9)
                intentBuilder.setScreenOnDemand(true)
                // The tracker screen starts before the tracking checks, so navigation happens even
                // when no event is sent.
                activity2.startActivity(intentBuilder.buildIntent(activity2))
                val articleFragment = activity2.findArticleFragment()
                val current = activity2.articleResult
                // The click event is sent only if a result exists, its article passes
                // isMissingOrInactive, and the article fragment is found and resumed.
                if (current != null && TrackingManager.isMissingOrInactive(current.article) && articleFragment != null && articleFragment.isResumed()) {
                    val tracker = activity2.tracker
                    val symptomsUri = Uri.withAppendedPath(IntentActions.BASE_URI, "symptoms").toString()
                    val baseParams = TrackingManager.buildSimpleLinkClickParams(articleFragment.description, "article_symptoms_fab", symptomsUri, "native", "button")
                    val contextBundle = TrackingManager.buildSourceContextParams(articleFragment.getTrackingInfo())
                    // The subtype is added to the built params map just before sending.
                    baseParams["Link_click_subtype"] = "link_click_simple"
                    tracker.sendSnowplowEvent("snowplow_link_click", baseParams, contextBundle)
                }
                return
            }
            27 -> {
                val controller = target as FilterMenuController
                // While the controller is in its pause state the click is ignored.
                if (!controller.isInPauseState) {
                    // The popup is built on the first click and kept in controller.popupWindow, so
                    // later clicks reuse it.
                    if (controller.popupWindow == null) {
                        val popup = ListPopupWindow(ThemedContextWrapper(view.context, 2132083898))
                        popup.setAdapter(controller.adapter)
                        popup.anchorView = view
                        popup.width = ListPopupWindow.WRAP_CONTENT
                        popup.inputMethodMode = ListPopupWindow.INPUT_METHOD_NOT_NEEDED
                        popup.isModal = true
                        popup.setDropDownGravity(Gravity.TOP or Gravity.START)
                        // A negative offset equal to the anchor height moves the popup up over the
                        // view, e.g. a 48-pixel view gives -48.
                        popup.verticalOffset = -view.getHeight()
                        popup.horizontalOffset = -10
                        popup.setBackgroundDrawable(CommonUtils.getDrawableCompat(view.getContext(), 2131231942))
                        popup.setOnDismissListener(FabDismissListener(controller, 0))
                        controller.popupWindow = popup
                    }
                    // If the popup is already showing nothing happens; otherwise its width is
                    // measured, it is shown and the profile selector is turned on.
                    if (!controller.popupWindow.isShowing) {
                        controller.measurePopupWidth(view.getContext())
                        controller.popupWindow.show()
                        controller.bridge.showProfileSelector(true)
                    }
                }
                return
            }
            28 -> {
                val activity = target as CommunityCreateTopicActivity
                activity.permissionHelper.openChooser(activity.imageCallback, "image/*", "filesystem")
                return
            }
            else -> {
                val activity = target as DeepBabyGuideArticleActivity
                // The fragment is looked up by a tag equal to the activity's class name; the safe
                // cast gives null if it is absent or of another type.
                val articleFragment = activity.supportFragmentManager.findFragmentByTag("com.zennezo.ui.DeepBabyGuideArticleActivity") as? NativeArticleFragment
                val entry = activity.article
                if (entry != null && articleFragment != null) {
                    val shareContent = entry.article
                    // Sharing and share tracking run only when both the article entry and the
                    // fragment exist, and both use the same entry.article.
                    AbstractEncoder.buildShareContent(activity, shareContent).share(activity)
                    activity.tracker.trackShare(articleFragment.description, articleFragment.subtitle, articleFragment.subSection, shareContent)
                }
            }
        }
    }
}
