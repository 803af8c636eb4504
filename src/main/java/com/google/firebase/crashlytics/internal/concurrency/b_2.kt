package com.google.firebase.crashlytics.internal.concurrency

import supplier.AccountSupplier
import app.adapter2.FeedingPagerAdapter
import app.adapter2.ObjectActionListener
import app.adapter2.OnSelectListener
import app.adapter2.TabsPagerAdapter
import app.adapter2.TrackerPagerAdapter
import app.article.adapter.ItemActionListener
import app.deeplink.DeepLinkHandler
import dialog.FeedingSidesDialog
import app.activity.BreastFeedingEvent
import app.feed.model.Group2
import app.network.NetworkAvailabilityListener
import profile.Product
import app.breastfeeding.FeedingUtils
import app.ads2.VideoEntry
import app.visibility.VisibilityListener
import app.ui.widgets.TouchInterceptor
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.u0_2
import androidx.recyclerview.widget.RecyclerView
import com.google.android.datatransport.Transformer
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.zennezo.R
import com.zennezo.abtest.FirebaseABProvider
import com.zennezo.ui.CommunityActivity
import com.zennezo.ui.CompleteProfileStepsActivity
import com.zennezo.ui.TrackingBaseActivity
import com.zennezo.ui.feeding.BaseFeedingEditFragment
import com.zennezo.ui.feeding.BottleFeedingFragment
import com.zennezo.ui.feeding.DefaultWidgetItem
import com.zennezo.ui.feeding.DiaperEntryFragment
import com.zennezo.ui.feeding.DropDownPopupController
import com.zennezo.ui.feeding.JournalFragment
import com.zennezo.ui.feeding.JournalHomeFragment
import com.zennezo.ui.feeding.PumpFragment
import com.zennezo.ui.feeding.SymptomItem
import com.zennezo.ui.feeding.SymptomWidgetItem
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.BabyGuideDetailFragment
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment
import com.zennezo.ui.fragment.CategoryDetailFragment
import com.zennezo.ui.fragment.CommunityFragment
import com.zennezo.ui.fragment.GroupsFragment
import java.util.concurrent.ExecutionException
import org.json.JSONException

/**
 * Shared callback object: [b] is the object the callback acts on and [a] selects
 * which behaviour applies where one interface serves several owners.
 */
class b_2(@JvmField val b: Any, @JvmField val a: Int) :
    Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, Transformer<Any?, Any?>, OTVendorUtils.ItemListener,
    OnSuccessListener<Any?>, OnCompleteListener<Any?>, ObjectActionListener,
    TouchInterceptor, TabLayoutMediator.TabConfigurationStrategy, AccountSupplier, u0_2, VisibilityListener,
    ItemActionListener, OnSelectListener, NetworkAvailabilityListener {

    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun then(task: Task<Any?>): Any? = when (a) {
        0 -> CrashlyticsWorker.e(b as SuccessContinuation<Any?, Any?>, task)
        else -> FirebaseRemoteConfig.e(b as Task<Any>, task)
    }

    override fun then(input: Any?): Task<Any?> {
        return ConfigFetchHandler.b(b as ConfigFetchHandler.FetchResponse, input as ConfigContainer)
    }

    override fun onItemClick2(view: View, item: Any) {
        // The cast of item and of b depends on a, so a mismatched a throws ClassCastException
        // rather than being ignored.
        when (a) {
            7 -> (b as CompleteProfileStepsActivity).handleStepTap((item as Product).id)
            15 -> {
                val deepLink = item as String
                with(b as JournalFragment<*>) {
                    // No intent is started when deepLink.startsWith("#", false) returns true.
                    if (!deepLink.startsWith("#", false)) {
                        val deepLinkHandler = DeepLinkHandler().apply {
                            setUrl(deepLink)
                            setProviderData(this@with)
                        }
                        // buildViewIntent may return null, in which case the click does nothing.
                        deepLinkHandler.buildViewIntent(requireContext())?.let {
                            startActivity(it)
                        }
                    }
                }
            }
            19 -> {
                val act = item as Int
                with(b as JournalHomeFragment) {
                    val builder = TrackerIntentBuilder()
                    TrackerIntentBuilder.setIds(builder.args, recordId, childId)
                    builder.setTrackerType(act)
                    val intent = builder.build(view.context)
                    startActivity(intent)
                }
            }
            23 -> {
                val child = item as SymptomItem
                with(b as SymptomsRelatedContentActivity) {
                    val itemUrl = child.entry.anchorLink
                    // This when has no else, so it only compiles while these two are the only
                    // SymptomItem subtypes.
                    val title = when (child) {
                        is DefaultWidgetItem -> getString(R.string.esr_lower)
                        is SymptomWidgetItem ->
                            "${getString(R.string.esr_lower)}_${FeedingUtils.getSymptomName(child.symptomId, this)}"
                    }
                    // The click is tracked before navigating. The title is esr_lower alone for
                    // default items, or esr_lower, "_" and the symptom name for symptom items.
                    tracker.trackLinkClick(this, itemUrl, title)
                    val deepLink = Uri.parse(child.entry.anchorLink)
                    val deepLinkHandler = DeepLinkHandler()
                    deepLinkHandler.uri = deepLink
                    deepLinkHandler.setProviderData(this)
                    deepLinkHandler.buildViewIntent(this)?.let {
                        startActivity(it)
                    }
                }
            }
            27 -> {
                val group = item as Group2
                with(b as GroupsFragment) {
                    // Only this branch tracks the click; the catch-all branch below opens the
                    // community screen without tracking.
                    trackResultTap(group.position)
                    val activity = view.context
                    startActivity(CommunityActivity.createIntent(activity, group.iconUrl))
                }
            }
            else -> {
                val group = item as Group2
                with(b as CategoryDetailFragment) {
                    val activity = view.context
                    startActivity(CommunityActivity.createIntent(activity, group.iconUrl))
                }
            }
        }
    }

    override fun onAvailabilityChanged(available: Boolean) {
        with(b as CommunityFragment) {
            // Losing the network leaves the page as it is.
            if (available) {
                reopenFailedPage()
            }
        }
    }

    override fun apply(input: Any?): Any? =
        EventGDTLogger.a(b as EventGDTLogger, input as SessionEvent)

    override fun onSelected(position: Int) {
        with(b as BabySizeComparisonCategoryCardFragment) {
            // Reselecting the current stage is a no-op, so impressions are not reset and content
            // is not rebuilt.
            if (stageIndex != position) {
                stageIndex = position
                // Impressions are reset before the header and content are rebuilt for the new
                // stage.
                impressionTracker?.resetAll()
                updateStageHeader()
                updateStageContent()
                categoriesAdapter?.let {
                    categoriesRecyclerView?.let { rv ->
                        showCategories(position, dueDateMillis)
                        val selection = it.selectPosition(position)
                        // With NO_POSITION the list keeps its scroll position.
                        if (selection != RecyclerView.NO_POSITION) {
                            rv.scrollToPosition(selection)
                        }
                    }
                }
                // Runs once per actual stage change, after the views are updated.
                onStageChanged()
            }
        }
    }

    override fun get(): Any? =
        when (a) {
            12 -> (b as TrackingBaseActivity).defaultScreenInfo
            14 -> (b as BaseFeedingEditFragment<*>).session
            16 -> (b as BottleFeedingFragment).defaultUnits()
            else -> (b as PumpFragment).defaultUnits()
        }

    override fun i(bundle: Bundle, s: String) {
        with(b as DiaperEntryFragment) {
            // The session is refreshed before the cast; it must be a BreastFeedingEvent or the
            // cast throws.
            updateSessionData()
            val s = session as BreastFeedingEvent
            // Bundle.getInt returns 0 for a missing key, so absent values become 0 before counts.
            bundle.getInt(FeedingSidesDialog.RECORD_LEFT_BEFORE).let {
                bundle.getInt(FeedingSidesDialog.RECORD_RIGHT_BEFORE).let { rBefore ->
                    s.leftBefore = it
                    s.rightBefore = rBefore
                    setBreastfeedingValuesView(s.side, it, rBefore)
                    bindSession(s)
                }
            }
        }
    }

    override fun onItemAction(extra: View, item: VideoEntry) {
        with(b as BabyGuideDetailFragment) {
            handleTocItemAction(item, false)
        }
    }

    override fun onInterceptTouchEvent(group: ViewGroup, event: MotionEvent): Boolean {
        (b as com.amazon.aps.ads.util.adview.e_2).onTouch(group, event)
        // Always returns false, so the touch is only observed here and not consumed.
        return false
    }

    override fun onItemClick(vendorMode: String, isChecked: Boolean) {
        val viewModel = b as com.lansano.otpublishers.headless.UI.viewmodel.e_2
        // Only a matching vendor mode updates the checked state; others are ignored.
        if (com.bumptech.glide.c_2.e(viewModel.i) == vendorMode) {
            viewModel.j.l(isChecked)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        with(b as FirebaseABProvider) {
            // Once true, the flag is never cleared by later completions. It becomes true if the
            // task succeeded or remote config already holds values.
            if (!usingLocalDefaults) {
                usingLocalDefaults = task.isSuccessful || remoteConfig.all.isNotEmpty()
            }
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (a) {
            10 -> {
                // position indexes titles directly; a position past the list throws.
                tab.text = (b as TabsPagerAdapter).titles[position]
            }
            18 -> {
                val c = (b as TrackerPagerAdapter).context
                // Only two tabs exist here; any other position throws IllegalStateException.
                tab.text = when (position) {
                    0 -> c.getString(R.string.title_tracker_vaccine)
                    1 -> c.getString(R.string.appointment_title)
                    else -> throw IllegalStateException("Unsupported position: $position")
                }
            }
            20 -> {
                val c = (b as FeedingPagerAdapter).context
                tab.text = when (position) {
                    0 -> c.getString(R.string.tab_breastfeeding)
                    1 -> c.getString(R.string.tab_bottle_feeding)
                    else -> throw IllegalStateException("Unsupported position: $position")
                }
            }
            else -> {
                val opt = (b as TrackerActivity).pagerAdapter.titles[position]
                tab.text = opt
            }
        }
    }

    override fun onVisibilityChange(view: View, isVisible: Boolean) {
        with(b as DropDownPopupController) {
            // INVISIBLE rather than GONE keeps the content's layout space while hidden.
            popup?.contentView?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onSuccess(result: Any?) {
        com.vungle.ads.internal.platform.a_2.a(b as com.vungle.ads.internal.platform.a_2, result as AppSetIdInfo)
    }
}
