/*
 * Shows a right-docked TV bottom-sheet dialog with the details of one consent group from
 * groupData: its title, description, consent and legitimate-interest toggles, and buttons that
 * open vendor, group-detail and SDK-list dialogs. onCreateView finds the views, wires the
 * listeners and calls setupContent. setupContent parses groupData into purposeData, picks checkbox
 * mode or on/off radio mode, and colours everything from pcData's UI properties. D-pad keys, focus
 * changes and accessibility delegates flip the toggles and write choices to otSdk through
 * updateConsent, and onResume re-reads the stored values so the toggles match. notifyAndDismiss
 * reports the final state to a listener and closes; groupData, pcData and otSdk must be set before
 * the view is created, because most steps dereference them with !!.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.e_2
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import buttondata.ButtonProps
import app.adapter2.CallbackHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogKeyListener
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogShowListener
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PurposeData
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.PurposeConsentListener
import org.json.JSONException
import org.json.JSONObject
import purposes.PurposeParser
import app.consent2.SdkListHelper
import textutils.CommonUtils
import ads2.TextFormatter
import java.util.Objects

class TVPCDetailFragment : BottomSheetDialogFragment(), PurposeConsentListener,
    View.OnKeyListener, View.OnFocusChangeListener {

    @JvmField var appContext: Context? = null
    @JvmField var dividerView: View? = null
    @JvmField var consentText: TextView? = null
    @JvmField var consentLayout: LinearLayout? = null
    @JvmField var consentOnRadio: CheckBox? = null
    @JvmField var consentOffRadio: CheckBox? = null
    @JvmField var legIntText: TextView? = null
    @JvmField var legIntLayout: LinearLayout? = null
    @JvmField var legIntCheckBox: CheckBox? = null
    @JvmField var consentCheckBox: CheckBox? = null
    @JvmField var legalDescriptionText: TextView? = null
    @JvmField var groupDescriptionText: TextView? = null
    @JvmField var vendorsLinkedText: TextView? = null
    @JvmField var closeButton: ImageButton? = null
    @JvmField var vendorsLayout: LinearLayout? = null
    @JvmField var vendorsButton: Button? = null
    @JvmField var groupDetailsLayout: LinearLayout? = null
    @JvmField var groupDetailsButton: Button? = null
    @JvmField var otSdk: OTPublishersHeadlessSDK? = null
    @JvmField var vendorCountText: TextView? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var titleText: TextView? = null
    @JvmField var purposeData: PurposeData? = null
    @JvmField var backgroundLayout: LinearLayout? = null
    @JvmField var statusText: TextView? = null
    @JvmField var headerIcon: ImageView? = null
    @JvmField var sectionIcon1: ImageView? = null
    @JvmField var sectionIcon2: ImageView? = null
    @JvmField var sdkListLayout: LinearLayout? = null
    @JvmField var sdkListButton: Button? = null
    @JvmField var backgroundColor: String? = null
    @JvmField var pcData: PcData? = null
    @JvmField var groupData: JSONObject? = null
    /**
     * True means each toggle is a single checkbox; false means consent is chosen with the on/off
     * radio pair. setupContent recomputes it, so the default only holds until the view is built.
     */
    @JvmField var isSingleToggleMode = true
    /**
     * Sent to the listener in notifyAndDismiss. Each user change of consent sets it to 1, except
     * that toggleConsentSelection turns a value of 2 or 3 into 3.
     */
    @JvmField var selectionState = 0
    /**
     * notifyAndDismiss follows its b field through a chain of casts to find the
     * PurposeConsentListener to notify. It must be non-null by then, or the !! throws.
     */
    @JvmField var consentHolder: e_2? = null
    @JvmField var childAdapter: CallbackHolder? = null
    /**
     * setupContent builds the child purpose list only while this is false.
     */
    @JvmField var isChildListInitialized = false
    /**
     * An ARGB colour with zero alpha, so it draws nothing. It is the background of a toggle row
     * that has no focus.
     */
    @JvmField val transparentColor = "#00FFFFFF"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style resource applies to the bottom sheet's dialog. appContext is captured here,
        // once the fragment is attached.
        setStyle(DialogFragment.STYLE_NORMAL, 2132083342)
        appContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Show and key listeners are attached to the dialog itself, separate from the per-view key
        // handling in onKey.
        dialog.setOnShowListener(DialogShowListener(this, 27))
        dialog.setOnKeyListener(DialogKeyListener(this, 26))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        // On TV devices the layout is inflated through a themed inflater; otherwise the caller's
        // inflater is used as is.
        val headlessInflater = if (OTUtils.isTvDevice(context)) OTThemeHelper.getThemedInflater(
            context,
            2132083783, inflater
        ) else inflater
        val view = headlessInflater.inflate(2131624438, container, false)
        // The order matters: setupListeners and setupContent both dereference the view fields that
        // initializeViews assigns, so running them first would throw.
        initializeViews(view)
        setupListeners()
        setupContent()

        val ally: AccessibilityManager = requireContext().getSystemService(
            Context.ACCESSIBILITY_SERVICE
        ) as AccessibilityManager
        // The accessibility headings, labels and delegates below are installed only while an
        // accessibility service is enabled; otherwise the view is returned as built.
        if (!ally.isEnabled) {
            return view
        }
        ViewCompat.l(titleText!!, true)
        ViewCompat.l(vendorCountText!!, true)
        // When accessibility is on, this throws unless pcData supplies the accessibility
        // description label.
        closeButton!!.contentDescription = pcData?.pcUiProperty?.accessibilityLabels?.description!!
        // The consent row gets the compat delegate. The leg-int row and the three buttons each get
        // a framework delegate, told apart by the index 0 to 3.
        ViewCompat.setAccessibilityDelegate(
            consentLayout!!,
            CheckBoxAccessibilityDelegateCompat(this, 0)
        )
        legIntLayout!!.accessibilityDelegate =
            CheckBoxAccessibilityDelegate2(this, 0)
        groupDetailsButton!!.accessibilityDelegate =
            CheckBoxAccessibilityDelegate2(this, 1)
        vendorsButton!!.accessibilityDelegate = CheckBoxAccessibilityDelegate2(this, 2)
        sdkListButton!!.accessibilityDelegate = CheckBoxAccessibilityDelegate2(this, 3)
        return view
    }

    /**
     * Binds every view field and registers this fragment as the key and focus listener for the
     * close button, the legal text and the three buttons. The consent and leg-int rows get only
     * the focus listener here.
     */
    private fun initializeViews(view: View) {
        titleText = view.findViewById(R.id.title_text_view)
        groupDescriptionText = view.findViewById(R.id.group_description_text_view)
        recyclerView = view.findViewById(R.id.sub_groups_list)
        vendorCountText = view.findViewById(R.id.vendor_count)
        dividerView = view.findViewById(R.id.divider_view)
        backgroundLayout = view.findViewById(R.id.background_layout)
        consentLayout = view.findViewById(R.id.consent_layout)
        legIntLayout = view.findViewById(R.id.leg_int_layout)
        consentOnRadio = view.findViewById(R.id.consent_on_radio)
        consentOffRadio = view.findViewById(R.id.consent_off_radio)
        consentText = view.findViewById(R.id.consent_text)
        legIntText = view.findViewById(R.id.leg_int_text)
        legalDescriptionText = view.findViewById(R.id.legal_description_text_view)
        statusText = view.findViewById(R.id.status_text)
        consentCheckBox = view.findViewById(R.id.consent_checkbox)
        legIntCheckBox = view.findViewById(R.id.leg_int_checkbox)
        closeButton = view.findViewById(R.id.tv_pc_close_button)
        vendorsLinkedText = view.findViewById(R.id.vendors_linked)
        recyclerView!!.setHasFixedSize(true)
        // The child purposes list scrolls vertically; its adapter is attached later in
        // setupContent, and only when children exist.
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // Focus on the toggle rows restyles them in onFocusChange. Their key handlers are set
        // separately in setupListeners.
        consentLayout!!.onFocusChangeListener = this
        legIntLayout!!.onFocusChangeListener = this
        closeButton!!.setOnKeyListener(this)
        legalDescriptionText!!.setOnKeyListener(this)
        closeButton!!.onFocusChangeListener = this
        sdkListLayout = view.findViewById(R.id.sdk_list_layout)
        sdkListButton = view.findViewById(R.id.sdk_list_button)
        headerIcon = view.findViewById(R.id.header_icon)
        sectionIcon1 = view.findViewById(R.id.in_text_image_view)
        sectionIcon2 = view.findViewById(R.id.in_text_image_view_desc)
        vendorsLayout = view.findViewById(R.id.vendors_detail_layout)
        vendorsButton = view.findViewById(R.id.vendors_list_button)
        groupDetailsLayout = view.findViewById(R.id.group_details_layout)
        groupDetailsButton = view.findViewById(R.id.group_details_button)
        vendorsButton!!.setOnKeyListener(this)
        vendorsButton!!.onFocusChangeListener = this
        groupDetailsButton!!.setOnKeyListener(this)
        groupDetailsButton!!.onFocusChangeListener = this
        sdkListButton!!.setOnKeyListener(this)
        sdkListButton!!.onFocusChangeListener = this
    }

    private fun setupListeners() {
        // Each toggle row gets its own key listener; the index 0 or 1 tells the consent row from
        // the leg-int row.
        consentLayout!!.setOnKeyListener(ToggleKeyListener(this, 0))
        legIntLayout!!.setOnKeyListener(ToggleKeyListener(this, 1))
        legIntCheckBox!!.setOnCheckedChangeListener(com.google.android.material.chip.a_2(this, 4))
        // Clicking close reports the current consent state before dismissing, the same as the Back
        // key in onKey.
        closeButton!!.setOnClickListener { v: View? -> notifyAndDismiss() }
    }

    /**
     * Restyles whichever view changed focus. A focused toggle row takes the button focus text and
     * background colours; an unfocused one goes back to the text colour on a transparent
     * background. For example, a null or empty configured text colour gives "#696969". The three
     * buttons and the close button are restyled through TextFormatter.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val pcUiProperty = pcData?.pcUiProperty!!
        val textColorProperty = pcUiProperty.textColorProperty
        var textColor = "#696969"
        val textColor1 = textColorProperty.textColor as String?
        if (textColor1 != null && textColor1.isNotEmpty()) {
            textColor = textColor1
        }
        val backgroundColor = transparentColor

        if (v.id == R.id.consent_layout) {
            if (hasFocus) {
                val focusTextColor = pcUiProperty.buttonProperty.focusTextColor
                val focusBackgroundColor = pcUiProperty.buttonProperty.focusBackgroundColor
                // These throw if the focus colours are missing from the button property.
                applyToggleColors(focusTextColor!!, focusBackgroundColor!!)
            } else {
                applyToggleColors(textColor, backgroundColor)
            }
        }
        if (v.id == R.id.leg_int_layout) {
            if (hasFocus) {
                val focusTextColor = pcUiProperty.buttonProperty.focusTextColor
                val focusBackgroundColor = pcUiProperty.buttonProperty.focusBackgroundColor
                applyLegIntColors(focusTextColor!!, focusBackgroundColor!!)
            } else {
                applyLegIntColors(textColor, backgroundColor)
            }
        }
        if (v.id == R.id.vendors_list_button) {
            TextFormatter.applyFocusStyle(
                hasFocus,
                vendorsButton,
                pcUiProperty.buttonProperty)
        }
        if (v.id == R.id.group_details_button) {
            TextFormatter.applyFocusStyle(
                hasFocus,
                groupDetailsButton,
                pcUiProperty.buttonProperty)
        }
        if (v.id == R.id.sdk_list_button) {
            TextFormatter.applyFocusStyle(
                hasFocus,
                sdkListButton,
                pcUiProperty.buttonProperty)
        }
        if (v.id == R.id.tv_pc_close_button) {
            val closeButtonColor = pcUiProperty.textColorProperty.textColor as String?
            val closeIconColor = if (closeButtonColor == null || closeButtonColor.isEmpty()) "#696969" else pcUiProperty.textColorProperty.textColor as String
            TextFormatter.applyCloseButtonStyle(
                hasFocus,
                pcUiProperty.buttonProperty,
                closeButton!!,
                closeIconColor
            )
        }
    }

    /**
     * Handles keys for the views this fragment is registered on. A value of 21 from
     * TextFormatter.getDirection activates the view: the vendors, group-details and SDK-list
     * buttons open their dialogs and consume the key. Back on key-up dismisses from any view.
     * Returning false lets default handling, such as focus movement, continue.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // In radio mode, the consent row selects "on" and the leg-int row selects "off". A row
        // changes and stores consent only when its option is not already chosen, so repeated
        // presses do not write again.
        if (!isSingleToggleMode) {
            if (v.id == R.id.consent_layout &&
                TextFormatter.getDirection(keyCode, event) == 21) {
                if (!consentOnRadio!!.isChecked) {
                    updateConsent(true)
                    consentOnRadio!!.isChecked = true
                    consentOffRadio!!.isChecked = false
                    selectionState = 1
                }
            } else if (v.id == R.id.leg_int_layout &&
                TextFormatter.getDirection(keyCode, event) == 21) {
                if (!consentOffRadio!!.isChecked) {
                    updateConsent(false)
                    consentOnRadio!!.isChecked = false
                    consentOffRadio!!.isChecked = true
                    selectionState = 1
                }
            }
            // The delegates are replaced and a content-changed event is sent so accessibility
            // services announce the new radio state.
            ViewCompat.setAccessibilityDelegate(
                consentText!!,
                CheckBoxAccessibilityDelegateCompat(this, 1)
            )
            ViewCompat.setAccessibilityDelegate(
                legIntText!!,
                CheckBoxAccessibilityDelegateCompat(this, 2)
            )
            consentText!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        } else {
            // In checkbox mode, the consent row flips its checkbox and stores the new value at
            // once. The leg-int row only flips its checkbox, so only the checked-change listener
            // set in setupListeners sees that change.
            if (v.id == R.id.consent_layout &&
                TextFormatter.getDirection(keyCode, event) == 21) {
                consentCheckBox!!.isChecked = !consentCheckBox!!.isChecked
                updateConsent(consentCheckBox!!.isChecked)
            } else if (v.id == R.id.leg_int_layout &&
                TextFormatter.getDirection(keyCode, event) == 21) {
                legIntCheckBox!!.isChecked = !legIntCheckBox!!.isChecked
            }
        }
        if (v.id == R.id.vendors_list_button &&
            TextFormatter.getDirection(keyCode, event) == 21) {
            openVendorList()
            return true
        }
        if (v.id == R.id.group_details_button &&
            TextFormatter.getDirection(keyCode, event) == 21) {
            openGroupDetails()
            return true
        }
        // Activating close does not return early, so the checks below also run for this key.
        if (v.id == R.id.tv_pc_close_button &&
            TextFormatter.getDirection(keyCode, event) == 21) {
            notifyAndDismiss()
        }
        // Matching on ACTION_UP only, so a single Back press dismisses once and not on both down
        // and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            notifyAndDismiss()
        }
        // Consuming D-pad down on the legal text keeps focus from moving down out of it.
        if (v.id == R.id.legal_description_text_view &&
            event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true
        }
        if (v.id == R.id.sdk_list_button &&
            TextFormatter.getDirection(keyCode, event) == 21) {
            openSdkList()
            return true
        }
        return false
    }

    /**
     * Syncs the toggles with what the SDK has stored, for example after returning from a child
     * dialog. A leg-int status of -1 marks the row as hidden.
     */
    override fun onResume() {
        super.onResume()
        val legIntStatus = otSdk!!.getPurposeLegitInterestLocal(
            groupData!!.optString(
                "groupId"
            )
        )
        val legIntVisibility = if (legIntStatus != -1) View.VISIBLE else View.GONE
        // Without pcData, or with it disabled, only consent is read back. Only a stored value of 1
        // counts as consented; 0, -1, or null when otSdk is missing all show as off.
        if (pcData == null || !pcData!!.isEnabled) {
            val groupConsentStatus: Int? = otSdk
                ?.getPurposeConsentLocal(
                    groupData!!.optString(
                        "groupId"
                    )
                )

            val hasConsent = groupConsentStatus == 1

            if (isSingleToggleMode) {
                consentCheckBox?.isChecked = hasConsent
            } else {
                if (hasConsent) {
                    consentOnRadio?.isChecked = true
                    consentOffRadio?.isChecked = false
                } else {
                    consentOffRadio?.isChecked = true
                    consentOnRadio?.isChecked = false
                }
            }
        } else {
            // With pcData enabled, both the consent and leg-int checkboxes are refreshed from the
            // SDK.
            updateConsentToggles(legIntVisibility, legIntStatus)
        }
    }

    /**
     * Docks the dialog window at the end edge with a fixed width from a dimension resource and
     * full height. It then paints the window background with pcData's background colour, which
     * must be present or the !! throws.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                val params = window.attributes
                params.gravity = Gravity.END

                params.width = resources.getDimensionPixelSize(2131166675)
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = params
                window.setWindowAnimations(2132083340)
                window.decorView.setBackgroundColor(
                    Color.parseColor(
                        TextFormatter.normalizeHexColor(
                            pcData?.pcUiProperty?.backgroundColor!!
                        )
                    )
                )
            }
        }
    }

    /**
     * The leg-int checkbox is touched only when its row is visible; the consent checkbox is always
     * set. A stored value of exactly 1 means checked.
     */
    fun updateConsentToggles(legIntVisibility: Int, legIntStatus: Int) {
        if (legIntVisibility == View.VISIBLE) {
            legIntCheckBox!!.isChecked = legIntStatus == 1
        }

        val groupConsentStatus: Int? = otSdk?.getPurposeConsentLocal(
                groupData!!.optString("groupId")
            )

        consentCheckBox!!.isChecked = groupConsentStatus == 1
    }

    /**
     * The checked state and the empty fallback state, which matches any state, get the same
     * colour, so the tint does not change when checked. Color.parseColor throws
     * IllegalArgumentException on an unparseable string.
     */
    fun applyToggleColors(textColor: String, backgroundColor: String) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colorList = intArrayOf(
            Color.parseColor(textColor),
            Color.parseColor(textColor)
        )
        consentCheckBox!!.buttonTintList = ColorStateList(states, colorList)
        // The "on" radio shares the consent row's colours, because in radio mode that row stands
        // for the "on" choice.
        consentOnRadio!!.buttonTintList = ColorStateList(states, colorList)
        statusText!!.setTextColor(Color.parseColor(textColor))
        consentText!!.setTextColor(Color.parseColor(textColor))
        consentLayout!!.setBackgroundColor(Color.parseColor(backgroundColor))
        TextFormatter.applyTextColor(consentText!!, textColor)
    }

    /**
     * Same scheme as applyToggleColors, for the leg-int row. The "off" radio is styled with it
     * because in radio mode that row holds the "off" choice.
     */
    fun applyLegIntColors(textColor: String, backgroundColor: String) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colorList = intArrayOf(
            Color.parseColor(textColor),
            Color.parseColor(textColor)
        )
        legIntCheckBox!!.buttonTintList = ColorStateList(states, colorList)
        consentOffRadio!!.buttonTintList = ColorStateList(states, colorList)
        legIntText!!.setTextColor(Color.parseColor(textColor))
        legIntLayout!!.setBackgroundColor(Color.parseColor(backgroundColor))
        TextFormatter
            .applyTextColor(legIntText!!, textColor)
    }

    /**
     * The fragment is passed to the child list adapter as its listener; these callbacks do nothing
     * in this class.
     */
    override fun onConsentUpdated(selection: Int, consent: Boolean, legInt: Boolean) {}

    override fun onItemSelected(position: Int) {}

    override fun onListLoaded() {}

    /**
     * Fills every view from groupData and pcData and decides what is visible. purposeData must
     * parse from a non-null groupData, or the first purposeData!! throws. The steps run in order:
     * texts, colours, toggle visibility, buttons, status or toggle mode, and finally the child
     * list, which may return early.
     */
    fun setupContent() {

        val groupModel = pcData
        val nonIabPurpose = groupData
        // Every visibility rule below reads the flags parsed here.
        purposeData = if (nonIabPurpose != null)
            PurposeParser.parseCmpPurpose(nonIabPurpose)
        else
            null

        val sdkProperty = groupModel?.bannerProperties
        // Checkbox mode is chosen when pcData is enabled or a consent button label exists. For
        // example, isEnabled false with label "Allow" gives checkbox mode; isEnabled false with an
        // empty label gives radio mode.
        isSingleToggleMode =
            groupModel?.isEnabled == true ||
                    TextUtils.isEmpty(sdkProperty?.consentButtonLabel)
                        .not()


        CommonUtils.applyHtmlText(requireContext(), titleText!!, groupData?.optString("groupName"))
        consentText!!.text = sdkProperty?.consentDescription
        legIntText!!.text = sdkProperty?.legIntDescription

        // Exactly one description is shown: the legal text for IAB purposes that have a non-empty
        // descriptionLegal, otherwise the group description.
        legalDescriptionText!!.visibility = View.GONE
        groupDescriptionText!!.visibility = View.GONE
        if (purposeData!!.isIab && !OTUtils.isNullOrEmpty(
                groupData!!.optString(
                    "descriptionLegal"
                )
            )
        ) {
            legalDescriptionText!!.visibility = View.VISIBLE
            CommonUtils.applyHtmlText(
                requireContext(),
                legalDescriptionText!!,
                groupData?.optString("descriptionLegal")
            )
        } else {
            groupDescriptionText!!.visibility = View.VISIBLE
            CommonUtils.applyHtmlText(
                requireContext(),
                groupDescriptionText!!,
                groupData?.optString("groupDescription")
            )
        }

        // Buttons
        vendorsButton!!.text =
            ((sdkProperty?.vendorsButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?
        groupDetailsButton!!.text =
            ((sdkProperty?.groupDetailsButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?
        vendorsLayout!!.visibility = View.GONE
        // A button row is shown only when its purpose flag holds and the button has a non-empty
        // label.
        groupDetailsLayout!!.visibility = View.GONE
        if (purposeData!!.isIab &&
            !(((sdkProperty?.vendorsButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?).isNullOrEmpty()) {
            vendorsLayout!!.visibility = View.VISIBLE
        }
        if (purposeData!!.hasGroupDetails &&
            !(((sdkProperty?.groupDetailsButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?).isNullOrEmpty()) {
            groupDetailsLayout!!.visibility = View.VISIBLE
        }
        closeButton!!.visibility = View.VISIBLE

        // Linked-vendor info is shown only when groupData has a non-empty vendorsLinkedInfo. Its
        // colour must be configured, or the !! throws.
        try {
            val vendorsLinked = groupData?.optString("vendorsLinkedInfo")
            if (!OTUtils.isNullOrEmpty(vendorsLinked)) {
                CommonUtils.applyHtmlText(
                    requireContext(),
                    vendorsLinkedText!!,
                    vendorsLinked
                )
                vendorsLinkedText!!.visibility = View.VISIBLE
                vendorsLinkedText!!.setTextColor(
                    Color.parseColor(
                        ((sdkProperty?.vendorsLinkedProperty as TextProperty?)?.textColor as String?)!!
                    )
                )
            } else {
                vendorsLinkedText!!.visibility = View.GONE
            }
        } catch (e: JSONException) {
            OTThemeHelper.logError(
                "json exception on vendor count calculation", e.message, "TVPCDetail"
            )
        }

        // First initialize pcUiProperty, then set background color
        val pcUiProperty = groupModel?.pcUiProperty!!
        // The stored field keeps the normalized page background; the toggles below use the
        // transparent local value that shadows it.
        backgroundColor = TextFormatter.normalizeHexColor(pcUiProperty.backgroundColor!!)

        val textColorProperty = pcUiProperty.textColorProperty
        // Falls back to "#696969" when no text colour is configured, the same rule as in
        // onFocusChange.
        var textColor = "#696969"
        val textColor1 = textColorProperty.textColor as String?
        if (textColor1 != null && textColor1.isNotEmpty()) {
            textColor = textColor1
        }

        groupDescriptionText!!.setTextColor(Color.parseColor(textColor))
        titleText!!.setTextColor(Color.parseColor(textColor))
        backgroundLayout!!.setBackgroundColor(Color.parseColor(backgroundColor!!))
        dividerView!!.setBackgroundColor(Color.parseColor(textColor))
        vendorCountText!!.setTextColor(Color.parseColor(textColor))
        legalDescriptionText!!.setTextColor(Color.parseColor(textColor))

        // Every button starts in its unfocused style; onFocusChange switches styles as focus
        // moves.
        TextFormatter.applyFocusStyle(
            false, vendorsButton, pcUiProperty.buttonProperty
        )
        TextFormatter.applyFocusStyle(
            false, groupDetailsButton, pcUiProperty.buttonProperty
        )
        TextFormatter.applyFocusStyle(
            false, sdkListButton, pcUiProperty.buttonProperty
        )

        val backgroundColor = transparentColor
        applyToggleColors(textColor, backgroundColor)
        applyLegIntColors(textColor, backgroundColor)
        headerIcon!!.drawable.setTint(Color.parseColor(textColor))
        sectionIcon1!!.drawable.setTint(Color.parseColor(textColor))
        sectionIcon2!!.drawable.setTint(Color.parseColor(textColor))
        var closeButtonColor = pcUiProperty.textColorProperty.textColor as String?
        if (closeButtonColor == null || closeButtonColor.isEmpty()) {
            closeButtonColor = "#696969"
        } else {
            closeButtonColor = pcUiProperty.textColorProperty.textColor as String
        }
        TextFormatter.applyCloseButtonStyle(
            false,
            pcUiProperty.buttonProperty,
            closeButton!!,
            closeButtonColor
        )

        // Consent toggle visibility
        val purposeData = this.purposeData!!
        val hasChildren = purposeData.hasChildren
        // Both rows start hidden. The consent row appears when the purpose has a status or a
        // leg-int toggle, and the leg-int row appears only for IAB purposes with showLegIntStatus.
        consentLayout!!.visibility = View.GONE
        legIntLayout!!.visibility = View.GONE
        val hasStatus = purposeData.hasStatus
        val hasLegInt = purposeData.hasLegIntToggle
        if (hasStatus || hasLegInt) {
            consentLayout!!.visibility = View.VISIBLE
        }
        if (purposeData.isIab) {
            if (hasLegInt) {
                consentLayout!!.visibility = View.VISIBLE
            }
            if (purposeData.showLegIntStatus) {
                legIntLayout!!.visibility = View.VISIBLE
            }
        }

        // D-pad down from the close button goes to the consent row when shown, otherwise straight
        // to the description.
        if (consentLayout!!.visibility == View.VISIBLE) {
            closeButton!!.nextFocusDownId = R.id.consent_layout
        } else {
            closeButton!!.nextFocusDownId = R.id.group_description_text_view
        }

        // Vendors button visibility
        if (purposeData.isIab &&
            !(((sdkProperty?.vendorsButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?).isNullOrEmpty()) {
            vendorsLayout!!.visibility = View.VISIBLE
        }

        if (purposeData.hasGroupDetails &&
            !(((sdkProperty?.groupDetailsButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?).isNullOrEmpty()) {
            groupDetailsLayout!!.visibility = View.VISIBLE
        }
        // SDK list visibility and text
        sdkListLayout!!.visibility =
            if (purposeData.showSdkList && purposeData.sdkListEnabled) View.VISIBLE else View.GONE
        sdkListButton!!.text =
            ((sdkProperty?.sdkListButtonProps as ButtonProps?)?.textProperty as TextProperty?)?.text as String?

        if (purposeData.hasStatus) {
            val pcUiProperty1 = pcData?.pcUiProperty!!
            val statusProperty = pcUiProperty1.statusProperty
            val statusText1 = statusProperty.text as String?
            if (!OTUtils.isNullOrEmpty(statusText1)) {
                statusText!!.visibility = View.VISIBLE
                statusText!!.text = statusText1
                statusText!!.setTextColor(
                    com.bumptech.glide.c_2.b(
                        Color.GRAY,
                        pcUiProperty1.textColorProperty.textColor as String?
                    )
                )
            }
        } else {
            // Checkbox mode hides the radios. The consent label comes from pcData's consent title
            // for IAB purposes and from the banner consent button label otherwise.
            if (isSingleToggleMode) {
                consentOnRadio!!.visibility = View.GONE
                consentOffRadio!!.visibility = View.GONE
                if (purposeData.isIab) {
                    consentText!!.text = pcData?.consentTitle
                } else {
                    consentText!!.text = pcData?.bannerProperties?.consentButtonLabel
                }

                legIntText!!.text = pcData!!.legIntTitle

                val legIntStatus = otSdk!!
                    .getPurposeLegitInterestLocal(
                        groupData!!.optString("groupId")
                    )
                // The leg-int row and checkbox show only when showLegIntStatus holds and groupData
                // has a legIntStatus key; then both checkboxes are set from stored values.
                val legIntVisibility =
                    if (purposeData.showLegIntStatus && groupData!!.has("legIntStatus")
                    ) View.VISIBLE else View.GONE

                legIntLayout!!.visibility = legIntVisibility
                legIntCheckBox!!.visibility = legIntVisibility
                consentCheckBox!!.visibility = View.VISIBLE
                updateConsentToggles(legIntVisibility, legIntStatus)
            } else {
                consentOnRadio?.visibility = View.VISIBLE
                consentOffRadio?.visibility = View.VISIBLE
                consentCheckBox?.visibility = View.GONE
                legIntCheckBox?.visibility = View.GONE

                val vendorConsentStatus = if (groupData == null) {
                    View.VISIBLE
                } else if (groupData!!.optInt("consentToggleStatus") == -1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                if (!isSingleToggleMode && !purposeData.hasStatus) {
                    consentLayout?.visibility = vendorConsentStatus
                    legIntLayout?.visibility = vendorConsentStatus
                }

            }
        }

        // The vendor count is hidden here and shown again only when the child list is built.
        countView()
        dividerView!!.visibility = vendorsLayout!!.visibility
        dividerView!!.visibility = groupDetailsLayout!!.visibility

        // Child purposes list
        if (!isChildListInitialized &&
            pcData?.childPurposeData != null &&
            pcData!!.childPurposeData!!.hasChildren) {
            val data = groupData!!.optJSONArray("children")
            Objects.requireNonNull(data)
            childAdapter = CallbackHolder(
                data!!,
                requireContext(),
                otSdk!!,
                this,
                pcData!!
            )
            recyclerView!!.adapter = childAdapter
            vendorCountText!!.text = pcData?.bannerProperties?.vendorCountLabel
            vendorCountText!!.visibility = View.VISIBLE
            dividerView!!.visibility = legIntLayout!!.visibility
            return
        }
        // Without a child list, the divider is always hidden.
        dividerView!!.visibility = View.GONE
    }

    /**
     * Writes consent for the group id to the SDK. For purposes not flagged isIabPurpose, the same
     * choice is also applied to the SDKs belonging to that group through SdkListHelper.
     */
    fun updateConsent(consent: Boolean) {
        val groupId = groupData!!.optString("groupId")
        OTLogger.log(
            Log.ERROR, "OneTrust",
            "Error on sending UI events, listener set was found to "
                    + "be null.This could be because the activity has been recreated. \n "
                    + "Please set listener to get UI event callbacks."
        )
        otSdk!!.updatePurposeConsent(groupId, consent)
        if (!groupData!!.optBoolean("isIabPurpose")) {
            SdkListHelper(requireContext())
                .updateSdkConsentForGroup(otSdk!!, groupId, consent)
        }
    }

    /**
     * Reads the stored values back from the SDK, so the listener gets what was actually saved.
     * Only a value of 1 counts as true. The listener gets those two flags with selectionState
     * before the dialog closes.
     */
    fun notifyAndDismiss() {
        val consent =
            otSdk!!.getPurposeConsentLocal(groupData!!.optString("groupId"))

        val hasConsent = consent == 1
        val legInt =
            otSdk!!.getPurposeLegitInterestLocal(groupData!!.optString("groupId"))

        val hasLegInt = legInt == 1

        val listener = ((consentHolder!!.b as CallbackHolder).listener as Fragment) as PurposeConsentListener
        listener.onConsentUpdated(selectionState, hasConsent, hasLegInt)

        dismiss()
    }

    private fun countView() {
        vendorCountText!!.visibility = View.GONE
    }

    /**
     * Opens the vendor list filtered to this purpose by passing a map of group id to group type,
     * with the list type set to "iab". Nothing is shown when otSdk is null. The dialog is added to
     * this fragment's child manager.
     */
    fun openVendorList() {
        val bundle = Bundle()
        val vendorStorageMap = HashMap<String, String>()
        if (groupData != null) {
            if (groupData!!.optString("groupId") != null &&
                groupData!!.optString("type") != null
            ) {
                vendorStorageMap[groupData!!.optString("groupId")] =
                    groupData!!.optString("type")
            }
        }
        val fragment: DialogFragment?
        if (otSdk != null) {
            fragment = VendorListTvFragment()
            bundle.putString("TV_PC_CONTENT", "OT_VENDOR_LIST")
            fragment.arguments = bundle
            fragment.eventHandler = null
            fragment.actionListener = null
            fragment.otSdk = otSdk!!
            fragment.vendorUtils = otSdk!!.getOtVendorUtils()

            fragment.purposeFilterEnabled = true
            fragment.purposeMap = vendorStorageMap
            fragment.vendorListType = "iab"
        } else {
            fragment = null
        }
        fragment?.show(this@TVPCDetailFragment.childFragmentManager, "OT_VENDOR_LIST")
    }

    /**
     * Opens the group-detail illustration only when no fragment tagged "right_docked_dialog" is
     * currently added. Nothing opens when groupData is null.
     */
    fun openGroupDetails() {
        val parentManager = this@TVPCDetailFragment.childFragmentManager
        val fragment = parentManager.findFragmentByTag("right_docked_dialog")
        if (fragment == null || !fragment.isAdded) {
            var fragmentIabIllustrations: IabIllustrationFragment? = null
            if (groupData != null) {
                fragmentIabIllustrations = IabIllustrationFragment()
                val bundle = Bundle()
                bundle.putString("TVIllustration", "GroupDetails")
                fragmentIabIllustrations.arguments = bundle
                // populateViews is called only when the new fragment already held group details
                // before this assignment.
                val isNotNull = fragmentIabIllustrations.groupDetails != null
                fragmentIabIllustrations.groupDetails = groupData!!
                if (isNotNull) fragmentIabIllustrations.populateViews()
            }
            fragmentIabIllustrations?.cmpData = pcData
            fragmentIabIllustrations?.show(parentManager, "")
        }
    }

    /**
     * Opens the SDK list for this group's id alone.
     */
    fun openSdkList() {
        val groupIds = ArrayList<String?>()
        val fragment: DialogFragment?
        if (groupData != null && groupData!!.optString("groupId") != null) {
            groupIds.add(groupData!!.optString("groupId"))
        }
        if (otSdk != null) {
            fragment = TvSdkListFragment()
            val bundle = Bundle()
            bundle.putString("TV_PC_CONTENT", "OT_SDK_LIST")
            fragment.arguments = bundle
            fragment.listener = null
            fragment.groupIds = groupIds
            fragment.sdk = otSdk!!
            fragment.actionListener = null
        } else {
            fragment = null
        }

        // These are static fields on TvSdkListFragment, so every instance shares them. They are
        // set even when otSdk is null and no dialog is shown.
        TvSdkListFragment.pcUiProperty = pcData?.pcUiProperty
        TvSdkListFragment.pcDataEnabled = if (pcData != null) pcData!!.isEnabled else false
        fragment?.show(this@TVPCDetailFragment.childFragmentManager, "OT_SDK_LIST")
    }

    /**
     * Toggles consent outside the key path. Checkbox mode flips and stores, and selectionState
     * goes 0 or 1 to 1, and 2 or 3 to 3. Radio mode only selects "on" and stores true when it is
     * not already chosen.
     */
    fun toggleConsentSelection() {
        if (isSingleToggleMode) {
            consentCheckBox!!.isChecked = !consentCheckBox!!.isChecked
            updateConsent(consentCheckBox!!.isChecked)
            selectionState = if (selectionState > 1) 3 else 1
        } else {
            val onRadio = consentOnRadio
            if (onRadio != null && !onRadio.isChecked) {
                updateConsent(true)
                onRadio.isChecked = true
                consentOffRadio?.isChecked = false
                selectionState = 1
            }
        }
    }

    /**
     * Checkbox mode only flips the leg-int checkbox, with no SDK call here. Radio mode selects
     * "off", stores false as consent and sets selectionState to 1, but only when "off" is not
     * already chosen.
     */
    fun toggleLegIntSelection() {
        if (isSingleToggleMode) {
            val checkBox = legIntCheckBox
            if (checkBox != null) {
                checkBox.isChecked = !checkBox.isChecked
            }
        } else {
            val offRadio = consentOffRadio
            if (offRadio != null && !offRadio.isChecked) {
                updateConsent(false)
                consentOnRadio?.isChecked = false
                offRadio.isChecked = true
                selectionState = 1
            }
        }
    }

}
