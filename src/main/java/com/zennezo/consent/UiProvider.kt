package com.zennezo.consent

import com.zennezo.ui.BaseActivity

/**
 * Shows consent banner and preferences UI over a [BaseActivity]. Visibility changes of each are
 * reported separately to the listeners registered below, so a listener can react to the banner and
 * the preferences UI independently.
 */
interface UiProvider {
    /**
     * Shows the consent banner on top of the current activity.
     */
    fun showBanner(activity: BaseActivity)

    /**
     * Shows the consent preferences on top of the current activity.
     */
    fun showPreferences(activity: BaseActivity)

    /**
     * Callback that is notified when UI visibility changes.
     */
    interface OnUiVisibilityChangedListener {
        /**
         * Called when the visibility state of the banner UI changes.
         * @param isVisible True if the banner UI is visible.
         */
        fun onBannerUiVisibilityChanged(isVisible: Boolean)

        /**
         * Called when the visibility state of the preferences UI changes.
         * @param isVisible True if the preferences UI is visible.
         */
        fun onPreferencesUiVisibilityChanged(isVisible: Boolean)
    }

    /**
     * Registers a callback to be invoked when consent UI visibility changes.
     *
     * @param listener The callback that will run.
     */
    fun registerUiVisibilityChangedListener(listener: OnUiVisibilityChangedListener)

    /**
     * Unregisters a previous callback.
     * @param listener The callback that should be unregistered.
     */
    fun unregisterUiVisibilityChangedListener(listener: OnUiVisibilityChangedListener)
}
