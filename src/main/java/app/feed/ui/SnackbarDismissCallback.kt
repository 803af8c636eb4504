/*
 * Records that the LMP prompt is no longer wanted when its snackbar goes away. The flag is written
 * to the default shared preferences reached through LmpPrompt.
 */
package app.feed.ui

import androidx.preference.PreferenceManager
import app.feeding.tooltip.LazyServiceFactory
import app.tasks.LmpPrompt
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zennezo.ui.CustomSnackbar

class SnackbarDismissCallback : BaseTransientBottomBar.BaseCallback<CustomSnackbar>() {
    override fun onDismissed(
            stub: CustomSnackbar,
            event: Int
    ) {
        if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_CONSECUTIVE) {
            // Turn the LMP prompt off unless it was only replaced by another snackbar
            val context = stub.context.applicationContext
            // The application context is used for the preferences, and apply() saves the change in
            // the background without blocking the dismissal.
            val prefs = LmpPrompt(PreferenceManager.getDefaultSharedPreferences(context), LazyServiceFactory(context, 4)).prefs
            prefs.edit().putBoolean("lmp_prompt_enabled", false).apply()
        }
    }
}
