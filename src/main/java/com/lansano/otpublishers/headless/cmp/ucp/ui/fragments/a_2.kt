/*
 * Shows a bottom sheet with a consent preference page: a header, an optional summary title and
 * description, a scrolling list of purposes, a powered-by line and a save button. onCreate creates
 * an SDK instance only if fragmentContext was assigned before it runs, and takes the SDK's
 * ucpHandler from it. onCreateView inflates and binds the views, loads the page data for the
 * current context and fills each view from it. The list adapter is built only when a handler
 * exists. The confirm button saves consent and closes the sheet; the close icon and action code 1
 * close it without saving.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.PreferenceCenterData
import com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.d_2
import app.feeding.tooltip.ClickHandler
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.CommonUtils

/**
 * Serves as its own click listener for the confirm and close views, and implements the interface
 * method a(Int) so other code can ask it to close.
 */
class a_2 : BottomSheetDialogFragment(), View.OnClickListener,
    com.lansano.otpublishers.headless.UI.a_2 {

    var bottomSheetDialog: BottomSheetDialog? = null

    var fragmentContext: Context? = null

    var sdk: OTPublishersHeadlessSDK? = null

    var preferenceCenterData: PreferenceCenterData? = null

    lateinit var title: TextView
    lateinit var saveConsentPreferences : Button
    lateinit var recyclerView: RecyclerView
    lateinit var mainText : TextView
    lateinit var mainInfoText : TextView
    lateinit var closeConsentPref : ImageView
    lateinit var headerDivider: View
    lateinit var otPoweredByLogo : TextView
    var uiHelper: CommonUtils? = null

    var ucpHandler: com.lansano.otpublishers.headless.Internal.Helper.g_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps sdk, ucpHandler and the other fields across configuration
        // changes instead of rebuilding them.
        retainInstance = true
        // onCreateView sets fragmentContext only later, so an SDK is created here only when a
        // caller set the context first and supplied no sdk. Otherwise sdk stays null.
        if (fragmentContext != null && sdk == null) {
            sdk = OTPublishersHeadlessSDK(fragmentContext!!)
        }
        if (sdk != null) {
            // The handler is read once. If sdk is assigned after onCreate, ucpHandler stays null
            // and no list adapter is built.
            ucpHandler = sdk!!.ucpHandler
        }
        uiHelper = CommonUtils(12)
        AppUiHelper.applyOtTheme(this, activity, "OT_UC_PURPOSES")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(
            com.lansano.otpublishers.headless.UI.TVUI.fragments.a_2(
                this,
                21
            )
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val currentContext = context
        fragmentContext = currentContext
        // With no context, the bare layout is returned without binding any views or listeners, so
        // the lateinit view fields stay uninitialized and nothing below runs.
        if (currentContext == null) {
            return inflater.inflate(
                R.layout.ot_fragment_preference_center,
                container,
                false
            )
        }
        // Themed inflater when the SDK requires it, plain inflater otherwise
        val localInflater = if (com.lansano.otpublishers.headless.Internal.a_2.y(
                currentContext
            )
        ) com.lansano.otpublishers.headless.Internal.Helper.b_2.l(
            currentContext,
            R.style.OTBaseTheme,
            inflater
        ) else inflater
        val view = localInflater.inflate(
            R.layout.ot_fragment_preference_center,
            container,
            false
        )
        CommonUtils.prepare(currentContext, null)

        recyclerView = view.findViewById(R.id.rv_pref_centers)
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        title = view.findViewById(R.id.tv_pref_title)
        saveConsentPreferences = view.findViewById(R.id.button_pc_confirm)
        mainText = view.findViewById(R.id.main_text)
        mainInfoText = view.findViewById(R.id.main_info_text)
        closeConsentPref = view.findViewById(R.id.img_phone_close)
        headerDivider = view.findViewById(R.id.header_divider)
        closeConsentPref.setOnClickListener(ClickHandler(this, 20))
        otPoweredByLogo = view.findViewById(R.id.tv_powered_by_logo)

        saveConsentPreferences.setOnClickListener(this)
        closeConsentPref.setOnClickListener(this)

        val ctx = fragmentContext
        if (ctx != null) {
            val ucpData = com.lansano.otpublishers.headless.cmp.b_2.c(ctx)
            this.preferenceCenterData = ucpData
            // Every ucpData read is null-safe, so a missing page leaves the title empty and both
            // summary views hidden.
            title.text = ucpData?.pageHeader
            title.setTextColor(Color.DKGRAY)

            val mainTextProperty = ucpData?.summaryTitleProperty
            // Shown only when the property exists and its show flag equals "true" ignoring case.
            // For example, "TRUE" shows the text, while "yes" or a null property hides it.
            mainText.visibility = if (mainTextProperty != null && mainTextProperty.show.equals("true", ignoreCase = true)) TextView.VISIBLE else TextView.GONE
            mainText.setTextColor(Color.DKGRAY)
            // uiHelper is set in onCreate, so this is normally applied. Text is set even when the
            // view is hidden.
            if (uiHelper != null) CommonUtils.applyText(ctx, mainText, mainTextProperty?.text)

            val mainInfoTextProperty = ucpData?.summaryDescriptionProperty
            mainInfoText.visibility = if (mainInfoTextProperty != null && mainInfoTextProperty.show.equals("true", ignoreCase = true)) TextView.VISIBLE else TextView.GONE
            mainInfoText.setTextColor(Color.DKGRAY)
            if (uiHelper != null) CommonUtils.applyText(ctx, mainInfoText, mainInfoTextProperty?.text)

            // Visible only when showOTLogo is exactly true. A null ucpData or a null flag hides
            // it.
            otPoweredByLogo.visibility = if (ucpData?.showOTLogo == true) TextView.VISIBLE else TextView.GONE
            otPoweredByLogo.setText(requireContext().getString(R.string.power_by_logo_txt_preference_center))

            // Hidden only for a present but empty purposes list. A null list keeps the divider
            // visible.
            if (ucpData != null && ucpData.purposes?.isEmpty() == true) {
                headerDivider.visibility = View.GONE
            }

            // Without a handler the adapter is null, and setAdapter(null) leaves the list showing
            // no rows.
            val adapter = ucpHandler?.let {
                d_2(
                    ctx,
                    ucpData,
                    this,
                    it
                )
            }
            recyclerView.setAdapter(adapter)

            // Button colours and label are fixed here and do not come from the page data.
            saveConsentPreferences.background.setTint(this.resources.getColor(R.color.app_spin_color))
            saveConsentPreferences.setTextColor(this.resources.getColor(R.color.white))
            saveConsentPreferences.text = "Save My Choices"
        }

        return view
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.button_pc_confirm -> {
                // The label passed to saveConsent names where the save came from. Dismiss runs
                // only after saveConsent returns.
                sdk!!.saveConsent("UC Preference Center - Confirm")
                dismiss()
            }
            R.id.img_phone_close -> {
                dismiss()
            }
        }
    }

    // Action 1 closes the sheet
    override fun a(actionType: Int) {
        if (actionType == 1) {
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resizes the sheet for the new configuration, using the hosting activity.
        if (uiHelper != null) CommonUtils.resizeDialog(activity, bottomSheetDialog)
    }
}
