/*
 * One class serves three roles, chosen by the idx fixed at construction. As a ValueListener,
 * onNotify refreshes a navigation badge, list decorations or impression state. As a
 * LifecycleHandler, it forwards one lifecycle call to a CommonUtils. It also returns feed section
 * lists built from remote config or fixed values. Each idx matters only to the method that handles
 * it, and other idx values fall to that method's else branch or do nothing.
 */
package app.consent3

import android.content.Context

import app.consent2.CommonUtils
import app.tracking4.FeedSection
import app.tracking4.LifecycleHandler

import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.MainActivityRef
import com.zennezo.ui.MainBottomNavController
import com.zennezo.ui.MainNavHolder
import com.zennezo.utils.ValueListener

import impression.ElementImpressionTracker
import impression.Impression
import impression.ImpressionStorage
import impression.ViewImpressionListener

import listing.ListController

import media.source.SourceSpec

class SectionHandler(val idx: Int) : ValueListener,
    LifecycleHandler {


    override fun onNotify(p0: Any?, p1: Any?) {
        when (idx) {
            0 -> {
                val mainInfo = p0 as MainActivityRef
                val hasError = p1 as Boolean
            }

            1 -> {
                // idx 1: a targetType of 0 means key is the bottom nav controller, whose tools
                // badge is updated from its second listener. Any other targetType means key is a
                // ListController, whose item decorations are recomputed only when it has a
                // RecyclerView.
                val navHolder = p0 as MainNavHolder
                val isUpdated = p1 as Boolean?
                when (navHolder.targetType) {
                    0 -> {
                        // Updating badge.
                        val controller = navHolder.key as MainBottomNavController
                        controller.updateBadge(
                            R.id.bb_menu_tools,
                            controller.secondListener
                        )
                    }
                    else -> {
                        (navHolder.key as ListController).recyclerView?.invalidateItemDecorations()
                    }
                }
            }
            14 -> {
                val impressionStorage = p0 as ImpressionStorage
                val trackers = p1 as ElementImpressionTracker
                // idx 14 (the tracker's impressions were cleared): the view counts as not seen, so
                // its next visibility change reports a new impression.
                impressionStorage.storage.visible = false
            }
            else -> {
                val lifecycleHandler = p0 as ViewImpressionListener
                val event = p1 as Impression
            }
        }
    }


    fun getDisplayName(appView: SourceSpec): String {
        // The key is used whenever it is non-null, even if empty; otherwise the source's string
        // form is used.
        return appView.key ?: appView.source.toString()
    }


    /**
     * idx 7 to 12 each forward one lifecycle call (LifecycleEvent INIT to ON_STOP); any other idx
     * does nothing.
     */
    override fun dispatch(mgr: Context, view: CommonUtils) {
        when (idx) {
            7 -> {
                view.onInit(mgr)
            }
            8 -> {
                view.onAttachContext(mgr)
            }
            9 -> {
                view.onStart()
            }
            10 -> {
                view.onResume()
            }
            11 -> {
                view.onPause()
            }
            12 -> {
                view.onStop()
            }
        }
    }


    /**
     * Each call builds a new list whose order follows the config; duplicate names add duplicate
     * sections, and unlisted names are skipped.
     */
    fun getEnabledSections(context: Context): ArrayList<FeedSection> {
        when (idx) {
            2 -> {
                val arr: ArrayList<FeedSection> = ArrayList()
                // Read once before the loop, so every Survey entry in one pass is checked against
                // the same value.
                val surveyEnabled =
                    RemoteConfigReader.getProvider(context).isMyPregnancySurveyEnabled()

                // idx 2: Circles, Promo_module and Report_birth_promo are matched but add nothing.
                // For example, Timeline, Survey and Foo with the survey disabled give just
                // TIMELINE.
                for (section in RemoteConfigReader.getProvider(context).getExcludedItems()) {
                    when (section) {
                        "Bottom_navigation" -> arr.add(FeedSection.BOTTOM_NAVIGATION)
                        "Circles" -> {
                        }
                        "Daily_reads" -> arr.add(FeedSection.DAILY_READS)
                        "Daily_tip" -> arr.add(FeedSection.DAILY_TIP)
                        "Recently_viewed_carousel" -> arr.add(FeedSection.RECENTLY_VIEWED)
                        "Recommended_products" -> arr.add(FeedSection.PRODUCTS)
                        "Resources" -> arr.add(FeedSection.RESOURCES)
                        "Survey" -> if (surveyEnabled) {
                            arr.add(FeedSection.SURVEY)
                        }
                        "Symptoms" -> arr.add(FeedSection.SYMPTOMS)
                        "Tests_and_screenings" -> arr.add(FeedSection.SCREENINGS)
                        "Timeline" -> arr.add(FeedSection.TIMELINE)
                        "Videos_carousel" -> arr.add(FeedSection.VIDEO_CAROUSEL)
                        "Promo_module",
                        "Report_birth_promo" -> {
                        }
                    }
                }
                return arr
            }
            3 -> {
                // idx 3 always gives SYMPTOMS alone.
                val arr: ArrayList<FeedSection> = ArrayList(1)
                arr.add(FeedSection.SYMPTOMS)
                return arr
            }
            4 -> {
                val disArr: ArrayList<FeedSection> = ArrayList()
                // idx 4 reads module names instead; here Baby_health maps to SYMPTOMS.
                for (disc in RemoteConfigReader.getProvider(context).getModuleNames()) {
                    when (disc) {
                        "Baby_feeding" -> disArr.add(FeedSection.BABY_FEEDING)
                        "Baby_guide" -> disArr.add(FeedSection.BABY_GUIDE)
                        "Baby_health" -> disArr.add(FeedSection.SYMPTOMS)
                        "Bottom_navigation" -> disArr.add(FeedSection.BOTTOM_NAVIGATION)
                        "Daily_reads" -> disArr.add(FeedSection.DAILY_READS)
                        "Daily_tip" -> disArr.add(FeedSection.DAILY_TIP)
                        "Featured_discussions" -> disArr.add(FeedSection.FEATURED_DISCUSSIONS)
                        "Milestones" -> disArr.add(FeedSection.MILESTONES)
                        "Recently_viewed_carousel" -> disArr.add(FeedSection.RECENTLY_VIEWED)
                        "Recommended_products" -> disArr.add(FeedSection.PRODUCTS)
                        "Resources" -> disArr.add(FeedSection.RESOURCES)
                        "Videos_carousel" -> disArr.add(FeedSection.VIDEO_CAROUSEL)
                    }
                }
                return disArr
            }
            5 -> {
                // The capacity of 1 is only an initial size; the list grows to hold both sections.
                val arrList: ArrayList<FeedSection> = ArrayList(1)
                arrList.add(FeedSection.GLANCE_CONTENT)
                arrList.add(FeedSection.MILESTONES)
                return arrList
            }
            else -> {
                // Every idx outside 2 to 5, including the listener and lifecycle ones, gets
                // COMMUNITY_SURVEY.
                val heads: ArrayList<FeedSection> = ArrayList(1)
                heads.add(FeedSection.COMMUNITY_SURVEY)
                return heads
            }
        }
    }
}
