/*
 * One object carries three untyped references and an integer, and serves as any of six
 * single-method callbacks. Each callback casts first, second and third to the types it needs and
 * forwards them, plus its own argument, to a static helper or to the fragment. A holder built for
 * one callback throws ClassCastException if it is used as another. Only then reads kind.
 * parseField fills one of three caller-owned Ref cells, and apply refreshes a feed fragment's
 * promo content and its ad loader.
 */
package androidx.transition

import android.util.JsonReader


import content.articles.Article
import app.community.FieldParser
import app.registry.RegistryBuilderContent
import app.registry.RegistryBuilderParser
import schedule.DateScheduleModule
import app.tracking4.TrackingManager
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdUtils
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.Applier
import com.zennezo.ui.fragment.ParentingFeedFragment

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class CallbackHolder(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) :
    SynchronizationGuard.CriticalSection<Any?>, Continuation<Any, Any?>, FieldParser, Applier,
    OnSuccessListener<Any>, ListenerSet.Event<Any> {
    /**
     * kind picks the target: 2 goes to CrashlyticsTasks, 3 to FirebaseRemoteConfig, and every
     * other value, 0 and 1 included, to ConfigRealtimeHttpClient; the completed task is always
     * passed last.
     */
    override fun then(task: Task<Any>): Any? = when (kind) {
        2 -> CrashlyticsTasks.a(first as TaskCompletionSource<Any>, second as AtomicBoolean, third as CancellationTokenSource, task)
        3 -> FirebaseRemoteConfig.i(this.first as FirebaseRemoteConfig, second as Task<Any>, third as Task<Any>, task)
        else -> ConfigRealtimeHttpClient.b(this.first as ConfigRealtimeHttpClient, second as Task<Any>, third as Task<Any>, task)
    }


    /**
     * A known name consumes its value through RegistryBuilderParser and returns true, while any
     * other name returns false without reading anything. A repeated name overwrites the earlier
     * cell value.
     */
    @Throws(IOException::class)
    override fun parseField(reader: JsonReader, name: String): Boolean {
        when (name) {
            "NotEngaged" -> {
                (this.first as Ref.ObjectRef<RegistryBuilderContent>).element =
                    RegistryBuilderParser.parseContent(reader)
                return true
            }
            "Engaged" -> {
                (this.second as Ref.ObjectRef<RegistryBuilderContent>).element =
                    RegistryBuilderParser.parseContent(reader)
                return true
            }
            "Linked" -> {
                (this.third as Ref.ObjectRef<RegistryBuilderContent>).element =
                    RegistryBuilderParser.parseContent(reader)
                return true
            }
            else -> return false
        }
    }


    /**
     * The incoming value must be a ConfigContainer and goes after the handler, task and subscriber
     * held in the slots.
     */
    override fun onSuccess(o: Any?) {
        RolloutsStateSubscriptionsHandler.a(this.first as RolloutsStateSubscriptionsHandler, second as Task<Any>, third as RolloutsStateSubscriber, o as ConfigContainer)
    }


    override fun execute(): Any? {
        return DefaultScheduler.a(this.first as DefaultScheduler, this.second as TransportContext, this.third as EventInternal)
    }

    override fun apply() {
        val instance = this.first as ParentingFeedFragment
        val mAdapter = instance.feedAdapter
        // The comparison is by identity, so handing in the same Article object again does nothing.
        // The adapter is rebuilt only when the promo record changes, including to or from null.
        val diff = mAdapter.promoRecord !== this.second
        if (diff) {
            mAdapter.promoRecord = (this.second as Article?)
            val secondItem = this.third as DateScheduleModule?
            mAdapter.promoBanner = secondItem
            mAdapter.rebuildItems()
            // The adapter is updated even while the fragment is being removed; only the loader
            // work is skipped then.
            if (!instance.isRemoving) {
                val loaderManager = instance.loaderManagerHelper
                // With no article, the loader under id 6 is destroyed and no ad setup follows.
                if (this.second == null) {
                    NavigationUtils.destroyLoader(loaderManager, 6)
                    return
                }
                // Packed value: low 16 bits and high 16 bits form the content stage
                val weeks = instance.packedAge
                // For example, packedAge 196613 (3 * 65536 + 5) gives days 5 and month 3. toShort
                // keeps the low half as signed, so a low half of 0x8000 or more turns negative.
                val days = weeks.toShort()
                val month = weeks shr 16
                val refArticleItem = instance.articleItem
                val article = if (refArticleItem != null) refArticleItem.summary else null
                instance.productAdCallback.setArticle(article, this.second as Article?, Ad.createNativeArticlesUnitId(article))
                val finalCallback = instance.productAdCallback
                // The correlator provider is created on first use and cached on the fragment.
                if (instance.correlatorProvider == null) {
                    instance.correlatorProvider = AdUtils.getCorrelatorProvider(instance)
                }
                finalCallback.setCorrelator(instance.correlatorProvider!!.get())
                instance.productAdCallback.setLocation(null)
                finalCallback.setContentStage(AdManager.buildContentStageBaby(month, days))
                finalCallback.setTrackingAllowed(TrackingManager.isMissingOrInactive(this.second as Article?))
                finalCallback.setTrackingInfo("YOUR_TRACKING_ID", instance.screenViewId)
                // Every setter above runs before the callback is handed over under id 6, the same
                // id that is destroyed when the article is null.
                loaderManager.d(6, null, finalCallback)
            }
        }
    }

    /**
     * The listener arrives as the argument and goes last, after the event time, track groups and
     * selections from the slots.
     */
    override fun invoke(o: Any?) {
        AnalyticsCollector.x(first as AnalyticsListener.EventTime, second as TrackGroupArray, third as TrackSelectionArray, o as AnalyticsListener)
    }
}
