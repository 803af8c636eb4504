/*
 * Shows a bottom sheet with a group name, a title and a list built from the "iabIllustrations"
 * array of illustrationData. When the view is created, it first reads the stored vendor JSON from
 * shared preferences, using the active profile's store when multi-profile is enabled. It parses
 * that JSON together with the shared companion pcData into the detail UI properties, then styles
 * the header, back button and texts and attaches the list adapter. Callers set illustrationData,
 * otPublishersHeadlessSDK and Companion.pcData before showing the sheet. The back button dismisses
 * it.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import app.color.AccessibilityLabels
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.menu.n_2
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
import com.lansano.otpublishers.headless.cmp.d_2
import com.lansano.otpublishers.headless.cmp.ui.datamodels.a_2
import com.zennezo.ui.feeding.FeedCallbacks
import app.json.JsonMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.CommonUtils
import app.ad.webbridge.MediaSupport

internal class IllustrationDetailsFragment : BottomSheetDialogFragment(), View.OnClickListener {
    @JvmField
    var context: Context? = null
    @JvmField
    var illustrationData: JSONObject? = null
    @JvmField
    var illustrationsUIProperty: DetailUIProperty? = null
    @JvmField
    var otConfiguration: OTConfiguration? = null
    /**
     * Only assigned when pcData.k is non-null, so readers must check isInitialized first, as the
     * styling block does.
     */
    lateinit var pcUIProperty: PcUIProperty
    /**
     * Created in onCreateView. onConfigurationChanged and applyTextStyle skip their work while it
     * is still null.
     */
    @JvmField
    var uiUtils: CommonUtils? = null
    @JvmField
    var detailsTextColor: String? = null

    lateinit var illustrationDetailBack: ImageView
    lateinit var illustrationDetails: RecyclerView
    lateinit var vendorDetailHeader: RelativeLayout
    lateinit var vendorDetailContent: RelativeLayout
    lateinit var vdLinearLyt: LinearLayout
    lateinit var iabIllustrationTitle: TextView
    lateinit var iabIllustrationGroupName: TextView
    lateinit var bottomSheetDialog: BottomSheetDialog
    @JvmField
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null

    /**
     * The back image is the only view given this listener, so a click on it closes the sheet.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.img_illustration_details_back) {
            dismiss()
        }
    }

    /**
     * Dialog layout is only readjusted once onCreateView has run and set uiUtils.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (uiUtils != null) {
            CommonUtils.adjustDialogLayout(
                activity,
                bottomSheetDialog
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the instance retained across configuration changes, the fields the caller set
        // (illustrationData, the SDK, the UI properties) survive a rotation.
        retainInstance = true
        // dismiss() does not stop this method, so theming below still runs when the SDK is
        // missing.
        if (otPublishersHeadlessSDK == null) {
            dismiss()
        }
        AppUiHelper.applyOtTheme(
            this,
            activity,
            "OT_IAB_ILLUSTRATION_DETAILS_TAG"
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(com.lansano.otpublishers.headless.UI.TVUI.fragments.a_2(this, 25))
        return dialog
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context = getContext()
        val sdkListData = CommonUtils.resolveMode(
            requireContext(),
            otConfiguration
        )
        val context2: Context = requireContext()
        // Starts with the default-user preferences. The multi-profile branches below may swap in a
        // profile-specific store.
        var sharedPreferences: SharedPreferences? = context2.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        // With multi-profile enabled, the active profile's preferences replace the default ones
        var isProfileEnabled = false
        var preferenceStore: SharedPreferences? = null
        var profilePreferenceDefault: SharedPreferences? = null
        // First branch: when d_2.a holds and the multi-profile flag is set, a profile store is
        // built for the active profile id with the last argument 0.
        if (d_2.a) {
            val sharedPreferences2: SharedPreferences =
                (if (d_2.a) com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context2,
                    ".OT_CMP_DEFAULT_USER",
                    0
                ) else com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context2,
                    "OTT_DEFAULT_USER",
                    0
                )).e()
            if (b_2.z(
                    false,
                    sharedPreferences2,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                isProfileEnabled = true
                val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                preferenceStore = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                    context2,
                    sharedPreferences,
                    activeProfileId,
                    0
                )
            }
        }
        // Second branch: it runs when the first did not enable profiles. It repeats the flag check
        // and builds a store with the last argument 1. When d_2.a is false, this is the only
        // branch that can enable profiles.
        if (!isProfileEnabled) {
            val sharedPreferences3: SharedPreferences =
                (if (d_2.a) com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context2,
                    ".OT_CMP_DEFAULT_USER",
                    0
                ) else com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                    context2,
                    "OTT_DEFAULT_USER",
                    0
                )).e()
            if (b_2.z(
                    false,
                    sharedPreferences3,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                isProfileEnabled = true
                profilePreferenceDefault = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                    context2,
                    sharedPreferences,
                    sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", ""),
                    1
                )
            }
        }
        // Picks the store from whichever branch ran. When multi-profile is off, the default-user
        // preferences stay in use.
        if (d_2.a && isProfileEnabled) {
            sharedPreferences = preferenceStore
        } else if (isProfileEnabled) {
            sharedPreferences = profilePreferenceDefault
        }
        // An empty or missing vendor string skips parsing entirely. The illustration and page
        // properties then keep whatever values they already had.
        val string = sharedPreferences!!.getString("OT_CMP_VENDOR_DATA", "")
        if (string != null && string.length > 0) {
            // A malformed vendor string makes this constructor throw JSONException, which the try
            // block further down does not cover.
            val vendorJson = JSONObject(string)
            val context3: Context = requireContext()
            val cmpDataProvider = n_2(context3, 6)
            AccessibilityLabels(
                sdkListData,
                context3
            )
            val context4: Context? = context
            // The companion pcData must be set whenever vendor data is stored; otherwise this
            // throws NullPointerException.
            val localPcData = pcData!!
            val purposeDisclosureUrl = cmpDataProvider.w()
            val cmpDataParserPublic = com.lansano.otpublishers.headless.cmp.b_2(
                sdkListData,
                context4
            )
            val details = cmpDataParserPublic.d(
                vendorJson,
                true,
                localPcData
            )
            // The parsed details are stored first and then replaced by their merge with the two
            // values from cmpDataProvider. The merged result is what the styling and adapter see.
            localPcData.m = details
            localPcData.m =
                MediaSupport.mergeDetails(
                    purposeDisclosureUrl,
                    details,
                    cmpDataProvider.o()
                )
            illustrationsUIProperty = localPcData.m
            val pcData = Companion.pcData
            // A null k leaves pcUIProperty uninitialized rather than failing.
            pcData?.k?.let { pcUIProperty = it }
        }
        val context6: Context = requireContext()
        // Depending on the check on context6, the layout is inflated either through an inflater
        // from b_2.l with OTSDKTheme or through the plain inflater.
        val view = if (com.lansano.otpublishers.headless.Internal.a_2.y(context6)) {
            b_2.l(
                context6,
                R.style.OTSDKTheme,
                layoutInflater
            )
                .inflate(R.layout.ot_iab_illustration_detail_fragment, viewGroup, false)
        } else {
            layoutInflater.inflate(R.layout.ot_iab_illustration_detail_fragment, viewGroup, false)
        }
        iabIllustrationTitle = view.findViewById(R.id.iab_illustration_title)
        iabIllustrationGroupName = view.findViewById(R.id.iab_illustration_group_name)
        vendorDetailHeader = view.findViewById(R.id.iab_illustration_detail_header)
        vendorDetailContent = view.findViewById(R.id.vendor_detail_content_relative_layout)
        illustrationDetailBack = view.findViewById(R.id.img_illustration_details_back)
        vdLinearLyt = view.findViewById(R.id.vd_lin_lyt)
        illustrationDetails = view.findViewById(R.id.iab_illustration_detail_rv)
        val illustrationPcData = pcData
        if (illustrationPcData != null) {
            // Applies the right-to-left setting carried in pcData.a to the inflated view, but only
            // when pcData exists.
            FeedCallbacks.setLayoutRtl(
                view,
                "IabIllustrations",
                illustrationPcData.a
            )
        }
        uiUtils = CommonUtils(12)
        // Only JSONException is caught here. An unparseable colour string in Color.parseColor
        // throws IllegalArgumentException, which passes through.
        try {
            val illustrationUIProperty = illustrationsUIProperty
            if (illustrationUIProperty != null) {
                illustrationUIProperty.descriptionProperty.textColor?.let { detailsTextColor = it }
                // One background colour is applied to the content, the header and the linear
                // layout, so all three match.
                if (illustrationUIProperty.backgroundColor != null) {
                    val backgroundColor = Color.parseColor(illustrationUIProperty.backgroundColor)
                    vendorDetailContent.setBackgroundColor(backgroundColor)
                    vendorDetailHeader.setBackgroundColor(backgroundColor)
                    vdLinearLyt.setBackgroundColor(backgroundColor)
                }
                illustrationUIProperty.backButtonProperty.let { backButton ->
                    (backButton.color as String?)?.let { backColor ->
                        illustrationDetailBack.setColorFilter(Color.parseColor(backColor))
                    }
                    illustrationDetailBack.contentDescription = backButton.getContentDescription()
                }
                // Title and group-name styling is applied only when a page UI property was found
                // in the parsed data.
                val localPcUIProperty = if (this::pcUIProperty.isInitialized) pcUIProperty else null
                if (localPcUIProperty != null) {
                    val pcTitleStyle = localPcUIProperty.z
                    val pcGroupNameStyle = localPcUIProperty.itemTitleProperty
                    applyTextStyle(iabIllustrationTitle, pcTitleStyle)
                    applyTextStyle(iabIllustrationGroupName, pcGroupNameStyle)
                }
            }
        } catch (exception: JSONException) {
            b_2.w(
                "Error while applying styles to Illustration details, err : ",
                exception.message,
                "OneTrust"
            )
        }
        if (illustrationData != null) {
            // optString returns an empty string when "groupName" is absent, so the header is
            // cleared rather than left unchanged.
            val groupName = illustrationData!!.optString("groupName")
            iabIllustrationGroupName.text = groupName
            ViewCompat.setAccessibilityHeading(iabIllustrationGroupName, true)
            val illustrationArray =
                if (illustrationData!!.has("iabIllustrations")) illustrationData!!.getJSONArray("iabIllustrations") else null
            val localPcData2 = pcData
            if (localPcData2 != null && localPcData2.e != null) {
                iabIllustrationTitle.text = localPcData2.e
                ViewCompat.setAccessibilityHeading(iabIllustrationTitle, true)
            }
            // The adapter is built when the array has entries or when pcData.j is true. For
            // example, a group with no "iabIllustrations" key and j false gets no adapter and
            // shows an empty list.
            if (!JsonMapper.isEmptyArray(illustrationArray) || (localPcData2 != null && localPcData2.j)) {
                val array = illustrationArray ?: JSONArray()
                val context5: Context? = context
                if (context5 != null) {
                    val details = illustrationsUIProperty
                    // Both the parsed detail properties and pcData are required. If either is
                    // missing, the list stays without an adapter.
                    if (details != null && localPcData2 != null) {
                        details.let { detailUiProps ->
                            b_2.v(illustrationDetails)
                            val textColor = detailsTextColor ?: "#000000"
                            val illustrationAdapter = com.lansano.otpublishers.headless.UI.adapter.d_2(
                                context5,
                                array,
                                textColor,
                                detailUiProps,
                                otConfiguration,
                                details,
                                localPcData2
                            )
                            illustrationDetails.adapter = illustrationAdapter
                        }

                    }
                }
            }
        }
        // Registered after all styling, so a click goes to onClick, which dismisses the sheet.
        illustrationDetailBack.setOnClickListener(this)
        return view
    }

    /**
     * Does nothing unless the text colour is non-empty. Alignment, size and font are all applied
     * inside that check, so a property without a colour leaves the view fully unstyled.
     */
    fun applyTextStyle(textView: TextView?, textProperty: TextProperty) {
        if (textView != null) {
            textProperty.textColor?.takeIf { it.isNotEmpty() }?.let { textColor ->
                textView.setTextColor(Color.parseColor(textColor))
                CommonUtils.setTextAttribute(
                    textView,
                    textProperty.textAlignment
                )
                // The font value is read as a number with the TextView's default unit of sp; "14"
                // gives 14f. A non-numeric value throws NumberFormatException.
                textProperty.fontProperty.value?.takeIf { it.isNotEmpty() }?.let { fontSize ->
                    textView.textSize = fontSize.toFloat()
                }
                // The font is applied only after onCreateView has created uiUtils.
                if (uiUtils != null) {
                    CommonUtils.applyFont(
                        textView,
                        textProperty.fontProperty,
                        otConfiguration
                    )
                }
            }
        }
    }

    companion object {
        @JvmField
        var pcData: a_2? = null

    }
}
