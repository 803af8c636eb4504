/*
 * Settings screen with delete account and log out buttons. Delete records a tracking event and
 * opens DeleteAccountActivity. Log out shows a confirmation dialog, and when a result arrives with
 * the logout request code, the loader keyed by SETTINGS_LOADER_ID is started with the current
 * account through the shared loader callbacks. When the view is created, the main settings loader
 * is restarted with an ActionFunction, and the logout button is enabled only while an account is
 * present. Tracking label, page and category all come from the parent screen's tracking data.
 */
package com.zennezo.ui.fragment

import app.dispatch6.ActionFunction
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import com.zennezo.R
import com.zennezo.ui.DeleteAccountActivity
import com.zennezo.ui.NavigationUtils
import app.dialog2.ResultCallback
import app.dialog2.BaseDialogFragment
import app.consent.util.IntentActions
import app.tracking4.ScreenSourceContext

class SettingsFragment3 : BaseFragment(), ResultCallback, View.OnClickListener {
    /**
     * A single callbacks object serves both the main settings loader and the logout loader.
     */
    private val loaderCallbacks = MultiCallbacks(this, CB_SETTINGS)
    var logoutButton: View? = null

    override fun getTrackingInfo(): ScreenSourceContext =
        ScreenSourceContext(parentTrackingInfo).apply {
            subSource = "settings"
        }

    /**
     * Cancelling the logout dialog needs no action, so no loader is started.
     */
    override fun onResultCancelled(requestCode: Int, args: Bundle?) {
    }

    override fun getLabel(): String? = parentTrackingId

    override fun getText2(): String? = parentPageViewId

    override fun getCategory(): String? = parentScreenKey

    override fun onClick(v: View) {
        val id = v.id
        val context = v.context
        if (id == R.id.delete_account_btn) {
            // The event carries the screen params built from this fragment's parent category and
            // page id.
            tracker.dispatchEvent(
                null,
                "Delete_account_tap",
                tracker.buildScreenParams(getCategory(), getText2()),
            )

            startActivity(Intent(context, DeleteAccountActivity::class.java))
        } else if (id == R.id.logout_btn) {
            val fragmentManager = childFragmentManager
            // Checking for an existing fragment tagged "logout" keeps repeated taps from stacking
            // several dialogs.
            if (fragmentManager.findFragmentByTag("logout") == null) {
                val dialogFragment = BaseDialogFragment()
                dialogFragment.arguments = Bundle().apply {
                    // REQUEST_LOGOUT is stored as the dialog type, and onResultReceived compares
                    // its callbacks id with the same constant.
                    putInt(BaseDialogFragment.DIALOG_TYPE_KEY, REQUEST_LOGOUT)
                    putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.log_out_prompt_title))
                    putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.log_out_prompt_description))
                    putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(R.string.dialog_button_cancel))
                    putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.dialog_button_logout))
                }
                dialogFragment.show(fragmentManager, "logout")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.delete_account_btn)
            .setOnClickListener(this)
        logoutButton = view.findViewById<View>(R.id.logout_btn).also {
            it.setOnClickListener(this)
            // Without an account the button starts disabled, so the logout dialog cannot be
            // opened.
            it.isEnabled = account != null
        }
        // The main settings loader is restarted on each view creation rather than reused, with
        // CB_MAIN_DATA wrapped in an ActionFunction for this fragment.
        NavigationUtils.restartLoaderWithAction(
            LoaderManager.getInstance(this),
            MAIN_SETTINGS_LOADER_ID,
            loaderCallbacks,
            ActionFunction(this, CB_MAIN_DATA),
        )
    }

    override fun onResultReceived(callbacksId: Int, args: Bundle?) {
        if (callbacksId == REQUEST_LOGOUT) {
            val account = account
            // No loader starts without an account, and none starts if a loader with this id
            // already exists, so a second confirmation does not launch another.
            if (account != null) {
                val manager = LoaderManager.getInstance(this)
                if (manager.getLoader<Any>(SETTINGS_LOADER_ID) == null) {
                    val loaderArgs = Bundle(1)
                    loaderArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
                    manager.initLoader(SETTINGS_LOADER_ID, loaderArgs, loaderCallbacks)
                }
            }
        }
    }

    private companion object {
        const val CB_SETTINGS = 16
        const val CB_MAIN_DATA = 11
        const val REQUEST_LOGOUT = 16
        const val SETTINGS_LOADER_ID = 0
        const val MAIN_SETTINGS_LOADER_ID = 0
    }
}
