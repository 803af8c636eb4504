/*
 * Hosts the TV consent flow in a full-height bottom sheet. onCreate puts either the banner (mode
 * 0) or the preference center into R.id.tv_container_fragment and adds it to the child back stack.
 * Child screens report user choices through handleAction as integer codes. Most codes start a
 * labelled DispatchTask on a new thread and dismiss, while others open the vendor list or submit
 * consent. screenState records which screen is in front and drives the close/back branch, which
 * logs a close event for that screen, rewinds the state and pops the back stack. mode,
 * otConfiguration and eventListenerSetter must be set before onCreate, because onCreate reads them
 * and showPreferenceCenter force-unwraps eventListenerSetter and otSdk.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.webkit.internal.c_2
import app.dispatch3.BaseWrapper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.EventSink
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataManager
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogShowListener
import com.lansano.otpublishers.headless.cmp.CmpDataHelper
import com.lansano.otpublishers.headless.cmp.api.ConsentRequest
import app.breastfeeding.ConsentLogEvent
import app.dispatch7.DispatchTask
import java.util.HashMap
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.CommonUtils

class TvContainerFragment : BottomSheetDialogFragment(), TvActionListener {

    // Tracks the screen currently shown: 0 banner, 1 preference center, 3-6 follow-up screens
    var screenState: Int = 0

    /**
     * Created only when mode is 0. setFocusedButton and submitConsent reach it through null-safe
     * calls, so both quietly skip it when the flow opened on the preference center.
     */
    var bannerFragment: OTBannerTVFragment? = null

    var preferenceCenterFragment: ConsentDetailFragment? = null

    /**
     * Read once in onCreate: 0 opens the banner and any other value opens the preference center.
     * The value is also copied into the TvDataManager singleton.
     */
    var mode: Int = 0
    var otSdk: OTPublishersHeadlessSDK? = null
    /**
     * Assigned in onCreateView, so the close branch of handleAction, which uses !! on it, depends
     * on the view having been created.
     */
    var eventSender: CommonUtils? = null
    var eventListenerSetter: EventSink? = null
    var otConfiguration: OTConfiguration? = null

    private var activity: FragmentActivity? = null
    var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    var frameLayout: FrameLayout? = null

    /**
     * This class never assigns it. When it is still null, setupFullHeight builds a new
     * BottomSheetDialog instead.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the pixel height, because the sheet is pinned to the display height measured
        // before the change.
        setupFullHeight(bottomSheetDialog)
    }

    fun trackAndDismiss(consentType: Int, label: String) {
        // The dialog is dismissed right away on the calling thread, without waiting for the
        // started thread to finish.
        Thread(DispatchTask(this, label, consentType, 7)).start()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
        // A pre-set otSdk is kept. A new instance is built only when none was given and the
        // fragment has an activity.
        if (activity != null && otSdk == null) {
            otSdk = OTPublishersHeadlessSDK(requireContext())
        }
        // Set theme for this BottomSheet
        AppUiHelper.applyOtTheme(this@TvContainerFragment, activity, "OT_TV_CONTAINER")

        // If mode is zero then show the banner first.
        if (mode == 0) {
            screenState = 0
            bannerFragment = OTBannerTVFragment()

            val bundle = Bundle()
            bundle.putString("OTBannerTVFragment", "OT_BANNER")

            bannerFragment?.let {
                it.arguments = bundle
                it.callback = this@TvContainerFragment
                it.otConfiguration = otConfiguration
                val transaction = childFragmentManager.beginTransaction()

                // Writes focus index 0 into the same Bundle just set as the banner's arguments,
                // before the transaction is committed.
                setFocusedButton(0)

                transaction.add(R.id.tv_container_fragment, it, null)
                // handleAction's close path counts entries on this child back stack to decide
                // whether to dismiss.
                transaction.addToBackStack("OT_BANNER")
                transaction.commit()
            }
        } else {
            // A non-zero mode skips the banner, so screenState starts at 1 and bannerFragment
            // stays null.
            showPreferenceCenter()
        }
        TvDataManager.getInstance().mode = mode
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog: Dialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener(
            DialogShowListener(
                this,
                28
            )
        )

        return bottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        eventSender = CommonUtils(12)
        val context = requireContext()

        // TV devices get a themed inflater. Both branches inflate the same layout.
        return if (OTUtils.isTvDevice(context)) {
            OTThemeHelper.getThemedInflater(context, 2132083783, inflater)
                .inflate(2131624437, container, false)
        } else {
            inflater.inflate(2131624437, container, false)
        }
    }

    /**
     * Sets up the BottomSheet dialog to occupy the full height of the screen.
     *
     * This function ensures that the BottomSheet expands to the maximum height
     * when shown, overriding the default behavior of half-expanded states.
     *
     * @param dialog The BottomSheetDialog instance to be modified.
     */
    fun setupFullHeight(dialog: BottomSheetDialog?) {
        var bottomSheetDialog = dialog
        // If no dialog is passed but the fragment is attached, a fresh BottomSheetDialog for the
        // activity is used in its place.
        if (getActivity() != null && bottomSheetDialog == null) {
            OTLogger.log(
                Log.DEBUG,
                "OTTV",
                "setupFullHeight: null instance found, recreating bottomSheetDialog"
            )
            bottomSheetDialog = BottomSheetDialog(requireActivity())
        }

        frameLayout =
            bottomSheetDialog!!.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        frameLayout?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
            val layoutParams = it.layoutParams
            val windowMetrics = DisplayMetrics()
            if (getActivity() != null) {
                // The height comes from the activity's default display. When the fragment is
                // detached, the metrics keep their DisplayMetrics defaults and only an error is
                // logged.
                requireActivity().windowManager.defaultDisplay.getMetrics(windowMetrics)
            } else {
                OTLogger.log(Log.ERROR, "OneTrust", "TV: getActivity() returned null")
            }
            val windowHeight = windowMetrics.heightPixels
            layoutParams?.height = windowHeight
            it.layoutParams = layoutParams
            it.setBackgroundColor(Color.TRANSPARENT)
            // A fixed height plus STATE_EXPANDED makes the sheet cover the whole display instead
            // of stopping at a peek height. For example, a 1080-pixel-high display gives a
            // 1080-pixel sheet.
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Every code is tested by a separate if, and each code matches exactly one branch. Final codes
     * map to a consent type and label, for example 11 maps to 3 and "Banner - Allow All", then
     * trigger a dismiss. Codes 13 and 16 share type 2 but carry different labels.
     */
    override fun handleAction(actionType: Int) {

        if (actionType == 14) {
            trackAndDismiss(
                10,
                "Preference Center - Confirm"
            )
        }

        if (actionType == 11) {
            trackAndDismiss(
                3,
                "Banner - Allow All"
            )
        }

        if (actionType == 12) {
            trackAndDismiss(
                4,
                "Banner - Reject All"
            )
        }

        if (actionType == 21) {
            trackAndDismiss(
                8,
                "Preference Center - Allow All"
            )
        }

        if (actionType == 22) {
            trackAndDismiss(
                9,
                "Preference Center - Reject All"
            )
        }

        if (actionType == 13) {
            trackAndDismiss(
                2,
                "Banner - Close"
            )
        }

        if (actionType == 16) {
            trackAndDismiss(
                2,
                "Banner - Continue Without Accepting"
            )
        }

        if (actionType == 15) {

            // Code 15 passes false to submitConsent, so when PC data is missing the fallback is
            // always the vendor list, never the preference center.
            screenState = 3
            setFocusedButton(2)

            val shouldAuditLog = false
            submitConsent(shouldAuditLog)
        }

        if (actionType == 17) {
            screenState = 5
            // Code 17 opens the IAB vendor list with state 5. Code 18 opens the Google list with
            // state 4. A later close rewinds both states to 1.
            showVendorList(null, false, false)
        }

        if (actionType == 18) {
            screenState = 4
            showVendorList(null, false, true)
        }

        if (actionType == 31) {
            trackAndDismiss(
                19,
                "VendorList - Allow All"
            )
        }

        if (actionType == 32) {
            trackAndDismiss(
                20,
                "VendorList - Reject All"
            )
        }

        if (actionType == 33) {
            trackAndDismiss(
                14,
                "VendorList - Confirm"
            )
        }

        // Close/back: log the close event for the current screen and step back
        if (actionType == 23) {

            // The branches run in the order 0, 1, 3, 4/5, 6, and each rewinds to a state whose
            // check has already run, so a single close never logs twice. For example, state 4 logs
            // event 13, becomes 1 and keeps the "Preference Center - Close" label. Only state 0
            // changes the label, and that blocks both the pop and the final dismiss.
            var dismissLabel = "Preference Center - Close"
            if (screenState == 0) {
                eventSender!!.sendEvent(ConsentLogEvent(2, 2), eventListenerSetter)
                dismissLabel = "Banner - Close"
            }

            if (screenState == 1) {
                eventSender!!.sendEvent(ConsentLogEvent(6, 2), eventListenerSetter)
                screenState = 0
            }

            if (screenState == 3) {
                eventSender!!.sendEvent(ConsentLogEvent(13, 2), eventListenerSetter)
                screenState = 0
            }

            if (screenState == 4 || screenState == 5) {
                eventSender!!.sendEvent(ConsentLogEvent(13, 2), eventListenerSetter)
                screenState = 1
            }

            if (screenState == 6) {
                eventSender!!.sendEvent(ConsentLogEvent(26, 2), eventListenerSetter)
                screenState = 1
            }

            // Navigate back unless the banner itself is being closed
            if (dismissLabel != "Banner - Close") {
                // The androidx popBackStack call is asynchronous, so the count checked next still
                // includes the entry being popped. With banner and preference center (2 entries),
                // closing the preference center does not dismiss. With the preference center alone
                // (1 entry), it does.
                childFragmentManager.popBackStack()
            }

            // If it is the last fragment in the stack, dismiss the screen
            if (childFragmentManager.backStackEntryCount <= 1 && dismissLabel != "Banner - Close") {
                // Event 17 carries the label of the screen being closed before the dialog itself
                // is dismissed.
                val consentLogEvent = ConsentLogEvent(17, 2)
                consentLogEvent.label = dismissLabel
                if (eventSender != null) {
                    eventSender?.sendEvent(consentLogEvent, eventListenerSetter)
                }

                dismiss()
            }
        }

        if (actionType == 42) {
            trackAndDismiss(
                22,
                "SDKList - Reject All"
            )
        }

        if (actionType == 41) {
            trackAndDismiss(
                21,
                "SDKList - Allow All"
            )
        }

        if (actionType == 43) {
            trackAndDismiss(
                23,
                "SDKList - Confirm"
            )
        }
    }

    // Function to show VL and pre-select purposes
    fun showVendorList(
        purposeMap: HashMap<*, *>?,
        showVendorsWithPurpose: Boolean,
        shouldCallGoogleVL: Boolean,
    ) {

        // Event 12 is sent before the SDK check, so it is logged even when otSdk is null and no
        // list is shown.
        if (eventSender != null) {
            eventSender?.sendEvent(ConsentLogEvent(12, 2), eventListenerSetter)
        }

        val sdk = otSdk
        if (sdk != null) {
            val sdkListener = eventListenerSetter

            val vendorListTvFragment = VendorListTvFragment()
            val bundle = Bundle()
            bundle.putString("TV_PC_CONTENT", "OT_VENDOR_LIST")
            vendorListTvFragment.setArguments(bundle)
            vendorListTvFragment.setEventListenerObj(sdkListener)
            vendorListTvFragment.setCallback(this@TvContainerFragment)
            vendorListTvFragment.setOTPublishersHeadlessSDK(sdk)
            vendorListTvFragment.setUtils(sdk.otVendorUtils)

            // The purpose filter applies only with a non-null map. Every call in this class passes
            // null, so the boolean is ignored here.
            purposeMap?.let {
                vendorListTvFragment.setShouldShowVendorsWithPurpose(showVendorsWithPurpose)
                vendorListTvFragment.setPurposeMap(it)
            }

            // "iab" is the default type and is replaced with "google" when requested.
            vendorListTvFragment.setVlType("iab")
            if (shouldCallGoogleVL) {
                vendorListTvFragment.setVlType("google")
            }

            // Shown as a separate dialog under the tag OT_VENDOR_LIST, not placed into the
            // tv_container_fragment view.
            vendorListTvFragment.show(childFragmentManager, "OT_VENDOR_LIST")
        }
    }

    // Function to show the PC on top of the current screen
    fun showPreferenceCenter() {
        // State 1 is set before anything else. The next two lines throw if eventListenerSetter or
        // otSdk is still null.
        screenState = 1
        val listenerSetter = eventListenerSetter!!
        val sdk = otSdk!!
        preferenceCenterFragment = ConsentDetailFragment()
        val bundle = Bundle()
        bundle.putString("TV_PC_CONTENT", "OT_PC")
        preferenceCenterFragment?.arguments = bundle

        preferenceCenterFragment?.let {
            it.setEventListenerObjForTv(listenerSetter)
            it.setCallback(this@TvContainerFragment)
            it.setOTPublishersHeadlessSDK(sdk)

            val transaction = childFragmentManager.beginTransaction()

            transaction.add(R.id.tv_container_fragment, it, null)
            // When the banner is present, this entry sits on top of it, giving the two-entry stack
            // that the close path checks against.
            transaction.addToBackStack("OT_PC")
            transaction.commit()
        }
    }

    // Send request to resolve all the PC Data preference call
    fun submitConsent(shouldAuditLog: Boolean) {
        // Check whether PC Response is ready
        val context = requireContext()
        // Valid PC data leads to an asynchronous consent request. Otherwise a fallback screen is
        // chosen by shouldAuditLog.
        val hasValidPcData = CmpDataHelper.hasValidPcData(context)
        if (hasValidPcData) {
            // If PC Data is available then resolve the data and send it to user preference
            val future = BaseWrapper()

            // The wrapper carries this fragment as target and the audit flag in frozen, and both
            // travel with the request.
            future.target = this@TvContainerFragment
            future.frozen = shouldAuditLog
            // The banner's progress bar becomes visible for the request. With no banner, nothing
            // is shown.
            bannerFragment?.let { it.progressBar.visibility = View.VISIBLE }

            val requestContext = requireContext()
            val consentHelper = c_2(requestContext)
            val environment = CmpDataHelper.environment
            // viewLifecycleOwner throws when the view is absent, so submitConsent must run between
            // onCreateView and onDestroyView.
            val lifecycleOwner = viewLifecycleOwner
            val request = ConsentRequest(
                consentHelper,
                environment,
                otSdk,
                future
            )
            consentHelper.c(requestContext, lifecycleOwner, request)

        } else {
            // Only the audit path logs event 5 with display reason 210, opens the preference
            // center and focuses index 1. Without the flag, the vendor list opens instead.
            if (shouldAuditLog) {
                val responseMessage = OTUIDisplayReason.getResponseMessage(210)
                val uiDisplayReason = OTUIDisplayReason(210, responseMessage)
                val consentLogEvent = ConsentLogEvent(5, 2)
                consentLogEvent.reason = uiDisplayReason
                if (eventSender != null) eventSender?.sendEvent(consentLogEvent, eventListenerSetter)

                showPreferenceCenter()
                setFocusedButton(1)
                return
            }
            showVendorList(null, false, false)
        }
    }

    /**
     * Stores the index under OT_TV_FOCUSED_BTN in the banner's arguments. The values used are 0 on
     * creation, 1 on the PC fallback and 2 on code 15. It does nothing without a banner or its
     * arguments.
     */
    fun setFocusedButton(elementInFocus: Int) {
        bannerFragment?.let { fragment ->
            if (fragment.arguments != null) {
                fragment.requireArguments().putInt("OT_TV_FOCUSED_BTN", elementInFocus)
            }
        }
    }
}
