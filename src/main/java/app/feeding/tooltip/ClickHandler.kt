package app.feeding.tooltip

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import app.adapter2.DisclosureAdapter
import app.article.adapter.FeedActionListener
import app.breastfeeding.ConsentLogEvent
import app.consent.util.IntentActions
import app.dialog2.ColorConsistencyDialogFragment
import app.feed.ui.BaseItemHolder
import app.feed.ui.NativeAdContainerViewHolder
import app.chapter.ChapterTag
import app.player.viewmodel.AdPlaybackViewModel
import app.serial.ConsentEventHelper
import app.tracking4.TrackingManager
import app.ui.PlaylistAdapter
import androidx.appcompat.view.ContextThemeWrapper as ThemedContextWrapper
import app.util.AbstractEncoder
import androidx.core.content.ContextCompat as ColorResources
import app.vast.AdHost
import app.vast.AdView
import com.bumptech.glide.c_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.fragments.P_2
import com.lansano.otpublishers.headless.UI.TVUI.fragments.n_2
import com.lansano.otpublishers.headless.UI.TVUI.fragments.t_2
import com.lansano.otpublishers.headless.UI.fragment.C_2
import com.lansano.otpublishers.headless.UI.fragment.D_2
import com.lansano.otpublishers.headless.UI.fragment.o_2
import com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.b_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.I
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.e_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvQrCodeDialogFragment
import com.jwplayer.ui.views.CastingMenuView
import com.jwplayer.ui.views.ChaptersView
import com.jwplayer.ui.views.ControlsContainerView
import com.jwplayer.ui.views.LogoView
import com.zennezo.inappmessages.InAppMessageBottomSheetActivity
import com.zennezo.ui.ArticleActivity
import com.zennezo.ui.CommunityCreateTopicActivity
import com.zennezo.ui.DeepBabyGuideArticleActivity
import com.zennezo.ui.FabDismissListener
import com.zennezo.ui.FilterMenuController
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.utils.CommonUtils

// Shared click listener; kind selects which action is run on target.
class ClickHandler(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * The cast applied to target depends on kind, so each kind must be paired with its matching
     * target type or the cast throws ClassCastException. Any kind outside 0..28 falls through to
     * the else branch and is treated as a DeepBabyGuideArticleActivity.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val tracker = target as TrackerTooltipsManager
                val tooltip = tracker.current
                // When no tooltip is current, the click has no effect.
                if (tooltip != null) {
                    tracker.dismissTooltip(tooltip)
                    return
                }
            }
            1 -> {
                (target as FeedActionListener).onMoreClick(view)
            }
            2 -> {
                val holder = target as NativeAdContainerViewHolder
                holder.callback.onCardHidden(holder.itemView)
            }
            3 -> {
                val holder = target as BaseItemHolder
                val item = holder.item
                if (item != null) {
                    holder.listener.onRowClick(item, holder.titleView)
                }
            }
            4 -> {
                (target as InAppMessageBottomSheetActivity).finish()
                return
            }
            5 -> {
                val menu = target as CastingMenuView
                menu.a.setUiEnabled(false)
            }
            6 -> {
                val viewModel = (target as ChaptersView).a
                viewModel.setUiEnabled(false)
                viewModel.clock.play()
            }
            7 -> {
                (target as ControlsContainerView).d()
                return
            }
            8 -> {
                val logo = target as LogoView
                val intent = Intent("android.intent.action.VIEW", Uri.parse(logo.b.logoAction.url))
                logo.getContext().startActivity(intent)
            }
            9 -> {
                val adapter = target as DisclosureAdapter
                // The clicked view's tag must be a ChapterTag, or this cast throws.
                val chapterTag = view.tag as ChapterTag
                val self = adapter.source as AdPlaybackViewModel
                val clock = self.clock
                // Seeking happens before play() so that playback resumes at the chapter position
                // rather than at the old one.
                clock.seek(chapterTag.start.toDouble())
                self.setUiEnabled(false)
                clock.play()
            }
            10 -> {
                val adapter = target as PlaylistAdapter
                // A null action means the click is ignored.
                adapter.resourceHolder?.run()
                return
            }
            11 -> {
                val dialog = target as ColorConsistencyDialogFragment
                // Only these two view ids are acted on; a click from any other view does nothing.
                when (view.getId()) {
                    2131428566 -> dialog.dismiss()
                    2131429165 -> {
                        // Both picked values travel together in one bundle, and it is handed off
                        // before the dialog is dismissed.
                        val resultBundle = Bundle()
                        resultBundle.putInt(ColorConsistencyDialogFragment.EXTRA_COLOR, dialog.colorId)
                        resultBundle.putInt(ColorConsistencyDialogFragment.EXTRA_CONSISTENCY, dialog.consistencyId)
                        c_2.E(resultBundle, dialog, ColorConsistencyDialogFragment.EXTRA_COLOR_AND_CONSISTENCY)
                        dialog.dismiss()
                    }
                }
                return
            }
            12 -> {
                val adView = target as AdView
                adView.player.stop()
                adView.dismiss()
            }
            13 -> {
                ConsentEventHelper.onHostClicked(target as AdHost)
                return
            }
            14 -> {
                (target as n_2).x1()
                return
            }
            15 -> {
                (target as t_2).dismiss()
                return
            }
            16 -> {
                (target as P_2).dismiss()
                return
            }
            17 -> {
                val framework = target as o_2
                // A switch toggles itself before its click listener runs, so isChecked here is the
                // new state. The consent update, the colouring and the logged status all read that
                // same state.
                framework.i.updateVendorConsent("general", framework.L, framework.o.isChecked)
                if (framework.o.isChecked) {
                    framework.u1(framework.o)
                } else {
                    val sw = framework.o
                    // A colour string, when present, goes through Color.parseColor, which throws
                    // IllegalArgumentException if the string cannot be parsed. When no string is
                    // set, a resource colour is used instead.
                    if (framework.R != null) {
                        sw.trackDrawable.setTint(Color.parseColor(framework.R))
                    } else {
                        sw.trackDrawable.setTint(ColorResources.getColor(framework.h, 2131100147))
                    }
                    if (framework.Q != null) {
                        sw.thumbDrawable.setTint(Color.parseColor(framework.Q))
                    } else {
                        sw.thumbDrawable.setTint(ColorResources.getColor(framework.h, 2131099848))
                    }
                }
                // optString returns "" when the key is absent, so customId can be empty but is
                // never null.
                val customId = framework.j.optString("VendorCustomId")
                val consentEvent = ConsentLogEvent(15, 2)
                consentEvent.customId = customId
                // The logged status is 1 when the switch is on and 0 when it is off.
                consentEvent.status = if (framework.o.isChecked) 1 else 0
                consentEvent.consentType = "general"
                // With no listener attached, the event is only logged and never delivered.
                val eventListener = framework.Y
                if (eventListener != null) {
                    eventListener.a(consentEvent)
                } else {
                    OTLogger.c(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.")
                }
                return
            }
            18 -> {
                (target as C_2).dismiss()
                return
            }
            19 -> {
                (target as D_2).dismiss()
                return
            }
            20 -> {
                (target as com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.a_2).dismiss()
                return
            }
            21 -> {
                (target as b_2).dismiss()
                return
            }
            22 -> {
                val adapter11 = target as com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.a_2
                val sdk = adapter11.j
                // The SDK update is skipped when j is null, but the toggle is still restyled and
                // the event is still built.
                if (sdk != null) {
                    sdk.updateVendorConsent("general", adapter11.M ?: "", adapter11.vdConsentToggle.isChecked)
                }
                if (adapter11.vdConsentToggle.isChecked) {
                    adapter11.w1(adapter11.vdConsentToggle)
                } else {
                    adapter11.v1(adapter11.vdConsentToggle)
                }
                // optString never returns null and yields "" for a missing key, so customId2 is
                // null only when o itself is null. In that case no consent event is built,
                // although the consent update and toggle styling above still run.
                val customId2 = adapter11.o?.optString("VendorCustomId")
                if (customId2 != null) {
                    val consentEvent2 = ConsentLogEvent(15, 2)
                    consentEvent2.customId = customId2
                    consentEvent2.status = if (adapter11.vdConsentToggle.isChecked) 1 else 0
                    consentEvent2.consentType = "general"
                    val eventListener2 = adapter11.W
                    if (eventListener2 != null) {
                        eventListener2.a(consentEvent2)
                    } else {
                        OTLogger.c(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.")
                    }
                }
                return
            }
            23 -> {
                (target as e_2).x1()
                return
            }
            24 -> {
                (target as TvQrCodeDialogFragment).dismiss()
                return
            }
            25 -> {
                (target as I).dismiss()
                return
            }
            26 -> {
                val activity2 = target as ArticleActivity
                val intentBuilder = TrackerIntentBuilder()
                intentBuilder.setActivityType(9)
                intentBuilder.setScreenOnDemand(true)
                // The tracker screen is always launched. The analytics event below is sent only
                // when all four conditions hold.
                activity2.startActivity(intentBuilder.buildIntent(activity2))
                val articleFragment = activity2.findArticleFragment()
                val current = activity2.articleResult
                // The event is not sent while the article fragment is not resumed, or when no
                // article entry is loaded.
                if (current != null && TrackingManager.isMissingOrInactive(current.article) && articleFragment != null && articleFragment.isResumed()) {
                    val tracker = activity2.tracker
                    val symptomsUri = Uri.withAppendedPath(IntentActions.BASE_URI, "symptoms").toString()
                    val baseParams = TrackingManager.buildSimpleLinkClickParams(articleFragment.description, "article_symptoms_fab", symptomsUri, "native", "button")
                    val contextBundle = TrackingManager.buildSourceContextParams(articleFragment.getTrackingInfo())
                    baseParams["Link_click_subtype"] = "link_click_simple"
                    tracker.sendSnowplowEvent("snowplow_link_click", baseParams, contextBundle)
                }
                return
            }
            27 -> {
                val controller = target as FilterMenuController
                // Clicks are ignored while the controller is paused.
                if (!controller.isInPauseState) {
                    // The popup is built on the first click and then reused.
                    if (controller.popupWindow == null) {
                        val popup = ListPopupWindow(ThemedContextWrapper(view.context, 2132083898))
                        popup.setAdapter(controller.adapter)
                        popup.anchorView = view
                        popup.width = -2
                        popup.inputMethodMode = 2
                        popup.isModal = true
                        popup.setDropDownGravity(8388659)
                        // The offset equals minus the anchor height, so the list opens over the
                        // anchor. For example, a 48 px anchor gives an offset of -48 and the
                        // list's top lines up with the anchor's top.
                        popup.verticalOffset = -view.getHeight()
                        popup.horizontalOffset = -10
                        popup.setBackgroundDrawable(CommonUtils.getDrawableCompat(view.getContext(), 2131231942))
                        popup.setOnDismissListener(FabDismissListener(controller, 0))
                        controller.popupWindow = popup
                    }
                    // When the popup is already showing, the items are not re-prepared and no
                    // second visibility callback fires.
                    if (!controller.popupWindow.isShowing) {
                        controller.measurePopupWidth(view.getContext())
                        controller.popupWindow.show()
                        controller.bridge.showProfileSelector(true)
                    }
                }
                return
            }
            28 -> {
                val activity = target as CommunityCreateTopicActivity
                // The picker is limited to image MIME types.
                activity.permissionHelper.openChooser(activity.imageCallback, "image/*", "filesystem")
                return
            }
            else -> {
                val activity = target as DeepBabyGuideArticleActivity
                // The fragment is found by a tag equal to the activity's class name. Sharing and
                // tracking happen only when both that fragment and the article entry are present.
                val articleFragment = activity.supportFragmentManager.findFragmentByTag("com.zennezo.ui.DeepBabyGuideArticleActivity") as? NativeArticleFragment
                val entry = activity.article
                if (entry != null && articleFragment != null) {
                    val shareContent = entry.article
                    AbstractEncoder.buildShareContent(activity, shareContent).launch(activity)
                    activity.tracker.trackShare(articleFragment.description, articleFragment.subtitle, articleFragment.subSection, shareContent)
                }
            }
        }
    }
}
