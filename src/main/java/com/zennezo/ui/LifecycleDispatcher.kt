/*
 * Routes the resume and destroy events of one lifecycle to one of three targets chosen by kind: 0
 * means a MainBottomNavController, 1 an ActivityLinkHandler, and any other value a
 * FragmentLinkHandler. The target must have the type its kind names, or the cast throws
 * ClassCastException.
 */
package com.zennezo.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.linkpreview.model.ActivityLinkHandler
import app.linkpreview.model.FragmentLinkHandler

class LifecycleDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val controller = target as MainBottomNavController
                // Re-applies the activity's current account to the controller's config each time
                // the screen resumes.
                controller.config.setAccount(controller.activityRef.account)
            }
            1 -> (target as ActivityLinkHandler).register()
            else -> (target as FragmentLinkHandler).register()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val controller = target as MainBottomNavController
                // Each of the controller's three listeners is removed from the source it was
                // registered with, and the config is also released.
                controller.config.also {
                    it.observers.unregister(controller.fifthListener)
                    it.release()
                }
                controller.dataStore.also {
                    it.logger.unregister(controller.sixthListener)
                }
                controller.prefs.also {
                    LocalBroadcastManager.getInstance(it.context).unregisterReceiver(controller.seventhListener)
                }
            }
            1 -> (target as ActivityLinkHandler).unregister()
            else -> (target as FragmentLinkHandler).unregister()
        }
    }
}
