/*
 * Shows one vendor's details on a TV screen: its name, a policy link and a consent checkbox, with
 * colours from the shared companion `uiProperties` and the vendor's `DetailUIProperty`.
 * `onCreateView` binds the views, fills them from `vendorDetails`, and then registers this
 * fragment as the key and focus listener for the consent card and the policy link. `onFocusChange`
 * recolours those two views as focus moves. `onKey` toggles consent, opens a QR code dialog for
 * the policy URL, or hands navigation back to `callback` through `onPostAction`. `vendorDetails`
 * and `uiProperties` are read while the view is built, so they need to be set before the
 * fragment's view is created.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ad.webbridge.AppHelper
import app.deeplink.CheckBoxTint
import ads2.TextFormatter
import com.lansano.otpublishers.headless.Internal.Event.EventSink
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.cmp.CmpDataParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import org.json.JSONObject

/**
 * Consent-card and policy-link key and focus events arrive here because `onCreateView` registers
 * this fragment as their listener.
 */
class VendorDetailsTvFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener {

    lateinit var consentToggleLabel: TextView
    lateinit var tvVendorName: TextView
    lateinit var tvPolicyUrl: Button
    lateinit var vendorDetailLyt: RelativeLayout
    lateinit var consentCard: LinearLayout
    lateinit var consentCheckbox: CheckBox
    lateinit var nestedScrollView : ScrollView
    var fragmentContext: Context? = null
    var sdk: OTPublishersHeadlessSDK? = null
    /**
     * Not assigned in this class. It is read in `onCreateView`, so it must be set before then;
     * when it is null or empty, the details layout is hidden.
     */
    var vendorDetails: JSONObject? = null
    var vendorData: VendorDetailData? = null
    var callback: VendorListTvFragment? = null
    var vendorUiProperty: DetailUIProperty? = null
    var eventListener: EventSink? = null
    /**
     * `onCreateView` clears this flag just before setting the checkbox from stored data. `onKey`
     * sets it just before a user toggle, so the two kinds of checkbox change can be told apart
     * while the flag is set.
     */
    var consentChanged:Boolean = true
    /**
     * Holds the card colour derived from the vendor background. `onFocusChange` restores it when
     * the consent card loses focus.
     */
    var backgroundColor: String? = null
    /**
     * Views gathered during binding so their left and right focus targets can be set together when
     * accessibility is on.
     */
    val focusableViews: ArrayList<View?> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When there is no context, the layout is inflated below with no binding, so the lateinit
        // views stay uninitialised.
        fragmentContext?.let{context ->
            val view: View = if (OTUtils.isTvDevice(context)) {
                OTThemeHelper.getThemedInflater(context, R.style.OTPublishersHeadlessSDKTheme, inflater)
                    .inflate(R.layout.fragment_vendor_details_tv, container, false)
            } else {
                inflater.inflate(R.layout.fragment_vendor_details_tv, container, false)
            }

            vendorData = CmpDataParser(22, context).loadVendorData()
            vendorUiProperty = vendorData?.uiProperty

            tvVendorName = view.findViewById(R.id.vendorlist_vendor_name)
            focusableViews.add(tvVendorName)

            tvPolicyUrl = view.findViewById(R.id.policy_url)
            focusableViews.add(tvPolicyUrl)

            vendorDetailLyt = view.findViewById(R.id.vendor_details_lyt)
            focusableViews.add(vendorDetailLyt)

            consentCard = view.findViewById(R.id.consent_status_lyt)
            focusableViews.add(consentCard)

            consentToggleLabel = view.findViewById(R.id.vendor_status_text)
            focusableViews.add(consentToggleLabel)

            consentCheckbox = view.findViewById(R.id.consent_checkbox)
            focusableViews.add(consentCheckbox)

            nestedScrollView = view.findViewById(R.id.vendor_details_container)
            focusableViews.add(nestedScrollView)

            if(AppHelper.isAccessibilityEnabled(context)){
                // Under accessibility, left and right navigation from any detail view jumps to the
                // list fragment or the detail fragment.
                focusableViews.forEach{it?.nextFocusLeftId = R.id.vendorlist_fragment}
                focusableViews.forEach{it?.nextFocusRightId = R.id.vendor_detail_fragment}
            }

            consentCheckbox.setOnCheckedChangeListener(com.google.android.material.chip.a_2(this, 5))

            consentCard.setOnKeyListener(this)
            consentCard.onFocusChangeListener = this

            tvPolicyUrl.setOnKeyListener(this)
            tvPolicyUrl.onFocusChangeListener = this

            // The object label and value, the header container and the guidelines are hidden for
            // this screen.
            view.findViewById<View>(R.id.vendor_object_label).visibility = View.GONE
            view.findViewById<View>(R.id.vendor_object_value).visibility = View.GONE
            view.findViewById<View>(R.id.vendor_details_header_container).visibility = View.GONE
            view.findViewById<View>(R.id.vendor_list_guidelines).visibility = View.GONE

            // Pointing the next focus at the view itself keeps down-presses on the policy link and
            // up-presses on the consent card from moving focus elsewhere.
            tvPolicyUrl.nextFocusDownId = R.id.policy_url
            consentCard.nextFocusUpId = R.id.consent_status_lyt
            nestedScrollView.isSmoothScrollingEnabled = true

            tvVendorName.text = vendorDetails?.optString("name")
            tvPolicyUrl.text = vendorData?.policyLinkText
            consentToggleLabel.text = vendorUiProperty?.consentToggleProperty?.text
            consentCard.visibility = View.VISIBLE
            consentChanged = false
            // `optInt` gives 0 for a missing key, and a null `vendorDetails` compares unequal to
            // 1. In both cases the box starts unchecked.
            if (vendorDetails?.optInt("consentStatus") == 1) consentCheckbox.isChecked = true else consentCheckbox.isChecked = false

            // The layout gets the raw colour, while `backgroundColor` keeps the value from
            // `getCardBackgroundColor` for the consent card.
            vendorUiProperty?.backgroundColor?.takeIf { it.isNotEmpty() }?.let {
                backgroundColor = TextFormatter.getCardBackgroundColor(it)
                vendorDetailLyt.setBackgroundColor(Color.parseColor(it))

            }

            (uiProperties.vendorTextProperty.textColor as String?)?.let {fontColor ->
                if (fontColor.isNotEmpty()) {
                    // `Color.parseColor` throws `IllegalArgumentException` for a malformed colour
                    // string, so the `isNotEmpty` check only guards against empty strings.
                    tvVendorName.setTextColor(Color.parseColor(fontColor))
                    tvPolicyUrl.setTextColor(Color.parseColor(fontColor))
                    applyVendorColors(fontColor, backgroundColor)

                    val buttonProperty: ButtonProperty = uiProperties.savePreferencesButtonProperty
                    TextFormatter.applyButtonStyle(false, tvPolicyUrl, buttonProperty)
                }
            }
            // An absent object, one carrying the `IS_EMPTY_OBJECT` key, or one with no keys all
            // hide the details layout. The view is still returned.
            if (vendorDetails == null || vendorDetails!!.has("IS_EMPTY_OBJECT") || (vendorDetails != null && vendorDetails!!.length() == 0)) {
                OTLogger.c(3, "TV", "vendorDetails is empty")
                view.findViewById<View>(R.id.vendor_details_lyt).visibility = View.GONE
                return view
            }
            return view
        }

        return inflater.inflate(R.layout.fragment_vendor_details_tv, container, false)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        val buttonProperty = uiProperties.savePreferencesButtonProperty

        // On focus, the consent card takes the save-preferences button's focus colours. On losing
        // focus, it goes back to the vendor text colour and the stored card background.
        if(view.id == R.id.consent_status_lyt){
            if(hasFocus){
                applyVendorColors(buttonProperty?.focusTextColor, buttonProperty?.focusBackgroundColor)
            } else {
                applyVendorColors(uiProperties.vendorTextProperty?.textColor as String?, backgroundColor)
            }
        }

        if(view.id == R.id.policy_url){
            TextFormatter.applyButtonStyle(hasFocus, tvPolicyUrl, buttonProperty)
        }
    }

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key presses are first mapped to the SDK's own navigation codes
        if(view.id == R.id.consent_status_lyt && TextFormatter.mapKeyCode(keyCode, event) == 21){
                consentChanged = true
                consentCheckbox.isChecked = !consentCheckbox.isChecked
        }

        if (view.id == R.id.policy_url && TextFormatter.mapKeyCode(keyCode, event) == 21) {
            val policyUrl = vendorDetails?.optString("policyUrl")
            val title = vendorData?.policyLinkText
            val qrCodeFragment = TvQrCodeDialogFragment()
            val args = Bundle()
            args.putString("OTTVQrCode", "QRCode")
            qrCodeFragment.arguments = args
            qrCodeFragment.policyUrl = policyUrl
            qrCodeFragment.title = title
            // The dialog reads its styling from a shared static, so it is assigned before `show`.
            TvQrCodeDialogFragment.uiProperties = uiProperties
            qrCodeFragment.show(childFragmentManager, "QRCode")
            return true
        }

        return when {
            // The back key acts only on key release, so one press produces one `onPostAction(24)`
            // call instead of one per down and up event.
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                callback?.onPostAction(24)
                true
            }

            TextFormatter.mapKeyCode(keyCode, event) == 24 -> {
                callback?.onPostAction(24)
                true
            }
            TextFormatter.mapKeyCode(keyCode, event) == 22 -> {
                callback?.onPostAction(22)
                true
            }
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When accessibility is off, no delegates are installed. When `fragmentContext` is null,
        // the check is skipped and the delegates are installed anyway.
        fragmentContext?.let {
            val accessibilityManager =
                it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (!accessibilityManager.isEnabled) return
        }

        // Links the label to the checkbox so accessibility services announce the label's text for
        // it.
        consentToggleLabel.labelFor = consentCheckbox.id
        tvPolicyUrl.accessibilityDelegate = VendorDetailsAccessibilityDelegate(this, 0)

        consentCard.accessibilityDelegate = VendorDetailsAccessibilityDelegate(this, 1)
    }

    fun applyVendorColors(fontColor : String?, bgColor : String?){
        // An empty state set matches every state, so the second entry acts as the fallback after
        // the checked state.
        val states: Array<IntArray?> = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        // A null or empty colour leaves the current tint and text colour unchanged. The background
        // is handled the same way on its own.
        if(!fontColor.isNullOrEmpty()){
            // Same tint for the checked and all other states
            val colors = intArrayOf(
                Color.parseColor(fontColor), Color.parseColor(fontColor)
            )
            CheckBoxTint.applyTint(states, colors, consentCheckbox)
            consentToggleLabel.setTextColor(Color.parseColor(fontColor))
        }

        if(!bgColor.isNullOrEmpty()){
            consentCard.setBackgroundColor(Color.parseColor(bgColor))
        }
    }

    companion object {
        /**
         * Shared by every instance and by the QR dialog. It defaults to an empty `PcUIProperty`
         * until it is replaced.
         */
        var uiProperties : PcUIProperty = PcUIProperty()
    }

    /**
     * Must be called only after the view is created, because the lateinit views throw if they are
     * read earlier. The visible consent card is preferred, then a policy link with non-empty text.
     * Otherwise, focus is left as it is.
     */
    fun requestInitialFocus() {
        if (consentCard.visibility == View.VISIBLE) {
            consentCard.requestFocus()
        } else if (!OTUtils.isNullOrEmpty(tvPolicyUrl.text.toString())) {
            tvPolicyUrl.requestFocus()
        }
    }
}
