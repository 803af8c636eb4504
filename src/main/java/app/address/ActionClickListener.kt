/*
 * Handles clicks for address-form widgets, choosing behaviour by the mode fixed at construction.
 * The dropdown modes, and any unknown mode, open the suggestion list of an AutoCompleteTextView,
 * unwrapping a TextInputLayout to its inner edit text first. The two delivery modes open system
 * settings screens for the app's own package, starting them only when the intent resolves to an
 * activity.
 */
package app.address

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.AutoCompleteTextView
import app.build.FeatureFlags
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.utils.CommonUtils

class ActionClickListener(val mode: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            MODE_COUNTRY_NAME -> {
                // A click on the outer TextInputLayout is routed to its edit text; any other view
                // must itself be an AutoCompleteTextView or the cast throws ClassCastException.
                val span: AutoCompleteTextView = if (v is TextInputLayout) {
                    v.editText as AutoCompleteTextView
                } else {
                    v as AutoCompleteTextView
                }
                span.showDropDown()
            }
            MODE_COUNTRY_CODE -> {
                val textView: AutoCompleteTextView = if (v is TextInputLayout) {
                    v.editText as AutoCompleteTextView
                } else {
                    v as AutoCompleteTextView
                }
                textView.showDropDown()
            }
            MODE_DELIVERY_NOTIFICATION -> {
                val context1 = v.context
                val intent1 = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent1.putExtra(Settings.EXTRA_APP_PACKAGE, context1.packageName)
                // Skipping startActivity when nothing resolves avoids ActivityNotFoundException on
                // devices without this settings screen.
                if (CommonUtils.resolveExportedActivity(intent1, context1.packageManager) != null) {
                    context1.startActivity(intent1)
                }
            }
            MODE_DELIVERY_EXACT_ALARM -> {
                val context = v.context
                // With the flag off, a click in this mode does nothing.
                if (FeatureFlags.exactAlarms) {
                    val intent = Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + context.packageName)
                    )
                    if (CommonUtils.resolveExportedActivity(intent, context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
            else -> {
                // Uses the same unwrapping as the dropdown modes, so an unknown mode behaves like
                // MODE_COUNTRY_NAME.
                val target: View? = if (v is TextInputLayout) v.editText else v
                (target as AutoCompleteTextView).showDropDown()
            }
        }
    }

    companion object {
        const val MODE_COUNTRY_NAME: Int = 0
        const val MODE_COUNTRY_CODE: Int = 1
        const val MODE_DELIVERY_NOTIFICATION: Int = 2
        const val MODE_DELIVERY_EXACT_ALARM: Int = 3
    }
}
