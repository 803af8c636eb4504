/*
 * Runs the main screen's deferred prompts: each message code sent to this handler opens one
 * prompt, dialog, snackbar, loader or screen on the MainActivity. Most codes arrive as delayed
 * empty messages from MainActivityLoaderCallbacks, which maps prompt task types to them, while
 * sendHealthModeMessage builds code 8 with an animation type and a child name. Dialog codes check
 * the fragment manager for their tag so a repeated message does not stack a second copy, and
 * several prompts record in their own preferences that they were shown. Unknown codes do nothing.
 */
package com.zennezo.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.loader.app.LoaderManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import config.AppConstants
import app.deeplink.DeepLinkHandler
import app.dialog2.BaseDialogFragment
import app.dialog2.SecondaryDialog
import app.dialog2.SimpleDialog
import app.feed.ui.DismissClickListener
import app.dispatch6.ActionFunction
import consent.webview.BootstrapHelper
import app.ads2.Child
import android.graphics.Typeface
import android.text.style.StyleSpan
import app.tasks.BmemPrompt
import app.tasks.PsPrompt
import app.account.UserState

class MainActivityHandler(activity: MainActivity) : FragmentHandler<MainActivity>(activity) {
    @JvmField
    val enabled: Boolean = true

    override fun reset() {
        super.reset()
        pending.clear()
    }

    override fun handleActivityMessage(activity: BaseMenuActivity, msg: Message) {
        activity as MainActivity
        when (msg.what) {
            1 ->
                activity.initConsent(ConsentStateUpdater(activity, 1))
            2 -> {
                activity.startActivity(PostalAddressPromptActivity.createIntent(activity, EntryPoint.INTERCEPT).apply {
                    putExtra("IS_ADDRESS_CAPTURE_PROMPT", true)
                })
            }
            3 -> activity.showConsentSnackbar()
            4 ->
                activity.startActivity(Intent(activity, WelcomeBackActivity::class.java))
            5 -> {
                val fragmentID = activity.currentFragment?.tag
                if (fragmentID == "com.zennezo.ui.fragment.O2") {
                    // the prompt is not shown over this fragment
                    return
                }

                // The indefinite length keeps the prompt up until it is dismissed.
                val snackbar = CustomSnackbar.make(
                    activity.snackbarContainer!!,
                    R.layout.custom_snackbar_bmem_prompt, Snackbar.LENGTH_INDEFINITE
                )
                val callbacks = MainClickListener(activity, 1)
                // Clearing the snackbar's background leaves only the custom layout's own look.
                snackbar.view.background = null
                snackbar.anchorView.apply {
                    findViewById<View>(R.id.prompt_image).setOnClickListener(callbacks)

                    // ad label
                    val labelString: SpannableString = SpannableString(context.getString(R.string.ad_label)).also {
                        it.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        it.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context, 2131100043)),
                            0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    // A one-character string carries the icon, because an ImageSpan draws its
                    // drawable in place of the characters it covers.
                    val iconString = SpannableString(".").also {
                        val drawable = ContextCompat.getDrawable(context, 2131231565)!!
                        // A drawable's bounds start empty, so without this it would draw nothing;
                        // the intrinsic width and height give its natural size.
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        it.setSpan(
                            ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                            0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    // expandTemplate puts the icon in place of ^1 and the label in place of ^2 in
                    // the ad snippet string, keeping their spans.
                    val adMessage = TextUtils.expandTemplate(context.getString(R.string.ad_snippet), iconString, labelString)
                    findViewById<TextView>(android.R.id.text2).text = adMessage
                }

                @Suppress("UNCHECKED_CAST")
                snackbar.addCallback(MainSnackbarCallback(activity, 0) as BaseTransientBottomBar.BaseCallback<CustomSnackbar>)
                activity.bottomBar = snackbar
                snackbar.show()
                // The show time is stored in epoch milliseconds right after showing, whether or
                // not the user then taps the prompt.
                val prompt = activity.serviceLocator!!.getPrompt(8) as BmemPrompt
                prompt.prefs.edit {
                    putLong(BmemPrompt.KEY_LAST_SHOWN_DATE, System.currentTimeMillis())
                }
            }
            6 -> {
                val tag = MainActivity.BABY_MODE_DUE_DATE_TAG
                // The dialog is built before the tag check but only shown when no fragment with
                // that tag exists, so a repeated message does not add a second dialog.
                val dialog = SimpleDialog()
                val args = Bundle()
                args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 27)
                args.putCharSequence(BaseDialogFragment.TITLE_KEY, activity.getString(2132017676))
                args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, activity.getString(2132017675))
                args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, activity.getString(2132017673))
                args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, activity.getString(2132017674))
                dialog.arguments = args
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    dialog.show(fragmentManager, tag)
                }
            }
            7 -> {
                val tag = MainActivity.BABY_MODE_HARD_STOP_TAG
                // Same pattern as code 6, with a SecondaryDialog and the hard-stop tag.
                val dialog = SecondaryDialog()
                val args = Bundle()
                args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 28)
                args.putCharSequence(BaseDialogFragment.TITLE_KEY, activity.getString(2132017667))
                args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, activity.getString(2132017664))
                args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, activity.getString(2132017666))
                args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, activity.getString(2132017665))
                dialog.arguments = args
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    dialog.show(fragmentManager, tag)
                }
            }
            8 -> {
                // arg1 carries an AnimationStubType ordinal, so an out-of-range value throws here. obj
                // is the child's name, or null.
                val type = AnimationStubType.values()[msg.arg1]
                AnimationStubActivity.launch(
                    activity, msg.obj as String?,
                    type
                )
            }
            9 -> {
                val fragmentManager = activity.supportFragmentManager
                val tag = MainActivity.EXACT_ALARM_DIALOG_TAG
                // Unlike codes 6 and 7, the dialog is only built when no fragment with this tag is
                // present.
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    val dialog = SimpleDialog()
                    val args = Bundle()
                    args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 44)
                    args.putCharSequence(BaseDialogFragment.TITLE_KEY, activity.getString(2132017660))
                    args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, activity.getString(2132017659))
                    args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, activity.getString(2132017347))
                    args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, activity.getString(2132017658))
                    dialog.arguments = args
                    dialog.show(fragmentManager, tag)
                    // Shown once, as its older twin ExactAlarmDialogFragment records it, until the permission is given.
                    activity.promptHelper!!.setShown()
                }
            }
            10 -> {
                val args = Bundle(1).apply {
                    putParcelable(AppConstants.EXTRA_ACCOUNT, activity.account)
                }
                with(LoaderManager.getInstance(activity)) {
                    // An id-3 loader is what InAppMessageLoaderCallbacks.onCreateLoader builds
                    // from an account under EXTRA_ACCOUNT; initLoader reuses a loader that already
                    // exists with that id instead of creating a new one.
                    initLoader(
                        3,
                        args, activity.syncLoaderCallbacks
                    )
                }
            }
            11 ->
                activity.showOneTrustBanner()
            12 -> {
                // The mode picks the dialog text and illustration: trying-to-conceive has its own
                // message, pregnancy and the child modes share the general message with different
                // pictures, and any other mode shows no dialog.
                val state = activity.accountProfile.getMode()
                if (state == UserState.TRYING_TO_CONCEIVE_MODE) {
                    MainActivity.showTimelyUpdatesDialog(activity, R.string.timely_updates_dialog_ttc_msg, R.drawable.timely_updates_ttc_illustration)
                } else if (state == UserState.PREGNANCY) {
                    MainActivity.showTimelyUpdatesDialog(activity, R.string.timely_updates_dialog_msg, R.drawable.timely_updates_pregnancy_illustration)
                } else if (state == UserState.CHILD || state == UserState.CHILD_HARD_STOP) {
                    MainActivity.showTimelyUpdatesDialog(activity, R.string.timely_updates_dialog_msg, R.drawable.timely_updates_parent_illustration)
                }
                //update impression info
                val trackable = activity.fragmentState
                if (trackable.isDisplayable()) {
                    val tracker = activity.tracker
                    val params = tracker.buildScreenParams(trackable.getDescription(), trackable.getSubtitle())
                    val source = trackable.getAction2()
                    if (source != null) {
                        params["internal_section"] = source.section
                        params["internal_tactic"] = source.tactic
                    }
                    tracker.sendSnowplowEvent("Timely_updates_promt_element_impression", params, null)
                }
            }
            13 -> {
                // The bottom-nav popup is set up only when no popup is already open and bootstrap
                // step 5 is enabled, anchored to the bottom navigation bar.
                if (activity.popupWindow == null &&
                    BootstrapHelper.isStepEnabled(5, activity)) {
                    val anchor = activity.findViewById<BottomNavigationView>(R.id.bottom_main_nav)
                    BootstrapHelper.setupBottomNav(
                        anchor, 5,
                        PopupCallback(activity, 0), FabDismissListener(activity, 1))
                }
            }
            14 -> {
                val deepLinkHandler = DeepLinkHandler().also {
                    it.uri = AppConstants.PS_ENABLE_URI
                    it.setProviderData(activity)
                }
                // A null intent starts nothing.
                deepLinkHandler.buildViewIntent(activity)?.also {
                    activity.startActivity(it)
                }

            }
            15 -> {
                val view = CustomSnackbar.make(
                    activity.snackbarContainer!!,
                    R.layout.custom_ps_prompt_success, Snackbar.LENGTH_INDEFINITE
                )
                // The done action run by the button below.
                val done = ActionFunction(activity, 5)
                view.view.apply {
                    background = null
                }
                view.anchorView.apply {
                    // Tapping the image closes the snackbar through DismissClickListener of kind 1
                    // without running the done action.
                    findViewById<View>(R.id.prompt_image).setOnClickListener(DismissClickListener(view, 1))
                    findViewById<View>(android.R.id.button1).setOnClickListener {
                        // Runs the done action, then closes the snackbar.
                        done.invoke()
                        view.dismiss()
                    }
                    // The title is formatted with the platform's release version string.
                    findViewById<TextView>(android.R.id.text1).text = context.getString(R.string.ps_enabled_title, Build.VERSION.RELEASE)
                }.also {
                    view.show()
                }
                // The prompt is switched off in its preferences as soon as the success snackbar
                // shows, before any tap.
                val psPrompt = activity.serviceLocator!!.getPrompt(17) as PsPrompt
                psPrompt.prefs.edit {
                    putBoolean("ps_prompt_enabled", false)
                }
            }
        }
    }

    /**
     * Chooses the animation for the health-mode screen and posts it as code 8, with the type's
     * ordinal in arg1 and the child's name in obj. A live child gives PARENTING once a birth is
     * reported, otherwise PREGNANCY, and supplies its name. With no live child, userState 0 gives
     * TTC and any other value gives HEALING, with a null name. For example, a live child with no
     * reported birth yields PREGNANCY plus the child's name.
     */
    fun sendHealthModeMessage(child: Child?, userState: Int) {
        val type: AnimationStubType
        var childName: String? = null

        if (child != null && child.isLive) {
            childName = child.name
            type = if (child.hasReportedBirth) {
                AnimationStubType.PARENTING
            } else {
                AnimationStubType.PREGNANCY
            }
        } else {
            type = if (userState == 0) {
                AnimationStubType.TTC
            } else {
                AnimationStubType.HEALING
            }
        }

        if (enabled) {
            sendMessage(
                obtainMessage(
                    8,
                    type.ordinal, 0, childName
                )
            )
        }
    }
}
