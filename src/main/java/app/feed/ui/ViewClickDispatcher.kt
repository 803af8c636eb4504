/*
 * Routes click and field callbacks to one receiver object that is bound when the reference is
 * built. caseIndex selects a branch of invoke, which casts the stored receiver and both arguments
 * to that branch's types. A branch then loads an image, sends tracking events, opens a link or
 * activity, shows an address dialog, or moves or closes a recap pager. Callers must pair each
 * caseIndex with a receiver of the class its branch expects. Each branch that completes returns
 * Unit, and an index with no branch throws IllegalArgumentException.
 */
package app.feed.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.Address
import app.ads2.Child
import app.deeplink.DeepLinkHandler
import app.forms2.Bounty
import app.forms2.CustomField
import app.forms2.Leadgen
import app.imageloader.ImageLoaderImpl
import app.offers.AddressCaptureDialogFragment
import app.offers.OffersState
import app.offers.OffersFragment
import app.ovulation.ActivityAdapter
import app.sync2.ProviderUtils
import app.tools.ToolType
import app.tools.ToolsFragment
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import com.zennezo.inappmessages.InAppMessageActivity
import com.zennezo.inappmessages.InAppMessageBottomSheetActivity
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.PregnancyWeekDetailsActivity
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment
import kotlin.jvm.internal.FunctionReferenceImpl
import models.Item
import recap.AdContent
import recap.Bindable
import recap.CardBitmapCapturer

// Bound function reference; caseIndex selects which receiver method is invoked.
class ViewClickDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    /**
     * Each branch casts the receiver and both arguments to its own types, so a caseIndex paired
     * with the wrong receiver or arguments fails with ClassCastException. Every branch returns
     * Unit (the Boolean-returning descriptor kind had no creator and was removed).
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // caseIndex is fixed for each instance, so one dispatcher always runs the same branch. The
        // first argument is usually the clicked View and the second its payload, except index 13,
        // whose first argument is an offer id string and second a CustomField.
        return when (caseIndex) {
            0 -> {
                // Both casts run before the view check, so a null url fails the non-null String
                // cast even when the view is not an ImageView.
                val view = p1 as View
                val url = p2 as String
                val receiver = this.receiver as MediaViewHolder
                // Only an ImageView receives the image; any other View is left untouched and the
                // branch still returns Unit.
                if (view is ImageView) {
                    val request = (receiver.imageLoader as ImageLoaderImpl).loadUrl(url)
                    // placeholder drawable resource
                    request.placeholder(2131231843)
                    // The request is configured fully before into(view), the last call made on it.
                    request.centerCrop()
                    request.skipCache()
                    request.into(view)
                }
                Unit
            }

            // Cases 2 and 3 differ only in which CTA label is tracked: 2 reports the primary label
            // and 3 the secondary one. A null url is reported as n/a in the event, but the raw
            // null still goes to resolveLinkType and openUrl.
            2 -> {
                p1 as View
                val url1 = p2 as String?
                val receiver = this.receiver as InAppMessageActivity
                receiver.tracker
                    .trackInAppMessageClick(
                        receiver,
                        receiver.message?.primaryCTA?.text,
                        receiver.resolveLinkType(
                            url1
                        ),
                        url1 ?: "n/a"
                    )
                // Tracking runs before openUrl, so the click event is sent before any navigation
                // starts.
                receiver.openUrl(url1)
                Unit
            }

            3 -> {
                p1 as View
                val url1 = p2 as String?
                val receiver = this.receiver as InAppMessageActivity
                receiver.tracker
                    .trackInAppMessageClick(
                        receiver,
                        receiver.message?.secondaryCTA?.text,
                        receiver.resolveLinkType(
                            url1
                        ),
                        url1 ?: "n/a"
                    )
                receiver.openUrl(url1)
                Unit
            }

            // Cases 4 and 5 repeat 2 and 3 for the bottom-sheet activity class. Pairing them with
            // the other activity class fails the receiver cast.
            4 -> {
                p1 as View
                val url1 = p2 as String?
                val receiver = this.receiver as InAppMessageBottomSheetActivity
                receiver.tracker
                    .trackInAppMessageClick(
                        receiver,
                        receiver.message?.primaryCTA?.text,
                        receiver.resolveLinkType(
                            url1
                        ),
                        url1 ?: "n/a"
                    )
                receiver.openUrl(url1)
                Unit
            }

            5 -> {
                p1 as View
                val url1 = p2 as String?
                val receiver = this.receiver as InAppMessageBottomSheetActivity
                receiver.tracker
                    .trackInAppMessageClick(
                        receiver,
                        receiver.message?.secondaryCTA?.text,
                        receiver.resolveLinkType(
                            url1
                        ),
                        url1 ?: "n/a"
                    )
                receiver.openUrl(url1)
                Unit
            }

            // A tap on a size-category item opens the week details screen for the fragment's
            // stageIndex. A null item passes a null id to putWeekArgs.
            7 -> {
                val view = p1 as View
                val item = p2 as Item?
                val receiver = this.receiver as BabySizeComparisonCategoryCardFragment
                val context = view.context
                val intent = Intent(context, PregnancyWeekDetailsActivity::class.java)
                val bundle = Bundle()
                // The week's size list (type 1) opens on the tapped category.
                PregnancyWeekDetailsActivity.putWeekArgs(
                    bundle, context,
                    receiver.stageIndex, 1, item?.id, true
                )
                // The arguments are first built in a separate Bundle, then copied onto the intent
                // with putExtras.
                intent.putExtras(bundle)
                // The launch goes through the fragment rather than the view's context, so the
                // fragment's own startActivity handles it.
                receiver.startActivity(intent)
                Unit
            }

            // The handler receives the url, tab configuration and provider data before
            // buildViewIntent is called. If no intent results, the tap does nothing.
            8 -> {
                val view = p1 as View
                val url = p2 as String
                val receiver = this.receiver as BabySizeComparisonCategoryCardFragment
                val handler = DeepLinkHandler()
                handler.setUrl(url)
                // When activityCallbacks is null, a null connector is passed to the handler.
                handler.setCustomTabConfig(receiver.activityCallbacks?.getCustomTabsConnector())
                handler.setProviderData(receiver)
                val context = view.context
                val intent = handler.buildViewIntent(context)
                if (intent != null) {
                    receiver.startActivity(intent)
                }
                Unit
            }

            // This branch only sends tracking and never navigates. A TextView tap is logged as
            // category_hyperlink with the sanitized name, and any other view as category_icon with
            // no link name.
            9 -> {
                val view = p1 as View
                val name1 = p2 as String?
                val receiver = this.receiver as BabySizeComparisonCategoryCardFragment
                if (view is TextView) {
                    val ts1 = receiver.tracker
                    // A null name becomes an empty string before sanitizing, so the hyperlink
                    // event always carries a non-null name.
                    val contextJson2 = name1 ?: ""
                    val params2 =
                        TrackingManager.buildSimpleLinkClickParams(
                            "16c69ff33d164ba8bdd424a456ae508d",
                            TrackingHelper.sanitizeEventName(
                                contextJson2
                            ), "category_hyperlink", "native", "size_comparison"
                        )
                    val contextJson = TrackingManager.buildSourceContextParams(
                        receiver.getAction2()
                    )
                    // The subtype is added after buildSimpleLinkClickParams returns, so both kinds
                    // of tap carry the same subtype key.
                    params2["Link_click_subtype"] = "link_click_simple"
                    ts1.sendSnowplowEvent("snowplow_link_click", params2, contextJson)
                } else {
                    val ts = receiver.tracker
                    val params1 =
                        TrackingManager.buildSimpleLinkClickParams(
                            "16c69ff33d164ba8bdd424a456ae508d",
                            null,
                            "category_icon",
                            "native",
                            "size_comparison"
                        )
                    val description1 = TrackingManager.buildSourceContextParams(
                        receiver.getAction2()
                    )
                    params1["Link_click_subtype"] = "link_click_simple"
                    ts.sendSnowplowEvent("snowplow_link_click", params1, description1)
                }
                Unit
            }

            // A Bounty goes straight to the link in its primary CTA, with no account check, unlike
            // case 11.
            10 -> {
                val view = p1 as View
                val bounty = p2 as Bounty
                (this.receiver as OffersFragment).openLink(view, bounty.primaryCta.link)
                Unit
            }

            // Without an account, nothing is submitted. With an account, an offer that needs no
            // address is submitted at once. An offer that needs one is submitted only if the
            // stored address exists and allNonEmpty of line1, city and postal code returns 1;
            // otherwise the capture dialog opens.
            11 -> {
                p1 as View
                val offer = p2 as Leadgen
                val receiver = this.receiver as OffersFragment
                if (receiver.currentRequest.hasAccount()) {
                    if (offer.isAddressRequired) {
                        // The address is read from the view model's data store by key. A missing
                        // entry is null, which leads to the dialog.
                        val address = receiver.viewModel.dataStore.get("OffersFragment.DataViewModel.ADDRESS") as Address?
                        if ((address == null) || (ProviderUtils.allNonEmpty(
                                address.line1,
                                address.city,
                                address.postalCode
                            ) != 1)
                        ) {
                            val fm = receiver.childFragmentManager
                            // The tag lookup keeps repeated taps from adding a second dialog while
                            // one is already attached.
                            if (fm.findFragmentByTag("OffersFragment.ADDRESS_CAPTURE") == null) {
                                val dialog = AddressCaptureDialogFragment()

                                // The stored values are read again and passed even when
                                // incomplete, so the dialog opens with whatever is saved. Missing
                                // entries are put as null.
                                val savedAddress = receiver.viewModel.dataStore.get("OffersFragment.DataViewModel.ADDRESS") as Address?
                                val stateOfResidence = receiver.viewModel.dataStore.get("OffersFragment.DataViewModel.STATE_OF_RESIDENCE") as String?
                                val firstName = receiver.viewModel.dataStore.get("OffersFragment.DataViewModel.FIRST_NAME") as String?
                                val lastName = receiver.viewModel.dataStore.get("OffersFragment.DataViewModel.LAST_NAME") as String?
                                val bundle1 = Bundle(4)
                                bundle1.putParcelable(
                                    "AddressCaptureDialogFragment.ADDRESS",
                                    savedAddress
                                )
                                bundle1.putString(
                                    "AddressCaptureDialogFragment.STATE_OF_RESIDENCE",
                                    stateOfResidence
                                )
                                bundle1.putString(
                                    "AddressCaptureDialogFragment.FIRST_NAME",
                                    firstName
                                )
                                bundle1.putString(
                                    "AddressCaptureDialogFragment.LAST_NAME",
                                    lastName
                                )
                                // The offer travels in the dialog's arguments, so Leadgen must be
                                // Parcelable for putParcelable to accept it.
                                bundle1.putParcelable("OffersFragment.OFFER", offer)
                                dialog.setArguments(bundle1)

                                // The dialog is shown on the child fragment manager under the same
                                // tag checked above.
                                dialog.show(fm, "OffersFragment.ADDRESS_CAPTURE")
                            }

                        } else {
                            // The stored address passed the completeness check, so the offer is
                            // submitted without asking for an address.
                            receiver.submitOffer(offer)
                        }

                    } else {
                        receiver.submitOffer(offer)
                    }

                } else {
                    // With no account, executeRequest is called with 1, 0 and null instead of
                    // submitting the offer.
                    receiver.executeRequest(1, 0, null)
                }
                Unit
            }

            // Same as case 10, except the link arrives directly as the payload; a null link is
            // passed through to openLink unchanged.
            12 -> {
                val view = p1 as View
                val name1 = p2 as String?
                (this.receiver as OffersFragment).openLink(view, name1)
                Unit
            }

            // Field-entry callback: it sets clientDataEntered on the metrics returned for offerId.
            // The CustomField is cast but otherwise unused.
            13 -> {
                val offerId = p1 as String
                p2 as CustomField
                // engagementTracker.data must hold an OffersState, or the cast throws.
                val offersState = (this.receiver as OffersFragment).viewModel.engagementTracker.data as OffersState
                offersState.getOrCreateMetrics(offerId).clientDataEntered = true
                Unit
            }

            // When a recap is current, the tap is tracked first. It is then routed by url: no url
            // advances or closes, the open-app link starts the startup screen, the share link
            // captures the tapped card, and any other url goes through DeepLinkHandler.
            14 -> {
                val view = p1 as View
                val url = p2 as String?
                val receiver = this.receiver as PregnancyRecap2Activity
                val current = receiver.currentRecap
                if (current != null) {
                    // The link name comes from a TextView's text. Other views report null, which
                    // is passed to sanitizeEventName as is.
                    val name = if (view is TextView) {
                        view.text.toString()
                    } else {
                        null
                    }

                    val ts1 = receiver.tracker
                    val recapName = current.getTrackingName()
                    val linkName = TrackingHelper.sanitizeEventName(name)
                    // The screen name embeds the recap's tracking name; for example, a tracking
                    // name of week_12 gives pregnancy_recap_week_12.
                    val params2 =
                        TrackingManager.buildSimpleLinkClickParams(
                            "ad4e660fbb87422aba0e80410f496f2e",
                            linkName,
                            "n/a",
                            "native",
                            "pregnancy_recap_$recapName"
                        )
                    val contextJson2 = TrackingManager.buildSourceContextParams(
                        receiver.getAction2()
                    )
                    params2["Link_click_subtype"] = "link_click_simple"
                    ts1.sendSnowplowEvent(
                        "snowplow_link_click",
                        params2,
                        contextJson2
                    )
                }

                if ((url == null) || url.isEmpty()) {
                    // No link: move to the next page, or close after the last one
                    val pager = receiver.pager
                    val adapter = receiver.pagerAdapter
                    // The pager advances only when another page exists. With 5 items at
                    // currentItem 3, 4 < 5 moves to page 4; at currentItem 4, 5 < 5 fails and the
                    // activity closes. A null pager or adapter also closes it.
                    if (pager != null && adapter != null && (pager.currentItem + 1) < (adapter.items as List<*>).size) {
                        val currentPager = receiver.pager
                        if (currentPager != null) {
                            currentPager.setCurrentItem((currentPager.currentItem + 1), false)
                        }
                    } else {
                        receiver.closeActivity()
                    }

                } else if (url == "wte-app://open_app") {
                    // This link starts StartupActivity directly instead of routing the url through
                    // DeepLinkHandler.
                    receiver.startActivity(Intent(view.context, StartupActivity::class.java))
                } else if (url == "wte-app://share") {
                    // Sharing needs the card under the tapped view. Each RecyclerView child of the
                    // pager is asked for the view holder containing it, and the first Bindable
                    // holder's ad content is used. If no child matches, nothing happens.
                    val group = receiver.pager
                    if (group != null) {
                        // Find the card that contains the clicked view
                        var card: AdContent? = null
                        var childIndex = 0
                        val numChildren = group.childCount
                        while (childIndex < numChildren) {
                            val child = group.getChildAt(childIndex)
                            if (child is RecyclerView) {
                                val viewHolder = child.findContainingViewHolder(view)
                                if (viewHolder is Bindable) {
                                    card = viewHolder.getAdContent()
                                    break
                                }
                            }
                            childIndex++
                        }

                        // Capture runs only when syncController, lastPosition and recapData are
                        // all set; if any is null, the share ends quietly.
                        if (card != null) {
                            val syncController = receiver.syncController
                            if (syncController != null) {
                                val lastPosition = receiver.lastPosition
                                if (lastPosition != null) {
                                    val recapData = receiver.recapData
                                    if (recapData != null) {
                                        // Any earlier pre-draw listener is removed, but only if
                                        // its observer is still alive. The field is then cleared,
                                        // so the old listener stops firing before the new capturer
                                        // is attached.
                                        val preDrawListener = receiver.preDrawListener
                                        if (preDrawListener != null) {
                                            val viewTreeObserver = preDrawListener.view.viewTreeObserver
                                            if (viewTreeObserver.isAlive) {
                                                viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                                            }
                                        }

                                        receiver.preDrawListener = null
                                        // The progress indicator turns on before the capture
                                        // starts.
                                        receiver.setProgressVisible(true)
                                        val root = card.getView()
                                        val capturer = CardBitmapCapturer(
                                            root, receiver, syncController,
                                            lastPosition, recapData
                                        )
                                        // The capturer is stored as the activity's pre-draw
                                        // listener, so a later share can remove it the same way.
                                        receiver.preDrawListener = capturer
                                        capturer.captureCard()
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // For any other url, the activity itself serves as provider data and context,
                    // and sharedHelper as the tab configuration. A null intent means no
                    // navigation.
                    val handler = DeepLinkHandler()
                    handler.setUrl(url)
                    handler.setProviderData(receiver)
                    handler.setCustomTabConfig(receiver.sharedHelper)
                    val intent = handler.buildViewIntent(receiver)
                    if (intent != null) {
                        receiver.startActivity(intent)
                    }
                }
                Unit
            }

            // A tool tap resolves the tool's link string, opens the tool by ordinal, then tracks
            // an icon click and a Tool_tap event. Both switches depend on ToolType's declaration
            // order, so reordering the enum changes which branch runs.
            15 -> {
                val view = p1 as View
                val toolType = p2 as ToolType
                val receiver = this.receiver as ToolsFragment
                val link = receiver.getString(toolType.linkResId)
                val ts1 = receiver.tracker
                when (toolType.ordinal) {
                    // Ordinals 2 and 3 open a link list, each with its own resource id and name.
                    2 -> {
                        receiver.openLinkList(
                            2132019363,
                            view.context, link, "Baby_product_tool"
                        )
                    }

                    3 -> {
                        receiver.openLinkList(
                            2132019380,
                            view.context, link, "Recipe_tool"
                        )
                    }

                    4 -> {
                        // Without an account, the request runs and the method returns at once, so
                        // none of the tracking below is sent.
                        if (!receiver.currentRequest.hasAccount()) {
                            receiver.executeRequest(49374, 0, Bundle.EMPTY)
                            return Unit
                        }
                        // A null feeding status also returns early and skips tracking.
                        val selection = receiver.childrenFeedingStatus ?: return Unit
                        // Status 1 opens history for the first child in childrenFeedings, and the
                        // !! throws if that map is empty. Status 2 opens the promo and 3 asks
                        // which child to use. Any other status opens nothing but still reaches
                        // tracking.
                        when (selection.status) {
                            1 -> {
                                val pair = selection.childrenFeedings.firstEntry()!!
                                receiver.openHistory(pair.key as Child)
                            }

                            2 -> {
                                receiver.openFeedingPromo(0)
                            }

                            3 -> {
                                receiver.showChooseChildDialog(0)
                            }
                        }
                    }

                    5 -> {
                        // Ordinal 5 starts the tracker activity built with a fixed screen type.
                        val trackerBuilder = TrackerIntentBuilder()
                        trackerBuilder.setScreenType(16384)
                        receiver.startActivity(trackerBuilder.buildIntent(view.context))
                    }

                    else -> {
                        // Every other ordinal, including 0 and 1, opens the tool's link through
                        // DeepLinkHandler; a null intent opens nothing.
                        val context = view.context
                        val handler = DeepLinkHandler()
                        handler.setUrl(link)
                        handler.setProviderData(receiver)
                        handler.setCustomTabConfig(receiver.customTabsProvider?.getCustomTabsConnector())
                        val intent = handler.buildViewIntent(context)
                        if (intent != null) {
                            receiver.startActivity(intent)
                        }
                    }
                }

                // The icon-click event uses the tool's localized label, sanitized, so its value
                // follows the device language.
                ts1.trackToolIconClick(
                    receiver,
                    TrackingHelper.sanitizeEventName(view.resources.getString(toolType.label))
                )
                // A Tool_tap key naming the tool is added to the screen params map. Ordinals
                // beyond 5 only log an error, so no Tool_tap event is sent for them.
                val map = ts1.buildScreenParams(receiver.getDescription(), receiver.getSubtitle())
                when (toolType.ordinal) {
                    0 -> {
                        map["Tool_tap"] = "Ovulation_calculator"
                        ts1.dispatchEvent(null, "Tool_tap", map)
                    }

                    1 -> {
                        map["Tool_tap"] = "Due_date_calculator"
                        ts1.dispatchEvent(null, "Tool_tap", map)
                    }

                    2 -> {
                        map["Tool_tap"] = "Baby_products"
                        ts1.dispatchEvent(null, "Tool_tap", map)
                    }

                    3 -> {
                        map["Tool_tap"] = "Recipes"
                        ts1.dispatchEvent(null, "Tool_tap", map)
                    }

                    4 -> {
                        map["Tool_tap"] = "Feeding_tracker"
                        ts1.dispatchEvent(null, "Tool_tap", map)
                    }

                    5 -> {
                        map["Tool_tap"] = "My_journal"
                        ts1.dispatchEvent(null, "Tool_tap", map)
                    }

                    else -> {
                        val subsubtitle = "Unsupported tool - $toolType"
                        Log.e("TrackingManager2", subsubtitle)
                    }
                }

                // A registry entry for this tool is not of a usable type
                val registry = receiver.configRegistry
                if (registry != null && registry.map[toolType] != null) {
                    throw ClassCastException()
                }
                Unit
            }

            // The position arrives as any Number and is narrowed with toInt. The click is
            // forwarded only while lastTool is set; otherwise it is ignored.
            16 -> {
                val view = p1 as View
                val position = (p2 as Number).toInt()
                val receiver = this.receiver as ActivityAdapter
                val tool = receiver.lastTool
                if (tool != null) {
                    receiver.onTrackerActivityClick.invoke(view, tool, position)
                }
                Unit
            }

            // Kinds 1 (a parcel writer), 6 (the ad SDK's viewability) and the serialization
            // descriptor kind had no creator: removed. Created: 0, 7-9 (the baby-size cards), 10-16.
            else -> throw IllegalArgumentException("Unsupported caseIndex=$caseIndex")
        }
    }
}
