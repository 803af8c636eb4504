/*
 * Creates and handles three loaders for the tree discussion screen, and opens tapped link previews
 * as deep links. onCreateLoader reads each loader's inputs from the args Bundle. onLoadFinished
 * unwraps every result as an Outcome and either stores the ignored-author filter or removes a
 * message. The delete loader is then destroyed, and the reaction loader is too while the fragment
 * still has a host.
 */
package com.zennezo.ui.fragment.discussion

import app.adapter2.DiscussionAdapter
import app.adapter2.ObjectActionListener
import app.adapter2.ObjectClickListener
import android.accounts.Account
import android.os.Bundle
import android.view.View
import com.zennezo.ui.CustomSnackbar
import com.zennezo.utils.Outcome
import compat.BundleUtils
import app.feed.ui.StatusViews
import app.linkpreview.model.LinkPreview
import loader2.LoaderCallbacks
import loader2.LoaderManager
import app.loaders.SubmitBroadcastLoader
import app.taskloader.Loader
import app.dailydeals.DailyDealsLoader
import app.loaders2.AuthorGuidLoader
import app.loaders2.IdSetFilter
import app.consent.util.IntentActions

/**
 * The tree screen's callbacks of loader 179, a reaction sent for a message (kind 0, the one kind the
 * screen creates; the other kinds of this merged class had no creator and were removed), and of
 * loader 168, a message deleted from its menu (as the linear screen's DetailCallbacks kind 2), and of
 * loader 160, the authors the account ignores, whose messages the adapter hides.
 */
class CommunityMessagesCallbacks2(val fragment: CommunityMessagesTreeFragment, val type: Int) : LoaderCallbacks, ObjectActionListener, ObjectClickListener {

    /**
     * Opens the tapped link preview.
     */
    override fun onItemClick2(view: View, item: Any) {
        // The item must be a LinkPreview; any other type throws ClassCastException.
        val url = ((item as LinkPreview).url)
        fragment.openDeepLink(url)
    }

    override fun onItemAction(view: View, item2: Any) {
        item2 as LinkPreview
    }

    /**
     * Every id needs a non-null args Bundle, since each branch dereferences it with !!.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        when (id) {
            160 -> return AuthorGuidLoader(fragment.requireContext(), args!!.getLong(IntentActions.EXTRA_ID))
            168 -> {
                // The account is read as a Parcelable under USER_EXTRA and cast to Account, so a
                // missing one fails the cast.
                val account = BundleUtils.getParcelableCompat(args!!, CommunityMessagesArgs.USER_EXTRA, Account::class.java) as Account
                return DailyDealsLoader(args.getInt(CommunityMessagesTreeFragment.groupTypeKey), account,
                    fragment.requireContext(), args.getString(CommunityMessagesTreeFragment.itemIdKey))
            }
            179 -> {
                val context = fragment.context
                val userAccount = BundleUtils.getParcelableCompat(args!!, CommunityMessagesArgs.USER_EXTRA, Account::class.java) as Account
                // The message id must be present; a missing one throws at !!.
                val messageId = args.getString(CommunityMessagesTreeFragment.itemIdKey)!!
                // A missing reaction type defaults to 0.
                val reactionType = args.getInt(CommunityMessagesTreeFragment.reactionTypeKey, 0)
                val loader = SubmitBroadcastLoader(reactionType, userAccount, context, messageId)
                return loader
            }
        }
        throw IllegalArgumentException("Unsupported loader id: $id")
    }

    override fun onLoadFinished(loader: Loader<Any?>, loaded: Any?) {
        // Every loader here must deliver an Outcome; the cast fails otherwise.
        val outcome = (loaded as Outcome<*>)
        when (loader.id) {
            160 -> {
                // A null result becomes the EMPTY filter, so hiddenUsers is not null after this
                // line.
                fragment.hiddenUsers = (outcome.value as IdSetFilter?) ?: IdSetFilter.EMPTY
                // Before the adapter exists, the filter is only kept on the fragment.
                val adapter = fragment.adapter ?: return
                // Comparing first avoids a needless notifyDataChanged when an equal set reloads.
                if (adapter.urlMatcher != fragment.hiddenUsers) {
                    adapter.urlMatcher = fragment.hiddenUsers
                    adapter.notifyDataChanged()
                }
            }
            168 -> {
                if (outcome.exception == null) {
                    // On success the outcome value is taken as the deleted message's id.
                    fragment.removeMessage(outcome.value as String?, true)
                } else {
                    (StatusViews.createSnackbar(fragment.listView, outcome.message, 0, 1)
                        .setAnchorView(fragment.composeLayout)).show()
                }
                // The loader is destroyed whether the delete succeeded or failed.
                LoaderManager.getInstance(fragment).destroyLoader(loader.id)
            }
            179 -> {
                when (outcome.exception == null) {
                    true -> {
                        val submitLoader = (loader as SubmitBroadcastLoader)
                        val adapter = fragment.adapter
                        // The message id comes from the loader itself, not from the outcome value.
                        val messageId = submitLoader.name
                        if (adapter != null) {
                            val reaction = submitLoader.kind
                            // The reaction kind is cached under the message id before the message
                            // is removed; with no adapter the cache write is skipped but the
                            // removal still happens.
                            adapter.idCache.reactionIds.put(messageId, reaction)
                        }
                        fragment.removeMessage(messageId, false)
                    }
                    else -> {
                        val msg = outcome.message
                        val source = fragment.listView
                        val snackbar = (StatusViews.createSnackbar(source, msg, 0, 1)
                            .setAnchorView(fragment.composeLayout))
                        snackbar.show()
                    }
                }
                // The destroy is skipped once the fragment has no host.
                when (fragment.host) {
                    null -> {}
                    else -> {
                        // Loader 179 runs on the screen's loader2 manager (reactToMessage).
                        LoaderManager.getInstance(fragment).destroyLoader(loader.id)
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
    }
}
