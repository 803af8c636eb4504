package com.lansano.otpublishers.headless.accessibility

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * This Runnable class announces a text to the accessibility services
 * through the [AccessibilityManager]
 *
 * With the help of accessibilityEvent, we can make TalkBack service announce a text to the user
 *
 * @param [text] : text which we wanted to announce to the user
 * @param [manager] :  instance of [AccessibilityManager]
 * @param [type] : selects how the announcement event is built (0, 1 or any other value)
 *
 **/
internal class AccessibilityAnnouncer(
    val text: String,
    val manager: AccessibilityManager,
    val type: Int
) : Runnable {
    /**
     * Builds an [AccessibilityEvent.TYPE_ANNOUNCEMENT] event according to [type] and sends it
     * through the [AccessibilityManager]
     */
    override fun run() {
        // Any type other than 0 or 1 builds the same event as type 1.
        when (type) {
            /**
             * Announce the provided text, setting the event type after obtaining the event
             */
            0 -> {
                // The no-argument obtain() is deprecated, so the event type is set on the returned
                // event instead.
                @Suppress("DEPRECATION")
                val event = AccessibilityEvent.obtain().apply {
                    eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    // Inside apply, this.text is the event's text list, so the announcer's own
                    // text needs the labelled this.
                    this.text.add(this@AccessibilityAnnouncer.text)
                }
                // sendAccessibilityEvent throws IllegalStateException when accessibility is
                // disabled, so run only while it is enabled.
                manager.sendAccessibilityEvent(event)
            }
            /**
             * Announce the provided text, also setting it as the event's content description
             */
            1 -> {
                val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                event.text.add(text)
                event.contentDescription = text
                manager.sendAccessibilityEvent(event)
            }
            else -> {
                val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                event.text.add(text)
                event.contentDescription = text
                manager.sendAccessibilityEvent(event)
            }
        }
    }
}
