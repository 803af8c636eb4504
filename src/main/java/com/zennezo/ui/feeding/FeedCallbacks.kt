/*
 * Routes taps and tracking requests from feed rows to the screen that owns them. One instance
 * wraps a fragment and an integer kind: 0 breastfeeding panel, 1 baby guide detail, 2 and 8 native
 * articles, 3 home feed, 4 healing, 5 pregnancy summary, 6 parenting, 7 TTC, 9 registry. Most
 * callbacks switch on the kind, cast the fragment to that screen, send analytics when
 * isDisplayable allows, then open the link through navigateToLink, openLink or the private
 * DeepLinkHandler openers. The loader callbacks treat the fragment as BookmarksFragment, and the
 * companion holds standalone JSON, permission, span and media helpers.
 */
package com.zennezo.ui.feeding

import android.app.ActivityOptions
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebResourceResponse
import android.widget.TextView
import content.articles.Article
import content.articles.ArticleFootnote as Promo
import com.google.common.collect.ImmutableList
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.R
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.BannerAdRequest
import com.zennezo.content.commands.AddToBookmarksCommand
import com.zennezo.content.commands.DeleteRecordCommand
import com.zennezo.ui.ArticleActivity
import com.zennezo.ui.DailyReadsActivity
import com.zennezo.ui.DeepDailyTipsActivity
import com.zennezo.ui.PregnancyWeekDetailsActivity
import com.zennezo.ui.SettingsActivity
import com.zennezo.ui.SourcesActivity
import com.zennezo.ui.SurveyActivity
import com.zennezo.ui.fragment.BabyGuideDetailFragment
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.HealingFeedFragment
import com.zennezo.ui.fragment.HomeFeedFragment
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.ui.fragment.NativeArticleFragment2
import com.zennezo.ui.fragment.ParentingFeedFragment
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.TtcFeedFragment
import com.zennezo.ui.survey.Survey
import com.zennezo.ui.survey.SurveyAnswers
import com.zennezo.ui.survey.SurveyOption
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.ui.survey.SurveyResult
import com.zennezo.ui.video.VideoActivity
import com.zennezo.utils.CalendarUtils
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.WeekByWeekUtils
import constants.Extras
import app.deeplink.DeepLinkHandler
import app.tracking4.KeyValue
import app.consent.util.IntentActions
import com.zennezo.tracking.ProductTrackingInfo
import com.zennezo.tracking.NativeArticleTrackingData
import com.zennezo.abtest.RemoteConfigReader
import androidx.core.app.ActivityOptionsCompat
import app.ads2.AdSection
import app.dialog2.PersonNameDialog
import app.encoding.Encoder
import androidx.media3.extractor.metadata.id3.BinaryFrame
import androidx.media3.extractor.metadata.id3.GeobFrame
import androidx.media3.extractor.metadata.id3.Id3Frame
import androidx.media3.extractor.metadata.id3.PrivFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import com.zennezo.notification.CommunityReplyToUserNotification
import app.imageloader.ImageLoader
import java.io.IOException
import java.io.InputStream
import java.util.Objects
import app.article.adapter.FeedActionListener
import app.adapter2.ItemListener
import app.sync2.ParcelableConfig
import app.sync2.ParcelableStrings
import app.tracking4.TrackableItem
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.ContentEntry
import app.ads2.AdPlacement
import app.ads2.DailyTipEntryWrapper
import app.ads2.VideoEntry
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import playback.MediaInfo
import playback.MediaInfoBuilder
import provider.CarouselItem
import provider.ContentLink
import app.sync2.History
import app.registry.RegistryFeedFragment
import app.serialization.Serializer
import com.zennezo.utils.spans.FontSpan
import app.adapter2.OptionsAdapter
import com.zennezo.ui.fragment.BookmarksFragment
import com.zennezo.utils.Outcome
import app.loaders2.ItemKeySet
import app.loaders2.ViewedItemsLoader
import app.taskloader.Loader
import loader2.LoaderCallbacks
import app.error.MappingUtils
import tracking.Tracker
import app.tracking4.TrackingHelper
import app.feed.model.Discussion
import app.feed.model.Topic2

/**
 * Handles feed item actions for the fragment selected by [kind].
 */
class FeedCallbacks(@JvmField val fragment: BaseFragment, @JvmField val kind: Int) : FeedActionListener, ItemListener,
    LoaderCallbacks,
    TrackableItem {

    /**
     * Every branch, including else, returns -1L, so the result is the same for all kinds.
     */
    override fun getPendingRowId(): Long {
        return when (kind) {
            7 -> -1L
            9 -> -1L
            else -> -1L
        }
    }

    /** A tapped article row (ItemListener) opens its article, as a carousel article does. */
    override fun onItemClick(view: View, item: Article, config: ParcelableConfig, position: Int) =
        onCarouselArticle(view, item)

    /** A tapped product card (FeedingViewHolder, ProductListViewHolder) opens the product's link, its parsed URL. */
    override fun onItemLongClick(view: View, item: Article, buttons: ParcelableConfig, position: Int) =
        openLink(buttons.imageUrl)

    /** A carousel's link card (its see-all, the first card's button) opens the carousel's article, its link. */
    override fun onItemShare(view: View, item: Article) = navigateToLink(view, item.summary)

    // The other article-row events keep FeedActionListener's defaults.

    override fun onButtonClick(view: View, item: ParcelableStrings) = super<FeedActionListener>.onButtonClick(view, item)

    /**
     * The name the product rows track their taps under (TrackableItem) is the screen's native ad
     * unit, as getCategoryName gives it.
     */
    override fun getTrackingName(): String? = getCategoryName()

    // This version's feed rows report under FeedActionListener's other names; each goes to the
    // member below that plays its role.

    /** Ad and tracking rows ask for the screen's article, as getBannerInfo2 gives it. */
    override fun getAdSlot(): Article? = getBannerInfo2()

    /**
     * The feed's bottom week (stage) navigation: its first button shows the previous week, its
     * second the next one (WeekNavigationHolder, WeekNavigationViewHolder).
     */
    override fun onRefresh() = previousWeek()

    /**
     * The week navigation's second button goes to nextWeek. Kind 5 stops at week 42 and kind 6
     * stops at the last valid period; other kinds do nothing.
     */
    override fun onClear() = nextWeek()

    /** A link in a row (description, optional text, baby guide, weeks to go) reports its url. */
    override fun onNameTap(view: View, id: String) = navigateToLink(view, id)

    /** A tapped baby guide row reports its title while the screen is displayable. */
    override fun onTag(tag: String) = onBabyGuideTap(tag)

    /** The weeks-to-go countdown's tap, tracked before its link opens. */
    override fun onStop() = trackTrimesterView()

    /** A linkified text row reports its link. */
    override fun onWarning(key: String) = openLink(key)

    /** A video carousel tap: the carousel's items and the tapped position. */
    override fun onListUpdate(view: View, list: ArrayList<*>, id: Int, clickable: Boolean) =
        onVideoClick(view, list, id, clickable)

    /** An expandable row asks to expand or collapse its section position. */
    override fun onExpandStateChanged(view: View, viewType: Int, position: Int, expanded: Boolean) =
        onTabSwitch(view, position, viewType, expanded)

    /** An expandable row's action button opens its target link. */
    override fun openTarget(view: View, target: String?) = navigateToLink(view, target)

    /** A community card's discussion row (TitleHolder) reports its topic; its link (WebUrl) is in ctaText. */
    override fun onBindAt(view: View, topic: Topic2, position: Int) =
        onFeaturedDiscussion(view, Discussion(topic.groupType).apply { title = topic.title; link = topic.ctaText }, position)

    /** The tracker card's baby name link (TrackerCardHolder's primaryClickListener) opens her baby's settings. */
    override fun onBindHeader(view: View) = onUpdateNameClick(view)

    /** The tracker card's arrow (its clickSpanListener) opens the baby-size dialog. */
    override fun onRefresh2() = shareBabySize()

    /** The report-birth card's buttons (GenderViewHolder) report the baby's sex ("m" or "f") and the tapped button's text. */
    override fun onPanelAction(view: View, action: String, pos: String) = onReportBirthClick(view, action, pos)

    /**
     * A daily reads list's last row opens all of them: the twins list's row (ActionButtonHolder)
     * reports its feed_button, the others' (ActionViewHolder2) their button.
     */
    override fun onActionClick(view: View) =
        if (view.id == R.id.feed_button) onTwinsDailyReads(view) else onFeedTap(view)

    /** The promo card's button (FeedCardHolder: TTC hero, healing feed) reports its card. */
    override fun onAction(view: View, data: Promo) = trackPromo(view, data)

    /** A timeline row of a daily tip (content type 1) reports the tip; other rows use onItemClick2. */
    override fun onViewBound(view: View, entry: ContentEntry) = onDailyTipTap(view, entry)

    /** A link in an expandable section's text reports its url. */
    override fun handleAction(view: View, action: String) = navigateToLink(view, action)

    /** Sections track their visibility only on a displayable screen. */
    override fun isTrackable(): Boolean = isDisplayable()

    /** A registry item's action link: its text and url. */
    override fun onTagClick(view: View, text: String, url: String) = trackFeaturedLink(view, text, url)

    /**
     * Empty for every kind: a bound banner request triggers no work here.
     */
    fun onBannerRequestBound(request: BannerAdRequest?) {}

    fun onLabelBound(view: View?, label: String?) {}

    /**
     * Only kinds 2, 5, 6 and 8 send an expand event; all others ignore the call. Kind 2 takes its
     * section and screen names from the fragment, while 5 and 6 use fixed names. Kind 8 pairs
     * "My_pregnancy" with the fragment's subtitle.
     */
    override fun trackExpand(title: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                // Kind 2 asks the fragment directly, which is the same test isDisplayable() makes
                // for this kind.
                if (f.isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Common_symptoms_expand", tracker.buildScreenParams(f.getDescription(), f.getSubtitle()))
                }
            }

            5 -> {
                val f = fragment as PregnancySummaryFragment
                // Kind 5 gates on Tracker.isTrackable of the summary article, the same check
                // isDisplayable() uses for kind 5.
                if (Tracker.isTrackable(f.article)) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Common_symptoms_expand", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
                }
            }

            6 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as ParentingFeedFragment
                val tracker = f.tracker
                // The module click is named after the section title plus "_expand". For example,
                // title "Fever" gives "Fever_expand". The title is interpolated as is, so a null
                // title yields "null_expand".
                tracker.trackModuleClick(f, "${title}_expand", "baby_health", "native")
                val tracker2 = f.tracker
                getSubtitle2()
                getLabel2()
                tracker2.dispatchEvent(null, "Baby_health_expand", tracker2.buildScreenParams("Parenting", "Parenting_feed"))
            }

            8 -> if (isDisplayable()) {
                val f = fragment as NativeArticleFragment2
                val tracker = f.tracker
                getSubtitle2()
                tracker.dispatchEvent(null, "Common_symptoms_expand", tracker.buildScreenParams("My_pregnancy", f.getSubtitle()))
            }
        }
    }

    fun onCellBound(view: View?) {}

    /**
     * Reached only from kind 8 via onCloseAd and onCloseBannerAd, since it casts the fragment to
     * NativeArticleFragment2. It reads the screen name through the fragment's feedingHelper, whose
     * own fragment is cast back to NativeArticleFragment2.
     */
    fun onCloseBannerAdBody() {
        if (isDisplayable()) {
            val f = fragment as NativeArticleFragment2
            val tracker = f.tracker
            val callbacks = f.feedingHelper
            callbacks.getSubtitle2()
            tracker.trackAdClose("My_pregnancy", (callbacks.fragment as NativeArticleFragment2).getSubtitle())
        }
    }

    /**
     * Kind 2 (the article screen: a product roundup's Shop now) goes through the fragment's
     * openLink. Kind 5 passes article args in a fresh bundle. Kinds 6, 7 and 9 go through each
     * fragment's openUrl without extras.
     */
    override fun openLink(url: String?) {
        // Kinds 0, 1, 3, 4 and 8 have no branch here, so a link passed to openLink for them opens
        // nothing.
        when (kind) {
            2 -> (fragment as NativeArticleFragment).openLink(url)
            5 -> {
                // The 4 is only the bundle's initial capacity; putTrackingArgs fills it before the
                // url is opened with request code -1.
                val bundle = Bundle(4)
                val f = fragment as PregnancySummaryFragment
                NativeArticleFragment.putTrackingArgs(bundle, f, null)
                f.openUrl(url, bundle, -1)
            }

            6 -> ParentingFeedFragment.openUrl(fragment as ParentingFeedFragment, url, null)
            // TTC has no opener of its own, so the url goes through the private openUrl helper
            // with no extras.
            7 -> openUrl(fragment as TtcFeedFragment, url, null)
            // A null url is dropped for the registry because startLinkActivity is called only with
            // a non-null string.
            9 -> if (url != null) RegistryFeedFragment.startLinkActivity(fragment as RegistryFeedFragment, url, null)
        }
    }

    fun onTitleText(text: String?) {}

    /**
     * Only the parenting feed (kind 6) reacts. It sends the screen event first, then a module
     * click under "baby_guide" carrying the tapped title.
     */
    override fun onBabyGuideTap(title: String?) {
        when (kind) {
            6 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as ParentingFeedFragment
                val tracker = f.tracker
                getSubtitle2()
                getLabel2()
                tracker.dispatchEvent(null, "Baby_guide_tap", tracker.buildScreenParams("Parenting", "Parenting_feed"))
                f.tracker.trackModuleClick(f, title, "baby_guide", "native")
            }
        }
    }

    /**
     * For kinds 5 and 6 this does three things in order: it records the entry as read, tracks the
     * tap, then opens the tip with the DeepDailyTipsActivity arguments. All other kinds ignore
     * daily tip taps.
     */
    override fun onDailyTipTap(view: View, entry: ContentEntry) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                // A wrapped tip is stored by its source entry, while any other entry is marked
                // read as it is. Both calls pass -1L as their last argument.
                if (entry is DailyTipEntryWrapper) {
                    PregnancySummaryFragment.addBookmark(f, entry.source, -1L)
                } else {
                    PregnancySummaryFragment.markRead(f, entry, -1L)
                }
                if (isDisplayable()) {
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(null, "Daily_tip_tap", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
                }
                // This feed action is sent whether or not the screen is displayable, unlike the
                // screen event just above.
                PregnancySummaryFragment.trackFeedAction(f, entry.title, "daily_tip")
                // The ad arguments, the article url and the ad unit (the video settings'
                // prebidRequestId) all come from the summary article. When there is no article,
                // all three stay null and the tip still opens.
                val article = f.article
                val adArgs: Bundle?
                val articleUrl: String?
                val adUnit: String?
                if (article != null) {
                    adArgs = f.buildNativeArticleAdExtras(article)
                    val current = article
                    articleUrl = current.url
                    val settings = current.video
                    adUnit = if (settings != null) settings.prebidRequestId else null
                } else {
                    adArgs = null
                    articleUrl = null
                    adUnit = null
                }
                // Request code 2 lets the summary screen receive the tip screen's result. The
                // content stage is built from the selected week with no trimester.
                f.openUrl(
                    entry.url,
                    DeepDailyTipsActivity.createArguments(
                        entry, adArgs, articleUrl, f.article?.subtitle,
                        AdManager.buildContentStagePregnancyNoTrimester(f.selectedWeek), adUnit
                    ), 2
                )
            }

            6 -> {
                val f = fragment as ParentingFeedFragment
                if (entry is DailyTipEntryWrapper) {
                    // Kind 6 stores the unwrapped source for wrapped tips, mirroring kind 5.
                    // saveToHistory writes nothing for a signed-out user.
                    saveToHistory(f, entry.source)
                } else {
                    saveToHistory(f, entry)
                }
                if (isDisplayable()) {
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(null, "Daily_tip_tap", tracker.buildScreenParams("Parenting", "Parenting_feed"))
                    f.tracker.trackModuleClick(f, entry.title, "daily_tip", "native")
                }
                // A tip with no url opens nothing, but its history entry and tracking have already
                // been written by then.
                if (entry.url != null) {
                    val intent = Intent("android.intent.action.VIEW")
                    // Restricting the VIEW intent to the app's own package keeps the tip inside
                    // the app even if other apps claim the same url.
                    intent.setPackage(f.requireContext().packageName)
                    intent.data = Uri.parse(entry.url)
                    val article = f.currentArticle?.summary
                    val adArgs = if (article != null) f.buildNativeArticleExtras(article) else null
                    val articleUrl = article?.url
                    val settings = article?.video
                    val adUnit = if (settings != null) settings.prebidRequestId else null
                    val articleId = article?.subtitle
                    // Worked example: screenId 131077, which is (2 shl 16) + 5, gives 2 from the
                    // shift and 5 from the low half. The low half is read as a signed 16-bit
                    // value, so values of 32768 or more come out negative.
                    val stage = f.screenId
                    // The stage packs the year in the high 16 bits and the month in the low 16 bits
                    intent.putExtras(
                        DeepDailyTipsActivity.createArguments(
                            entry, adArgs, articleUrl, articleId,
                            AdManager.buildContentStageBabyJustMonth(stage shr 16, stage.toShort().toInt()), adUnit
                        )
                    )
                    // Started without a request code, so no result comes back to the parenting
                    // feed.
                    f.startActivity(intent)
                }
            }
        }
    }

    fun onRefreshNoOp() {}

    /**
     * Kind 5: a symptom row's Track your symptoms opens the symptoms tracker for its symptom
     * (dayRate, the symptom id). It is tracked after the start, and only when displayable.
     */
    override fun openTrackerEntry(view: View, date: String?, dayRate: Int) {
        // Only the pregnancy summary opens the symptoms tracker; it passes 0 as the final
        // argument. Other kinds ignore the tap.
        when (kind) {
            5 -> PregnancySummaryFragment.openTracker(fragment as PregnancySummaryFragment, view, date, dayRate, 0)
        }
    }

    fun onTextText(text: String?) {}

    /**
     * Only the baby guide detail screen tracks this, under the fixed names "Parenting" and
     * "Baby_guide_detail".
     */
    override fun onAtAGlanceExpand() {
        when (kind) {
            1 -> {
                val f = fragment as BabyGuideDetailFragment
                if (f.isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "At_a_glance_expand", tracker.buildScreenParams("Parenting", "Baby_guide_detail"))
                }
            }
        }
    }

    fun onFrameBound(view: View?) {}

    fun onSearchText(text: String?) {}

    fun onArticleBound(view: View?, entry: ContentEntry?) {}

    fun onSectionBound() {}

    /**
     * The pregnancy tracker's tiles report their type here ("Circle" as the tap type).
     */
    override fun onPositionText(view: View, position: Int, text: String) {
        // The tile's position is passed as the content type and its text as the tap type, so
        // position 1 opens the size comparison and 4 opens baby science.
        onContentTypeClick(view, position, text)
    }

    /**
     * Only kind 5 handles tile taps. Type 1 is the size comparison, types 2 and 3 are the baby and
     * body circles, type 4 is baby science, and any other type throws.
     */
    override fun onContentTypeClick(view: View, contentType: Int, tapType: String?) {
        when (kind) {
            5 -> {
                val context = view.context
                val f = fragment as PregnancySummaryFragment
                if (contentType != 1) {
                    if (contentType != 2 && contentType != 3) {
                        if (contentType != 4) {
                            // The throw happens before any tracking or navigation, so an unknown
                            // type leaves no analytics behind.
                            throw IllegalStateException(MappingUtils.concatIntAndString(contentType, "Unsupported type: "))
                        }
                        // Baby science needs the article's settings. Without them the tap sends
                        // nothing and opens nothing.
                        val article = f.article
                        val details = if (article != null) article.settings else null
                        if (details != null) {
                            val intent = Intent(context, PregnancyWeekDetailsActivity::class.java)
                            val bundle = Bundle()
                            val images = details.entries
                            PregnancyWeekDetailsActivity.putImageArgs(
                                bundle, context, f.selectedWeek,
                                images.toTypedArray(), NativeArticleTrackingData(article!!)
                            )
                            intent.putExtras(bundle)
                            val tracker = f.tracker
                            val params = tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                            TrackingHelper.putIfNotEmpty("Tap_type", tapType, params)
                            tracker.dispatchEvent(null, "Baby_science_view_details", params)
                            PregnancySummaryFragment.trackLinkClick(f, "baby_science", "stage_tiles")
                            // The shared-element transition is used only when there are images to
                            // animate into; otherwise the activity starts without options.
                            val options = if (!images.isEmpty()) {
                                ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    f.requireActivity(), view, "babysizessciencedetailsimage"
                                )
                            } else {
                                null
                            }
                            // The launch goes through the navigation guard. When it refuses,
                            // nothing opens, but the tracking above has already been sent.
                            f.startActivityForResultCompat(intent, 2, options)
                        }
                    } else {
                        val article = f.article
                        val details = if (article != null) article.settings else null
                        if (details != null) {
                            val intent = Intent(context, PregnancyWeekDetailsActivity::class.java)
                            val bundle = Bundle()
                            val section: AdSection
                            // Type 2 reads the settings' leadItem and type 3 reads its trailItem.
                            // Each sends its own event and link-click label before the shared
                            // launch code below.
                            if (contentType == 2) {
                                section = details.leadItem
                                val tracker = f.tracker
                                val params = tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                                TrackingHelper.putIfNotEmpty("Tap_type", tapType, params)
                                tracker.dispatchEvent(null, "Your_baby_view_details", params)
                                PregnancySummaryFragment.trackLinkClick(f, "your_baby", "stage_tiles")
                            } else {
                                section = details.trailItem
                                val tracker = f.tracker
                                val params = tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                                TrackingHelper.putIfNotEmpty("Tap_type", tapType, params)
                                tracker.dispatchEvent(null, "Your_body_view_details", params)
                                PregnancySummaryFragment.trackLinkClick(f, "your_body", "stage_tiles")
                            }
                            // The circle's image url decides the transition below: a null url
                            // starts the details screen without a shared element.
                            val imageUrl = section.imageUrl
                            PregnancyWeekDetailsActivity.putCircleArgs(
                                bundle, context, f.selectedWeek, contentType, imageUrl, view, section.skinToneImages
                            )
                            intent.putExtras(bundle)
                            val options = if (imageUrl != null) {
                                ActivityOptionsCompat.makeSceneTransitionAnimation(f.requireActivity(), view, "yourbabybodyimage")
                            } else {
                                null
                            }
                            f.startActivityForResultCompat(intent, 2, options)
                        }
                    }
                } else {
                    // For the size comparison, tracking is sent before the launch and does not
                    // depend on the article or its settings.
                    val tracker = f.tracker
                    val params = tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                    TrackingHelper.putIfNotEmpty("Tap_type", tapType, params)
                    tracker.dispatchEvent(null, "Size_comparison_view_details", params)
                    PregnancySummaryFragment.trackLinkClick(f, "baby_size", "stage_tiles")
                    val intent = Intent(context, PregnancyWeekDetailsActivity::class.java)
                    val bundle = Bundle()
                    // The remote config UI type picks the launch. Type 1 starts the details screen
                    // plainly with transition data for the selected week and no result. Any other
                    // value uses the week arguments, a scene transition and request code 49374.
                    if (RemoteConfigReader.getProvider(context).getBabySizeComparisonCategoriesUiType() == 1) {
                        val week = f.selectedWeek
                        val comparisonArgs = Bundle()
                        comparisonArgs.putInt(Extras.EXTRA_WEEK, week)
                        PregnancyWeekDetailsActivity.putTransitionData(bundle, week, 6, "", 1.0f, comparisonArgs)
                        intent.putExtras(bundle)
                        f.startActivity(intent)
                    } else {
                        PregnancyWeekDetailsActivity.putWeekArgs(bundle, context, f.selectedWeek, contentType, null, false)
                        intent.putExtras(bundle)
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            f.requireActivity(), view, "babysizessciencedetailsimage"
                        )
                        f.startActivityForResultCompat(intent, 49374, options)
                    }
                }
            }
        }
    }

    fun onToggleBound(view: View?, label: String?, enabled: Boolean) {}

    /**
     * Every kind, including the else branch, casts the item to ContentEntry and calls
     * onEntryClick. A null or other item throws ClassCastException here.
     */
    override fun onItemClick2(view: View?, item: Any?) {
        when (kind) {
            2 -> onEntryClick(item as ContentEntry)
            3 -> onEntryClick(item as ContentEntry)
            4 -> onEntryClick(item as ContentEntry)
            5 -> onEntryClick(item as ContentEntry)
            6 -> onEntryClick(item as ContentEntry)
            7 -> onEntryClick(item as ContentEntry)
            9 -> onEntryClick(item as ContentEntry)
            else -> onEntryClick(item as ContentEntry)
        }
    }

    /**
     * Opens a content entry in the way each screen does. Most kinds first record it as read for a
     * signed-in id, then track, then open. Kinds 0, 1 and 8 have no branch, so their entries open
     * nothing.
     */
    fun onEntryClick(entry: ContentEntry) {
        when (kind) {
            2 -> {
                // The article screen only hands the url to its own openLink; it neither records
                // nor tracks the entry.
                val url = entry.url
                (fragment as NativeArticleFragment).openLink(url)
            }

            3 -> {
                val f = fragment as HomeFeedFragment
                val channelId = f.childId
                // A child id of 0 or less skips the bookmark record but still lets the entry open
                // below.
                if (channelId > 0L) {
                    AddToBookmarksCommand(History.CONTENT_URI, channelId, entry).execute(f.activity, null)
                }
                val url = entry.url
                // An empty url skips the launch after the bookmark has already been recorded.
                if (!TextUtils.isEmpty(url)) {
                    val bundle = Bundle()
                    if (entry is VideoEntry) {
                        // Video entries carry the home feed's section and screen names with source
                        // "Daily_reads" so the player can report where playback began.
                        VideoActivity.putTrackingArgs(f.getDescription(), f.getSubtitle(), bundle, "Daily_reads")
                    }
                    val builder = DeepLinkHandler()
                    builder.setUrl(url)
                    builder.setProviderData(f)
                    val intent = builder.buildViewIntent(f.requireContext())
                    if (intent != null) {
                        intent.putExtras(bundle)
                        f.startActivity(intent)
                    }
                }
            }

            4 -> {
                val f = fragment as HealingFeedFragment
                // Healing and TTC take the signed-in user id from the session, stamp createdAt
                // -1L, and record only when the id is positive.
                val userId = f.sessionProvider.getSession().userId
                if (userId > 0L) {
                    val command = AddToBookmarksCommand(History.CONTENT_URI, userId, entry)
                    command.createdAt = -1L
                    command.execute(f.activity, null)
                }
                val builder = DeepLinkHandler()
                builder.setUrl(entry.url)
                builder.setProviderData(f)
                val intent = builder.buildViewIntent(f.requireContext())
                if (intent != null) {
                    // Healing starts the link for a result with request code 49374, the same
                    // launch navigateToLink uses for this kind.
                    f.startForResult(49374, intent)
                }
            }

            5 -> {
                val f = fragment as PregnancySummaryFragment
                PregnancySummaryFragment.markRead(f, entry, -1L)
                // Only content type 6 adds the "tests_screenings" feed action. Other entries are
                // marked read without it.
                if (entry.contentType == 6) {
                    PregnancySummaryFragment.trackFeedAction(f, entry.title, "tests_screenings")
                }
                val bundle = Bundle(4)
                val trackingId: String? = null
                NativeArticleFragment.putTrackingArgs(bundle, f, trackingId)
                if (entry is VideoEntry) {
                    getSubtitle2()
                    getLabel2()
                    VideoActivity.putTrackingArgs("My_pregnancy", "My_pregnancy_summary", bundle, "Daily_reads")
                }
                // Kinds 5 and 6 open the entry's name field rather than its url, with the tracking
                // bundle attached.
                f.openUrl(entry.name, bundle, -1)
            }

            6 -> {
                val f = fragment as ParentingFeedFragment
                saveToHistory(f, entry)
                val bundle = Bundle(4)
                val trackingId: String? = null
                NativeArticleFragment.putTrackingArgs(bundle, f, trackingId)
                if (entry is VideoEntry) {
                    getSubtitle2()
                    getLabel2()
                    VideoActivity.putTrackingArgs("Parenting", "Parenting_feed", bundle, "Daily_reads")
                }
                ParentingFeedFragment.openUrl(f, entry.name, bundle)
            }

            7 -> {
                val f = fragment as TtcFeedFragment
                val userId = f.sessionProvider.getSession().userId
                if (userId > 0L) {
                    val command = AddToBookmarksCommand(History.CONTENT_URI, userId, entry)
                    command.createdAt = -1L
                    command.execute(f.requireActivity(), null)
                }
                // The TTC click is tracked without a displayability check, before the url opens
                // through the private openUrl.
                f.tracker.trackTtcClick(f, entry.title, "article_list", entry.url)
                openUrl(f, entry.url, null)
            }

            9 -> {
                val f = fragment as RegistryFeedFragment
                val userId = f.sessionProvider.getSession().userId
                if (userId > 0L) {
                    val command = AddToBookmarksCommand(History.CONTENT_URI, userId, entry)
                    command.createdAt = -1L
                    command.execute(f.requireActivity(), null)
                }
                // Registry link clicks go out as a link-click event with the fixed id string, the
                // entry's title and url, and the "registry_builder_editorial_links" label. Context
                // entities come from the fragment's tracking info.
                if (isDisplayable()) {
                    val tracker = f.tracker
                    val url = entry.url
                    val title = entry.title
                    val params = Tracker.buildLinkClickParams(
                        "6b1a7a2c8d14461cbb67be3af2dc1bab", title, url, "native",
                        "registry_builder_editorial_links"
                    )
                    val contextEntities = Tracker.buildContextEntities(f.getTrackingInfo())
                    params.put("Link_click_subtype", "link_click_simple")
                    tracker.trackSnowplow("snowplow_link_click", params, contextEntities)
                }
                // The registry opens entry.url even when tracking was skipped. The recorded
                // bookmark does not depend on either.
                RegistryFeedFragment.startLinkActivity(f, entry.url, null)
            }
        }
    }

    override fun onTextClick(view: View?, text: String?) {}

    /**
     * The screen name used in tracking: fixed for most kinds, and taken from the fragment's
     * subtitle for 2, 3 and 8, where a null subtitle becomes "". Any kind above 8 falls into the
     * registry name.
     */
    override fun getLabel2(): String {
        return when (kind) {
            0 -> "Feeding Tracker | Breastfeeding"
            1 -> "Baby_guide_detail"
            2 -> (fragment as NativeArticleFragment).getSubtitle().orEmpty()
            3 -> (fragment as HomeFeedFragment).getSubtitle().orEmpty()
            4 -> "Healing_feed"
            5 -> "My_pregnancy_summary"
            6 -> "Parenting_feed"
            7 -> "TTC_feed"
            8 -> (fragment as NativeArticleFragment2).getSubtitle().orEmpty()
            else -> "Registry_builder_feed"
        }
    }

    /**
     * Each handled kind tracks the link tap only when displayable, then always navigates. TTC also
     * sends a "categories" click. Kinds 0, 1, 3 and 8 neither track nor open the link.
     */
    override fun trackFeaturedLink(view: View, title: String?, link: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    f.tracker.trackLinkTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            4 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as HealingFeedFragment
                    f.tracker.trackLinkTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            5 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as PregnancySummaryFragment
                    f.tracker.trackLinkTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            6 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as ParentingFeedFragment
                    f.tracker.trackLinkTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            7 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as TtcFeedFragment
                    f.tracker.trackTtcClick(f, title, "categories", link)
                    f.tracker.trackLinkTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            9 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as RegistryFeedFragment
                    f.tracker.trackLinkTap(f, link, title)
                }
                navigateToLink(view, link)
            }
        }
    }

    fun onStatusBound(text: String?) {}

    fun onSectionReset() {}

    /**
     * Only the native article screen (kind 2) tracks the playlist tap; no navigation happens here.
     */
    override fun trackPlaylist() {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "See_playlist_tap", tracker.buildScreenParams(f.getDescription(), f.getSubtitle()))
                }
            }
        }
    }

    /**
     * Only kind 5 sends two events when displayable: a screen event, then a link click whose label
     * joins "trimester_" with the trimester of the selected week and whose url is "n/a".
     */
    override fun trackTrimesterView() {
        when (kind) {
            5 -> if (isDisplayable()) {
                val f = fragment as PregnancySummaryFragment
                val tracker = f.tracker
                tracker.dispatchEvent(
                    null, "Pregnancy_timeline_view_trimester",
                    tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                )
                val trimester = PregnancyWeek.getTrimester(f.selectedWeek)
                val tracker2 = f.tracker
                val params = Tracker.buildLinkClickParams(
                    "1e384f54acc440478bebd74ff24d92d4", MappingUtils.concatIntAndString(trimester, "trimester_"), "n/a",
                    "native", "weeks_to_go_countdown"
                )
                val contextEntities = Tracker.buildContextEntities(f.getTrackingInfo())
                params.put("Link_click_subtype", "link_click_simple")
                tracker2.trackSnowplow("snowplow_link_click", params, contextEntities)
            }
        }
    }

    fun onEntryBound(entry: ContentEntry?) {}

    /**
     * Only the pregnancy summary reacts, through its static onViewAllClick.
     */
    override fun onMoreClick(view: View) {
        when (kind) {
            5 -> PregnancySummaryFragment.onViewAllClick(fragment as PregnancySummaryFragment)
        }
    }

    /**
     * Every handled kind builds an in-app VIEW intent to Extras.VIDEO_URI with tracking args, ad
     * args and the playlist starting at position. The kinds differ in names, where the ad article
     * comes from, and whether the launch expects a result.
     */
    override fun onVideoClick(view: View, list: ArrayList<*>, position: Int, fromCarousel: Boolean) {
        when (kind) {
            0 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                getSubtitle2()
                getLabel2()
                VideoActivity.putTrackingArgs("Feeding Tracker", "Feeding Tracker | Breastfeeding", bundle, "Video_carousel")
                val f = fragment as BreastFeedingPanelFragment
                // The panel's article item (its related-content feed) carries the article.
                val feedData = f.userProfile
                val article = if (feedData == null) null else feedData.summary
                VideoActivity.putAdArgs(bundle, null, if (article != null) AdManager.buildNativeArticleAdExtras(article) else null)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
            }

            2 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                val f = fragment as NativeArticleFragment
                // On the article screen the source is "Video_carousel" for carousel taps and
                // "Inline_article" for inline ones.
                VideoActivity.putTrackingArgs(
                    f.getDescription(), f.getSubtitle(), bundle,
                    if (fromCarousel) "Video_carousel" else "Inline_article"
                )
                f.putVideoAdExtras(bundle, f.getArticle())
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
            }

            3 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                val f = fragment as HomeFeedFragment
                val section = f.getDescription()
                val screenName = f.getSubtitle()
                // Feed mode ordinals 2, 3 and 4 are reported as "Inline_article" and every other
                // ordinal as "Daily_reads". For example, ordinal 0 gives "Daily_reads".
                val ordinal = f.feedMode.ordinal
                VideoActivity.putTrackingArgs(
                    section, screenName, bundle,
                    if (ordinal != 2 && ordinal != 3 && ordinal != 4) "Daily_reads" else "Inline_article"
                )
                val article = f.trackingHelper
                // Without a tracking article there are no ad extras, but the ad unit still comes
                // from getCategoryName.
                val adArgs = if (article != null) AdManager.buildNativeArticleAdExtras(article) else null
                VideoActivity.putAdArgs(bundle, getCategoryName(), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
            }

            4 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                getSubtitle2()
                getLabel2()
                VideoActivity.putTrackingArgs("Healing", "Healing_feed", bundle, "Inline_article")
                val f = fragment as HealingFeedFragment
                val article = f.article
                val adArgs = if (article != null) AdManager.buildNativeArticleAdExtras(article) else null
                VideoActivity.putAdArgs(bundle, getCategoryName(), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                // Healing launches the player for a result (49374), unlike kinds 2, 3, 5 and 6,
                // which start it plainly.
                f.startForResult(49374, intent)
            }

            5 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW", Extras.VIDEO_URI)
                intent.setPackage(context.packageName)
                val bundle = Bundle()
                getSubtitle2()
                getLabel2()
                VideoActivity.putTrackingArgs("My_pregnancy", "My_pregnancy_summary", bundle, "Video_carousel")
                val f = fragment as PregnancySummaryFragment
                val article = f.article
                val adArgs = if (article != null) f.buildNativeArticleAdExtras(article) else null
                // The ad unit is built from the summary article directly, the same value
                // getCategoryName returns for kind 5.
                VideoActivity.putAdArgs(bundle, Ad.createNativeArticlesUnitId(article), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
                // Carousel-tap tracking runs after the player has started and only for displayable
                // carousel taps. The item at position must be a ContentEntry, or the cast throws.
                if (isDisplayable() && fromCarousel) {
                    val entry = list.get(position) as ContentEntry
                    var promoted = false
                    if (entry is VideoEntry) {
                        // A video the user has not watched yet (isNew) is the promoted one.
                        if (entry.isNew) {
                            promoted = true
                        }
                    }
                    f.tracker.trackVideoCarouselTap(f, position, promoted)
                }
            }

            6 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                getSubtitle2()
                getLabel2()
                VideoActivity.putTrackingArgs("Parenting", "Parenting_feed", bundle, "Video_carousel")
                val f = fragment as ParentingFeedFragment
                val feedData = f.currentArticle
                val article = if (feedData == null) null else feedData.summary
                val adArgs = if (article != null) f.buildNativeArticleExtras(article) else null
                VideoActivity.putAdArgs(bundle, getCategoryName(), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
                if (isDisplayable() && fromCarousel) {
                    val entry = list.get(position) as ContentEntry
                    var promoted = false
                    if (entry is VideoEntry) {
                        // A video the user has not watched yet (isNew) is the promoted one.
                        if (entry.isNew) {
                            promoted = true
                        }
                    }
                    f.tracker.trackVideoCarouselTap(f, position, promoted)
                }
            }

            7 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                getSubtitle2()
                getLabel2()
                VideoActivity.putTrackingArgs("TTC", "TTC_feed", bundle, "Inline_article")
                val f = fragment as TtcFeedFragment
                val article = f.article
                val adArgs: Bundle?
                if (article != null) {
                    adArgs = AdManager.buildNativeArticleAdExtras(article)
                    // TTC adds a "csw" content-stage value for trying to conceive to the article's
                    // ad extras. With no article, no ad extras are sent.
                    adArgs.putString("csw", AdManager.buildContentStageTryingToConceive())
                } else {
                    adArgs = null
                }
                VideoActivity.putAdArgs(bundle, getCategoryName(), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startForResult(49374, intent)
            }

            8 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                getSubtitle2()
                val f = fragment as NativeArticleFragment2
                VideoActivity.putTrackingArgs("My_pregnancy", f.getSubtitle(), bundle, "Video_carousel")
                val article = f.article
                val adArgs: Bundle?
                if (article != null) {
                    adArgs = AdManager.buildNativeArticleAdExtras(article)
                    val trimester = PregnancyWeek.getTrimester(f.currentWeek)
                    // Trimester 1 is reported as stage 2, while other values pass through. For
                    // example, trimester 1 gives buildContentStagePregnancy(2) and trimester 3
                    // gives 3.
                    adArgs.putString("csw", AdManager.buildContentStagePregnancy(if (trimester == 1) 2 else trimester))
                } else {
                    adArgs = null
                }
                VideoActivity.putAdArgs(bundle, Ad.createNativeArticlesUnitId(article), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
            }

            9 -> {
                val context = view.context
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage(context.packageName)
                intent.data = Extras.VIDEO_URI
                val bundle = Bundle()
                getSubtitle2()
                getLabel2()
                VideoActivity.putTrackingArgs("Registry_builder", "Registry_builder_feed", bundle, "Inline_article")
                val f = fragment as RegistryFeedFragment
                // The registry's feed object is the article used for ad extras.
                val article = f.feed
                val adArgs = if (article != null) AdManager.buildNativeArticleAdExtras(article) else null
                VideoActivity.putAdArgs(bundle, getCategoryName(), adArgs)
                VideoActivity.putPlaylist(bundle, position, list)
                intent.putExtras(bundle)
                f.startActivity(intent)
            }
        }
    }

    fun onTabBound(view: View?, position: Int, flags: Int, expanded: Boolean) {}

    /**
     * Tracks a pill select (or a resource tap for kinds 6 and 9) plus a pill tap when displayable,
     * then always navigates. Kinds 0, 1, 3 and 8 ignore the tap.
     */
    override fun onPillClick(view: View, title: String?, link: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    f.tracker.trackPillSelect(f.getDescription(), f.getSubtitle(), title, f.getArticle())
                    f.tracker.trackPillTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            4 -> {
                if (isDisplayable()) {
                    val f = fragment as HealingFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.trackPillSelect("Healing", "Healing_feed", title, f.article)
                    f.tracker.trackPillTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            5 -> {
                if (isDisplayable()) {
                    val f = fragment as PregnancySummaryFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.trackPillSelect("My_pregnancy", "My_pregnancy_summary", title, f.article)
                    f.tracker.trackPillTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            6 -> {
                if (isDisplayable()) {
                    val f = fragment as ParentingFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.trackResourceTap("Parenting", "Parenting_feed", title, f.currentArticle?.summary)
                    f.tracker.trackPillTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            7 -> {
                if (isDisplayable()) {
                    val f = fragment as TtcFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.trackPillSelect("TTC", "TTC_feed", title, f.article)
                    f.tracker.trackPillTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            9 -> {
                if (isDisplayable()) {
                    val f = fragment as RegistryFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.trackResourceTap("Registry_builder", "Registry_builder_feed", title, f.feed)
                    f.tracker.trackPillTap(f, link, title)
                }
                navigateToLink(view, link)
            }
        }
    }

    fun onDiscussionBound(view: View?, discussion: Discussion?, position: Int) {}

    /**
     * Only TTC has a stage: the user state's conceptionType, or 0 when there is no state. All
     * other kinds report 0. The promo, resource and discussion trackers send this number as a
     * string.
     */
    override fun getStageCode(): Int {
        return when (kind) {
            7 -> {
                val profile = (fragment as TtcFeedFragment).userState
                if (profile == null) 0 else profile.conceptionType
            }

            else -> 0
        }
    }

    /**
     * The common link opener. Kinds 1 and 5 start the DeepLinkHandler intent directly, 4 starts it
     * for a result, and 2, 6, 7 and 8 use their openers. Kind 9 skips null urls, and kinds 0 and 3
     * open nothing, so tap handlers that end here only track for them.
     */
    override fun navigateToLink(view: View?, url: String?) {
        when (kind) {
            1 -> {
                val builder = DeepLinkHandler()
                builder.setUrl(url)
                val f = fragment as BabyGuideDetailFragment
                builder.setProviderData(f)
                val intent = builder.buildViewIntent(f.requireContext())
                if (intent != null) {
                    f.startActivity(intent)
                }
            }

            2 -> (fragment as NativeArticleFragment).openLink(url)
            4 -> {
                val builder = DeepLinkHandler()
                builder.setUrl(url)
                val f = fragment as HealingFeedFragment
                builder.setProviderData(f)
                val intent = builder.buildViewIntent(f.requireContext())
                if (intent != null) {
                    f.startForResult(49374, intent)
                }
            }

            5 -> {
                val builder = DeepLinkHandler()
                builder.setUrl(url)
                val f = fragment as PregnancySummaryFragment
                builder.setProviderData(f)
                val intent = builder.buildViewIntent(f.requireContext())
                if (intent != null) {
                    f.startActivity(intent)
                }
            }

            6 -> ParentingFeedFragment.openUrl(fragment as ParentingFeedFragment, url, null)
            7 -> openUrl(fragment as TtcFeedFragment, url, null)
            8 -> openUrl(fragment as NativeArticleFragment2, url, null)
            9 -> if (url != null) RegistryFeedFragment.startLinkActivity(fragment as RegistryFeedFragment, url, null)
        }
    }

    fun onGroupBound() {}

    fun onMenuBound() {}

    fun onSurveyBound(question: SurveyQuestion?, answers: SurveyAnswers?) {}

    /**
     * The baby guide detail screen (kind 1) sends only the screen event. Parenting (kind 6) first
     * sends a module click named title plus "_read_more".
     */
    override fun onMilestonesRead(title: String?) {
        when (kind) {
            1 -> {
                val f = fragment as BabyGuideDetailFragment
                if (f.isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Milestones_read_more", tracker.buildScreenParams("Parenting", "Baby_guide_detail"))
                }
            }

            6 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as ParentingFeedFragment
                val tracker = f.tracker
                tracker.trackModuleClick(f, "${title}_read_more", "baby_milestones", "native")
                val tracker2 = f.tracker
                getSubtitle2()
                getLabel2()
                tracker2.dispatchEvent(null, "Milestones_read_more", tracker2.buildScreenParams("Parenting", "Parenting_feed"))
            }
        }
    }

    fun onRowBound(view: View?, action: String?, type: String?) {}

    fun onCarouselBound(view: View?, article: Article?, item: CarouselItem?, position: Int) {}

    fun onPairBound(view: View?, action: String?, type: String?) {}

    fun onItemClickSimple2(view: View?, article: Article?, item: CarouselItem?, position: Int) {}

    /**
     * Carousel taps routed here carry no product tracking info (null), unlike onCarouselSelect2.
     * Kinds 5 and 6 label the link "android_app_carousel".
     */
    override fun handleCarouselClick(view: View, article: Article, item: CarouselItem, position: Int) {
        when (kind) {
            2 -> (fragment as NativeArticleFragment).openCarouselLink(item.url, null)
            5 -> openCarouselLink(
                fragment as PregnancySummaryFragment, item.url, null, "android_app_carousel"
            )

            6 -> ParentingFeedFragment.openCarouselLink(
                fragment as ParentingFeedFragment, item.url, null, "android_app_carousel"
            )

            8 -> NativeArticleFragment2.openCarouselArticle(fragment as NativeArticleFragment2, item.url, null)
        }
    }

    fun onLinkBound(view: View?, link: ContentLink?) {}

    /**
     * The gate for most tracking in this class. Kind 0 is always displayable; kinds 1, 2 and 6 ask
     * the fragment; kind 3 reads its displayable field. Kinds 4, 5, 7, 8 and any higher kind test
     * whether the screen's article or feed is trackable.
     */
    override fun isDisplayable(): Boolean {
        return when (kind) {
            0 -> true
            1 -> (fragment as BabyGuideDetailFragment).isDisplayable()
            2 -> (fragment as NativeArticleFragment).isDisplayable()
            3 -> (fragment as HomeFeedFragment).displayable
            4 -> Tracker.isTrackable((fragment as HealingFeedFragment).article)
            5 -> Tracker.isTrackable((fragment as PregnancySummaryFragment).article)
            6 -> (fragment as ParentingFeedFragment).isDisplayable()
            7 -> Tracker.isTrackable((fragment as TtcFeedFragment).article)
            8 -> Tracker.isTrackable((fragment as NativeArticleFragment2).article)
            else -> Tracker.isTrackable((fragment as RegistryFeedFragment).feed)
        }
    }

    /**
     * The article rows use for ads and tracking. Kinds 0, 1, 2 and 8 give null, and parenting
     * gives its current article's summary when one is loaded.
     */
    override fun getBannerInfo2(): Article? {
        return when (kind) {
            3 -> (fragment as HomeFeedFragment).trackingHelper
            4 -> (fragment as HealingFeedFragment).article
            5 -> (fragment as PregnancySummaryFragment).article
            6 -> (fragment as ParentingFeedFragment).currentArticle?.summary
            7 -> (fragment as TtcFeedFragment).article
            9 -> (fragment as RegistryFeedFragment).feed
            else -> null
        }
    }

    fun onInfoBound(view: View?, article: Article?) {}

    /**
     * The native ad unit per screen. Kinds 2 and 3 give null when there is no current item or
     * article. The registry uses its fixed unit, and kinds 0 and 1 have none.
     */
    override fun getCategoryName(): String? {
        return when (kind) {
            2 -> {
                val data = (fragment as NativeArticleFragment).currentItem
                if (data != null) Ad.createNativeArticlesUnitId(data.article.video) else null
            }

            3 -> {
                val article = (fragment as HomeFeedFragment).trackingHelper
                if (article != null) Ad.createNativeArticlesUnitId(article.video) else null
            }

            4 -> Ad.createNativeArticlesUnitId((fragment as HealingFeedFragment).article)
            5 -> Ad.createNativeArticlesUnitId((fragment as PregnancySummaryFragment).article)
            6 -> {
                val feedData = (fragment as ParentingFeedFragment).currentArticle
                Ad.createNativeArticlesUnitId(if (feedData != null) feedData.summary else null)
            }

            7 -> Ad.createNativeArticlesUnitId((fragment as TtcFeedFragment).article)
            8 -> Ad.createNativeArticlesUnitId((fragment as NativeArticleFragment2).article)
            9 -> Ad.REGISTRY_AD_UNIT
            else -> null
        }
    }

    fun onTagBound(tag: String?) {}

    /**
     * Despite its name this opens the link's url and returns nothing, and only on the two native
     * article screens.
     */
    override fun getSubtitleFor(view: View, link: ContentLink) {
        when (kind) {
            2 -> {
                val url = link.url
                (fragment as NativeArticleFragment).openCarouselLink(url, null)
            }

            8 -> {
                val url = link.url
                NativeArticleFragment2.openCarouselArticle(fragment as NativeArticleFragment2, url, null)
            }
        }
    }

    /**
     * The section name paired with getLabel2 in tracking. Kinds 2 and 3 read the fragment's
     * description, and any kind above 8 gives "Registry_builder".
     */
    override fun getSubtitle2(): String? {
        return when (kind) {
            0 -> "Feeding Tracker"
            1 -> "Parenting"
            2 -> (fragment as NativeArticleFragment).getDescription()
            3 -> (fragment as HomeFeedFragment).getDescription()
            4 -> "Healing"
            5 -> "My_pregnancy"
            6 -> "Parenting"
            7 -> "TTC"
            8 -> "My_pregnancy"
            else -> "Registry_builder"
        }
    }

    fun onPromoBound(view: View?, promo: Promo?) {}

    /**
     * Only kinds 4, 7 and 9 handle promos. Each tracks when displayable and then opens the promo
     * url whether or not it tracked.
     */
    override fun trackPromo(view: View, promo: Promo) {
        when (kind) {
            4 -> {
                if (isDisplayable()) {
                    val tracker = (fragment as HealingFeedFragment).tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(null, "Community_promo_tap", tracker.buildScreenParams("Healing", "Healing_feed"))
                }
                navigateToLink(view, promo.url)
            }

            7 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as TtcFeedFragment
                    // The TTC branch reads the button label, so the reporting view must be a
                    // TextView or the cast throws ClassCastException.
                    f.tracker.trackTtcClick(f, (view as TextView).text.toString(), "promo_module", promo.url)
                    val tracker = f.tracker
                    tracker.dispatchEvent(
                        null, "Featured_item_tap",
                        tracker.buildConceptionParams("TTC", "TTC_feed", getStageCode().toString())
                    )
                }
                navigateToLink(view, promo.url)
            }

            9 -> {
                if (isDisplayable()) {
                    val tracker = (fragment as RegistryFeedFragment).tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(
                        null, "Featured_item_tap",
                        tracker.buildScreenParams("Registry_builder", "Registry_builder_feed")
                    )
                }
                navigateToLink(view, promo.url)
            }
        }
    }

    fun onItemClickSimple(view: View?, entry: ContentEntry?) {}

    /**
     * The feed action is recorded before the dialog shows, and only for the pregnancy summary.
     */
    override fun shareBabySize() {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                PregnancySummaryFragment.trackFeedAction(f, "share_my_pregnancy", "baby_size_statement")
                f.showBabySizeDialog()
            }
        }
    }

    /**
     * Users with access level 1 get the name dialog, and everyone else is sent to login with
     * request code 49374.
     */
    override fun onPromptClick(view: View) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                if (f.sessionProvider.getSession().hasAccess(1)) {
                    val childFragmentManager = f.childFragmentManager
                    val tag = PersonNameDialog::class.java.name
                    // Looking up the tag first keeps a repeated tap from stacking a second dialog
                    // over the first.
                    if (childFragmentManager.findFragmentByTag(tag) == null) {
                        PersonNameDialog.newInstance(21, true).show(childFragmentManager, tag)
                    }
                } else {
                    f.requestLogin(49374, 0, Bundle.EMPTY)
                }
            }
        }
    }

    fun onPairBound2(view: View?, action: String?, type: String?) {}

    /**
     * Opens a product carousel item's deep link with a ProductTrackingInfo. It holds the item id,
     * its position, the current screen article's subtitle (null when there is none) and the
     * carousel article's subtitle.
     */
    override fun onCarouselSelect2(view: View, article: Article, item: CarouselItem, position: Int) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                val current = f.getArticle()
                val currentId = if (current == null) null else current.subtitle
                val click = ProductTrackingInfo(item.id, position, currentId, article.subtitle)
                f.openCarouselLink(item.deepLink, click)
            }

            5 -> {
                val f = fragment as PregnancySummaryFragment
                val current = f.article
                val currentId = if (current == null) null else current.subtitle
                val click = ProductTrackingInfo(item.id, position, currentId, article.subtitle)
                openCarouselLink(f, item.deepLink, click, "android_app_carousel")
            }

            6 -> {
                val f = fragment as ParentingFeedFragment
                val feedData = f.currentArticle
                val current = if (feedData == null) null else feedData.summary
                val currentId = if (current != null) current.subtitle else null
                val click = ProductTrackingInfo(item.id, position, currentId, article.subtitle)
                ParentingFeedFragment.openCarouselLink(f, item.deepLink, click, "android_app_carousel")
            }

            8 -> {
                val f = fragment as NativeArticleFragment2
                val current = f.article
                val currentId = if (current == null) null else current.subtitle
                val click = ProductTrackingInfo(item.id, position, currentId, article.subtitle)
                NativeArticleFragment2.openCarouselArticle(f, item.deepLink, click)
            }
        }
    }

    fun onDetailBound(view: View?, item: String?, article: String?) {}

    /**
     * Tracks a resource tap, then always navigates. Kind 5 tracks without checking displayability
     * and also adds a "trimester_tips_info" feed action. Kinds 4 and 7 also require the article to
     * be trackable before tracking.
     */
    override fun trackResourceClick(view: View, link: String?, title: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    f.tracker.trackResourceTap(f.getDescription(), f.getSubtitle(), title, f.getArticle())
                }
                navigateToLink(view, link)
            }

            4 -> {
                if (isDisplayable()) {
                    val f = fragment as HealingFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    val article = f.article
                    if (Tracker.isTrackable(article)) {
                        tracker.trackResource(title, article, tracker.buildScreenParams("Healing", "Healing_feed"))
                    }
                }
                navigateToLink(view, link)
            }

            5 -> {
                val f = fragment as PregnancySummaryFragment
                val tracker = f.tracker
                getSubtitle2()
                getLabel2()
                tracker.trackResourceTap("My_pregnancy", "My_pregnancy_summary", title, f.article)
                PregnancySummaryFragment.trackFeedAction(f, title, "trimester_tips_info")
                navigateToLink(view, link)
            }

            6 -> {
                if (isDisplayable()) {
                    val f = fragment as ParentingFeedFragment
                    f.tracker.trackModuleClick(f, title, "resource_pills", "native")
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    val feedData = f.currentArticle
                    tracker.trackResourceTap("Parenting", "Parenting_feed", title, if (feedData != null) feedData.summary else null)
                }
                navigateToLink(view, link)
            }

            7 -> {
                if (isDisplayable()) {
                    val f = fragment as TtcFeedFragment
                    f.tracker.trackTtcClick(f, title, "resources", link)
                    val tracker = f.tracker
                    val article = f.article
                    val stageName = getStageCode().toString()
                    if (Tracker.isTrackable(article)) {
                        tracker.trackResource(title, article, tracker.buildParamsWithStage("TTC", "TTC_feed", stageName))
                    }
                }
                navigateToLink(view, link)
            }

            9 -> {
                if (isDisplayable()) {
                    val f = fragment as RegistryFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.trackResourceTap("Registry_builder", "Registry_builder_feed", title, f.feed)
                }
                navigateToLink(view, link)
            }
        }
    }

    /**
     * The when has no branches, so flushing impressions does nothing for any kind.
     */
    override fun flushImpression() {
        when (kind) {
        }
    }

    /**
     * Users with access level 1 get the settings screen opened with the key and "prompt"; the feed
     * action is tracked only when displayable. Anyone else is sent to login instead.
     */
    override fun onReportBirthClick(view: View, settingsKey: String?, trackingLabel: String?) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                if (f.sessionProvider.getSession().hasAccess(1)) {
                    if (isDisplayable()) {
                        PregnancySummaryFragment.trackFeedAction(f, trackingLabel, "report_birth")
                    }
                    val context = f.requireContext()
                    val intent = Intent(context, SettingsActivity::class.java)
                    intent.putExtras(SettingsActivity.buildArgsWithTwoStrings(settingsKey, "prompt"))
                    f.startActivity(intent)
                } else {
                    f.requestLogin(49374, 0, Bundle.EMPTY)
                }
            }
        }
    }

    fun onPromoBound2(view: View?, action: String?, type: String?) {}

    fun onFooterText(view: View?, text: String?) {}

    /**
     * The poll action is sent without a displayability check, and only for the pregnancy summary.
     */
    override fun trackVote(view: View, action: String?, value: String?) {
        when (kind) {
            5 -> {
                val f: BaseFragment = fragment as PregnancySummaryFragment
                f.tracker.trackPollAction(f, action, value)
            }
        }
    }

    /**
     * The tap is tracked before the entry opens through onEntryClick, where kinds 5 and 6 record
     * it as read. Other kinds ignore the tap.
     */
    override fun onDailyReadClick(view: View, entry: ContentEntry) {
        when (kind) {
            5 -> {
                val f: BaseFragment = fragment as PregnancySummaryFragment
                f.tracker.trackDailyReadTap(f, entry.title, entry.url)
                onEntryClick(entry)
            }

            6 -> {
                val f: BaseFragment = fragment as ParentingFeedFragment
                f.tracker.trackDailyReadTap(f, entry.title, entry.url)
                onEntryClick(entry)
            }
        }
    }

    /**
     * Kinds 2, 5 and 6 open the article url as a carousel link without product info. Kind 8 starts
     * ArticleActivity explicitly with the url as data and native article tracking args.
     */
    override fun onCarouselArticle(view: View, article: Article) {
        when (kind) {
            2 -> {
                val url = article.url
                (fragment as NativeArticleFragment).openCarouselLink(url, null)
            }

            5 -> {
                val url = article.url
                openCarouselLink(
                    fragment as PregnancySummaryFragment, url, null, "android_app_carousel"
                )
            }

            6 -> {
                val url = article.url
                ParentingFeedFragment.openCarouselLink(fragment as ParentingFeedFragment, url, null, "android_app_carousel")
            }

            8 -> {
                val intent = Intent(view.context, ArticleActivity::class.java)
                intent.data = Uri.parse(article.url)
                val bundle = Bundle(4)
                val f = fragment as NativeArticleFragment2
                NativeArticleFragment.putTrackingArgs(bundle, f, null)
                intent.putExtras(bundle)
                f.startActivity(intent)
            }
        }
    }

    /**
     * Kind 5 steps the selected week down but never below 1, remembers the old week in
     * previousWeek, then refreshes the week header row and the week UI. For example, week 12
     * becomes 11, while week 1 stays 1. Kind 6 moves to the previous calendar period only when it
     * is valid.
     */
    override fun previousWeek() {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                val week = f.selectedWeek
                if (week > 1) {
                    f.previousWeek = week
                    f.selectedWeek = week - 1
                    val adapter = f.adapter
                    // A missing adapter and a missing header row both give -1, so the header item
                    // is refreshed only when both exist.
                    val position = adapter?.findPositionOfViewType(0) ?: -1
                    if (position != -1) {
                        adapter!!.notifyItemChanged(position, 49374)
                    }
                    f.updateWeekUi(true, false)
                }
                // Tracking runs even when the week did not change, so a tap on week 1 is still
                // reported.
                if (isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(
                        null, "Tap_previous_week_bottom",
                        tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                    )
                    tracker.trackNavigation(f, "bottom_previous")
                }
            }

            6 -> {
                val f = fragment as ParentingFeedFragment
                val previous = CalendarUtils.getPreviousPeriod(f.screenId)
                if (CalendarUtils.isValidPeriod(previous)) {
                    f.screenId = previous
                    f.refreshFeed(true, true)
                }
                if (isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(
                        null, "Tap_previous_stage_bottom",
                        tracker.buildScreenParams("Parenting", "Parenting_feed")
                    )
                    tracker.trackNavigation(f, "bottom_previous")
                }
            }
        }
    }

    /**
     * Kinds 2 and 8 pass -1 as the toggle's final argument and kind 5 passes 0. Each checks its
     * own trackability first.
     */
    override fun trackToggle(view: View, title: String?, expanded: Boolean) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    f.tracker.trackToggle(f, title, expanded, -1)
                }
            }

            5 -> {
                val f = fragment as PregnancySummaryFragment
                if (Tracker.isTrackable(f.article)) {
                    f.tracker.trackToggle(f, title, expanded, 0)
                }
            }

            8 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as NativeArticleFragment2
                f.tracker.trackToggle(f, title, expanded, -1)
            }
        }
    }

    /**
     * Only the pregnancy summary and parenting feeds open inline text links; neither tracks the
     * tap.
     */
    override fun onTextAction(view: View, url: String?) {
        when (kind) {
            5 -> (fragment as PregnancySummaryFragment).openUrl(url, null, -1)
            6 -> ParentingFeedFragment.openUrl(fragment as ParentingFeedFragment, url, null)
        }
    }

    fun onTextBound(text: String?) {}

    /**
     * Closing an ad is tracked under fixed names for kinds 5, 6, 7 and 9 when displayable. Kind 8
     * reads its screen name in onCloseBannerAdBody, and kinds 0 to 4 send nothing.
     */
    override fun onCloseAd(entry: AbstractAdEntry<*>?) {
        when (kind) {
            5 -> if (isDisplayable()) {
                val tracker = (fragment as PregnancySummaryFragment).tracker
                getSubtitle2()
                getLabel2()
                tracker.trackAdClose("My_pregnancy", "My_pregnancy_summary")
            }

            6 -> if (isDisplayable()) {
                val tracker = (fragment as ParentingFeedFragment).tracker
                getSubtitle2()
                getLabel2()
                tracker.trackAdClose("Parenting", "Parenting_feed")
            }

            7 -> if (isDisplayable()) {
                val tracker = (fragment as TtcFeedFragment).tracker
                getSubtitle2()
                getLabel2()
                tracker.trackAdClose("TTC", "TTC_feed")
            }

            8 -> onCloseBannerAdBody()

            9 -> if (isDisplayable()) {
                val tracker = (fragment as RegistryFeedFragment).tracker
                getSubtitle2()
                getLabel2()
                tracker.trackAdClose("Registry_builder", "Registry_builder_feed")
            }
        }
    }

    /**
     * Only kinds 7, 8 and 9 track a closed banner; the same tracker call as onCloseAd is used.
     */
    override fun onCloseBannerAd(request: BannerAdRequest?) {
        when (kind) {
            7 -> if (isDisplayable()) {
                val tracker = (fragment as TtcFeedFragment).tracker
                getSubtitle2()
                getLabel2()
                tracker.trackAdClose("TTC", "TTC_feed")
            }

            8 -> onCloseBannerAdBody()

            9 -> if (isDisplayable()) {
                val tracker = (fragment as RegistryFeedFragment).tracker
                getSubtitle2()
                getLabel2()
                tracker.trackAdClose("Registry_builder", "Registry_builder_feed")
            }
        }
    }

    /**
     * Kind 5 titles the daily reads list with the pregnancy week: 145 days gives 145 / 7 = 20
     * weeks and 145 % 7 = 5 days. It sends its event without a displayability check, while kind 6
     * sends its event only when displayable.
     */
    override fun onFeedTap(view: View) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                val daysPregnant = f.pregnancyDay
                val weeks = daysPregnant / 7
                val days = daysPregnant % 7
                val title = WeekByWeekUtils.getPregnancyWeekTitle(f.resources, weeks, days)
                val article = f.article
                val adArgs = if (article != null) f.buildNativeArticleAdExtras(article) else null
                val session = f.sessionProvider.getSession()
                val context = view.context
                // The displayability flag goes to the daily reads screen so it applies the same
                // tracking gate.
                openDailyReads(context, AdPlacement.PREGNANCY, title, f.childId, adArgs, isDisplayable())
                val tracker = f.tracker
                getSubtitle2()
                getLabel2()
                tracker.dispatchEvent(null, "Daily_reads_view_more", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
            }

            6 -> {
                val context = view.context
                val f = fragment as ParentingFeedFragment
                // Parenting titles the list with the description of the first period derived from
                // the fragment's weekDate.
                val title = CalendarUtils.getPeriodDescription(CalendarUtils.getFirstPeriod(PregnancyWeek(f.weekDate)), context)
                val feedData = f.currentArticle
                val adArgs = if (feedData != null) f.buildNativeArticleExtras(feedData.summary) else null
                val session = f.sessionProvider.getSession()
                openDailyReads(view.context, AdPlacement.CHILD, title, f.activeChildId, adArgs, isDisplayable())
                if (isDisplayable()) {
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(null, "Daily_reads_view_more", tracker.buildScreenParams("Parenting", "Parenting_feed"))
                }
            }

        }
    }

    fun onFooterBound() {}

    /**
     * Kind 5 tracks the tap first, then acts only for pregnancy profiles: it opens settings with
     * access level 1 or asks for login. Kind 6 opens the parenting feed's own settings.
     */
    override fun onUpdateNameClick(view: View) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                PregnancySummaryFragment.trackFeedAction(f, "update_name", "baby_size_statement")
                if (NativeArticleFragment2.isPregnancy(f.accountProfile)) {
                    if (f.sessionProvider.getSession().hasAccess(1)) {
                        val context = view.context
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.putExtras(SettingsActivity.buildDefaultArgs())
                        f.startActivity(intent)
                    } else {
                        f.requestLogin(49374, 0, Bundle.EMPTY)
                    }
                }
            }

            6 -> (fragment as ParentingFeedFragment).openSettings()
        }
    }

    /**
     * Records the expanded state of a section position so it survives rebinding. Kind 1 writes to
     * the fragment's content state and kind 8 to its expandedPositions map.
     */
    override fun onTabSwitch(view: View?, position: Int, flags: Int, expanded: Boolean) {
        when (kind) {
            1 -> (fragment as BabyGuideDetailFragment).contentState.setFlag(position, expanded)
            8 -> (fragment as NativeArticleFragment2).expandedPositions.put(position, expanded)
        }
    }

    fun onSlotBound(view: View?) {}

    /**
     * Sends a "read more" event. Kinds 2 and 8 also call trackReadMore with -1, and kind 5 with 0.
     * Kind 6 sends a module click named title plus "_read_more" before its screen event.
     */
    override fun trackReadMore(view: View?, title: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Common_symptoms_read_more", tracker.buildScreenParams(f.getDescription(), f.getSubtitle()))
                    tracker.trackReadMore(f, title, -1)
                }
            }

            5 -> {
                val f = fragment as PregnancySummaryFragment
                if (Tracker.isTrackable(f.article)) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(
                        null, "Common_symptoms_read_more",
                        tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary")
                    )
                    tracker.trackReadMore(f, title, 0)
                }
            }

            6 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as ParentingFeedFragment
                val tracker = f.tracker
                tracker.trackModuleClick(f, "${title}_read_more", "baby_health", "native")
                val tracker2 = f.tracker
                getSubtitle2()
                getLabel2()
                tracker2.dispatchEvent(null, "Baby_health_read_more", tracker2.buildScreenParams("Parenting", "Parenting_feed"))
            }

            8 -> if (isDisplayable()) {
                val f = fragment as NativeArticleFragment2
                val tracker = f.tracker
                getSubtitle2()
                tracker.dispatchEvent(null, "Common_symptoms_read_more", tracker.buildScreenParams("My_pregnancy", f.getSubtitle()))
                tracker.trackReadMore(f, title, -1)
            }
        }
    }

    /**
     * Mirrors onFeedTap's kind 5 path, but with the twins title read from a string resource
     * instead of the week title. Its event is also sent without a displayability check.
     */
    override fun onTwinsDailyReads(view: View) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                val article = f.article
                val adArgs = if (article != null) f.buildNativeArticleAdExtras(article) else null
                val session = f.sessionProvider.getSession()
                val context = view.context
                // The title comes from a fixed resource id, so it follows the device language.
                val title = f.getString(2132018690)
                openDailyReads(context, AdPlacement.PREGNANCY, title, f.childId, adArgs, isDisplayable())
                val tracker = f.tracker
                getSubtitle2()
                getLabel2()
                tracker.dispatchEvent(null, "Daily_reads_view_more", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
            }
        }
    }

    fun onVoteClickSimple(question: SurveyQuestion?, option: SurveyOption?) {}

    /**
     * Each handled kind tracks the topic tap when displayable, then always navigates. Kinds 0, 1,
     * 3 and 8 ignore the tap.
     */
    override fun onTopicClick(view: View, title: String?, link: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                if (f.isDisplayable()) {
                    f.tracker.trackTopicTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            4 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as HealingFeedFragment
                    f.tracker.trackTopicTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            5 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as PregnancySummaryFragment
                    f.tracker.trackTopicTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            6 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as ParentingFeedFragment
                    f.tracker.trackTopicTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            7 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as TtcFeedFragment
                    f.tracker.trackTopicTap(f, link, title)
                }
                navigateToLink(view, link)
            }

            9 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as RegistryFeedFragment
                    f.tracker.trackTopicTap(f, link, title)
                }
                navigateToLink(view, link)
            }
        }
    }

    fun onMenuClosed() {}

    /**
     * Kind 5 steps the selected week up to at most 42. For example, 41 becomes 42, and at 42
     * nothing changes but the tap is still tracked. Kind 6 moves to the next calendar period only
     * when it is valid.
     */
    override fun nextWeek() {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                val week = f.selectedWeek
                if (week < 42) {
                    f.previousWeek = week
                    f.selectedWeek = week + 1
                    val adapter = f.adapter
                    val position = adapter?.findPositionOfViewType(0) ?: -1
                    if (position != -1) {
                        // The 49374 payload lets the adapter rebind only part of the header row
                        // instead of replacing it.
                        adapter!!.notifyItemChanged(position, 49374)
                    }
                    f.updateWeekUi(true, false)
                }
                if (isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Tap_next_week_bottom", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
                    tracker.trackNavigation(f, "bottom_next")
                }
            }

            6 -> {
                val f = fragment as ParentingFeedFragment
                val next = CalendarUtils.getNextPeriod(f.screenId)
                if (CalendarUtils.isValidPeriod(next)) {
                    f.screenId = next
                    f.refreshFeed(true, true)
                }
                if (isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Tap_next_stage_bottom", tracker.buildScreenParams("Parenting", "Parenting_feed"))
                    tracker.trackNavigation(f, "bottom_next")
                }
            }
        }
    }

    fun trackFeaturedLinkSimple(view: View?, title: String?, link: String?) {}

    fun onBlockBound(view: View?, type: Int, variant: String?) {}

    fun onBlockClick(view: View?, type: Int, variant: String?) {}

    override fun trackMilestonesExpand(title: String?) {
        when (kind) {
            1 -> {
                val f = fragment as BabyGuideDetailFragment
                if (f.isDisplayable()) {
                    val tracker = f.tracker
                    tracker.dispatchEvent(null, "Milestones_expand", tracker.buildScreenParams("Parenting", "Baby_guide_detail"))
                }
            }

            6 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as ParentingFeedFragment
                val tracker = f.tracker
                tracker.trackModuleClick(f, "${title}_expand", "baby_milestones", "native")
                val tracker2 = f.tracker
                getSubtitle2()
                getLabel2()
                tracker2.dispatchEvent(null, "Milestones_expand", tracker2.buildScreenParams("Parenting", "Parenting_feed"))
            }
        }
    }

    fun onViewBound(view: View?) {}

    fun onViewHidden(view: View?) {}

    fun onStripBound(view: View?, list: ArrayList<*>?, position: Int, nested: Boolean) {}

    /**
     * Kinds 2 and 8 open the sources screen with the text and a tracking flag. The flag comes from
     * the fragment's own test for kind 2 and from the article's trackability for kind 8.
     */
    override fun openSources(text: String?) {
        when (kind) {
            2 -> {
                val f = fragment as NativeArticleFragment
                val intent = Intent(f.requireContext(), SourcesActivity::class.java)
                intent.putExtra("source_activity_text", text)
                intent.putExtra(Extras.EXTRA_TRACKING_ENABLED, f.isDisplayable())
                f.startActivity(intent)
            }

            8 -> {
                val f = fragment as NativeArticleFragment2
                val intent = Intent(f.requireContext(), SourcesActivity::class.java)
                intent.putExtra("source_activity_text", text)
                intent.putExtra(Extras.EXTRA_TRACKING_ENABLED, Tracker.isTrackable(f.article))
                f.startActivity(intent)
            }
        }
    }

    /**
     * The action name is "vote_" followed by the sanitized option text, and the value is the
     * question id as a string. It is sent only for the pregnancy summary and only when
     * displayable.
     */
    override fun onVoteSubmit(question: SurveyQuestion, option: SurveyOption) {
        when (kind) {
            5 -> if (isDisplayable()) {
                val f: BaseFragment = fragment as PregnancySummaryFragment
                val tracker = f.tracker
                tracker.trackPollAction(
                    f,
                    "vote_" + TrackingHelper.sanitizeEventName(option.text.toString()),
                    question.id.toString()
                )
            }
        }
    }

    /**
     * The survey card's page: a tapped option is chosen in the card's answers (the adapter's), and the vote is
     * tracked.
     */
    override fun onSurveyAnswer(host: SurveyQuestion, child: SurveyOption) {
        when (kind) {
            5 -> {
                val answers = (fragment as PregnancySummaryFragment).adapter?.surveyConfig
                // The choice is stored only when the adapter's answers belong to the same
                // question. An answer for another question or a missing adapter leaves them
                // unchanged.
                if (answers != null && answers.questionId == host.questionId) {
                    answers.choose(host, child)
                }
                // The vote is passed on even when it was not stored; onVoteSubmit applies its own
                // displayability check.
                onVoteSubmit(host, child)
            }
        }
    }

    /**
     * The survey card's footer: the survey screen takes the card's answers on, the adapter's that onSurveyAnswer
     * fills (after a return from the screen the card keeps its page and the page its earlier answers); its result
     * comes back to the screen as request 1 (PregnancySummaryFragment.onChildActivityResult).
     */
    override fun onAnswer(question: SurveyQuestion, answers: SurveyAnswers) {
        when (kind) {
            5 -> {
                val f = fragment as PregnancySummaryFragment
                // Without a network client the survey screen is not opened and the tap does
                // nothing.
                val flow = f.networkClient ?: return
                f.startActivityForResultCompat(
                    flow.openSurvey(f.requireContext(), f.adapter?.surveyConfig ?: answers, "My_pregnancy", "My_pregnancy_summary"), 1)
            }
        }
    }

    /**
     * Kinds 4 and 6 send a screen event plus a discussion tap; 5 sends only the discussion tap; 7
     * sends conception params with the stage code. Registry (kind 9) navigates without tracking,
     * and kinds 0 to 3 and 8 ignore the tap.
     */
    override fun onFeaturedDiscussion(view: View, discussion: Discussion, position: Int) {
        when (kind) {
            4 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as HealingFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(null, "Featured_discussion_tap", tracker.buildScreenParams("Healing", "Healing_feed"))
                    f.tracker.trackDiscussionTap(f, discussion.title, position)
                }
                navigateToLink(view, discussion.link)
            }

            5 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as PregnancySummaryFragment
                    f.tracker.trackDiscussionTap(f, discussion.title, position)
                }
                navigateToLink(view, discussion.link)
            }

            6 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as ParentingFeedFragment
                    val tracker = f.tracker
                    getSubtitle2()
                    getLabel2()
                    tracker.dispatchEvent(null, "Featured_discussion_tap", tracker.buildScreenParams("Parenting", "Parenting_feed"))
                    f.tracker.trackDiscussionTap(f, discussion.title, position)
                }
                navigateToLink(view, discussion.link)
            }

            7 -> {
                if (isDisplayable()) {
                    val f: BaseFragment = fragment as TtcFeedFragment
                    val tracker = f.tracker
                    tracker.dispatchEvent(
                        null, "Featured_discussion_tap",
                        tracker.buildConceptionParams("TTC", "TTC_feed", getStageCode().toString())
                    )
                    f.tracker.trackDiscussionTap(f, discussion.title, position)
                }
                navigateToLink(view, discussion.link)
            }

            9 -> navigateToLink(view, discussion.link)
        }
    }

    fun onAdStateBound(entry: AbstractAdEntry<*>?) {}

    /**
     * Saves an opened entry to the signed-in user's read history (History), as the other feeds
     * do before they open an entry; signed-out users keep no history.
     */
    private fun saveToHistory(f: BaseCallbackFragment, entry: ContentEntry) {
        // The user id comes from the fragment presenter's auth state, and only a positive id is
        // written.
        val userId = f.presenter.getAuthState().userId
        if (userId > 0L) {
            AddToBookmarksCommand(History.CONTENT_URI, userId, entry).execute(f.requireActivity(), null)
        }
    }

    /**
     * Opens the daily reads list of a feed: DailyReadsActivity shows a HomeFeedFragment for the
     * [placement] (its loader fetches that placement's feed for the signed-in user, [childId] and
     * the profile's date) under [title], with the screen's ad arguments and tracking flag.
     */
    private fun openDailyReads(
        context: Context, placement: AdPlacement, title: String?, childId: Long, adArgs: Bundle?,
        displayable: Boolean
    ) {
        val args = Bundle()
        // The placement travels as its enum name, so the daily reads screen must map the same name
        // back.
        args.putString(HomeFeedFragment.FEED_MODE_KEY, placement.name)
        args.putString(HomeFeedFragment.TITLE_KEY, title)
        args.putLong(IntentActions.EXTRA_CHILD_ID, childId)
        args.putBundle(HomeFeedFragment.AD_EXTRA_PARAMS_KEY, adArgs)
        args.putBoolean(IntentActions.EXTRA_DISPLAYABLE, displayable)
        DailyReadsActivity.startWithBundle(context, args)
    }

    /**
     * Opens a feed link for screens that have no link opener of their own (the parenting and TTC
     * feeds), the way PregnancySummaryFragment.openLink and NativeArticleFragment.openLink do:
     * through DeepLinkHandler with the screen as the tracking source. [extras] are added to the
     * intent; an empty url or a link no activity handles opens nothing.
     */
    private fun openUrl(f: BaseFragment, url: String?, extras: Bundle?) {
        // The url is handed to DeepLinkHandler as given, with the fragment attached as the
        // provider data.
        val handler = DeepLinkHandler()
        handler.setUrl(url)
        handler.setProviderData(f)
        val intent = handler.buildViewIntent(f.requireContext()) ?: return
        if (extras != null) {
            intent.putExtras(extras)
        }
        f.startActivity(intent)
    }

    /**
     * Opens a carousel item's link with its tracking info, as NativeArticleFragment.openCarouselLink
     * does, under the display type [type] that the deep link handler reports.
     */
    private fun openCarouselLink(f: BaseFragment, url: String?, click: ProductTrackingInfo?, type: String) {
        // Both null and empty urls return before any handler is built.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val handler = DeepLinkHandler()
        handler.setUrl(url)
        handler.setProviderData(f)
        handler.setType(type)
        (handler.params as KeyValue).value = click
        val intent = handler.buildViewIntent(f.requireContext())
        if (intent != null) {
            f.startActivity(intent)
        }
    }

    /**
     * Kind 5 is also BookmarksFragment's loader 8: the user's bookmarked topics (user id in the
     * args), which become the list's check filter; the list refreshes only when they change.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> =
        ViewedItemsLoader(fragment.requireContext(), args!!.getLong(IntentActions.USER_ID_EXTRA))

    /**
     * The result must be an Outcome, or the cast throws. Its value becomes the fragment's item
     * keys even when the adapter is not created yet.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val keys = (data as Outcome<*>).value as ItemKeySet?
        val f = fragment as BookmarksFragment
        f.itemKeys = keys
        val adapter = f.adapter ?: return
        // Objects.equals treats two nulls as equal, so a repeated empty result does not refresh
        // the list.
        if (!Objects.equals(adapter.filter, keys)) {
            adapter.filter = keys
            adapter.refresh()
        }
    }

    /**
     * Nothing to release: the loader's data is not kept beyond the fields set in onLoadFinished.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {}

    companion object {
        /**
         * Equals the kind that every kind-0 branch above handles.
         */
        const val KIND_DEFAULT = 0

        @JvmStatic
        fun setTint(drawable: Drawable, color: Int) {
            drawable.setTint(color)
        }

        @JvmStatic
        fun getStyleResourceId(attr: Int, context: Context): Int {
            // The attribute is looked up in the platform Animation_Activity style. -1 means the
            // style does not define it.
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val resourceId = array.getResourceId(0, -1)
            // The TypedArray must be recycled once the id has been read.
            array.recycle()
            return resourceId
        }

        @JvmStatic
        fun logError(e: Exception, builder: StringBuilder, level: Int, tag: String?) {
            // The exception's message is added to whatever the caller already put in the builder,
            // and the whole text is logged at the given level. A null message appends "null".
            builder.append(e.message)
            OTLogger.c(level, tag, builder.toString())
        }

        @JvmStatic
        fun getBooleanSafe(key: String, json: JSONObject?): Boolean {
            // A null object, a missing key or a value that is not a boolean all give false.
            if (json != null) {
                try {
                    return json.getBoolean(key)
                } catch (e: Exception) {
                    return false
                }
            }
            return false
        }

        @JvmStatic
        fun javascriptResponse(stream: InputStream): WebResourceResponse {
            // The response serves the stream as UTF-8 JavaScript.
            return WebResourceResponse("text/javascript", Charsets.UTF_8.name(), stream)
        }

        @JvmStatic
        fun getStringOrNull(key: String, json: JSONObject): String? {
            try {
                // A missing key gives null because JSONObject.getString throws and the exception
                // is caught.
                return json.getString(key)
            } catch (e: Exception) {
                return null
            }
        }

        @JvmStatic
        fun checkProvidedNotNull(value: Any?) {
            // Throws NullPointerException with a fixed message whenever the value is null.
            if (value == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        @JvmStatic
        fun checkSelfPermissionWithOps(context: Context, permission: String): Int {
            // The result uses the PackageManager codes: 0 means granted and -1 means denied. -2
            // means the permission is granted but its app op is not allowed.
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.packageName
            // App ops are consulted only after the plain permission check passes.
            if (context.checkPermission(permission, myPid, myUid) != -1) {
                val op = AppOpsManager.permissionToOp(permission)
                // A permission with no app op is granted as soon as checkPermission passes.
                if (op != null) {
                    if (packageName == null) {
                        val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                        // With no package name and no packages for this uid, the permission is
                        // reported as denied.
                        if (packagesForUid == null || packagesForUid.size <= 0) {
                            return -1
                        }
                        packageName = packagesForUid[0]
                    }
                    val currentUid = Process.myUid()
                    val currentPackageName = context.packageName
                    var mode: Int
                    // In this process and package, the op is checked for the calling uid and, if
                    // allowed, again for the app's own op package. Any other package goes through
                    // the proxy-op path.
                    if (currentUid == myUid && Objects.equals(currentPackageName, packageName)) {
                        val appOps = context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        // A missing AppOpsManager counts as mode 1 (ignored), which makes the
                        // result -2.
                        mode = if (appOps == null) 1 else appOps.checkOpNoThrow(op, callingUid, packageName)
                        if (mode == 0) {
                            val opPackageName = context.opPackageName
                            mode = if (appOps != null) appOps.checkOpNoThrow(op, myUid, opPackageName) else 1
                        }
                    } else {
                        mode = context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, packageName)
                    }
                    // Any mode other than 0 (allowed), such as ignored or errored, means the app
                    // op blocks the permission.
                    if (mode != 0) {
                        return -2
                    }
                }
                return 0
            }
            return -1
        }

        @JvmStatic
        fun encodeNullableValue(encoder: Encoder, serializer: Serializer, value: Any?) {
            // A nullable descriptor lets the serializer write null itself. For a non-nullable one,
            // a null value is written with encodeNull instead of being passed to the serializer.
            if (serializer.descriptor.isNullable()) {
                encoder.encodeSerializableValue(serializer, value)
                return
            }
            if (value == null) {
                encoder.encodeNull()
                return
            }
            encoder.encodeSerializableValue(serializer, value)
        }

        @JvmStatic
        fun loadBitmap(context: Context, width: Int, height: Int, url: String?): Bitmap? {
            // The same blocking load as the reply notification's large icon, which this copy was.
            return if (url == null) null else CommunityReplyToUserNotification.getLargeIconFromUrl(context, url, width, height)
        }

        @JvmStatic
        fun createRequestQueue(context: Context): RequestQueue {
            // Volley's own started queue: a disk cache in the application's cache directory and
            // the default HTTP stack.
            return Volley.newRequestQueue(context)
        }

        @JvmStatic
        fun encodeToBitString(fieldValues: Map<String, *>, fieldNames: Array<String>): String {
            val builder = StringBuilder()
            for (name in fieldNames) {
                if (fieldValues.containsKey(name)) {
                    builder.append(fieldValues[name])
                } else {
                    // Missing fields are logged at level 6 and skipped, so the output simply gets
                    // shorter.
                    OTLogger.c(6, "GPPHeader", "encodeToBitString: field not found " + name)
                }
            }
            return builder.toString()
        }

        @JvmStatic
        fun getStringOrDefault(json: JSONObject?, key: String, defaultValue: String): String {
            val string: String?
            if (json != null) {
                string = try {
                    json.getString(key)
                } catch (e: Exception) {
                    defaultValue
                }
            } else {
                string = null
            }
            return string ?: defaultValue
        }

        @JvmStatic
        fun mediaInfoFromJson(json: JSONObject): MediaInfo? {
            val builder = MediaInfoBuilder()
            try {
                val video = json.getJSONObject("video")
                builder.bitrate = video.optInt("bitrate", -1)
                builder.mimeType = video.optString("mimeType")
                builder.frameRate = video.optDouble("frameRate", -1.0).toFloat()
                builder.droppedFrames = video.optInt("droppedFrames", -1)
                builder.id = video.optString("id")
                builder.width = video.optInt("width", -1)
                builder.height = video.optInt("height", -1)
                val audio = json.getJSONObject("audio")
                builder.channels = audio.optInt("channels", -1)
                builder.audioBitrate = audio.optInt("bitrate", -1)
                builder.samplingRate = audio.optInt("samplingRate", -1)
                builder.audioMimeType = audio.optString("mimeType")
                builder.audioId = audio.optString("id")
                builder.language = audio.optString("language")
                val frames = ArrayList<Id3Frame>()
                val frameArray = json.getJSONArray("id3")
                for (i in 0 until frameArray.length()) {
                    val frameJson = frameArray.getJSONObject(i)
                    val type = frameJson.getString("type")
                    // Each id3 entry's type picks its frame class. Binary payloads are Base64 text
                    // decoded with flag 0, the default alphabet. Unknown types are logged and
                    // skipped.
                    when (type) {
                        "TIF" -> {
                            val description = frameJson.getString("description")
                            val value = frameJson.getString("value")
                            val id = frameJson.getString("id")
                            // A text information frame keeps a one-element list holding its single
                            // value.
                            frames.add(TextInformationFrame(id, description, ImmutableList.of(value)))
                        }

                        "PRIV" -> {
                            val owner = frameJson.getString("owner")
                            val privateData = Base64.decode(frameJson.getString("privateData"), 0)
                            frames.add(PrivFrame(owner, privateData))
                        }

                        "GEOB" -> {
                            val mimeType = frameJson.getString("mimeType")
                            val filename = frameJson.getString("filename")
                            val description = frameJson.getString("description")
                            val data = Base64.decode(frameJson.getString("data"), 0)
                            frames.add(GeobFrame(mimeType, filename, description, data))
                        }

                        "BYTE_ARRAY" -> {
                            val id = frameJson.getString("id")
                            val data = Base64.decode(frameJson.getString("data"), 0)
                            frames.add(BinaryFrame(id, data))
                        }

                        else -> Log.e("Metadata", "Unsupported metadata type: " + type)
                    }
                }
                // Frames are set only after the whole array has been read, so a failure partway
                // leaves no frames behind.
                builder.id3Frames = frames
            } catch (e: JSONException) {
                e.printStackTrace()
                // The partly filled builder is discarded and null is returned.
                return null
            }
            return MediaInfo(builder)
        }

        @JvmStatic
        fun replaceStyleSpans(view: TextView) {
            // Text that is not Spanned, or Spanned text with no StyleSpans, is left unchanged.
            val text = view.text
            if (text is Spanned) {
                val spans = text.getSpans(0, text.length, StyleSpan::class.java)
                if (spans.size != 0) {
                    val builder = SpannableStringBuilder(text)
                    // Each StyleSpan, whatever its style, is swapped for the same FontSpan over
                    // the identical range with the original flags. Spans are read from the
                    // original text, so removing them from the copy does not shift positions.
                    for (i in spans.size - 1 downTo 0) {
                        val span = spans[i]
                        val spanStart = text.getSpanStart(span)
                        val spanEnd = text.getSpanEnd(span)
                        val spanFlags = text.getSpanFlags(span)
                        builder.removeSpan(span)
                        builder.setSpan(FontSpan(view.context, 2131296261), spanStart, spanEnd, spanFlags)
                    }
                    // The view receives a new builder only when at least one span was replaced.
                    view.text = builder
                }
            }
        }

        @JvmStatic
        fun applyRtl(view: View, logTag: String, useRtl: Boolean) {
            OTLogger.c(3, logTag, "useRTL: " + useRtl)
            if (useRtl) {
                // 1 is View.LAYOUT_DIRECTION_RTL. When useRtl is false the current direction is
                // left as it is rather than forced to left-to-right.
                view.layoutDirection = 1
            }
        }

    }
}
