/*
 * Registration step that asks the user to allow push notifications. On attach it looks up two host
 * callbacks, one for the toolbar and one for the registration session. Creating the view records
 * in shared preferences that this screen was shown, and the icon (plus, for parenting, the
 * description) is picked from the session's content category. The permission result is tracked as
 * a yes or no event, after which showMessage is called on the session host with this fragment's
 * tag. The tracking overrides supply fixed screen, category and page names.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.zennezo.R
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ContentCategory
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.SessionHost
import app.view.insets.setupEdgeToEdge
import app.view.insets.setupToolbarInsets
import app.tasks.NotificationsPrompt
import app.feeding.tooltip.LazyServiceFactory
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager

class PushOptInFragment : BaseFragment() {
    /**
     * Both host references are set in onAttach and are nullable, so every later use goes through a
     * safe call.
     */
    private var toolbarController: ActionBarHelper? = null
    private var registrationStepManager: SessionHost? = null
    /**
     * Bound in onCreateView to the view with id title, which serves as the continue control.
     */
    lateinit var continueBtn: TextView
    private lateinit var description: TextView

    override fun getTrackingInfo(): ScreenSourceContext {
        return ScreenSourceContext(parentTrackingInfo).apply {
            subSource = "registration"
            tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
            section = "registration"
            pageType = "reg_flow"
            pageId = "push_notification_opt_in"
            formPage = "push_notification_opt_in"
            // tag!! throws if the fragment was added without a tag; the form id is null when there
            // is no session host.
            formId = registrationStepManager?.getProperty(tag!!)
        }
    }

    override fun getText2(): String = "Allow_notification_permission"
    override fun getCategory(): String = "Initial_registration"
    override fun getLabel(): String = "6fe4a91df69b49878e70542a14c6ccaf"
    override fun getImageUrl(): String? = CAT_REGISTRATION
    override fun getLink(): String = "push_notification_opt_in"

    override fun onFirstScreenView() {
        tracker.trackScreenView(
            activity,
            "Allow_notification_permission",
            "Initial_registration",
            null
        )
        tracker.trackFormImpression(this, "onboarding")
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // requireCallbackHost is called once per interface, so the toolbar helper and the session
        // host may be different objects.
        toolbarController = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
        registrationStepManager = CommonUtils.requireCallbackHost(this, SessionHost::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_push_opt_in, container, false)
        continueBtn = view.findViewById(R.id.title)
        description = view.findViewById(R.id.description)
        val context = requireContext()
        val applicationContext = context.applicationContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Remember that the push opt-in screen has been shown.
        val editor = NotificationsPrompt(
            applicationContext,
            preferences,
            LazyServiceFactory(applicationContext, 8)
        ).prefs.edit()
        // The flag is written every time the view is created, not only the first time, and apply()
        // saves it to disk asynchronously.
        editor.putBoolean("knrsh_screen_showed", true)
        editor.apply()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarController?.setupToolbar(toolbar)
        // Falls back to PREGNANCY both when there is no session host and when it reports no
        // category.
        val navigation = registrationStepManager?.navigation ?: ContentCategory.PREGNANCY
        val iconView = view.findViewById<ImageView>(R.id.icon)
        // Only PARENTING replaces the description text. The other two categories keep the layout's
        // default description and change only the icon.
        when (navigation) {
            ContentCategory.PREGNANCY -> iconView.setImageResource(R.drawable.vector_icon_push_pregnancy)
            ContentCategory.TTC -> iconView.setImageResource(R.drawable.vector_icon_push_health)
            ContentCategory.PARENTING -> {
                description.setText(R.string.push_optin_parenting_description)
                iconView.setImageResource(R.drawable.vector_icon_push_parenting)
            }
        }
        // The continue tap is routed through ViewClickDispatcher with code 17 rather than handled
        // in this class.
        continueBtn.setOnClickListener(ViewClickDispatcher(this, 17))
    }

    override fun onChildPermissionsResult(
        requestCode: Int, permissions: Array<String>?, grantResults: IntArray?
    ) {
        // firstOrNull makes a null or empty result array count as denied, so exactly one of the
        // two events is sent on every call.
        val granted = grantResults?.firstOrNull() == PackageManager.PERMISSION_GRANTED

        if (granted) {
            tracker.dispatchEvent(
                null,
                "Notification_permissions_yes",
                tracker.buildScreenParams(
                    "Initial_registration",
                    "Allow_notification_permission"
                )
            )
        } else {
            tracker.dispatchEvent(
                null,
                "Notification_permissions_no",
                tracker.buildScreenParams(
                    "Initial_registration",
                    "Allow_notification_permission"
                )
            )
        }


        // Called whichever way the user answered, once the matching event has been dispatched.
        registrationStepManager?.showMessage(tag)
    }

    /**
     * Insets are applied separately to the toolbar and to the scroll view.
     */
    override fun applyInsets(view: View) {
        setupToolbarInsets(view.findViewById(R.id.toolbar))
        setupEdgeToEdge(view.findViewById(R.id.scroll_view))
    }

    companion object {
        const val CAT_REGISTRATION = "registration"
    }
}
