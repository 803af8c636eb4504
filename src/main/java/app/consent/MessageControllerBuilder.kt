@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.os.Handler
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import app.adapter2.ObjectClickListener
import app.imageloader.ImageLoaderHolder
import app.linkcard.LinkCardViewHolder
import app.linkpreview.model.ActivityLinkHandler
import app.linkpreview.model.FragmentLinkHandler
import app.linkpreview.model.LinkExtractorThread
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.DelegatingCallback
import com.zennezo.ui.LinkPreviewController
import com.zennezo.ui.WeakUrlCallback
import com.zennezo.ui.fragment.SnackbarListFragment
import supplier.AccountSupplier

/**
 * Builds a message composer for an activity or fragment host (split out of ConsentDataHelper,
 * kind 7): the link preview of the message being written. Slots as the three community screens
 * set them: [label] the message EditText, [items] the activity host or [store] the fragment host,
 * [source] (activities) or [listener] (the discussion fragment) the supplier of the
 * LinkPreviewLoaderHolder, and, only when link previews are enabled, [owner] the card's view (a
 * ViewStub is inflated) with [holder] the card's click listener.
 */
class MessageControllerBuilder {
    @JvmField var owner: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var items: Any? = null
    @JvmField var store: Any? = null
    @JvmField var holder: Any? = null
    @JvmField var listener: Any? = null

    fun buildMessageController(): LinkPreviewController {
        // An activity or a fragment host is required. When both are set, the activity is used for
        // the result handler and the extractor's lifecycle.
        val activityHost = items as BaseMenuActivity?
        if (activityHost == null && (store as SnackbarListFragment<*, *>?) == null) {
            throw IllegalArgumentException(
                "Activity and/or Fragment hosts are missing. See #host(BaseActivity), #host(BaseFragment)"
            )
        }
        val previewHolder: LinkCardViewHolder?
        if ((owner as View?) != null && (holder as ObjectClickListener?) != null) {
            val cardView = (owner as? ViewStub)?.inflate() ?: owner as View
            previewHolder = LinkCardViewHolder(
                cardView, ImageLoaderHolder.getImageLoader(cardView.context), holder as ObjectClickListener
            )
            // Hidden until a preview is loaded (LinkPreviewController.updatePreview shows it).
            cardView.visibility = View.GONE
        } else {
            previewHolder = null
        }
        val messageView = label as EditText?
            ?: throw IllegalArgumentException("Message EditText view is missing. See #messageView(EditText)")
        val callback = DelegatingCallback()
        val activity = items as BaseMenuActivity?
        val tracker: LinkExtractorThread
        if (activity != null) {
            val binding = ActivityLinkHandler(activity, callback)
            val lifecycle = activity.lifecycle
            // In both branches, the handler's observer is added to the lifecycle before the
            // extractor is attached to the message view.
            lifecycle.addObserver(binding.handler)
            tracker = attach(messageView, activity.lifecycle, binding)
        } else {
            val fragment = store as SnackbarListFragment<*, *>
            val binding = FragmentLinkHandler(fragment, callback)
            val lifecycle = fragment.lifecycle
            lifecycle.addObserver(binding.handler)
            tracker = attach(messageView, fragment.lifecycle, binding)
        }
        val controller = LinkPreviewController(
            label as EditText, (source ?: listener) as AccountSupplier, callback, tracker, previewHolder, null
        )
        // The URL callback needs the controller, so it is wired after it is built. Until then the
        // callback has no target and found URLs are dropped.
        callback.delegate = WeakUrlCallback(controller)
        return controller
    }

    /**
     * Starts the link extractor on [messageView]: its worker handler on the extractor's own looper
     * (as LinkPreviewLoaderHolder starts the preview loader), the text watcher, and the release on
     * the host's destruction. Found URLs go to [resultHandler] on the main thread.
     */
    private fun attach(messageView: EditText, lifecycle: Lifecycle, resultHandler: Handler): LinkExtractorThread {
        val thread = LinkExtractorThread(messageView, resultHandler)
        // start() must come first: looper is null until the thread is alive.
        thread.start()
        thread.workHandler = Handler(thread.looper, thread)
        messageView.addTextChangedListener(thread.textChangeCallback)
        lifecycle.addObserver(thread.sanitizer)
        return thread
    }
}
