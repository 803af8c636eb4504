@file:Suppress("UNCHECKED_CAST")

package app.consent

import actions.ComposerAction
import android.view.View
import android.widget.EditText
import attach.AttachmentPicker
import com.zennezo.ui.BaseActivity
import com.zennezo.ui.MessageCallback
import com.zennezo.ui.MessageCallbackAdapter
import com.zennezo.ui.MessageComposer
import com.zennezo.ui.fragment.BaseFragment
import hosts.ActivityHosts
import hosts.FragmentHosts
import input.InputTrackers
import keyboard.ActivityInputTracker
import keyboard.FragmentInputTracker
import keyboard.InputTracker
import network.ResultHandler
import picker.AttachmentController
import text.MessageFormatter

/**
 * Builds a message composer for an activity or fragment host (split out of ConsentDataHelper,
 * kind 7).
 */
class MessageControllerBuilder {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    fun buildMessageController(): MessageComposer {
        // An activity or a fragment host is required. When both are set, the activity is used for
        // both the attachment launcher and the input tracker.
        val activityHost = entries as BaseActivity?
        if (activityHost == null && (storage as BaseFragment?) == null) {
            throw IllegalArgumentException(
                "Activity and/or Fragment hosts are missing. See #host(BaseActivity), #host(BaseFragment)"
            )
        }
        val attachHandler: ResultHandler?
        val attachController: AttachmentController?
        if ((host as View?) != null && (source as AttachmentPicker?) != null) {
            attachHandler = ResultHandler(this, 16)
            val launcher = if (activityHost != null) {
                ActivityHosts.from(activityHost)
            } else {
                FragmentHosts.from(storage as BaseFragment)
            }
            attachController = AttachmentController(host as View, launcher, attachHandler)
        } else {
            attachController = null
            attachHandler = null
        }
        val messageView = label as EditText?
            ?: throw IllegalArgumentException("Message EditText view is missing. See #messageView(EditText)")
        val callback = MessageCallback()
        val activity = entries as BaseActivity?
        val tracker: InputTracker
        if (activity != null) {
            val binding = ActivityInputTracker(activity, callback)
            val lifecycle = activity.lifecycle
            // In both branches, the tracker's observer is added to the lifecycle before the
            // tracker is attached to the message view.
            lifecycle.a(binding.observer)
            tracker = InputTrackers.attach(messageView, activity.lifecycle, binding)
        } else {
            val fragment = storage as BaseFragment
            val binding = FragmentInputTracker(fragment, callback)
            val lifecycle = fragment.lifecycle
            lifecycle.a(binding.observer)
            tracker = InputTrackers.attach(messageView, fragment.lifecycle, binding)
        }
        val controller = MessageComposer(
            label as EditText, extra as MessageFormatter?, callback, tracker, attachController, attachHandler
        )
        // The adapter and the attach action both need the controller, so they are wired after it
        // is built. Until then the callback has no target.
        callback.target = MessageCallbackAdapter(controller)
        if (attachHandler != null) {
            attachHandler.callback = ComposerAction(controller, 18)
        }
        return controller
    }
}
