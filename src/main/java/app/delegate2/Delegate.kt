/*
 * Bridges several unrelated callback interfaces to one host object chosen by kind. Each callback
 * casts target to that kind's host, then either forwards the event to a listener the host holds or
 * acts on the host's state directly. The loader callbacks build a TokenLoader or an
 * ArticleContentLoader in onCreateLoader and route only the matching result back in
 * onLoadFinished. parseField and apply share target: apply reads whatever widget group parseField
 * last stored there, so parseField has to run first for apply to see a group.
 */
package app.delegate2

import app.adapter2.DisclosureAdapter
import app.adapter2.MessageListAdapter
import app.adapter2.OnItemActionListener
import app.adapter2.ShareListener
import app.adapter2.ObjectActionListener
import app.adapter2.MultiTypeAdapter
import app.adapter2.ClickableObjectListener

import app.feed.ui.EventViewHolder

import app.community.ResponseParsers
import app.community.ProfileDraft
import app.community.RequestDecorator

import app.loaders.ArticleContentLoader
import app.loaders.TokenLoader
import app.loaders.PlaylistShareLoader

import app.community2.DiscoveryViewHolder

import android.os.Bundle
import android.text.TextUtils
import android.util.JsonReader
import android.view.View
import android.widget.TextView

import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome

import loader2.LoaderCallbacks
import app.taskloader.Loader
import app.linkpreview.model.LinkPreview
import app.feed.model.Group2
import app.feed.model.Author
import app.support.LazyConsentCueHolder
import app.skintone.picker.SkinToneItem
import app.consent.util.IntentActions
import content.articles.ArticleWidgetGroup
import app.email.EmailCheckLoaderHelper

import java.util.Objects

/**
 * Each method casts target to the one type it serves, so a method whose type does not match target
 * throws ClassCastException. Methods that branch on kind send any unlisted kind to their else
 * branch.
 *
 * Kinds the project creates: 2 EmailCheckLoaderHelper and 20 PlaylistShareLoader (loader
 * callbacks), 9 MultiTypeAdapter, 11 ConsentListAdapter2 (its
 * photo holders read [target]), 12 MessageListAdapter (share), 15 EventViewHolder (link card), 19
 * ContentJsonParser (link list widgets), 24 LazyConsentCueHolder (skin tone picker), 25
 * DiscoveryViewHolder, 27 FeedAdsAdapter.
 */
class Delegate(
    val kind: Int,
    var target: Any? = null,
) : LoaderCallbacks, ShareListener, ClickableObjectListener, RequestDecorator,
    OnItemActionListener {
    /**
     * Same construction with the arguments swapped, so callers may pass target first; kind still
     * decides which interface methods work.
     */
    constructor(target: Any?, kind: Int) : this(kind, target)

    override fun onItemClick2(
        view: View,
        item: Any
    ) {
        // Kinds 9 and 15 forward the click; any other kind is the discovery row's (25).
        when (kind) {
            // The item must match the kind's type too: an Author for 9, a LinkPreview for 15, and
            // a Group2 otherwise; a mismatch throws ClassCastException.
            9 -> {
                val author = item as Author
                // The adapter's callback may be null, in which case the click is dropped without
                // error.
                val callback = (target as MultiTypeAdapter).callback as ObjectActionListener?
                callback?.onItemClick2(view, author)
            }
            15 -> {
                val preview = item as LinkPreview
                (target as EventViewHolder).linkCallback?.onItemClick2(view, preview)
            }
            else -> {
                val group = item as Group2
                val stateHolder = (target as DiscoveryViewHolder).stateHolder
                stateHolder?.onItemClick2(view, group)
            }
        }
    }

    override fun apply(draft: ProfileDraft) {
        // A null target, as when parseField never accepted a widget, leaves the draft untouched.
        val group = target as ArticleWidgetGroup?
        if (group != null) {
            val title = group.title
            // The title picks the slot. A group parseField read as In This Article has title ""
            // and lands in headerOne, while Topic Collection goes to headerTwo; any other
            // non-empty title fills nothing.
            if (!TextUtils.isEmpty(title)) {
                when (title) {
                    "Topic Collection" -> if (draft.headerTwo == null) {
                        draft.headerTwo = (target as ArticleWidgetGroup)
                    }
                    "Recommended Reading" -> if (draft.headerThree == null) {
                        draft.headerThree = (target as ArticleWidgetGroup)
                    }
                }
            } else {
                if (draft.headerOne == null) {
                    draft.headerOne = (target as ArticleWidgetGroup)
                }
            }
        }
    }

    override fun onItemSelected(
        item: SkinToneItem,
        position: Int
    ) {
        val holder = target as LazyConsentCueHolder
        val adapter = holder.items as DisclosureAdapter
        val id: String? = item.id
        // Only a changed id rewrites the adapter's extra and redraws the list; reselecting the
        // current tone skips the full refresh.
        if (!Objects.equals(adapter.extra as String?, id)) {
            adapter.extra = (id)
            adapter.notifyDataSetChanged()
        }
        // The image load and the forward to config run on every selection, whether or not the id
        // changed.
        holder.loadImage(item.thumbnailUrl)
        (holder.config as OnItemActionListener).onItemSelected(item, position)
    }

    override fun parseField(
        reader: JsonReader,
        name: String
    ): Boolean {
        // Returning false lets other parsers handle fields not named Widget; a Widget field is
        // always reported as consumed, even when no group results.
        if (name != "Widget") {
            return false
        }
        val group = ResponseParsers.readLinkList(reader, true)
        if (group != null) {
            val title = group.title
            if (title != null) {
                // Only three titles are kept. In This Article is blanked so apply treats it as the
                // untitled header, the two collection titles stay, and any other title returns
                // before target changes. A null title also leaves target as it was.
                when (title) {
                    "In This Article" -> group.title = ""
                    "Topic Collection", "Recommended Reading" -> {}
                    else -> return true
                }
                // Each accepted widget replaces the previous one, so only the last is kept for
                // apply.
                target = group
            }
        }
        return true
    }

    override fun onItemAction(
        view: View,
        item: Any
    ) {
        // Only kind 15 forwards to the event holder; every other kind is handled as the discovery
        // row, and a null stateHolder drops the action.
        when (kind) {
            15 -> {
                val preview = item as LinkPreview
                (target as EventViewHolder).linkCallback?.onItemAction(view, preview)
            }
            else -> {
                val group = item as Group2
                val stateHolder = (target as DiscoveryViewHolder).stateHolder
                stateHolder?.onItemAction(view, group)
            }
        }
    }

    override fun onCreateLoader(
        id: Int,
        bundle: Bundle?
    ): Loader<Any> {
        when (kind) {
            2 -> {
                var email: String? = null
                // force is true only when a bundle is present and sets ARG_ASYNC; with no bundle
                // there is no email either, so the call ends in the exception below.
                val force = bundle != null && bundle.getBoolean(EmailCheckLoaderHelper.ARG_ASYNC)
                if (bundle != null) {
                    email = bundle.getString(EmailCheckLoaderHelper.ARG_EMAIL)
                }
                val host = target as EmailCheckLoaderHelper
                // Only this host's loader id, and only with an email, gets a TokenLoader. Anything
                // else has no loader, which androidx's LoaderManager refuses as well.
                if (id == host.loaderId && email != null) {
                    val helper = host.suggestionHelper
                    // The tip is marked visible while loading; onLoadFinished hides it again.
                    helper?.setTipVisible(true)
                    return TokenLoader(host.context, email, force)
                }
                throw IllegalArgumentException("No loader for id=$id")
            }
            else -> {
                val shareLoader = target as PlaylistShareLoader
                return if (id == shareLoader.loaderId) {
                    // The matching id requires a bundle. The three strings may be null, and
                    // enabled defaults to true when absent.
                    val provider = bundle!!.getString(PlaylistShareLoader.EXTRA_PROVIDER)
                    val playlistId = bundle.getString(PlaylistShareLoader.EXTRA_PLAYLIST_ID)
                    val shareUrl = bundle.getString(PlaylistShareLoader.EXTRA_SHARE_URL)
                    val enabled = bundle.getBoolean(
                        IntentActions.EXTRA_ENABLED,
                        true
                    )
                    ArticleContentLoader(
                        shareLoader.context,
                        provider, playlistId, shareUrl, enabled, 0
                    )
                } else throw IllegalArgumentException("No loader for id=$id")
            }
        }
    }

    override fun onLoadFinished(
        loader: Loader<Any?>,
        obj: Any?
    ) {
        when (kind) {
            2 -> {
                val outcome = obj as Outcome<*>
                // Results for any other loader id are ignored, so only the host's own TokenLoader
                // drives the tip.
                if (loader.id != (target as EmailCheckLoaderHelper).loaderId) {
                    return
                }
                val host = target as EmailCheckLoaderHelper
                val tip = outcome.value as String?
                val tokenLoader = loader as TokenLoader
                val helper = host.suggestionHelper
                if (helper != null) {
                    helper.setTipVisible(false)
                    val current = host.suggestionHelper
                    val listener = current!!.listener
                    if (listener != null) {
                        // When the check was forced and the tip is empty or equals the typed
                        // email, pending is cleared, and onEmailCleared fires only on that first
                        // clear.
                        if (tokenLoader.force && (TextUtils.isEmpty(
                                tip
                            ) || Objects.equals(tip, current.email))
                        ) {
                            if (current.pending) {
                                current.pending = false
                                listener.onEmailCleared()
                            }
                        } else if (current.textChanged && (current.focusChanged || tokenLoader.force)) {
                            val tipView = current.tipView
                            if (tipView != null && tip != null) {
                                (tipView.findViewById<View>(2131428122) as TextView).text = tip
                                current.tipView.visibility = View.VISIBLE
                                // An empty tip still shows the view but clears the error state.
                                current.setErrorState(!TextUtils.isEmpty(tip))
                            }
                            // onEmailTipReady fires only for a new tip: with tipEmail x, a second
                            // result x stays silent, while a result y notifies.
                            if (!TextUtils.isEmpty(tip) && !Objects.equals(
                                    tip,
                                    current.tipEmail
                                )
                            ) {
                                listener.onEmailTipReady()
                            }
                        }
                    }
                    // Recorded after every result that has a helper, even when no listener is set,
                    // so the next comparison uses it.
                    current.tipEmail = tip
                    return
                }
                return
            }
            else -> {
                val outcome = obj as Outcome<*>
                if (loader.id != (target as PlaylistShareLoader).loaderId) {
                    return
                }
                val items: Any? = outcome.value
                // A failed load destroys the loader, yet onItemsLoaded is still called with
                // whatever value the outcome holds.
                if (outcome.exception != null) {
                    NavigationUtils.destroyLoader(
                        (target as PlaylistShareLoader).loaderManager,
                        loader.id
                    )
                }
                (target as PlaylistShareLoader).onItemsLoaded(
                    items as ArrayList<Any>?
                )
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
        // Reset needs no cleanup for either kind; both branches are empty.
        when (kind) {
            2 -> {
            }
            else -> {
            }
        }
    }

    /**
     * Casting target to MessageListAdapter means only kind 12 delegates can share; a null
     * secondaryTiming drops the share.
     */
    override fun onShare(
        view: View?,
        label: String?,
        value: String?,
        values: Array<String>?,
        extra: String?
    ) {
        (target as MessageListAdapter).secondaryTiming?.onShare(
            view,
            label,
            value,
            values,
            extra
        )
    }


}
