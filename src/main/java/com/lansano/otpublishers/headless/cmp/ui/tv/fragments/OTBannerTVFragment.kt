/*
 * Builds and drives a TV consent banner. It inflates the banner layout, reads the banner UI
 * properties, and styles the title, descriptions, logo, buttons, close control and optional QR
 * code from them. It then moves the buttons into a bottom or right container and wires D-pad focus
 * routes. Key presses and focus changes come back through this fragment's own onKey and
 * onFocusChange, and left presses are forwarded to callback. onCreateView must run before
 * onViewCreated and the other methods, because it fills every lateinit view and the focusableViews
 * list that onViewCreated scans to lock down-focus and find the first visible text.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ad.webbridge.AppHelper
import app.ad.webbridge.AppUiHelper
import helpers.CommonUtils
import app.consent.ConsentUiReader
import app.helpers.ConfigHelpers
import app.util.AbstractEncoder
import consent.webview.BootstrapHelper
import parsing.StringParser
import ads2.TextFormatter
import com.bumptech.glide.c_2
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Helper.ErrorReporter
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.UI.TVUI.fragments.ViewAccessibilityDelegate
import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils
import java.net.MalformedURLException
import java.net.URL

/**
 * The fragment is its own key and focus listener, so every registered view reaches one onKey and
 * one onFocusChange, and both tell the views apart only by view id.
 */
class OTBannerTVFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Receives the action codes and submitConsent calls from onKey; while null, key presses on the
     * buttons do nothing because every call is made with a safe call.
     */
    var callback: TvContainerFragment? = null

    lateinit var nestedScrollView: NestedScrollView
    lateinit var tvBannerDesc: TextView
    lateinit var btnAcceptTV: Button
    lateinit var btnRejectTV: Button
    lateinit var btnManagePrefTV: Button
    lateinit var tvBannerTitle: TextView
    lateinit var bannerClose: ImageButton
    lateinit var qrCodeLayout: LinearLayout
    lateinit var bannerLogo: ImageView
    lateinit var bannerBGLayout: RelativeLayout
    lateinit var btnVendorListLinkTV: Button
    lateinit var iabTitle: TextView
    lateinit var iabDesc: TextView
    lateinit var btnCloseText: Button
    lateinit var closeIconText: TextView
    lateinit var qrCodeText: TextView
    lateinit var qrCode : ImageView
    lateinit var buttonLayoutBottom: LinearLayout
    lateinit var linearLayoutButtonRight: LinearLayout
    lateinit var closeLayout: LinearLayout
    lateinit var bannerDescriptionTextAfterTitle: TextView
    lateinit var bannerDescriptionTextAfterDesc: TextView
    lateinit var bannerDescriptionTextAfterDPD: TextView
    /**
     * These three views are focus redirect targets: nextFocus ids elsewhere point at them, and
     * their focus listeners are BannerFocusListener instances created with 0, 1 and 2.
     */
    lateinit var downButtonRedirectorView: View
    lateinit var rightFocusRedirectorView: View
    lateinit var movingFocusFromButtonView: View
    var fragmentActivity: FragmentActivity? = null
    /**
     * Set to true only when a stored index of 1 moves focus to the preferences button.
     */
    var focusRequested = false
    /**
     * True only when buttonLayoutPosition equals "bottom" ignoring case; it picks the down and
     * right focus targets set in onCreateView and onViewCreated.
     */
    var isBottomButtonLayout : Boolean = false
    /**
     * Set to true when initial focus lands on the close icon or close text button, and false when
     * no button or close control is visible; it is left as it was when accept, reject or
     * preferences takes focus.
     */
    var focusLocked: Boolean = false
    /**
     * Read from the OT_TV_FOCUSED_BTN argument; 0 sends initial focus through requestInitialFocus,
     * 1 to preferences, 2 to the vendor list link, and any other value requests no focus.
     */
    var focusedButtonIndex: Int = 0
    /**
     * Holds 1, 2, 3 or 4 for accept, reject, preferences or vendor link when that button gains
     * focus, and keeps the value when focus leaves.
     */
    var lastFocusedButtonId: Int = 0
    /**
     * Replaced by freshly parsed properties in onCreateView, so the default instance matters only
     * before the view exists.
     */
    var uiProperties: BannerUIProperty? = BannerUIProperty()
    /**
     * Only its pcLogo is read, for the offline logo branches; while it or pcLogo is null, the logo
     * view keeps what the layout gave it.
     */
    var oTConfiguration: OTConfiguration? = null
    /**
     * The insertion order in onCreateView, not the layout order, defines "first" and "last" for
     * the scans in onViewCreated.
     */
    val focusableViews = ArrayList<View>()
    var focusEnabled = true

    /**
     * A non-null value is the gate for every accessibility check in this fragment.
     */
    var accessibilityHelper : AppHelper? = null
    lateinit var progressBar: LinearLayout
    /**
     * Assigned only in onViewCreated when a visible TextView with a visible parent exists; if none
     * is found it stays unset, and reading it throws.
     */
    lateinit var firstVisibleTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps this object across configuration changes, so fields such as
        // focusedButtonIndex survive while the view is rebuilt.
        retainInstance = true
        fragmentActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // fragmentActivity is refreshed here so a retained instance uses the current activity;
        // the !! throws if the fragment has no activity at this point.
        fragmentActivity = activity
        val context = fragmentActivity!!
        // Both branches inflate the same layout; the only difference is the OTTabletThemeTV theme
        // wrapped around the inflater on TV devices.
        val isTablet = OTUtils.isTvDevice(context)
        val view = if (isTablet) {
            val tabletContext = ContextThemeWrapper(context, R.style.OTTabletThemeTV)
            val tabletInflater = inflater.cloneInContext(tabletContext)
            tabletInflater.inflate(R.layout.tv_vertical_fragment_ot_banner_layout, container, false)
        } else {
            inflater.inflate(R.layout.tv_vertical_fragment_ot_banner_layout, container, false)
        }

        val context2 = fragmentActivity!!
        // Every styling step below reads uiProperties, so this parse has to come first.
        uiProperties = ConsentUiReader(22, context2).parseBannerUi(false)

        // Initialize UI components
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        // Clearing first stops a retained instance from keeping views left over from an earlier
        // onCreateView.
        focusableViews.clear()
        focusableViews.add(nestedScrollView)

        bannerDescriptionTextAfterTitle = view.findViewById(R.id.tv_bannerDescriptionTextUnderDescription)
        focusableViews.add(bannerDescriptionTextAfterTitle)

        tvBannerDesc = view.findViewById(R.id.tv_bannerDescription)
        focusableViews.add(tvBannerDesc)

        bannerDescriptionTextAfterDesc = view.findViewById(R.id.tv_bannerDescriptionTextUnderIAB)
        focusableViews.add(bannerDescriptionTextAfterDesc)

        iabTitle = view.findViewById(R.id.tv_iabTitle)
        focusableViews.add(iabTitle)

        iabDesc = view.findViewById(R.id.tv_iabDescription)
        focusableViews.add(iabDesc)

        bannerDescriptionTextAfterDPD = view.findViewById(R.id.tv_bannerDescriptionTextUnderDPD)
        focusableViews.add(bannerDescriptionTextAfterDPD)

        btnAcceptTV = view.findViewById(R.id.tv_btn_allow_all)
        btnRejectTV = view.findViewById(R.id.tv_btn_reject_all)
        btnManagePrefTV = view.findViewById(R.id.tv_btn_pref_center)
        tvBannerTitle = view.findViewById(R.id.tv_bannerTitle)
        bannerBGLayout = view.findViewById(R.id.tv_LinearBgLayout)
        bannerClose = view.findViewById(R.id.tv_iv_banner_close)
        bannerLogo = view.findViewById(R.id.tv_iv_logo)
        btnVendorListLinkTV = view.findViewById(R.id.tv_btn_vendor_list_link)
        btnCloseText = view.findViewById(R.id.tv_btnCloseText)
        buttonLayoutBottom = view.findViewById(R.id.tv_linearLayoutButton_bottom)
        linearLayoutButtonRight = view.findViewById(R.id.tv_linearLayoutButton_Right)
        qrCodeLayout = view.findViewById(R.id.qrLayout_tv)
        qrCode = view.findViewById(R.id.qrImg)
        qrCodeText = view.findViewById(R.id.qrText)
        closeLayout = view.findViewById(R.id.tv_layoutClose)
        closeIconText = view.findViewById(R.id.tv_closeText)
        downButtonRedirectorView = view.findViewById(R.id.tv_downButtonRedirectorView)
        rightFocusRedirectorView = view.findViewById(R.id.tv_RightFocusRedirectorView)
        movingFocusFromButtonView = view.findViewById(R.id.tv_moveFocusFromButtonView)
        progressBar = view.findViewById(R.id.progress_bar)

        // Set listener for TV remote control keys
        btnAcceptTV.setOnKeyListener(this)
        btnRejectTV.setOnKeyListener(this)
        btnManagePrefTV.setOnKeyListener(this)
        bannerClose.setOnKeyListener(this)
        btnVendorListLinkTV.setOnKeyListener(this)
        btnCloseText.setOnKeyListener(this)
        qrCode.setOnKeyListener(this)
        qrCodeText.setOnKeyListener(this)
        nestedScrollView.setOnKeyListener(this)
        closeLayout.setOnKeyListener(this)

        //setting onFocusChange
        closeLayout.onFocusChangeListener = this
        btnAcceptTV.onFocusChangeListener = this
        btnRejectTV.onFocusChangeListener = this
        btnManagePrefTV.onFocusChangeListener = this
        btnVendorListLinkTV.onFocusChangeListener = this
        btnCloseText.onFocusChangeListener = this
        bannerClose.onFocusChangeListener = this

        // Each redirector gets its own listener instance, and the number passed with this fragment
        // tells them apart.
        downButtonRedirectorView.onFocusChangeListener =
            BannerFocusListener(this, 0)
        rightFocusRedirectorView.onFocusChangeListener =
            BannerFocusListener(this, 1)
        movingFocusFromButtonView.onFocusChangeListener =
            BannerFocusListener(this, 2)

        // The arguments are checked for null first because requireArguments throws when none are
        // set.
        if (arguments != null && requireArguments().containsKey("OT_TV_FOCUSED_BTN")) {
            focusedButtonIndex = requireArguments().getInt("OT_TV_FOCUSED_BTN")
        }
        accessibilityHelper = AppHelper(12)

        // equals on a null position returns false, so missing data selects the right-hand layout.
        // In bottom layout the four buttons are moved into the bottom row with weight 1 each, so
        // they share the width equally. The first three get a 12 px right margin and the vendor
        // link gets none, so the row does not end in a gap.
        if (uiProperties?.buttonLayoutPosition.equals("bottom", ignoreCase = true)) {
            isBottomButtonLayout = true
            buttonLayoutBottom.visibility = View.VISIBLE
            val layoutparamBtn1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1.0f
                setMargins(0, 0, 12, 0)
                gravity = Gravity.CENTER_VERTICAL
            }

            val layoutparamBtn2 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1.0f
                setMargins(0, 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            }

            // Each button must be removed from its current parent before addView, because a view
            // with a parent makes addView throw IllegalStateException.
            linearLayoutButtonRight.removeView(btnAcceptTV)
            linearLayoutButtonRight.removeView(btnRejectTV)
            linearLayoutButtonRight.removeView(btnManagePrefTV)
            linearLayoutButtonRight.removeView(btnVendorListLinkTV)

            buttonLayoutBottom.addView(btnAcceptTV, layoutparamBtn1)
            buttonLayoutBottom.addView(btnRejectTV, layoutparamBtn1)
            buttonLayoutBottom.addView(btnManagePrefTV, layoutparamBtn1)
            buttonLayoutBottom.addView(btnVendorListLinkTV, layoutparamBtn2)
        } else {
            // In right layout the buttons stay in the right container where the layout placed
            // them.
            buttonLayoutBottom.visibility = View.GONE
            linearLayoutButtonRight.visibility = View.VISIBLE
        }

        // applyTextProperty hides each view whose text is empty and leaves a view untouched when
        // its property is null.
        applyTextProperty(tvBannerTitle,uiProperties?.titleTextProperty)

        applyTextProperty(tvBannerDesc,uiProperties?.descriptionTextProperty)

        applyTextProperty(iabTitle,uiProperties?.iabTitleTextProperty)

        applyTextProperty(iabDesc,uiProperties?.iabDescriptionTextProperty)

        val r = uiProperties?.additionalDescriptionPosition

        val g = uiProperties?.additionalDescriptionTextProperty
        // The extra description is shown only when its text is non-empty and showText equals
        // "true" ignoring case. Its position picks the view: "AfterTitle" and "AfterDPD" map to
        // their views, and any other value, null included, uses the view after the description. A
        // color that Color.parseColor cannot read throws, and nothing here catches it.
        if (g != null && !OTUtils.isNullOrEmpty(g.text as String?) && true.toString()
                .equals(g.showText as String?, ignoreCase = true)
        ) {
            val w = when (r) {
                "AfterTitle" -> bannerDescriptionTextAfterTitle
                "AfterDPD" -> bannerDescriptionTextAfterDPD
                else -> bannerDescriptionTextAfterDesc
            }

            w.visibility = View.VISIBLE
            w.setTextColor(Color.parseColor(g.textColor as String?))

            fragmentActivity?.let {
                CommonUtils.applyText(
                    it,
                    w,
                    g.text as String
                )
            }
        }

        // The logo has three sources. With offline data loading enabled, it is the configured
        // pcLogo. Otherwise, with no offline data stored or with a connection, it is loaded from
        // the logo URL. With offline data stored but no connection, it falls back to pcLogo again.
        uiProperties?.let {  uiProperties ->
            if (uiProperties.logoProperty.shouldShowLogo()) {
                if (ConfigHelpers.isLoadOfflineDataEnabled(fragmentActivity)) {
                    if (oTConfiguration != null && oTConfiguration!!.pcLogo != null) {
                        bannerLogo.setImageDrawable(oTConfiguration!!.pcLogo)
                    }
                } else if (!ConfigHelpers.hasOfflineData(fragmentActivity) || BootstrapHelper.isConnected(fragmentActivity!!)) {
                    val logo: String =uiProperties.logoProperty.logoUrl()
                    var imageURL: String? = null
                    // A malformed logo URL is reported and leaves imageURL null; loadImage still
                    // receives the raw logo string and the placeholder drawable.
                    try {
                        imageURL = OTCustomConfigurator.Companion.getProxyDomainURLString(
                            OTProxyType.BannerLogo(
                                URL(
                                    logo
                                )
                            )
                        )
                    } catch (e: MalformedURLException) {
                        ErrorReporter.report("Error while fetching Banner Logo using proxy", e.message, "TV_BANNER")
                    }
                    AbstractEncoder.loadImage(
                        R.drawable.ot_amazon_logo,
                        bannerLogo,
                        imageURL,
                        logo,
                        "Banner"
                    )
                } else {
                    if (oTConfiguration != null && oTConfiguration!!.pcLogo != null) {
                        bannerLogo.setImageDrawable(oTConfiguration!!.pcLogo)
                    }
                }
            }
            // The bottom button row gets the banner background too, so it does not stand out from
            // the banner when it is shown.
            val bannerBackgroundColor = uiProperties.backgroundColor
            bannerBGLayout.setBackgroundColor(Color.parseColor(bannerBackgroundColor))
            buttonLayoutBottom.setBackgroundColor(Color.parseColor(bannerBackgroundColor))

            TextFormatter.applyButtonStyle(
                uiProperties.acceptAllButtonProperty,
                btnAcceptTV
            )

            TextFormatter.applyButtonStyle(
                uiProperties.rejectAllButtonProperty,
                btnRejectTV
            )
            TextFormatter.applyButtonStyle(
                uiProperties.showPreferencesButtonProperty,
                btnManagePrefTV
            )

            // The vendor list link is styled only when its property exists; otherwise it keeps its
            // layout style.
            uiProperties.vendorListLinkButtonProperty?.let {
                TextFormatter.applyButtonStyle(
                    it,
                    btnVendorListLinkTV
                )
            }

            val bannerCloseIcon = uiProperties.closeButtonProperty
            val acceptProperty = uiProperties.acceptAllButtonProperty
            // Applies the unfocused close-icon colors once at start. The accept-all property
            // supplies the colors here and in onFocusChange.
            updateCloseButton(false, acceptProperty)

            // A visibility of 0 equals View.VISIBLE. The close container is shown when the text
            // button is visible, when the close control is shown as a link, or when the image is
            // visible.
            if ((bannerCloseIcon.textButtonProperty != null
                        && bannerCloseIcon.textButtonProperty.visibility == 0)
                || (bannerCloseIcon.showAsLink)
                || bannerCloseIcon.imageProperty.visibility == 0
            ) {
                closeLayout.visibility = View.VISIBLE
            } else {
                closeLayout.visibility = View.GONE
            }
            closeIconText.text = bannerCloseIcon.imageProperty.voiceOverText
            // The icon visibility value from the properties is applied straight to both the image
            // button and its caption.
            bannerClose.visibility = bannerCloseIcon.imageProperty.visibility
            closeIconText.visibility = bannerCloseIcon.imageProperty.visibility
            bannerClose.contentDescription = bannerCloseIcon.imageProperty.voiceOverText
            // A close text button without text keeps its layout visibility and style.
            if (!OTUtils.isNullOrEmpty(bannerCloseIcon.textButtonProperty.text)) {
                btnCloseText.text = bannerCloseIcon.textButtonProperty.text
                btnCloseText.visibility = View.VISIBLE

                if (bannerCloseIcon.showAsLink) {
                    TextFormatter.applyTextButtonStyle(
                        btnCloseText,
                        bannerCloseIcon.textButtonProperty.textColor,
                        uiProperties.backgroundColor
                    )
                } else {
                    TextFormatter.applyButtonStyle(
                        bannerCloseIcon.textButtonProperty,
                        btnCloseText
                    )
                }
            }
            // Any exception in the QR setup is logged and swallowed, so the focus requests after
            // it still run. The QR code shows only when show parses as true, the URL is non-empty
            // and the activity context is valid.
            try {
                val qrCodeProperty = uiProperties.policyLinkProperty
                val qrCodeLink = qrCodeProperty.url
                val qrCodeVisible =
                    StringParser.parseBooleanString(qrCodeProperty.show) && !OTUtils.isNullOrEmpty(qrCodeLink) && AppUiHelper.isContextValid(
                        activity,
                        "OT_BANNER"
                    )

                qrCodeLayout.visibility = if (qrCodeVisible) View.VISIBLE else View.GONE
                if (qrCodeVisible) {
                    // The QR container is made focusable only while an accessibility manager is
                    // enabled, so screen-reader users can reach it and read its label.
                    if (fragmentActivity != null && accessibilityHelper != null && AppHelper.getEnabledAccessibilityManager(
                            fragmentActivity!!
                        ) != null
                    ) {
                        qrCodeLayout.isFocusable = true
                        qrCodeLayout.isFocusableInTouchMode = true
                        qrCodeLayout.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    }

                    // The right container is shown whenever the QR code is, including in bottom
                    // layout.
                    linearLayoutButtonRight.visibility = View.VISIBLE

                    activity?.let {
                        OTQRCodeUtils.generateQRCode(
                            qrCodeLink,
                            it,
                            uiProperties.backgroundColor,
                            uiProperties.descriptionTextProperty.textColor as String?,
                            qrCode
                        )
                    }
                    val qrText = qrCodeProperty.linkTextProperty.text

                    if (!OTUtils.isNullOrEmpty(qrText)) {
                        qrCodeText.text = qrText
                    }
                    val hexColor = uiProperties.descriptionTextProperty.textColor as String?
                    if (!OTUtils.isNullOrEmpty(hexColor)) {
                        qrCodeText.setTextColor(Color.parseColor(hexColor))
                    }
                    val qrCodeDesc = qrCodeText.text
                    if (qrCodeDesc != null) {
                        // Every "<X>" in the aria label, matched ignoring case, is replaced with
                        // the QR caption; for example "Scan <X>" with caption "Privacy" gives
                        // "Scan Privacy".
                        qrCodeLayout.contentDescription = uiProperties.qrCodeAriaLabel.replace("<X>", qrCodeDesc.toString(), true)
                    }
                }
            } catch (e: java.lang.Exception) {
                OTLogger.logError("TV_BANNER", "setQRCodeIfConfigured() : $e")
            }
            // This block runs only when uiProperties is non-null, so a null parse result means no
            // initial focus is requested here.
            if (focusedButtonIndex == 0) {
                requestInitialFocus(bannerCloseIcon)
            } else {
                requestFocusOnStoredButton()
            }
        }
        // Posting to the scroll view defers the runnable until after the current layout pass.
        nestedScrollView.post(TvBannerFocusRunnable(this, 0))

        // When accessibility is on, the initial focus is requested again and both titles are
        // marked as headings so a screen reader announces them as such. The title is also made
        // focusable when visible.
        if (fragmentActivity != null && accessibilityHelper != null && AppHelper.getEnabledAccessibilityManager(
                fragmentActivity!!
            ) != null
        ) {
            if (focusedButtonIndex == 0) {
               uiProperties?.let { uiProperties ->
                    uiProperties.closeButtonProperty?.let { requestInitialFocus(it) }
               }
            } else {
                requestFocusOnStoredButton()
            }

            iabTitle.let {
                ViewCompat.setAccessibilityHeading(
                    it, true
                )
            }

            tvBannerTitle.let {
                ViewCompat.setAccessibilityHeading(
                    it, true
                )
            }

            if (tvBannerTitle.visibility == View.VISIBLE) {
                tvBannerTitle.isFocusableInTouchMode = true
                tvBannerTitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }

        // Set custom accessibility delegate to handle specific actions
        btnManagePrefTV.setAccessibilityDelegate(AccessibilityDelegateFactory(
            this,
            0
        ))
        btnAcceptTV.setAccessibilityDelegate(AccessibilityDelegateFactory(
            this,
            1
        ))
        btnRejectTV.setAccessibilityDelegate(AccessibilityDelegateFactory(
            this,
            2
        ))
        btnVendorListLinkTV.setAccessibilityDelegate(AccessibilityDelegateFactory(
            this,
            3
        ))
        btnCloseText.setAccessibilityDelegate(AccessibilityDelegateFactory(
            this,
            4
        ))
        bannerClose.setAccessibilityDelegate(AccessibilityDelegateFactory(
            this,
            5
        ))

        // D-pad left on the title keeps focus on the title.
        tvBannerTitle.nextFocusLeftId = tvBannerTitle.id

        // With no close control visible, the title also keeps focus on right presses, because
        // there is nothing to move to.
        if(!isCloseButtonVisible()) {
            tvBannerTitle.nextFocusRightId = tvBannerTitle.id
        }

        // Right-focus routing: in right layout every listed view sends right to the redirector. In
        // bottom layout it does the same when a close control is visible, or when accessibility is
        // on and the QR code is visible. Otherwise right keeps focus on the view itself.
        focusableViews.forEach { view ->
            if (!isBottomButtonLayout) {
                view.nextFocusRightId = R.id.tv_RightFocusRedirectorView
            } else {
                when {
                    isCloseButtonVisible() -> {
                        view.nextFocusRightId = R.id.tv_RightFocusRedirectorView
                    }

                    else -> {
                        val accessibilityManager = if (accessibilityHelper != null) {
                            AppHelper.getEnabledAccessibilityManager(fragmentActivity!!)
                        } else {
                            null
                        }
                        if (accessibilityManager != null && isQrCodeVisible()) {
                            view.nextFocusRightId = R.id.tv_RightFocusRedirectorView
                        } else {
                            view.nextFocusRightId = view.id
                        }
                    }
                }
            }
        }

        // Link left navigation for focusable views
        focusableViews.forEach { view -> view.nextFocusLeftId = view.id }

        view.accessibilityDelegate = ViewAccessibilityDelegate(1)

        return view
    }

    /**
     * Priority order is accept, reject, preferences, close icon, then close text; the first one
     * with visibility 0 (View.VISIBLE) gets focus. For example, with accept hidden and reject
     * visible, reject is focused and focusLocked stays unchanged. Only the close controls set the
     * lock.
     */
    fun requestInitialFocus(bannerCloseProperty: CloseButtonProperty) {
        if (uiProperties?.acceptAllButtonProperty?.visibility == 0) {
            btnAcceptTV.requestFocus()
        } else if (uiProperties?.rejectAllButtonProperty?.visibility == 0) {
            btnRejectTV.requestFocus()
        } else if (uiProperties?.showPreferencesButtonProperty?.visibility == 0) {
            btnManagePrefTV.requestFocus()
        } else if (bannerCloseProperty.imageProperty.visibility == 0) {
            this.focusLocked = true
            bannerClose.requestFocus()
        } else if (bannerCloseProperty.textButtonProperty.visibility == 0) {
            this.focusLocked = true
            btnCloseText.requestFocus()
        } else this.focusLocked = false
    }

    /**
     * The id checks are separate ifs, each matching one view, and each calls updateButtonFocus on
     * both gain and loss so the colors switch back when focus leaves.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (view.id == R.id.tv_btn_allow_all) {
            if (hasFocus) {
                lastFocusedButtonId = 1
            }
            TextFormatter.updateButtonFocus(
                hasFocus,
                btnAcceptTV,
                uiProperties?.acceptAllButtonProperty
            )
        }
        if (view.id == R.id.tv_btn_reject_all) {
            if (hasFocus) {
                lastFocusedButtonId = 2
            }
            TextFormatter.updateButtonFocus(
                hasFocus,
                btnRejectTV,
                uiProperties?.rejectAllButtonProperty
            )
        }
        if (view.id == R.id.tv_btn_pref_center) {
            if (hasFocus) {
                lastFocusedButtonId = 3
            }
            TextFormatter.updateButtonFocus(
                hasFocus,
                btnManagePrefTV,
                uiProperties?.showPreferencesButtonProperty
            )
        }

        if (view.id == R.id.tv_btn_vendor_list_link) {
            if (hasFocus) {
                lastFocusedButtonId = 4
            }
            TextFormatter.updateButtonFocus(
                hasFocus,
                btnVendorListLinkTV,
                uiProperties?.vendorListLinkButtonProperty
            )
        }
        if (view.id == R.id.tv_btnCloseText) {
            // Here showAsLink is read from the text button property and parsed with parseBoolean,
            // which is true only for "true" ignoring case and false for null. Link style gets
            // text-button focus colors, and plain style gets normal button focus colors.
            uiProperties?.let { uiProperties ->
                val bannerCloseIcon= uiProperties.closeButtonProperty
                val acceptProperty = bannerCloseIcon?.textButtonProperty
                acceptProperty?.let { which ->

                    if (!java.lang.Boolean.parseBoolean(which.showAsLink)) {
                        TextFormatter.updateButtonFocus(
                            hasFocus,
                            btnCloseText,
                            which
                        )
                    } else {
                        TextFormatter.updateTextButtonFocus(
                            hasFocus,
                            btnCloseText,
                            which,
                            bannerCloseIcon.textButtonProperty.textColor,
                            uiProperties.backgroundColor
                        )
                    }
                }
            }
        }
        // The close icon takes its focus colors from the accept-all property, the same one used
        // for its initial styling.
        if (view.id == R.id.tv_iv_banner_close) {
            val closeButtonProp = uiProperties?.acceptAllButtonProperty
            if (closeButtonProp != null) {
                updateCloseButton(hasFocus, closeButtonProp)
            }
        }
    }

    /**
     * On focus gain, the focused colors apply only when both focusTextColor and
     * focusBackgroundColor are non-empty; otherwise the icon stays as it was. On focus loss, the
     * unfocused colors always apply, and the caption takes the description text color.
     * Color.parseColor throws if that color is null or unreadable.
     */
    fun updateCloseButton(
        hasFocus: Boolean,
        closeButtonProperty: ButtonProperty,
    ) {
        val txtColor = uiProperties?.descriptionTextProperty?.textColor as String?
        if (hasFocus) {
            if (!OTUtils.isNullOrEmpty(closeButtonProperty.focusTextColor) && !OTUtils.isNullOrEmpty(closeButtonProperty.focusBackgroundColor)) TextFormatter.updateIconButtonFocus(
                true,
                closeButtonProperty,
                bannerClose,
                txtColor
            )
        } else {
            TextFormatter.updateIconButtonFocus(
                false,
                closeButtonProperty,
                bannerClose,
                txtColor
            )
            closeIconText.setTextColor(Color.parseColor(txtColor))
        }
    }

    /**
     * Each button id maps a left press, after resolveKeyCode, to its own callback call. Only the
     * vendor link returns true and consumes the event. Every other case returns false, so the
     * system still handles the key, including its normal focus search.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (view.id == R.id.tv_btn_allow_all) {
            if ((TextFormatter.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT)
            ) {
                callback?.handleAction(11)
            }
        }

        if (view.id == R.id.tv_btn_reject_all) {
            if ((TextFormatter.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT)
            ) {
                callback?.handleAction(12)
            }
        }

        if (view.id == R.id.tv_btn_pref_center) {
            if ((TextFormatter.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT)
            ) {
                // The preferences button calls submitConsent(true) instead of a handleAction code.
                callback?.submitConsent(true)
            }
        }

        if (view.id == R.id.tv_iv_banner_close) {
            if ((TextFormatter.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT)
            ) {
                callback?.handleAction(13)
            }
        }
        if (view.id == R.id.tv_btnCloseText) {
            if ((TextFormatter.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT)
            ) {
                callback?.handleAction(16)
            }
        }

        if (view.id == R.id.tv_btn_vendor_list_link) {
            if ((TextFormatter.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT)
            ) {
                callback?.handleAction(15)
                return true
            }
        }
        return false
    }

    /**
     * Stops any ongoing accessibility speech when the fragment pauses; failures are reported
     * rather than thrown.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (fragmentActivity != null && accessibilityHelper != null) {
                val accessibilityManager = AppHelper.getEnabledAccessibilityManager(fragmentActivity!!)
                if (accessibilityManager?.isEnabled == true) {
                    accessibilityManager.interrupt()
                }
            }
        } catch (exp: Exception) {
            ErrorReporter.report(
                "Error stopping accessibility reading: ",
                exp.message, "OTBannerTVFragment"
            )
        }
    }

    /**
     * Scans focusableViews from the end for the last visible view, which becomes the down-focus
     * lock. A RecyclerView ends the scan with nothing changed, and a view whose parent ViewGroup
     * is hidden is skipped. The chosen view sends down and forward to the down redirector in
     * bottom layout, or to itself otherwise. For example, if the last two of the seven views are
     * GONE, position 5, the IAB description, is chosen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // down focus lock
        focusableViews.let { views ->
            for (position in views.size downTo 1) {
                val v: View = views[position - 1]
                if (v.visibility == View.VISIBLE) {
                    OTLogger.log(
                        Log.DEBUG, "pcTvDownFocusLockedView",
                        "OTBannerTVFragment" + "Locking the Focus to the last visible item $position"
                    )
                    OTLogger.log(
                        Log.DEBUG, "pcTvDownFocusLockedView",
                        "OTBannerTVFragment" + "Locking the Focus to the last visible item " + v.javaClass.name
                    )
                    if (v is RecyclerView) {
                        break
                    }
                    val parent: ViewParent? = v.parent
                    if (parent is ViewGroup) {
                        if (parent.visibility == View.VISIBLE) {
                            OTLogger.log(
                                Log.DEBUG,
                                "pcTvDownFocusLockedView",
                                "OTBannerTVFragmentLocked the Focus to the last visible item confirmed , view : " + v.javaClass.name
                            )
                            if(isBottomButtonLayout) {
                                v.nextFocusDownId = R.id.tv_downButtonRedirectorView
                                v.nextFocusForwardId = R.id.tv_downButtonRedirectorView
                            } else {
                                v.nextFocusDownId = v.id
                                v.nextFocusForwardId = v.id
                            }
                            break
                        }
                    } else {
                        OTLogger.log(
                            Log.DEBUG,
                            "pcTvDownFocusLockedView",
                            "OTBannerTVFragmentLocked the Focus to the last visible item confirmed , view : " + v.javaClass.name
                        )
                        if(isBottomButtonLayout) {
                            v.nextFocusDownId = R.id.tv_downButtonRedirectorView
                            v.nextFocusForwardId = R.id.tv_downButtonRedirectorView
                        } else {
                            v.nextFocusDownId = v.id
                            v.nextFocusForwardId = v.id
                        }
                        break
                    }
                }
            }
        }

        // The scroll view comes first in the list but is not a TextView, so the forward scan skips
        // it and stops at the first visible TextView whose parent is not a hidden ViewGroup.
        focusableViews.let { views ->
            for (position in 0 until views.size) {
                val v: View = views[position]
                if (v.visibility == View.VISIBLE) {
                    OTLogger.log(
                        Log.DEBUG,
                        "pcTvDownFocusLockedView",
                        "OTBannerTVFragmentChecking the first visible item $position"
                    )
                    OTLogger.log(
                        Log.DEBUG, "pcTvDownFocusLockedView",
                        "OTBannerTVFragmentChecking the first visible item " + v.javaClass.name
                    )
                    if (v is TextView) {
                        // Ensure the parent is visible if it's a container
                        val parent = v.parent
                        if (parent !is ViewGroup || parent.visibility == View.VISIBLE) {
                            OTLogger.log(
                                Log.DEBUG, "pcTvDownFocusLockedView",
                                "OTBannerTVFragmentFirst visible view , view : " + v.javaClass.name
                            )
                            firstVisibleTextView = v
                            break
                        }
                    }
                }
            }
        }

        // The title and announcement text are read aloud only on the first open (index 0), not
        // when focus is restored to a stored button.
        if (focusedButtonIndex == 0) {
            fragmentActivity?.let {
                AppHelper.announceWithDelayShort(
                    it,
                    tvBannerTitle.text.toString() + ". " + uiProperties?.announcementText
                )
            }
        }
    }

    /**
     * This index mapping differs from requestButtonFocus: here 1 is preferences and 2 is the
     * vendor link, and any other value leaves focus where it is.
     */
    fun requestFocusOnStoredButton() {
        when (focusedButtonIndex) {
            1 -> {
                focusRequested = true
                btnManagePrefTV.requestFocus()
            }

            2 -> btnVendorListLinkTV.requestFocus()
        }
    }

    /**
     * Index 0 goes through the same priority order as the first focus; 1 to 4 are accept, reject,
     * preferences and vendor link, and other values are ignored.
     */
    fun requestButtonFocus(index: Int) {
        when (index) {
            0 -> uiProperties?.closeButtonProperty?.let { requestInitialFocus(it) }
            1 -> btnAcceptTV.requestFocus()
            2 -> btnRejectTV.requestFocus()
            3 -> btnManagePrefTV.requestFocus()
            4 -> btnVendorListLinkTV.requestFocus()
        }
    }

    /**
     * Reads the container's current visibility, so the answer is only meaningful after the QR
     * setup in onCreateView.
     */
    fun isQrCodeVisible(): Boolean {
        return qrCodeLayout.visibility == View.VISIBLE
    }

    /**
     * A null property leaves the view unchanged, and empty text hides it. Otherwise the view is
     * shown and colored, and its text is applied only while fragmentActivity is non-null.
     */
    fun applyTextProperty(
        view: TextView?,
        textProperty: TextProperty?) {

        if (textProperty != null) {
            if ((textProperty.text as String?).isNullOrEmpty()) {
                if (view != null) {
                    view.visibility = View.GONE
                }
            } else {
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
                if (view != null) {
                    view.setTextColor(
                        c_2.b(Color.GRAY, textProperty.textColor as String?)
                    )
                }

                fragmentActivity?.let {
                    if (view != null) {
                        CommonUtils.applyText(
                            it,
                            view,
                            textProperty.text as String
                        )
                    }
                }
            }
        }

    }

    /**
     * The try also covers calls made before onCreateView, when the lateinit progressBar is unset
     * and reading it throws UninitializedPropertyAccessException.
     */
    fun hideProgressBar() {
        try {
            progressBar.visibility = View.GONE
        } catch (exp: Exception) {
            ErrorReporter.report(
                "Error hiding progress bar: ",
                exp.message, "OTBannerTVFragment"
            )
        }
    }

    /**
     * Uses the views' current visibility rather than the properties, so it depends on the close
     * setup in onCreateView having run.
     */
    fun isCloseButtonVisible(): Boolean {
        return when {
            btnCloseText.visibility == View.VISIBLE -> true
            bannerClose.visibility == View.VISIBLE -> true
            else -> false
        }
    }

    companion object {
        @JvmStatic
        fun linkButtonFocus(
            btnShow: Button,
            btnHide: Button,
            isNextFocusLeftIdDefined: Boolean
        ): Button {
            if (btnShow.visibility == View.VISIBLE) {
                btnShow.nextFocusLeftId = if (isNextFocusLeftIdDefined) {
                    R.id.tv_moveFocusFromButtonView
                } else {
                    btnShow.id
                }
                btnShow.nextFocusRightId = btnShow.id
                return btnShow
            }
            return btnHide
        }

        @JvmStatic
        fun linkButtonFocusVertical(
            b: Button,
            isNextFocusLeftIdDefined: Boolean
        ): Boolean {
            var isNextFocusLeftIdDefined = isNextFocusLeftIdDefined
            if (b.visibility == View.VISIBLE) {
                b.nextFocusUpId = R.id.tv_moveFocusFromButtonView
                b.nextFocusDownId = b.id
                b.nextFocusForwardId = b.id

                if (!isNextFocusLeftIdDefined) {
                    b.nextFocusLeftId = b.id
                    isNextFocusLeftIdDefined = true
                }
            }
            return isNextFocusLeftIdDefined
        }
    }


}
