/*
 * Bundles three unrelated callbacks in one class, and the entry point chosen decides how
 * `delegate` and `object` are read. `apply` trims an ad list into a `ParentingFeedFragment`
 * adapter. `onMenuItemClick` runs popup-menu actions on a `Message2` for either the linear or the
 * tree discussion fragment, chosen by `type`. `onVisibilityChange` schedules or cancels an
 * impression for a `Trackable` through an `ElementImpressionTracker`. Each instance must be built
 * with the `delegate`/`object` pair that matches the method that will call it, since every method
 * casts both without checks.
 */
package com.zennezo.ui.fragment

import app.ads2.ContentEntry
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener as O0_2
import com.zennezo.R
import com.zennezo.ui.CommunityEditEntryActivity
import com.zennezo.ui.fragment.discussion.CommunityMessagesActionListener
import com.zennezo.ui.fragment.discussion.CommunityMessagesArgs
import com.zennezo.ui.fragment.discussion.CommunityMessagesCallbacks
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearCallbacks
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment
import com.zennezo.ui.fragment.discussion.ComposeMessageCallbacks
import com.zennezo.ui.fragment.discussion.DiscussionDetailArgs
import com.zennezo.ui.fragment.discussion.DetailCallbacks
import com.zennezo.ui.fragment.discussion.MessageActionDialog
import com.zennezo.utils.CommonUtils
import app.feed.model.Message2
import app.dialog2.BaseDialogFragment
import app.helpers.ConfigHelpers
import impression.ElementImpressionTracker
import impression.Trackable
import spans.BadgeSpan
import app.util.AbstractEncoder
import app.visibility.VisibilityListener

/**
 * `type` is read only by `onMenuItemClick`. `delegate` and `object` are plain constructor values
 * that each entry point casts to its own types.
 */
class FragmentActionHandler(
    val type: Int,
    val delegate: Any?,
    val `object`: Any?
) : Applier, O0_2, VisibilityListener {

    /**
     * `delegate` must be a `ParentingFeedFragment` and `object` an `ArrayList<ContentEntry>`.
     * Nothing happens while the fragment has no adapter.
     */
    override fun apply() {
        val fragment = delegate as ParentingFeedFragment
        val adapter = fragment.feedAdapter ?: return
        val ads = `object` as ArrayList<ContentEntry>
        // Keeps at most the first five entries
        val filtered = ArrayList<ContentEntry>()
        // The loop walks the whole list but stops adding after the fifth entry: eight ads keep ads
        // one to five.
        for (ad in ads) {
            if (filtered.size < 5) {
                filtered.add(ad)
            }
        }

        // List equality compares elements in order, so the adapter is rebuilt only when the
        // trimmed list differs. The adapter's own list is cleared and refilled in place rather
        // than replaced.
        if (adapter.ads != filtered) {
            adapter.ads.clear()
            adapter.ads.addAll(filtered)
            adapter.rebuildItems()
        }
    }

    /**
     * Returns true when the item id is handled, false otherwise.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Type 1 serves the linear discussion view, any other type the tree view
        when (type) {
            1 -> {
                val fragment = delegate as CommunityMessagesLinearCallbacks
                return onMenuItemClickInternal(fragment, menuItem)
            }
            else -> {
                val fragment = delegate as CommunityMessagesCallbacks
                return onMenuItemClickInternal2(fragment, menuItem)
            }
        }
    }

    /**
     * `object` must be the `Message2` the menu was opened for. Every listed item id returns true;
     * any other id returns false.
     */
    private fun onMenuItemClickInternal(callbacks: CommunityMessagesLinearCallbacks, menuItem: MenuItem): Boolean {
        val fragment = callbacks.fragment
        val message = `object` as Message2
        when (menuItem.itemId) {
            R.id.share -> {
                val topic = fragment.topic
                // Sharing needs an attached fragment and a known topic. After the share, a "Share"
                // event is dispatched with the topic's category, title and pinned state.
                if (fragment.host != null && topic != null) {
                    val context = fragment.requireContext()
                    val payload = AbstractEncoder.buildSharePayload(context, topic, message)
                    payload.share(context)
                    val tracker = fragment.tracker
                    val params = tracker.buildDiscussionParams(
                        "Community",
                        "Discussion_detail",
                        topic.category,
                        topic.title,
                        null,
                        topic.pinned
                    )
                    tracker.dispatchEvent(null, "Share", params)
                }
            }
            R.id.report_offensive -> {
                fragment.startReportViolation(message)
            }
            // Editing runs only while the fragment is attached, and passes the account from the
            // presenter's auth state.
            R.id.edit -> {
                val tag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag
                if (fragment.host != null) {
                    val account = fragment.presenter.authState.account
                    CommunityEditEntryActivity.start(
                        fragment,
                        account,
                        fragment.topic,
                        message
                    )
                }
            }
            R.id.delete -> {
                val tag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag
                if (fragment.host != null) {
                    val fm = fragment.childFragmentManager
                    val fragmentTag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag
                    // The tag lookup keeps a second delete dialog from opening while one is
                    // already shown, for example on a double tap.
                    if (fm.findFragmentByTag(fragmentTag) == null) {
                        val dialog = ConfigHelpers.createConsentDialog(fragment.requireContext(), message)
                        dialog.show(fm, fragmentTag)
                    }
                }
            }
            R.id.block -> {
                // Block and unblock here call `ignoreUser` directly, with true and false, and show
                // no dialog.
                fragment.ignoreUser(message.author, true)
            }
            R.id.unblock -> {
                fragment.ignoreUser(message.author, false)
            }
            R.id.disable_topic -> {
                val tag = CommunityMessagesLinearFragment.deleteConfirmationDialogTag
                // The lock flag is the inverse of the topic's current "Locked" label: a locked
                // topic puts false, an unlocked one true. The topic id key takes `topic.subtitle`.
                val args = Bundle(3)
                val topic = fragment.topic
                args.putString(CommunityMessagesLinearFragment.topicIdKey, topic.subtitle)
                val locked = CommonUtils.containsLabel(topic, "Locked")
                args.putBoolean(CommunityMessagesLinearFragment.lockFlagKey, !locked)
                val account = fragment.presenter.authState
                // The account is added to the arguments only when `shouldSync(2)` holds. The
                // loader then starts with id 174 and `DetailCallbacks`.
                if (account.shouldSync(2)) {
                    args.putParcelable(CommunityMessagesArgs.USER_EXTRA, account.account)
                }
                val loaderCallbacks = DetailCallbacks(fragment, 4)
                loader2.LoaderManager.getInstance(fragment)
                    .initLoader(174, args, loaderCallbacks)
            }
            else -> return false
        }

        return true
    }

    /**
     * Tree-view variant with extra actions (reply, user report, category and topic-deletion
     * prompts). `handled` turns false only for unknown ids.
     */
    private fun onMenuItemClickInternal2(callbacks: CommunityMessagesCallbacks, menuItem: MenuItem): Boolean {
        var handled = true
        val fragment = callbacks.fragment
        val message = `object` as Message2
        when (menuItem.itemId) {
            R.id.share -> {
                val topic = fragment.discussion
                if (fragment.host != null && topic != null) {
                    val context = fragment.requireContext()
                    val payload = AbstractEncoder.buildSharePayload(context, topic, message)
                    payload.share(context)
                    val tracker = fragment.tracker
                    val params = tracker.buildDiscussionParams(
                        "Community",
                        "Discussion_detail",
                        topic.category,
                        topic.title,
                        null,
                        topic.pinned
                    )
                    tracker.dispatchEvent(null, "Share", params)
                }
            }
            R.id.to_reply -> {
                // Reply hands the message and the compose layout to
                // `CommunityMessagesActionListener` built with kind 1.
                CommunityMessagesActionListener(fragment, 1).onItemClick2(fragment.composeLayout, message)
            }
            R.id.report_offensive -> {
                // Both report entries go through `reportMessage`, with 1 for offensive content and
                // 2 for the user.
                fragment.reportMessage(message, 1)
            }
            R.id.report_user -> {
                fragment.reportMessage(message, 2)
            }
            R.id.edit -> {
                val tag = CommunityMessagesTreeFragment.deleteConfirmationDialogTag
                if (fragment.host != null) {
                    val account = fragment.presenter.authState.account
                    CommunityEditEntryActivity.start(
                        fragment,
                        account,
                        fragment.discussion,
                        message
                    )
                }
            }
            R.id.delete -> {
                val tag = CommunityMessagesTreeFragment.deleteConfirmationDialogTag
                if (fragment.host != null) {
                    val fm = fragment.childFragmentManager
                    val fragmentTag = CommunityMessagesTreeFragment.deleteConfirmationDialogTag
                    if (fm.findFragmentByTag(fragmentTag) == null) {
                        val dialog = ConfigHelpers.createConsentDialog(fragment.requireContext(), message)
                        dialog.show(fm, fragmentTag)
                    }
                }
            }
            R.id.block -> {
                // In the tree view, block asks for confirmation first. The message rides in the
                // right button's extras so the confirm action can tell which message it is about.
                val tag = CommunityMessagesTreeFragment.deleteConfirmationDialogTag
                val ctx = fragment.requireContext()
                val extras = Bundle(1)
                extras.putParcelable(DiscussionDetailArgs.MESSAGE_EXTRA, message)
                val confirmText = ctx.getString(R.string.report_confirm_button_title)
                val cancelText = ctx.getString(R.string.report_user_text, confirmText)
                val spannedMessage = SpannableString(cancelText)
                // The badge span runs from where the confirm text appears in the formatted
                // description to its end.
                val start = spannedMessage.toString().indexOf(confirmText)
                val end = spannedMessage.length
                val badgeSpan = BadgeSpan(ctx, R.drawable.ic_report)
                spannedMessage.setSpan(badgeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val builder = Bundle()
                builder.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 40)
                // The author is asserted non-null here, and the title is formatted with the
                // author's name.
                val title = ctx.getString(R.string.please_report_gorilla, message.author!!.name)
                builder.putCharSequence(BaseDialogFragment.TITLE_KEY, title)
                builder.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, spannedMessage)
                builder.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, ctx.getString(R.string.dialog_cancel_button_upper))
                builder.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, ctx.getString(R.string.report_confirm_button))
                builder.putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, extras)
                val dialog = BaseDialogFragment()
                dialog.arguments = builder
                val fm = fragment.childFragmentManager
                val dialogTag = CommunityMessagesTreeFragment.tagDialogBlockKey
                dialog.show(fm, dialogTag)
            }
            R.id.unblock -> {
                // Unblocking skips any dialog and calls `toggleIgnoreUser` with false.
                fragment.toggleIgnoreUser(message.author, false)
            }
            R.id.disable_topic -> {
                val tag = CommunityMessagesTreeFragment.deleteConfirmationDialogTag
                // Built like the linear view's lock toggle, but it starts loader 173 with
                // `ComposeMessageCallbacks`.
                val args = Bundle(3)
                val topic = fragment.discussion
                args.putString(CommunityMessagesTreeFragment.topicIdKey, topic.subtitle)
                args.putBoolean(CommunityMessagesTreeFragment.lockFlagKey, !CommonUtils.containsLabel(topic, "Locked"))
                val account = fragment.presenter.authState
                if (account.shouldSync(2)) {
                    args.putParcelable(CommunityMessagesArgs.USER_EXTRA, account.account)
                }
                val loaderCallbacks = ComposeMessageCallbacks(fragment, 5)
                // The callbacks are androidx's and destroy the loader through androidx's manager.
                androidx.loader.app.LoaderManager.getInstance(fragment)
                    .initLoader(173, args, loaderCallbacks)
            }
            R.id.new_category -> {
                // New-category requests a group action with false.
                fragment.requestGroupAction(false)
            }
            R.id.delete_topic -> {
                // Both dialog buttons carry the same message extras: the left button deletes, the
                // right deletes and ignores. The cancel label is passed separately under
                // `ACTION_TEXT_ARG`.
                val tag = CommunityMessagesTreeFragment.deleteConfirmationDialogTag
                val ctx = fragment.requireContext()
                val extras = Bundle(1)
                extras.putParcelable(MessageActionDialog.MESSAGE_ARG, message)
                val builder = Bundle()
                builder.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 43)
                builder.putString(MessageActionDialog.ACTION_TEXT_ARG, ctx.getString(android.R.string.cancel))
                val title = ctx.getString(R.string.report_response, message.author!!.name)
                builder.putCharSequence(BaseDialogFragment.TITLE_KEY, title)
                builder.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, ctx.getString(R.string.report_response_desc))
                builder.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, ctx.getString(R.string.report_response_delete))
                builder.putBundle(BaseDialogFragment.LEFT_BUTTON_EXTRAS_KEY, extras)
                builder.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, ctx.getString(R.string.report_response_delete_ignore))
                builder.putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, extras)
                val dialog = MessageActionDialog()
                dialog.arguments = builder
                val fm = fragment.childFragmentManager
                val dialogTag = CommunityMessagesTreeFragment.reportUserDialogKey
                dialog.show(fm, dialogTag)
            }
            else -> handled = false
        }

        return handled
    }

    /**
     * `delegate` must be a `Trackable` and `object` an `ElementImpressionTracker`. A null tracking
     * id makes the call do nothing.
     */
    override fun onVisibilityChange(view: View, visible: Boolean) {
        val content = this.delegate as Trackable
        val contentId = content.getTrackingId()
        if (contentId != null) {
            val tracker = `object` as ElementImpressionTracker
            // Schedule an impression when shown, cancel the pending one when hidden
            if (visible) {
                // An impression the tracker already holds is not scheduled again when the view
                // reappears, and a null tracking event schedules nothing.
                if (!tracker.containsImpression(contentId)) {
                    val impression = content.getTrackingEvent()
                    if (impression != null) {
                        tracker.scheduleImpression(impression)
                    }
                }
            } else {
                tracker.cancelPending(contentId)
            }
        }
    }
}
