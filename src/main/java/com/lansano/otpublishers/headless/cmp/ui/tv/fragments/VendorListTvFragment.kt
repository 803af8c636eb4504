package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import accessibility.AccessibilityHelper
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.cmp.CmpDataHelper
import com.bumptech.glide.c_2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.EventSink
import com.lansano.otpublishers.headless.Internal.Helper.HelperUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceMigrator
import com.lansano.otpublishers.headless.Internal.Preferences.c_2 as PreferenceStore
import com.lansano.otpublishers.headless.Internal.Preferences.a_2 as ProfilePreferences
import com.lansano.otpublishers.headless.Internal.profile.b_2
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.adapter.GoogleVendorListAdapter
import com.lansano.otpublishers.headless.UI.TVUI.adapter.IabVendorListAdapter
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataManager
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.GroupProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.UI.fragment.PostedTask
import com.lansano.otpublishers.headless.cmp.CmpMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.consent.ConsentUiReader
import textutils.StringUtils
import themes.ThemedContextWrapper
import uiutils.TvUiUtils

/**
 * TV vendor list screen.
 *
 */
class VendorListTvFragment : BottomSheetDialogFragment(), View.OnKeyListener,
    OTVendorUtils.ItemListener, View.OnFocusChangeListener {

    /**
     * Set in onCreate from the hosting activity and used afterwards as the Context for
     * preferences, theming, adapters and system services.
     */
    lateinit var activityContext: FragmentActivity
    /**
     * Source of vendor lists and vendor details. Every path that builds an adapter or a details
     * fragment checks it for null first and skips the work when it is missing.
     */
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    /**
     * When present, consent actions are handed to it through handleAction. When null,
     * sendConsentAction closes the screen itself.
     */
    var tvContainerFragment: TvContainerFragment? = null
    /**
     * Passed to each details fragment as its eventListener and to TvUiUtils.closeWithAction when
     * the screen closes.
     */
    var eventSink: EventSink? = null
    lateinit var vendorList: RecyclerView
    var tvDataManager: TvDataManager? = null
    lateinit var vlMainLyt: RelativeLayout
    lateinit var pcButtonLyt: LinearLayout
    lateinit var vlBack: ImageView
    /**
     * Purpose ids chosen in the purpose filter dialog. A non-empty map counts as an applied filter
     * for the filter icon, see isFilterApplied.
     */
    var selectedPurposes: HashMap<String, String>? = HashMap()
    /**
     * Kept in step with selectedPurposes by updatePurposeFilter. It decides whether
     * showFirstVendorDetail asks otVendorUtils for purpose-filtered vendors.
     */
    var isPurposeFilterApplied: Boolean = false
    /**
     * Required by both setup methods. Without it neither adapter is created and the list stays
     * empty.
     */
    var otVendorUtils: OTVendorUtils? = null
    /**
     * Only one of the two adapters is attached to vendorList at a time, the one that matches
     * vendorType. The other may still hold a stale instance.
     */
    var iabVendorAdapter: IabVendorListAdapter? = null
    var googleVendorAdapter: GoogleVendorListAdapter? = null
    lateinit var buttonDivider: View
    lateinit var tabButtonDivider: View
    lateinit var vlTitle: TextView
    lateinit var vendorDetailTVFragment: VendorDetailTVFragment
    lateinit var btnVlConfirm: Button
    lateinit var btnVlAccept: Button
    lateinit var btnVlReject: Button
    lateinit var filterAlphabetAF: Button
    lateinit var filterAlphabetGL: Button
    lateinit var filterAlphabetMR: Button
    lateinit var filterAlphabetSZ: Button
    lateinit var buttonTab: Button
    lateinit var vlFilter: ImageButton
    /**
     * Alphabet range keys such as "A_F" that are currently toggled on. The same list object is
     * handed to the active adapter as its alphabetFilters before each re-filter.
     */
    var selectedFilters: ArrayList<String>? = null
    /**
     * The range that focusSelectedAlphabet moves focus to. onCreate sets it to "A_F" and
     * onAlphabetFilterClick changes it as ranges are toggled.
     */
    var lastSelectedFilter: String? = null

    // to identify vendor type -> iab, google
    var vendorType: String = "iab"
    /**
     * Set true by both clearFocusOnDetails methods. While true, the up key on the bottom buttons
     * asks the current details fragment for focus instead of refreshing the list.
     */
    var detailsFocusPending: Boolean = false
    lateinit var vlCloseIconLabel: TextView

    lateinit var vlCloseIcon: ImageButton
    lateinit var btnClose: Button
    /**
     * Position passed to the last showVendorDetails call. It is recorded even when the vendor id
     * is empty and no details are shown.
     */
    var selectedPosition = 0

    /**
     * Parsed in onCreate from the UI config and the vendor JSON. It stays null when no config
     * loads, and the screen then uses no titles, labels or filter visibility from it.
     */
    var groupProperty: GroupProperty? = null

    /**
     * These four views are revealed only when AccessibilityHelper enables focus redirection. Each
     * one gets a FocusForwardListener with its own selector number, 0 to 3.
     */
    lateinit var focusRedirectorViewForRVItems: View
    lateinit var leftFocusRedirectorViewForDetailsPage: View
    lateinit var rightFocusRedirectorViewForDetailsPage: View
    lateinit var filterFocusRedirectorView: View

    lateinit var googleVendorDetailTVFragment: VendorDetailsTvFragment
    /**
     * Colors, labels and button styles for the whole screen. Most styling and accessibility text
     * is skipped when it is null.
     */
    var pcUIProperty: PcUIProperty? = null

    /**
     * Resolves the activity, the UI models and the vendor JSON before any view exists, so
     * onCreateView can style and fill the screen from groupProperty and pcUIProperty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment with no activity dismisses itself. activityContext is left unassigned on that
        // path.
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            activityContext = fragmentActivity
        } else {
            this.dismiss()
        }

        // Null-safe: pcUIProperty stays null when CmpDataHelper returns no PC data.
        this.pcUIProperty = CmpDataHelper.loadPcData(activityContext)?.pcUIProperty

        val context: Context = activityContext
        val compliance = CmpDataHelper.loadUiConfig(context)

        // pick the preferences of the active profile when multi profile is enabled
        val defaultPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        // Chooses the preferences that hold vendor data. In CMP mode with the multi-profile flag
        // on, a profile view with mode 0 is built. Outside CMP mode with the flag on in the OTT
        // store, mode 1 is used. In every other case the default file is used.
        val cmpMode = CmpMode.enabled
        var profileEnabled = true
        var cmpProfilePreferences: SharedPreferences? = null
        var ottProfilePreferences: SharedPreferences? = null
        // The flag is read through PreferenceStore from the CMP store when cmpMode is true and
        // from the OTT store otherwise, and "OT_ENABLE_MULTI_PROFILE" defaults to false when
        // absent.
        if (cmpMode && HelperUtils.readBoolean(
                false,
                (if (cmpMode) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            // An empty string is passed on when no active profile id has been stored.
            val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log(3, "OTCMP", "activeprofileId = $profileId")
            cmpProfilePreferences = ProfilePreferences(context, defaultPreferences, profileId, 0)
        } else if (HelperUtils.readBoolean(
                false,
                (if (CmpMode.enabled) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            // Reached only when cmpMode is false, because with cmpMode true this repeat read sees
            // the same flag that just failed. Example: CMP off and the OTT flag true leads here
            // with mode 1.
            val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            ottProfilePreferences = ProfilePreferences(context, defaultPreferences, profileId, 1)
        } else {
            // Neither branch enabled profiles, so the default CMP preferences remain the source
            // below.
            profileEnabled = false
        }
        // Falls back to defaultPreferences. Whichever branch set profileEnabled true also filled
        // the matching profile preferences, which the non-null assertion on the next read relies
        // on.
        var sharedPreferences: SharedPreferences? = defaultPreferences
        if (CmpMode.enabled && profileEnabled) {
            sharedPreferences = cmpProfilePreferences
        } else if (profileEnabled) {
            sharedPreferences = ottProfilePreferences
        }
        // Stored vendor JSON. "{}" is used when the key is missing, giving an empty object.
        val vendorData = sharedPreferences!!.getString("OT_CMP_VENDOR_DATA", "{}")
        // An empty or null string yields an empty JSONObject. Unparsable text is logged at level 6
        // and also becomes an empty object, so parsing below always gets an object.
        val vendorJson = if (vendorData != null && vendorData.length != 0) {
            try {
                JSONObject(vendorData)
            } catch (e: Exception) {
                OTLogger.log(6, "OTCMP", "Error parsing Vendor json")
                JSONObject()
            }
        } else {
            JSONObject()
        }

        // Without a UI config there is nothing to parse, and groupProperty stays null for the life
        // of the fragment.
        this.groupProperty = if (compliance != null) {
            ConsentUiReader(22, context).parseUiProperties(compliance, vendorJson, false)
        } else {
            null
        }

        // Shared TvDataManager instance, passed later to TvUiUtils.closeWithAction.
        this.tvDataManager = TvDataManager.getInstance()

        // The filter list starts empty with "A_F" as the default focus target, which matches the
        // state resetAlphabetFilters returns to.
        this.selectedFilters = ArrayList()
        this.lastSelectedFilter = "A_F"
    }

    /**
     * Attaches a show listener and a dialog key listener, each built with this fragment and a
     * selector number. Their behavior lives in those listener classes.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        setOnShowListener(BottomSheetShowListener(this@VendorListTvFragment, 4))
        setOnKeyListener(DialogKeyListener(this@VendorListTvFragment, 2))
    }

    /**
     * Inflates the layout and binds every control. It styles them only when groupProperty and
     * pcUIProperty are both present, toggles the Google tab from preferences and then fills the
     * list for vendorType.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On TV devices the inflater is cloned with TvFocusTheme so focused controls pick up that
        // theme. Other devices inflate with the fragment's own inflater.
        val vendorListViewForTV = if (OTUtils.isTvDevice(activityContext)) {
            inflater.cloneInContext(
                ThemedContextWrapper(
                    activityContext,
                    R.style.TvFocusTheme
                )
            ).inflate(
                R.layout.vendor_list_tv_layout,
                container,
                false
            )
        } else {
            inflater.inflate(R.layout.vendor_list_tv_layout, container, false)
        }
        // setHasFixedSize lets the RecyclerView skip relayout of itself when adapter contents
        // change. The list scrolls vertically through LinearLayoutManager.
        this.vendorList = vendorListViewForTV.findViewById(R.id.ot_sdk_rv)
        vendorList.setHasFixedSize(true)
        vendorList.layoutManager = LinearLayoutManager(activity)
        vlMainLyt = vendorListViewForTV.findViewById(R.id.ot_layout_main_rl)
        pcButtonLyt = vendorListViewForTV.findViewById(R.id.ot_list_vendor_btn_ll)
        vlBack = vendorListViewForTV.findViewById(R.id.ot_vendor_back_iv)
        vlTitle = vendorListViewForTV.findViewById(R.id.ot_vl_filter_header_tv)
        btnVlConfirm = vendorListViewForTV.findViewById(R.id.ot_confirm_btn)
        btnVlAccept = vendorListViewForTV.findViewById(R.id.ot_allow_all_btn)
        btnVlReject = vendorListViewForTV.findViewById(R.id.ot_reject_all_btn)
        vlFilter = vendorListViewForTV.findViewById(R.id.ot_filtericon)
        filterAlphabetAF = vendorListViewForTV.findViewById(R.id.ot_vl_filter_item_a_f)
        filterAlphabetGL = vendorListViewForTV.findViewById(R.id.ot_vl_filter_item_g_l)
        filterAlphabetMR = vendorListViewForTV.findViewById(R.id.ot_vl_filter_item_m_r)
        filterAlphabetSZ = vendorListViewForTV.findViewById(R.id.ot_vl_filter_item_s_z)
        buttonTab = vendorListViewForTV.findViewById(R.id.ot_tv_google_vendor_title_btn)
        buttonDivider = vendorListViewForTV.findViewById(R.id.ot_vl_filter_items_sv)
        tabButtonDivider = vendorListViewForTV.findViewById(R.id.ot_view_id)
        btnClose = vendorListViewForTV.findViewById(R.id.ot_vl_confirm_header_btn)
        vlCloseIcon = vendorListViewForTV.findViewById(R.id.ot_vl_close_header_iv)
        vlCloseIconLabel = vendorListViewForTV.findViewById(R.id.ot_sdk_vendor_header_title)
        // The four redirector views map to the layout ids ot_tv_btn_allow_all_layout,
        // ot_tv_btn_reject_all_layout, ot_tv_btn_confirm_layout and ot_tv_btn_back_layout. Their
        // field names do not follow those ids.
        focusRedirectorViewForRVItems = vendorListViewForTV.findViewById(R.id.ot_tv_btn_allow_all_layout)
        leftFocusRedirectorViewForDetailsPage = vendorListViewForTV.findViewById(R.id.ot_tv_btn_reject_all_layout)
        rightFocusRedirectorViewForDetailsPage = vendorListViewForTV.findViewById(R.id.ot_tv_btn_confirm_layout)
        filterFocusRedirectorView = vendorListViewForTV.findViewById(R.id.ot_tv_btn_back_layout)

        // With focus redirection on, the redirectors become focusable targets. Moving left from
        // the three consent buttons or the tab lands on ot_tv_btn_confirm_layout, which is
        // rightFocusRedirectorViewForDetailsPage.
        if (AccessibilityHelper.isFocusRedirectEnabled(activityContext)) {
            focusRedirectorViewForRVItems.visibility = View.VISIBLE
            rightFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
            leftFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
            filterFocusRedirectorView.visibility = View.VISIBLE
            btnVlConfirm.setNextFocusLeftId(R.id.ot_tv_btn_confirm_layout)
            btnVlAccept.setNextFocusLeftId(R.id.ot_tv_btn_confirm_layout)
            btnVlReject.setNextFocusLeftId(R.id.ot_tv_btn_confirm_layout)
            buttonTab.setNextFocusLeftId(R.id.ot_tv_btn_confirm_layout)
        }
        // Every control that onKey or onFocusChange handles by id has to be registered here. A
        // control left out ignores both its key presses and its focus styling.
        vlBack.setOnKeyListener(this)
        btnVlReject.setOnKeyListener(this)
        btnVlAccept.setOnKeyListener(this)
        btnVlConfirm.setOnKeyListener(this)
        vlFilter.setOnKeyListener(this)
        filterAlphabetAF.setOnKeyListener(this)
        filterAlphabetGL.setOnKeyListener(this)
        filterAlphabetMR.setOnKeyListener(this)
        filterAlphabetSZ.setOnKeyListener(this)
        buttonTab.setOnKeyListener(this)
        vlBack.onFocusChangeListener = this
        btnVlReject.onFocusChangeListener = this
        btnVlAccept.onFocusChangeListener = this
        btnVlConfirm.onFocusChangeListener = this
        vlFilter.onFocusChangeListener = this
        filterAlphabetAF.onFocusChangeListener = this
        filterAlphabetGL.onFocusChangeListener = this
        filterAlphabetMR.onFocusChangeListener = this
        filterAlphabetSZ.onFocusChangeListener = this
        buttonTab.onFocusChangeListener = this
        btnClose.onFocusChangeListener = this
        btnClose.setOnKeyListener(this)
        vlCloseIcon.setOnKeyListener(this)
        vlCloseIcon.onFocusChangeListener = this
        // Each FocusForwardListener carries a distinct selector number, 0 to 3, so one listener
        // class can serve all four redirectors.
        focusRedirectorViewForRVItems.onFocusChangeListener = FocusForwardListener(this, 0)
        rightFocusRedirectorViewForDetailsPage.onFocusChangeListener = FocusForwardListener(this, 1)
        leftFocusRedirectorViewForDetailsPage.onFocusChangeListener = FocusForwardListener(this, 2)
        filterFocusRedirectorView.onFocusChangeListener = FocusForwardListener(this, 3)
        // Styling runs only when both groupProperty and pcUIProperty are non-null. Otherwise every
        // view keeps its layout defaults.
        groupProperty?.let {
            val backgroundColor = it.backgroundColor
            pcUIProperty?.let { uiModel ->
                val cl = uiModel.savePreferencesButtonProperty
                // The save-preferences colors also style the alphabet filters, the filter icon and
                // the tab button, so those controls match the confirm button.
                val buttonColor = cl.backgroundColor
                val buttonTextColor = cl.textColor
                TvUiUtils.applyButtonStyle(
                    cl,
                    btnVlConfirm
                )
                TvUiUtils.applyButtonStyle(
                    uiModel.acceptAllButtonProperty,
                    btnVlAccept
                )
                TvUiUtils.applyButtonStyle(
                    uiModel.rejectAllButtonProperty,
                    btnVlReject
                )
                TvUiUtils.applyButtonStyle(
                    cl,
                    buttonTab
                )
                // The initial filter button colors come from the confirm button's background and
                // text colors, see updateFilterButtons.
                updateFilterButtons(uiModel, buttonColor, buttonTextColor)
                // ui color
                vlMainLyt.setBackgroundColor(c_2.b(Color.BLACK, backgroundColor))
                // The background color passed in here comes from groupProperty, while the list
                // background comes from pcUIProperty.listItemColors.
                pcButtonLyt.setBackgroundColor(c_2.b(Color.BLACK, backgroundColor))
                vendorList.setBackgroundColor(c_2.b(Color.BLACK, uiModel.listItemColors.backgroundColor as String?))
                val tl = uiModel.closeButtonProperty
                // This title text color is reused for the vendor list title, both dividers, the
                // close icon label and the unfocused icon styling.
                val title = pcUIProperty?.titleTextProperty?.textColor as String?
                vlTitle.setTextColor(c_2.b(Color.GRAY, title))
                buttonDivider.setBackgroundColor(c_2.b(Color.GRAY, title))
                tabButtonDivider.setBackgroundColor(c_2.b(Color.GRAY, title))

                // Both icons are first styled as unfocused. onFocusChange restyles them whenever
                // focus moves.
                TvUiUtils.applyIconFocusStyle(
                    false,
                    cl,
                    vlCloseIcon,
                    title
                )
                // The close icon label shares the icon's visibility, so hiding the icon hides its
                // label too.
                vlCloseIcon.visibility = tl.closeIcon.visibility
                vlCloseIconLabel.visibility = vlCloseIcon.visibility
                val vendorListTitle = tl.closeIcon.description()
                // The description overrides the layout text only when the icon is visible and the
                // description is not empty. Otherwise the label keeps its layout text.
                if (vlCloseIcon.visibility == View.VISIBLE && vendorListTitle.length != 0) {
                    vlCloseIcon.contentDescription = vendorListTitle
                    vlCloseIconLabel.text = vendorListTitle
                }
                TvUiUtils.applyIconFocusStyle(
                    false,
                    cl,
                    vlBack,
                    title
                )
                // The back icon is always shown, whatever the close icon settings.
                vlBack.visibility = View.VISIBLE
                vlBack.contentDescription = uiModel.backButtonProperty.description()
                vlCloseIconLabel.setTextColor(c_2.b(Color.GRAY, title))

                // The text close button appears only when its text is set. showAsLink then picks
                // link styling on the page background instead of button styling.
                val closeButtonText = tl.buttonProperty.text
                if (!OTUtils.isNullOrEmpty(closeButtonText)) {
                    btnClose.text = closeButtonText
                    btnClose.visibility = View.VISIBLE
                    if (!tl.showAsLink) {
                        TvUiUtils.applyButtonStyle(
                            tl.buttonProperty,
                            btnClose
                        )
                    } else {
                        TvUiUtils.applyLinkStyle(
                            btnClose, tl.buttonProperty.textColor,
                            backgroundColor
                        )
                    }
                }
            }
        }
        try {
            vlTitle.visibility = View.VISIBLE
            // Hides the divider only when both accept and reject are gone. Example: accept GONE
            // and reject VISIBLE keeps the divider visible.
            if (btnVlAccept.visibility == View.GONE) {
                buttonDivider.visibility = if (btnVlReject.visibility == View.GONE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                buttonDivider.visibility = View.VISIBLE
            }

            // The active profile is resolved again here, now against the OTT default file, to find
            // where the Google-vendors flag is read.
            val context: Context = activityContext
            val ottPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER",
                0
            )
            val cmpMode = CmpMode.enabled
            val profileEnabled: Boolean
            var cmpProfilePreferences: SharedPreferences? = null
            var ottProfilePreferences: SharedPreferences? = null
            // This copy reads the flag as a string through StringUtils.isTrue with "false" as
            // default. It covers three cases: CMP with flag, flag off, or the OTT profile (mode
            // 1).
            if (cmpMode && StringUtils.isTrue(
                    (if (cmpMode) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                )
            ) {
                val profileId = ottPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(3, "OTCMP", "activeprofileId = $profileId")
                cmpProfilePreferences = ProfilePreferences(context, ottPreferences, profileId, 0)
                profileEnabled = true
            } else if (!StringUtils.isTrue(
                    (if (CmpMode.enabled) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                )
            ) {
                // With profiles off, ottPreferences becomes the source of the Google vendors flag
                // below.
                profileEnabled = false
            } else {
                val profileId = ottPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                ottProfilePreferences = ProfilePreferences(context, ottPreferences, profileId, 1)
                profileEnabled = true
            }

            // copy the default CMP preferences to the active profile preferences
            val cmpPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER",
                0
            )
            // When multi-profile is on, a PreferenceMigrator is built from the CMP default file to
            // the active profile's file. The file name uses a "OT_CMP_USER." prefix in CMP mode
            // and "OTT_USER_" otherwise.
            val cmpModeForProfile = CmpMode.enabled
            if (cmpModeForProfile && StringUtils.isTrue(
                    (if (cmpModeForProfile) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                )
            ) {
                val profileId = cmpPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(3, "OTCMP", "activeprofileId = $profileId")
                val resolver = b_2(context)
                // The profile file suffix is resolver.p's result for the id, or resolver.o()'s
                // result when p returns null.
                val profileName = resolver.p(profileId)
                val profilePreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_USER.${profileName ?: resolver.o()}",
                    0
                )
                PreferenceMigrator(cmpPreferences, profilePreferences)
            } else if (StringUtils.isTrue(
                    (if (CmpMode.enabled) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                )
            ) {
                val profileId = cmpPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                val resolver = b_2(context)
                val profileName = resolver.p(profileId)
                val profilePreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OTT_USER_${profileName ?: resolver.o()}",
                    0
                )
                PreferenceMigrator(cmpPreferences, profilePreferences)
            }

            // Reads "OT_GOOGLE_VENDORS_ENABLED_STATE" from the preferences chosen above. The
            // default is false, so the tab stays hidden when the flag was never stored.
            val googleVendorsEnabled = (if (CmpMode.enabled && profileEnabled) cmpProfilePreferences
            else if (profileEnabled) ottProfilePreferences
            else ottPreferences)!!.getBoolean("OT_GOOGLE_VENDORS_ENABLED_STATE", false)
            // The tab button and its divider are shown or hidden together.
            if (googleVendorsEnabled) {
                buttonTab.visibility = View.VISIBLE
                tabButtonDivider.visibility = View.VISIBLE
            } else {
                buttonTab.visibility = View.GONE
                tabButtonDivider.visibility = View.GONE
            }

            // Pointing the back icon's up focus at itself keeps the D-pad up key from leaving the
            // top of the screen.
            vlBack.nextFocusUpId = R.id.ot_vendor_back_iv
            // vendorType starts as "iab", so a fresh screen shows IAB vendors. Only "iab" or
            // "google" in any letter case triggers a setup.
            if ("iab".equals(vendorType, ignoreCase = true)) {
                setupIabVendorList()
            }
            if ("google".equals(vendorType, ignoreCase = true)) {
                setupGoogleVendorList()
            }
        } catch (e: JSONException) {
            HelperUtils.logException(
                "error while populating VL fields",
                e.message,
                "TVVendorList"
            )
        }
        return vendorListViewForTV
    }

    /**
     * to identify focus is changed for which button and update its UI like background colors
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Each branch restyles the view that changed focus. The consent buttons use their own
        // button properties, and most other controls use the save-preferences property.
        if (v.id == R.id.ot_confirm_btn) {
            TvUiUtils.applyButtonFocusStyle(
                hasFocus,
                btnVlConfirm,
                pcUIProperty?.savePreferencesButtonProperty
            )
        }
        if (v.id == R.id.ot_reject_all_btn) {
            TvUiUtils.applyButtonFocusStyle(
                hasFocus,
                btnVlReject,
                pcUIProperty?.rejectAllButtonProperty
            )
        }
        if (v.id == R.id.ot_allow_all_btn) {
            TvUiUtils.applyButtonFocusStyle(hasFocus, btnVlAccept, pcUIProperty?.acceptAllButtonProperty)
        }
        // The alphabet filters and the filter icon go through applyFocusStyle, which also
        // refreshes their accessibility text and keeps the selected colors for applied filters.
        if (v.id == R.id.ot_vl_filter_item_a_f) {
            pcUIProperty?.savePreferencesButtonProperty?.let {
                applyFocusStyle(
                    hasFocus,
                    filterAlphabetAF,
                    it
                )
            }
        }
        if (v.id == R.id.ot_vl_filter_item_g_l) {
            pcUIProperty?.savePreferencesButtonProperty?.let {
                applyFocusStyle(
                    hasFocus,
                    filterAlphabetGL,
                    it
                )
            }
        }
        if (v.id == R.id.ot_vl_filter_item_m_r) {
            pcUIProperty?.savePreferencesButtonProperty?.let {
                applyFocusStyle(
                    hasFocus,
                    filterAlphabetMR,
                    it
                )
            }
        }
        if (v.id == R.id.ot_vl_filter_item_s_z) {
            pcUIProperty?.savePreferencesButtonProperty?.let {
                applyFocusStyle(
                    hasFocus,
                    filterAlphabetSZ,
                    it
                )
            }
        }
        if (v.id == R.id.ot_tv_google_vendor_title_btn) {
            pcUIProperty?.savePreferencesButtonProperty?.let {
                TvUiUtils.applyButtonFocusStyle(
                    hasFocus,
                    buttonTab,
                    it
                )
            }
        }
        if (v.id == R.id.ot_filtericon) {
            pcUIProperty?.savePreferencesButtonProperty?.let {
                applyFocusStyle(
                    hasFocus,
                    vlFilter,
                    it
                )
            }
        }
        if (v.id == R.id.ot_vendor_back_iv) {
            // The back icon is styled only when the save-preferences property exists. The title
            // color is used as its icon color.
            val backbutton = pcUIProperty?.savePreferencesButtonProperty
            backbutton?.let {
                TvUiUtils.applyIconFocusStyle(
                    hasFocus,
                    backbutton,
                    vlBack,
                    pcUIProperty?.titleTextProperty?.textColor as String?
                )
            }
        }

        // The text close button follows the same link or button choice made in onCreateView, so
        // its focused look matches its unfocused one.
        if (v.id == R.id.ot_vl_confirm_header_btn) {
            val propertyModel = pcUIProperty
            val model = propertyModel?.closeButtonProperty?.buttonProperty
            if (propertyModel?.closeButtonProperty?.showAsLink == true) {
                model?.let { safeModel ->
                    TvUiUtils.applyLinkFocusStyle(
                        hasFocus,
                        btnClose,
                        safeModel,
                        safeModel.resolveTextColor(),
                        pcUIProperty?.backgroundColor
                    )
                }
            } else {
                TvUiUtils.applyButtonFocusStyle(
                    hasFocus,
                    btnClose,
                    model
                )
            }
        }
        if (v.id == R.id.ot_vl_close_header_iv) {
            pcUIProperty?.savePreferencesButtonProperty?.let { model ->
                TvUiUtils.applyIconFocusStyle(
                    hasFocus,
                    model,
                    vlCloseIcon,
                    pcUIProperty?.titleTextProperty?.textColor as String?
                )
            }
        }
    }

    /**
     * OTVendorUtils.ItemListener callback
     * @param vendorMode vendor mode of the clicked item.
     */
    override fun onItemClick(vendorMode: String, isFirstItem: Boolean) {
        // not implemented
    }

    /**
     * Returns true when a handler consumed the key. The alphabet filter and tab handlers still
     * return false, so the system also sees those keys.
     */
    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {

        // The back icon is removed from accessibility before dismissing, so it is not announced
        // while the dialog closes.
        if (view.id == R.id.ot_vendor_back_iv && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            vlBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            dismiss()
            return true
        }

        // Confirm button click
        if (view.id == R.id.ot_confirm_btn && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            // Action codes 33, 31 and 32 go to the container for confirm, allow all and reject
            // all. The event strings are used only when the screen closes itself.
            sendConsentAction(
                33,
                "VendorList - Confirm"
            )
            return true
        }

        // move focus to the vendor details from the bottom buttons
        if ((view.id == R.id.ot_allow_all_btn || view.id == R.id.ot_reject_all_btn || view.id == R.id.ot_confirm_btn) &&
            TvUiUtils.getKeyAction(keyCode, keyEvent) == 24
        ) {
            // The IAB path falls through to the common return and the Google path returns
            // directly, so both consume the key.
            if (detailsFocusPending) {
                if ("iab".equals(vendorType, ignoreCase = true)) {
                    vendorDetailTVFragment.requestDetailFocus()
                }
                if ("google".equals(vendorType, ignoreCase = true)) {
                    googleVendorDetailTVFragment.requestDetailFocus()
                    return true
                }
            } else {
                // With no pending details focus the active adapter redraws, so its items can take
                // or show focus again.
                if ("iab".equals(vendorType, ignoreCase = true)) {
                    iabVendorAdapter?.notifyDataSetChanged()
                }
                if ("google".equals(vendorType, ignoreCase = true)) {
                    googleVendorAdapter?.notifyDataSetChanged()
                }
            }
            return true
        }

        // allow all button click
        if (view.id == R.id.ot_allow_all_btn && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            sendConsentAction(
                31,
                "VendorList - Allow All"
            )
            return true
        }

        // reject all button click
        if (view.id == R.id.ot_reject_all_btn && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            sendConsentAction(
                32,
                "VendorList - Reject All"
            )
            return true
        }

        // filter icon click
        if (view.id == R.id.ot_filtericon && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            // Opens the purpose filter dialog. Its result comes back through updatePurposeFilter.
            showVendorFilter()
            return true
        }

        // Continue Without Accepting button
        if (view.id == R.id.ot_vl_confirm_header_btn && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            // The two header controls close the screen directly with their own event names and
            // never go through tvContainerFragment.
            TvUiUtils.closeWithAction(
                activity,
                otPublishersHeadlessSDK,
                eventSink,
                "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING",
                tvDataManager
            )
            return true
        }

        // close vendor list
        if (view.id == R.id.ot_vl_close_header_iv && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            TvUiUtils.closeWithAction(
                activity,
                otPublishersHeadlessSDK,
                eventSink,
                "VENDOR_LIST_CLOSE",
                tvDataManager
            )
            return true
        }

        // filter alphabets click
        if (view.id == R.id.ot_vl_filter_item_a_f && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            // Each range button passes its own key, for example "G_L" for the G to L button, which
            // the adapters read back through selectedFilters.
            onAlphabetFilterClick("A_F", filterAlphabetAF)
        }
        if (view.id == R.id.ot_vl_filter_item_g_l && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            onAlphabetFilterClick("G_L", filterAlphabetGL)
        }
        if (view.id == R.id.ot_vl_filter_item_m_r && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            onAlphabetFilterClick("M_R", filterAlphabetMR)
        }
        if (view.id == R.id.ot_vl_filter_item_s_z && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            onAlphabetFilterClick("S_Z", filterAlphabetSZ)
        }
        if (view.id == R.id.ot_tv_google_vendor_title_btn && TvUiUtils.getKeyAction(keyCode, keyEvent) == 21) {
            // The tab button flips between the IAB and Google lists and rebuilds the list, see
            // switchVendorTab.
            switchVendorTab()
        }
        return false
    }

    /**
     * Makes the dialog window fill the screen with END gravity and the SDK animation style. The
     * decor view is painted with the normalized page color when pcUIProperty provides one.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        dialogWindow?.apply {
            val layoutParams = attributes
            layoutParams.gravity = Gravity.END
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = layoutParams
            setWindowAnimations(R.style.BottomSheetSDKTheme)

            pcUIProperty?.backgroundColor?.let {
                decorView.setBackgroundColor(
                    c_2.b(
                        Color.BLACK, TvUiUtils.normalizeColor(it)
                    )
                )
            }
        }
    }

    /**
     * Accessibility setup runs only when AccessibilityHelper reports a state. It sets the heading,
     * builds filter descriptions, attaches delegates and, on matching TV devices, sends an
     * announcement.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // configure AccessibilityDelegate and Accessibility Label
        if (AccessibilityHelper.accessibilityState(activityContext) != null) {
            ViewCompat.setAccessibilityHeading(vlTitle, true)
            val uiModeManager = activityContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            // The combined TV mode and manufacturer check is passed to the description builders as
            // a flag.
            val isAmazonTv = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
            // for accessibility labels
            val filterDescription = pcUIProperty?.alphabeticFilterAriaLabel
            // "Selected" is the suffix used when no selected aria label is configured.
            val selectedLabel = pcUIProperty?.selectedAriaLabel ?: "Selected"
            // Range descriptions are built only when an alphabetic filter aria label exists. Each
            // one takes the range key, the current focus and whether that range is applied.
            if (filterDescription != null) {
                filterAlphabetAF.contentDescription = AccessibilityHelper.filterItemDescription(
                    filterDescription, "A_F", isAmazonTv, filterAlphabetAF.isFocused,
                    isFilterApplied(filterAlphabetAF), selectedLabel
                )
                filterAlphabetGL.contentDescription = AccessibilityHelper.filterItemDescription(
                    filterDescription, "G_L", isAmazonTv, filterAlphabetGL.isFocused,
                    isFilterApplied(filterAlphabetGL), selectedLabel
                )
                filterAlphabetMR.contentDescription = AccessibilityHelper.filterItemDescription(
                    filterDescription, "M_R", isAmazonTv, filterAlphabetMR.isFocused,
                    isFilterApplied(filterAlphabetMR), selectedLabel
                )
                filterAlphabetSZ.contentDescription = AccessibilityHelper.filterItemDescription(
                    filterDescription, "S_Z", isAmazonTv, filterAlphabetSZ.isFocused,
                    isFilterApplied(filterAlphabetSZ), selectedLabel
                )
            }
            // Becomes null when no filter aria label is configured. isSelected then mirrors
            // whether a purpose filter is active.
            vlFilter.contentDescription = pcUIProperty?.filterAriaLabel?.let {
                AccessibilityHelper.filterIconDescription(
                    it, isAmazonTv, vlFilter.isFocused, isFilterApplied(vlFilter), selectedLabel
                )
            }
            vlFilter.isSelected = isFilterApplied(vlFilter)
            // The task is posted so it runs on the back icon's message queue after this method
            // returns, once the view is attached.
            vlBack.post(PostedTask(this, 3))
            vlBack.contentDescription = pcUIProperty?.backButtonProperty?.description()
            // Each delegate gets a distinct selector number, 0 to 11, so one delegate class can
            // serve all twelve controls.
            vlBack.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 11)
            btnVlAccept.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 4)
            btnVlReject.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 5)
            btnVlConfirm.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 6)
            btnClose.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 7)
            vlCloseIcon.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 8)
            buttonTab.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 9)
            filterAlphabetAF.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 10)
            filterAlphabetGL.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 0)
            filterAlphabetMR.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 1)
            filterAlphabetSZ.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 2)
            vlFilter.accessibilityDelegate =
                TvVendorListAccessibilityDelegate(this, 3)

            val currentUiModeManager = activityContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            if (currentUiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
            ) {
                // takeIf yields null when accessibility is off, and then no announcement is sent.
                val accessibilityManager =
                    (activityContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                        .takeIf { it.isEnabled }
                if (accessibilityManager != null) {
                    // The announcement text is the title, a period and the page description, sent
                    // as a single TYPE_ANNOUNCEMENT event.
                    val event = AccessibilityEvent.obtain()
                    event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    val announcement = StringBuilder()
                    ViewCompat.setAccessibilityHeading(vlTitle, true)
                    announcement.append(vlTitle.text)
                    announcement.append(". ")
                    announcement.append(pcUIProperty?.pageDescription)
                    event.contentDescription = announcement
                    event.text.add(announcement)
                    accessibilityManager.sendAccessibilityEvent(event)
                }
            }
        }
    }

    /**
     * forwards the action to the container, or closes the screen with the given event when there is none
     */
    fun sendConsentAction(action: Int, eventAction: String) {
        // When tvContainerFragment is null, the elvis branch closes the screen through TvUiUtils
        // with the given event string and the shared data manager.
        tvContainerFragment?.handleAction(action) ?: TvUiUtils.closeWithAction(
            activity,
            otPublishersHeadlessSDK,
            eventSink,
            eventAction,
            tvDataManager
        )
    }

    /**
     * update UI for selected alphabet filter like background color,color corners and border color
     */
    fun applyFocusStyle(hasFocus: Boolean, view: View?, buttonProperty: ButtonProperty) {
        // With accessibility on, the description is rebuilt on every focus change. Buttons use
        // their own text as the range and the image button uses the purpose filter state of
        // vlFilter.
        if (AccessibilityHelper.isAccessibilityEnabled(activityContext)) {
            if (view is Button) {
                view.contentDescription = pcUIProperty?.alphabeticFilterAriaLabel?.let {
                    AccessibilityHelper.filterItemDescription(
                        it,
                        view.text.toString(),
                        true,
                        hasFocus,
                        isFilterApplied(view),
                        (pcUIProperty?.selectedAriaLabel ?: "Selected")
                    )
                }
            } else if (view is ImageButton) {
                view.contentDescription = pcUIProperty?.filterAriaLabel?.let {
                    AccessibilityHelper.filterIconDescription(
                        it,
                        true,
                        hasFocus,
                        isFilterApplied(vlFilter),
                        (pcUIProperty?.selectedAriaLabel ?: "Selected")
                    )
                }
            }
        }

        // Focused: a configured border color takes the border path and returns early. Otherwise
        // the view is tinted only when both focus background and focus text colors exist, and with
        // neither it stays unchanged.
        if (hasFocus) {
            if (!OTUtils.isNullOrEmpty(buttonProperty.borderColor) && view != null) {
                TvUiUtils.applyBorderStyle(
                    true,
                    view,
                    false,
                    pcUIProperty?.savePreferencesButtonProperty,
                    pcUIProperty?.listItemColors
                )
                return
            }
            if (!OTUtils.isNullOrEmpty(buttonProperty.focusBackgroundColor) && !OTUtils.isNullOrEmpty(
                    buttonProperty.focusTextColor
                )
            ) {
                view?.background?.setTint(
                    c_2.b(
                        Color.GREEN,
                        buttonProperty.focusBackgroundColor
                    )
                )
                if (view is Button) {
                    view.setTextColor(
                        c_2.b(
                            Color.GRAY, buttonProperty.focusTextColor
                        )
                    )
                } else if (view is ImageButton) {
                    view.imageTintList = ColorStateList.valueOf(
                        c_2.b(
                            Color.GRAY, buttonProperty.focusTextColor
                        )
                    )
                }
            }
        } else {
            // Unfocused: an applied filter gets the selected border or the list's selected colors,
            // and one not applied gets the button property's normal colors.
            view?.let {
                if (isFilterApplied(it)) {
                    if (!OTUtils.isNullOrEmpty(buttonProperty.borderColor)) {
                        TvUiUtils.applyBorderStyle(
                            false,
                            view,
                            true,
                            pcUIProperty?.savePreferencesButtonProperty,
                            pcUIProperty?.listItemColors
                        )
                    } else {
                        view.background?.setTint(
                            c_2.b(
                                Color.GREEN,
                                pcUIProperty?.listItemColors?.selectedBackgroundColor as String?
                            )
                        )
                        if (view is Button) {
                            view.setTextColor(
                                c_2.b(
                                    Color.GRAY,
                                    pcUIProperty?.listItemColors?.selectedTextColor as String?
                                )
                            )
                        } else if (view is ImageButton) {
                            view.imageTintList = ColorStateList.valueOf(
                                c_2.b(
                                    Color.GRAY, pcUIProperty?.listItemColors?.selectedTextColor as String?
                                )
                            )
                        }
                    }
                } else {
                    if (!OTUtils.isNullOrEmpty(buttonProperty.borderColor)) {
                        TvUiUtils.applyBorderStyle(
                            false,
                            view,
                            false,
                            pcUIProperty?.savePreferencesButtonProperty,
                            pcUIProperty?.listItemColors
                        )
                    } else {
                        view.background?.setTint(
                            c_2.b(
                                Color.GREEN, buttonProperty.backgroundColor
                            )
                        )
                        if (view is Button) {
                            view.setTextColor(
                                c_2.b(
                                    Color.GRAY, buttonProperty.textColor
                                )
                            )
                        } else if (view is ImageButton) {
                            view.imageTintList = ColorStateList.valueOf(
                                c_2.b(
                                    Color.GRAY, buttonProperty.textColor
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * whether a filter is applied for the view: alphabet ranges for buttons, purposes otherwise.
     */
    fun isFilterApplied(button: View): Boolean {
        // Buttons count as filtered when any range key is in selectedFilters and the button text
        // contains that range's first letter. Example: selectedFilters ["G_L"] and the G-L button
        // text containing "G" gives true. Any other view checks for selected purposes.
        return if (button is Button) {
            (isAlphabetFilterApplied(
                button,
                "A_F",
                "A"
            )
                    || isAlphabetFilterApplied(
                button,
                "G_L",
                "G"
            )
                    || isAlphabetFilterApplied(
                button,
                "M_R",
                "M"
            )
                    || isAlphabetFilterApplied(
                button,
                "S_Z",
                "S"
            ))
        } else !selectedPurposes.isNullOrEmpty()
    }

    /**
     * check contains string in button.
     *
     * @param filterValueKey to check filter already added in the list,  example -> "A_F"
     * @param text return true if button string contains this text
     */
    fun isAlphabetFilterApplied(
        button: Button,
        filterValueKey: String,
        text: String
    ): Boolean =
        selectedFilters != null && selectedFilters!!.contains(filterValueKey) && button.text.toString()
            .contains(text)

    /**
     * update selected purpose filter and update UI, fetch updated vendor values
     * @param updatedPurposes selected purposes used to filter the vendors
     */
    fun updatePurposeFilter(updatedPurposes: Map<String, String>) {
        // The cast requires a HashMap and throws ClassCastException for any other Map. The same
        // map object becomes both selectedPurposes and the adapter's selectedPurposes.
        val purposeMap = updatedPurposes as HashMap<String, String>
        isPurposeFilterApplied = purposeMap.isNotEmpty()
        selectedPurposes = purposeMap

        // The filter icon is restyled as unfocused so its colors show whether purposes are now
        // applied.
        pcUIProperty?.savePreferencesButtonProperty?.let {
            applyFocusStyle(
                false,
                vlFilter,
                it
            )
        }

        // update adapter to show updated vendors
        iabVendorAdapter?.isPurposeFiltered = purposeMap.isNotEmpty()
        // The adapter re-filters, resets its focused item to the first row and redraws.
        iabVendorAdapter?.selectedPurposes = purposeMap
        iabVendorAdapter?.filterVendors()
        iabVendorAdapter?.focusedPosition = 0
        iabVendorAdapter?.notifyDataSetChanged()

        // isSelected follows the filter state. Example: an empty map clears it.
        vlFilter.isSelected = isFilterApplied(vlFilter)

        try {
            // The details pane then shows the first vendor of the IAB list under the new purpose
            // filter.
            showFirstVendorDetail()
        } catch (e: JSONException) {
            OTLogger.logError(
                "TVVendorList",
                "error while setting first vendor detail,err $e"
            )
        }
    }

    /**
     * refreshes the vendor list or moves focus to the confirm button for the given action code.
     */
    override fun onPostAction(position: Int) {
        // Code 24 redraws the active adapter and code 22 moves focus to the confirm button. Other
        // codes do nothing.
        if (position == 24) {
            if ("iab".equals(vendorType, ignoreCase = true)) {
                iabVendorAdapter?.notifyDataSetChanged()
            }
            if ("google".equals(vendorType, ignoreCase = true)) {
                googleVendorAdapter?.notifyDataSetChanged()
            }
        }
        if (position == 22) {
            btnVlConfirm.requestFocus()
        }
    }

    /**
     * show details of vendor item at a particular position
     * @param position item position of vendor list
     * @param vendorId vendor id of selecting vendor to show it's details
     */
    fun showVendorDetails(
        position: Int,
        vendorId: String?
    ) {
        // A null or empty vendorId only records the position. Otherwise a new details fragment of
        // the type matching vendorType replaces the pane.
        selectedPosition = position
        if (!OTUtils.isNullOrEmpty(vendorId)) {
            if ("iab".equals(vendorType, ignoreCase = true)) {
                // A failed lookup triggers reInitVendorArray before the details are read again for
                // the fragment.
                if (otPublishersHeadlessSDK?.getVendorDetails("iab", vendorId) == null) {
                    otPublishersHeadlessSDK?.reInitVendorArray()
                }
                val sdk = otPublishersHeadlessSDK
                if (sdk != null) {
                    val detailFragment = VendorDetailTVFragment()
                    detailFragment.arguments = Bundle().apply {
                        putString("FRAGMENT_TAG", "OT_VENDOR_DETAILS")
                    }
                    detailFragment.listener = this
                    detailFragment.otPublishersHeadlessSDK = sdk
                    detailFragment.vendorDetails =
                        detailFragment.otPublishersHeadlessSDK?.getVendorDetails(Integer.parseInt(vendorId))
                    detailFragment.eventListener = eventSink
                    vendorDetailTVFragment = detailFragment
                    pcUIProperty?.let {
                        // uiProperty is set on the companion, so every IAB details fragment shares
                        // the latest value.
                        VendorDetailTVFragment.uiProperty = it
                    }
                    showDetailFragment(vendorDetailTVFragment)
                }
            } else if ("google".equals(vendorType, ignoreCase = true)) {
                if (otPublishersHeadlessSDK?.getVendorDetails("google", vendorId) == null) {
                    otPublishersHeadlessSDK?.reInitVendorArray()
                }
                val sdk = otPublishersHeadlessSDK
                if (sdk != null) {
                    val detailFragment = VendorDetailsTvFragment()
                    detailFragment.arguments = Bundle().apply {
                        putString("FRAGMENT_TAG", "OT_VENDOR_DETAILS")
                    }
                    detailFragment.listener = this
                    detailFragment.otPublishersHeadlessSDK = sdk
                    detailFragment.vendorDetails =
                        detailFragment.otPublishersHeadlessSDK?.getVendorDetails("google", vendorId)
                    detailFragment.eventListener = eventSink
                    googleVendorDetailTVFragment = detailFragment
                    pcUIProperty?.let {
                        VendorDetailsTvFragment.uiProperty = it
                    }
                    showDetailFragment(googleVendorDetailTVFragment)
                }
            }
        }
    }

    /**
     * show the given vendor details fragment in the details container.
     */
    fun showDetailFragment(fragment: Fragment) {
        // Each call replaces the details container and adds a back stack entry, so repeated
        // selections stack up entries in childFragmentManager.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.ot_tv_details_fl, fragment)
            addToBackStack(null)
            commit()
        }

        // An observer with selector 3 is added to the new fragment's lifecycle on every display.
        fragment.lifecycle.addObserver(ResumeFocusObserver(this, 3))
    }

    /**
     * Initialize the vendors list with google vendors
     */
    @Throws(JSONException::class)
    fun setupGoogleVendorList() {
        val vendorUtils = otVendorUtils
        if (vendorUtils != null) {
            val sdk = otPublishersHeadlessSDK
            if (sdk != null) {
                // Builds a fresh Google adapter on each call, filters it and attaches it to the
                // list, replacing any IAB adapter.
                googleVendorAdapter = GoogleVendorListAdapter(
                    vendorUtils,
                    this@VendorListTvFragment,
                    sdk,
                    activityContext
                )
                googleVendorAdapter?.vendorUtils = vendorUtils
                googleVendorAdapter?.pcUIProperty = pcUIProperty
                googleVendorAdapter?.filterVendors()
                vendorList.adapter = googleVendorAdapter
                // The purpose filter is IAB only, so the filter icon is hidden on the Google tab.
                vlFilter.visibility = View.GONE
                // The title reads as "group title - Google label", and the tab button shows the
                // label of the other tab.
                vlTitle.text = String.format("%s - %s", groupProperty?.title, groupProperty?.googleVendorsLabel)
                buttonTab.text = groupProperty?.iabVendorsLabel

                pcUIProperty?.savePreferencesButtonProperty?.let { cl ->
                    TvUiUtils.applyButtonFocusStyle(
                        false,
                        buttonTab,
                        cl
                    )
                }

                val vendorObject: JSONObject? = otPublishersHeadlessSDK?.getVendorListUI("google")
                // The first key of the Google vendor object is opened in the details pane. The
                // assertion on names() holds because a JSONObject with entries always returns a
                // names array.
                if (vendorObject != null && vendorObject.length() > 0) {
                    val vendorsIds: JSONArray? = vendorObject.names()
                    showVendorDetails(
                        0,
                        vendorsIds!!.getString(0)
                    )
                }
            }
        }
    }

    /**
     * Initialize the vendors list with IAB vendors
     */
    @Throws(JSONException::class)
    fun setupIabVendorList() {
        val vendorUtils = otVendorUtils
        if (vendorUtils != null) {
            val sdk = otPublishersHeadlessSDK
            if (sdk != null) {
                // The current purpose filter state and map go into the new adapter, so a purpose
                // filter survives switching tabs.
                iabVendorAdapter = IabVendorListAdapter(
                    vendorUtils, this@VendorListTvFragment, sdk, isPurposeFilterApplied,
                    selectedPurposes, activityContext
                )
                iabVendorAdapter?.vendorUtils = vendorUtils
                // pcUIProperty is set on the adapter before filterVendors runs.
                iabVendorAdapter?.pcUIProperty = pcUIProperty

                /**
                 * get vendor list and update vendor UI
                 */
                iabVendorAdapter?.filterVendors()
                vendorList.adapter = iabVendorAdapter

                // for vendor list filter
                vlFilter.visibility = groupProperty?.filterProperty?.visibility ?: 0

                // The title reads as "group title - IAB label", and the tab button shows the
                // Google label.
                vlTitle.text = String.format("%s - %s", groupProperty?.title, groupProperty?.iabVendorsLabel)
                buttonTab.text = groupProperty?.googleVendorsLabel
                pcUIProperty?.savePreferencesButtonProperty?.let { cl ->
                    TvUiUtils.applyButtonFocusStyle(
                        false,
                        buttonTab,
                        cl
                    )
                }
                // After the list is built, the first IAB vendor, purpose-filtered when needed,
                // opens in the details pane.
                showFirstVendorDetail()
            }
        }
    }

    /**
     * Call vendor filter fragment from vendor list to show fitler options
     */
    fun showVendorFilter() {
        // The dialog receives the same selectedPurposes map object, and results return through
        // actionListener, which is this fragment.
        val purposes = selectedPurposes
        val vendorFilterFragment = TvPurposeFragment()
        vendorFilterFragment.arguments = Bundle().apply {
            putString("TV_PC_CONTENT", "OT_VENDOR_FILTER")
        }
        vendorFilterFragment.actionListener = this
        vendorFilterFragment.selectedPurposes = purposes
        // groupProperty and uiProperty go on the companion, so the dialog reads whatever values
        // were set last.
        TvPurposeFragment.groupProperty = groupProperty
        TvPurposeFragment.uiProperty = pcUIProperty
        vendorFilterFragment.show(childFragmentManager, "OT_VENDOR_FILTER")
    }

    /**
     * set or unset vendor search filter string value to FILTERED_VENDOR array
     * @param updateAlphabetList selected search filter
     * @param button selected button to show background color, boarder color and background corner radius
     */
    fun onAlphabetFilterClick(updateAlphabetList: String, button: Button) {
        // Toggling isSelected decides whether the range is added or removed below.
        button.isSelected = !button.isSelected
        if (!button.isSelected) {
            // On deselect the button goes back to confirm button colors. An emptied list resets
            // the focus target to "A_F", and a removed target moves to the last remaining range.
            // Example: [A_F, M_R] with target A_F, deselect A_F leaves target M_R.
            selectedFilters?.remove(updateAlphabetList)
            val confirmProperty = pcUIProperty?.savePreferencesButtonProperty
            updateFilterButton(
                button,
                false,
                confirmProperty?.backgroundColor,
                confirmProperty?.resolveTextColor()
            )
            selectedFilters?.let { filters ->
                val filterKeys: List<String?> = filters
                if (filters.isEmpty()) {
                    lastSelectedFilter = "A_F"
                } else if (!filterKeys.contains(lastSelectedFilter) && filters.isNotEmpty()) {
                    lastSelectedFilter = filters.last()
                }
            }
        } else {
            // A newly selected range becomes the focus target and gets the list's selected colors.
            lastSelectedFilter = updateAlphabetList
            selectedFilters?.add(updateAlphabetList)
            val colors = pcUIProperty?.listItemColors
            updateFilterButton(
                button,
                true,
                colors?.selectedBackgroundColor as String?,
                colors?.selectedTextColor as String?
            )
        }
        // The shared selectedFilters list is pushed into the IAB adapter and the list is
        // re-filtered. An empty result gets a placeholder row and shows details for id "0", then
        // returns early.
        if ("iab".equals(vendorType, ignoreCase = true)) {
            selectedFilters?.let { iabVendorAdapter?.alphabetFilters = it }
            val mFilterData = iabVendorAdapter?.filterVendors()
            // filterVendors returns the filtered list. A null result skips the empty-row branch
            // and only resets focus and redraws.
            if (mFilterData != null && mFilterData.isEmpty()) {
                addEmptyFilterItem(mFilterData)
                iabVendorAdapter?.focusedPosition = 0
                iabVendorAdapter?.notifyDataSetChanged()
                showVendorDetails(0, "0")
                return
            }
            iabVendorAdapter?.focusedPosition = 0
            iabVendorAdapter?.notifyDataSetChanged()
        } else if ("google".equals(vendorType, ignoreCase = true)) {
            // Same flow as the IAB branch, but against the Google adapter.
            selectedFilters?.let { googleVendorAdapter?.alphabetFilters = it }
            val mFilterData = googleVendorAdapter?.filterVendors()
            if (mFilterData != null && mFilterData.isEmpty()) {
                addEmptyFilterItem(mFilterData)
                googleVendorAdapter?.focusedPosition = 0
                googleVendorAdapter?.notifyDataSetChanged()

                showVendorDetails(0, "0")
                return
            }
            googleVendorAdapter?.focusedPosition = 0
            googleVendorAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * update selected UI of selected filter options
     * @param button selected button
     * @param isFilterSelected is button selected or not
     * @param backColor background color of button
     * @param color text color of button
     */
    fun updateFilterButton(
        button: Button,
        isFilterSelected: Boolean,
        backColor: String?,
        color: String?
    ) {

        // A non-empty border color switches to border styling with the selected flag. Otherwise
        // the given colors are tinted, which requires pcUIProperty.
        if (pcUIProperty?.savePreferencesButtonProperty?.borderColor?.isNotEmpty() == true) {
            TvUiUtils.applyBorderStyle(
                false,
                button,
                isFilterSelected,
                pcUIProperty?.savePreferencesButtonProperty,
                pcUIProperty?.listItemColors
            )
        } else {
            pcUIProperty?.let { applyButtonTint(backColor, color, button, it) }
        }
    }


    /**
     * add an empty vendor item for showing list is empty.
     */
    fun addEmptyFilterItem(nameArray: ArrayList<JSONObject>) {
        // The placeholder row carries the configured no-results text and an "IS_EMPTY_OBJECT" flag
        // for the adapters. A null text leaves the name key unset.
        val emptyObject = JSONObject()
        try {
            emptyObject.put("name", groupProperty?.searchResultProperty?.noResultsText)
            emptyObject.put("IS_EMPTY_OBJECT", true)
        } catch (e: JSONException) {
            OTLogger.log(3, "TvSDKListFilter", "JSONException : $e")
        }
        // The row is added even when a put failed, so the empty list always gets one placeholder.
        nameArray.add(emptyObject)
    }

    /**
     * handle vendor list filters selection color.
     */
    fun updateFilterButtons(
        model: PcUIProperty,
        color: String?,
        textColor: String?
    ) {
        // Border styling is used when the save-preferences property has a border color. Otherwise
        // the four ranges and the icon are tinted with the given colors.
        val cl = model.savePreferencesButtonProperty
        if (cl.borderColor != null && cl.borderColor.isNotEmpty()) {
            TvUiUtils.applyBorderStyle(
                false,
                filterAlphabetAF,
                false,
                cl,
                model.listItemColors
            )
            TvUiUtils.applyBorderStyle(false, filterAlphabetGL, false, cl, model.listItemColors)
            TvUiUtils.applyBorderStyle(false, filterAlphabetMR, false, cl, model.listItemColors)
            TvUiUtils.applyBorderStyle(false, filterAlphabetSZ, false, cl, model.listItemColors)
            // Only the filter icon passes its real applied state. The range buttons are always
            // drawn as not selected here.
            TvUiUtils.applyBorderStyle(
                false,
                vlFilter,
                isFilterApplied(vlFilter),
                cl,
                model.listItemColors
            )
        } else {
            applyButtonTint(color, textColor, filterAlphabetAF, model)
            applyButtonTint(
                color,
                textColor,
                filterAlphabetGL,
                model
            )
            applyButtonTint(color, textColor, filterAlphabetMR, model)
            applyButtonTint(color, textColor, filterAlphabetSZ, model)
            applyButtonTint(color, textColor, vlFilter, model)
        }
    }

    /**
     * apply selected ui tint to background of filter button.
     */
    fun applyButtonTint(
        background: String?,
        textColor: String?,
        view: View,
        model: PcUIProperty
    ) {
        // Nothing happens unless both colors are non-null. The view's background drawable must
        // exist, since setTint is called on it without a null check.
        if (background != null && textColor != null) {
            var finalTextColor: String? = textColor
            view.background.setTint(c_2.b(Color.BLACK, background))
            if (view is Button) {
                view.setTextColor(
                    c_2.b(Color.GRAY, finalTextColor)
                )
            } else if (view is ImageButton) {
                // For the filter icon with purposes applied, the list's selected background and
                // text colors replace the given ones.
                if (isFilterApplied(
                        view
                    )
                ) {
                    val colors = model.listItemColors
                    finalTextColor = colors.selectedTextColor as String?
                    view.background.setTint(
                        c_2.b(Color.BLACK, colors.selectedBackgroundColor as String?)
                    )
                }
                view.imageTintList = ColorStateList.valueOf(
                    c_2.b(Color.GRAY, finalTextColor)
                )
            }
        }
    }

    /**
     * handle vendor list tab switching.
     */
    fun switchVendorTab() {
        // Swaps vendorType, clears the alphabet filters and rebuilds the list for the other tab.
        // The tab button and filters are then restyled as unfocused.
        try {
            // Any vendorType other than exactly "iab" counts as the Google tab here, so the toggle
            // always goes to one of the two tabs.
            if ((if (vendorType == "iab") "iab" else "google").equals("google", ignoreCase = true)) {
                vendorType = "iab"
                // Filters are cleared before the new adapter is built, because the setup methods
                // assign selectedFilters to no adapter.
                resetAlphabetFilters()
                setupIabVendorList()

                pcUIProperty?.let { uiModel ->
                    val cl = uiModel.savePreferencesButtonProperty
                    TvUiUtils.applyButtonFocusStyle(
                        false,
                        buttonTab,
                        cl
                    )
                    updateFilterButtons(uiModel, cl.backgroundColor, cl.textColor)
                }
            } else if ((if (vendorType == "iab") "iab" else "google").equals(
                    "iab",
                    ignoreCase = true
                )
            ) {
                vendorType = "google"
                resetAlphabetFilters()
                setupGoogleVendorList()
                pcUIProperty?.let { uiModel ->
                    val cl = uiModel.savePreferencesButtonProperty
                    TvUiUtils.applyButtonFocusStyle(
                        false,
                        buttonTab,
                        cl
                    )
                    updateFilterButtons(uiModel, cl.backgroundColor, cl.textColor)
                }
            }
        } catch (e: JSONException) {
            OTLogger.logError(
                "TVVendorList",
                "onKey: error on setIABVendorData , $e"
            )
        }
    }

    /**
     * reset vendor list search filter items.
     */
    fun resetAlphabetFilters() {
        // Clears the range list and the buttons' selected state and tints them with confirm
        // colors. lastSelectedFilter is left as it was.
        selectedFilters?.clear()
        filterAlphabetSZ.isSelected = false
        filterAlphabetGL.isSelected = false
        filterAlphabetMR.isSelected = false
        filterAlphabetAF.isSelected = false
        pcUIProperty?.let { uiModel ->
            val uiPropertyModel = uiModel.savePreferencesButtonProperty
            applyButtonTint(
                uiPropertyModel.backgroundColor,
                uiPropertyModel.textColor,
                filterAlphabetAF,
                uiModel
            )
            applyButtonTint(
                uiPropertyModel.backgroundColor,
                uiPropertyModel.textColor,
                filterAlphabetGL,
                uiModel
            )
            applyButtonTint(
                uiPropertyModel.backgroundColor,
                uiPropertyModel.textColor,
                filterAlphabetMR,
                uiModel
            )
            applyButtonTint(
                uiPropertyModel.backgroundColor,
                uiPropertyModel.textColor,
                filterAlphabetSZ,
                uiModel
            )
        }
    }

    /**
     * to update vendor details first item from its current state.
     *
     */
    @Throws(JSONException::class)
    fun showFirstVendorDetail() {
        // Picks the first vendor for the details pane. With a purpose filter it asks otVendorUtils
        // to narrow the IAB list by selectedPurposes, and otherwise it uses the full IAB list.
        var json: JSONObject? = null
        if (isPurposeFilterApplied) {
            val vendorUtils = otVendorUtils
            if (vendorUtils != null) {
                json = vendorUtils.getVendorsByPurpose(
                    selectedPurposes ?: HashMap(),
                    otPublishersHeadlessSDK?.getVendorListUI("iab")
                )
            }
        } else {
            json = otPublishersHeadlessSDK?.getVendorListUI("iab")
        }
        // Nothing opens when the resulting object is null or empty. names() is non-null whenever
        // the object has entries.
        if (json != null && json.length() > 0) {
            val vendorsIds: JSONArray = json.names()!!
            showVendorDetails(
                0,
                vendorsIds.getString(0)
            )
        }
    }

    /**
     * Marks focus as pending for the details pane and attaches a resume observer with selector 1
     * for IAB or 2 for Google. The consent buttons then lose focus.
     */
    fun clearFocusOnDetailsClose() {
        detailsFocusPending = true
        if ("iab".equals(vendorType, ignoreCase = true)) {
            vendorDetailTVFragment.lifecycle.addObserver(ResumeFocusObserver(this, 1))
        } else if ("google".equals(vendorType, ignoreCase = true)) {
            googleVendorDetailTVFragment.lifecycle.addObserver(ResumeFocusObserver(this, 2))
        }
        // The matching details fragment field must already be initialized, or reading that
        // lateinit property throws.
        btnVlReject.clearFocus()
        btnVlAccept.clearFocus()
        btnVlConfirm.clearFocus()
    }

    /**
     * Same as clearFocusOnDetailsClose, but with observer selectors 4 for IAB and 0 for Google.
     */
    fun clearFocusOnDetailsOpen() {
        detailsFocusPending = true
        if ("iab".equals(vendorType, ignoreCase = true)) {
            vendorDetailTVFragment.lifecycle.addObserver(ResumeFocusObserver(this, 4))
        } else if ("google".equals(vendorType, ignoreCase = true)) {
            googleVendorDetailTVFragment.lifecycle.addObserver(ResumeFocusObserver(this, 0))
        }
        btnVlReject.clearFocus()
        btnVlAccept.clearFocus()
        btnVlConfirm.clearFocus()
    }

    /**
     * Set the focus for alphabet search filter
     */
    fun focusSelectedAlphabet() {
        // A null or unknown lastSelectedFilter requests no focus.
        if (lastSelectedFilter == "A_F") {
            filterAlphabetAF.requestFocus()
        } else if (lastSelectedFilter == "G_L") {
            filterAlphabetGL.requestFocus()
        } else if (lastSelectedFilter == "M_R") {
            filterAlphabetMR.requestFocus()
        } else if (lastSelectedFilter == "S_Z") {
            filterAlphabetSZ.requestFocus()
        }
    }
}
