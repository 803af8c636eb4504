package com.zennezo.ui.fragment

import app.adapter2.FeedingPagerAdapter
import app.adapter2.LabelKey
import adapters.VideoPlayerFragmentHost
import adapters.status
import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import function.RecordUpdater
import callbacks.ValueProvider
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.notification.ui.JournalNotificationPreferencesActivity
import com.zennezo.ui.CommunityActivity
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.MainActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.survey.Survey
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.RateAppUtils
import commands.SyncCommand
import app.feed.model.Discussion
import app.feed.model.Group2
import app.feed.model.Topic2
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.Article
import app.ads2.MemoryRecord
import app.dialog2.BaseDialogFragment
import enums.IntValueHelper
import forms.TouchInterceptListener
import handlers.PositionClickListener
import journal.JournalFragment
import app.deeplink.DeepLinkHandler
import content.articles.ArticleMeta
import listing.SymptomItem
import app.feeding.GetOffersCommand
import app.feeding.PingOffersCommand
import app.feeding.SubmitLeadgenOfferCommand
import app.offers.OffersAdapter
import options.Option
import com.zennezo.ui.ActivityTag
import rating.RatingPrompt
import snackbars.SnackbarCallback
import app.view.insets.PaddingInsets
import app.account.UserState
import app.player2.VideoPlayerFragment
import app.feed.ui.ClickListener
import app.adapter2.OnItemActionListener
import app.skintone.picker.SkinToneItem
import widgets.SnackbarFactory
import widgets.TimerEndListener

/**
 * A single dispatcher for many callback interfaces. `kind` picks the branch, and `target` is cast
 * to the type that branch expects. A mismatched kind and target pair fails with ClassCastException
 * when the callback fires, not at construction.
 */
class LinearDuration(target: Any, type: Int) : status, ErrorAwareFragment,
    TabLayoutMediator.TabConfigurationStrategy, androidx.fragment.app.u0_2, TouchInterceptListener,
    ValueProvider, TimerEndListener, OnApplyWindowInsetsListener,
    VideoPlayerFragmentHost, ErrorListener, RecordUpdater, OnNativeAdCloseListener,
    PositionClickListener, ClickListener, OnItemActionListener {

    val kind: Int
    val target: Any

    init {
        this.kind = type
        this.target = target
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Kind 2 labels a fixed two-tab pager. Every other kind expects a FeedingPagerAdapter
        // whose entries are Triples: first is an icon type code, third a count.
        when (kind) {
            2 -> {
                val target = target as GroupDetailFragment
                val context = target.pagerAdapter.context
                when (position) {
                    0 -> {
                        val titleResId = 2132017442
                        tab.text = context.getString(titleResId)
                    }
                    1 -> {
                        val titleResId = 2132017443
                        tab.text = context.getString(titleResId)
                    }
                    else -> throw IllegalStateException(
                        "Unsupported position: $position")
                }
            }
            else -> {
                val target = target as FeedingPagerAdapter
                val entries = target.mEntries as ArrayList<*>
                val res = target.context
                // The first tab formats the count into a string resource. Other tabs show the bare
                // count truncated by toInt(), so a third value of 3.0 shows "3". For those tabs
                // the third value must be a Number.
                val tabText = if (position == 0) {
                    res.getString(2132018971, (entries[position] as Triple<*, *, *>).third)
                } else {
                    ((entries[position] as Triple<*, *, *>).third as Number).toInt().toString()
                }
                tab.text = tabText
                // Codes 1 to 6 have icons. Any other code sets a null icon, which clears one left
                // from an earlier configuration.
                val icon = when (((entries[position] as Triple<*, *, *>).first as Number).toInt()) {
                    1 -> CommonUtils.getDrawableCompat(res, 2131231892)
                    2 -> CommonUtils.getDrawableCompat(res, 2131231894)
                    3 -> CommonUtils.getDrawableCompat(res, 2131231890)
                    4 -> CommonUtils.getDrawableCompat(res, 2131231888)
                    5 -> CommonUtils.getDrawableCompat(res, 2131231897)
                    6 -> CommonUtils.getDrawableCompat(res, 2131231899)
                    else -> null
                }
                tab.icon = icon
            }
        }

    }

    /**
     * The event is passed to the provider when there is one. Returning false means the touch is
     * never consumed, so children still receive it.
     */
    override fun onInterceptTouchEvent(group: ViewGroup, event: MotionEvent): Boolean {
        val target = target as SignupFragment
        target.dataProvider?.onTouch(group, event)

        return false
    }

    override fun onClick(view: View) {
        val target = target as OffersAdapter
        val listener = target.clickListener

        listener(view)
    }

    override fun onItemClick2(view: View, model: Any) {
        when (kind) {
            0 -> {
                val provider = model as Group2
                val target = target as AllGroupsFragment

                val intent = CommunityActivity.createIntent(view.context,
                    provider.link)
                target.startActivity(intent)
            }
            5 -> {
                val article = model as Article
                val target = target as SearchResultsFragment
                target.trackItemClick(article.type)

                // A null intent from the handler is ignored, so the click then does nothing.
                DeepLinkHandler().apply {
                    setUrl(article.link)
                    setProviderData(target)
                }.createIntent(target.requireContext())?.let {

                    target.startActivity(it)
                }
            }
            6 -> {
                val article = model as Discussion
                val target = target as ArticleFragment
                target.trackItemClick(article.type)
                val context = view.context
                DeepLinkHandler().apply {
                    setUrl(article.link)
                    article.title.toString()
                    setProviderData(target)
                }.createIntent(context)?.let {
                    target.startActivity(it)
                }
            }
            7 -> {
                val group = model as Group2
                val target = target as FeedingVolumeConverter
                target.trackItemClick(group.offset)
                val context = target.requireContext()
                DeepLinkHandler().apply {
                    setUrl(group.link)
                    setProviderData(target)
                }.createIntent(context)?.let {
                    target.startActivity(it)
                }
            }
            8 -> {
                val topic = model as Topic2

                val target = target as CommunityDetailFragment

                val intent = CommunityActivity.createIntent(view.context,
                    topic.id)
                CommunityActivity.putViewExtras(intent, true, false)
                target.startActivity(intent)
            }
            10 -> {
                val category = model as LabelKey
                val target = target as EmailPreferencesFragment
                // Only category codes 0 and 1 have a message; other codes throw before any dialog
                // is built.
                val message = when (category.code) {
                    0 -> 2132017723
                    1 -> 2132017724
                    else -> {
                        throw IllegalArgumentException(
                            "Category is not supported: $category")
                    }
                }

                val newFragment = BaseDialogFragment()
                val res = target.resources
                val args = Bundle()
                args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 15)
                args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, res.getString(message))
                args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, res.getString(2132018826))
                newFragment.arguments = args
                newFragment.show(target.childFragmentManager, EmailPreferencesFragment.INFO_ACTION)
            }
            11 -> {
                val target = target as ListingFragment

                val article = model as ArticleMeta
                val link = article.source

                DeepLinkHandler().apply {
                    setUrl(link)
                    setProviderData(target)
                }.createIntent(target.requireContext())?.let {
                    target.startActivity(it)
                }
            }
            else -> {
                // 1 and 3 are the supported types, mapped to screen modes 1 and 2
                val mode = when (model as Int?) {
                    1 -> 1
                    3 -> 2
                    else -> throw UnsupportedOperationException()
                }
                // Every kind not matched above reaches this branch and needs a JournalFragment
                // target.
                val intent = Intent(view.context, JournalNotificationPreferencesActivity::class.java)
                val extras = Bundle(2)
                extras.putInt(JournalNotificationPreferencesActivity.EXTRA_MODE, mode)
                intent.putExtras(extras)
                (target as JournalFragment).startActivity(intent)
            }
        }

    }

    /**
     * The input must be non-null, or `!!` throws. The record is copied only when its value differs
     * from `target`, so an unchanged record comes back as the same instance. TextUtils.equals
     * treats two nulls as equal.
     */
    /** Kind 12 (LossMemoryFragment's rename): target is the new name. */
    override fun update(record: MemoryRecord): MemoryRecord {
        val name = target as String
        if (TextUtils.equals(name, record.name)) {
            return record
        }
        return record.copy().also { it.name = name }
    }

    override fun onResult(success: Boolean) {
        (target as VideoPlayerFragment).isSuccessful = success
    }

    override fun isItemEnabled(position: Int): Boolean {
        val target = target as ContentHostFragment
        // Every item is disabled while the target's host is null, whatever the position.
        return target.host != null && target.isItemSelectable(position)
    }

    override fun onPositionClick(position: Int, item: SymptomItem) {
        val target = target as MyPregnancyFragment
        val builder = TrackerIntentBuilder()
        builder.setType(position)
        target.startActivity(builder.build(target.requireContext()))
        if (AnalyticsTracker.isTrackable(target.trackingConfig)) {
            val tracking = target.getTracker()
            tracking.trackEvent(null, "Common_symptoms_my_journal",
                tracking.buildParams("My_pregnancy", "My_pregnancy_summary"))
            tracking.trackTrackerOpen(target, position)
        }
    }

    /**
     * Kinds 18, 20 and 26 to 28 have their own target types; every other kind expects a
     * SyncCommand.
     */
    override fun get(): Any? {
        val target = target
        when (kind) {
            18 -> {
                val target = target as DataFragment
                return target.getData()
            }
            20 -> {
                val target = target as com.lansano.otpublishers.headless.Internal.Network.f_2
                // Reads the first question, so an empty question list throws
                // IndexOutOfBoundsException.
                return (target.b as Survey).questions[0].value
            }
            26 -> {
                val target = target as GetOffersCommand
                return target.result
            }
            27 -> {
                val target = target as PingOffersCommand
                return target.result
            }
            28 -> {
                val target = target as SubmitLeadgenOfferCommand
                return target.result
            }
        }
        return (target as SyncCommand).result
    }

    /**
     * Uses the same labelling rule as onConfigureTab. Missing keys read as 0, so a bundle without
     * "tab_position" updates the first tab. An out-of-range position yields a null tab and changes
     * nothing.
     */
    override fun i(bundle: Bundle, key: String) {
        val position = bundle.getInt("tab_position")
        val target = target as TrackerTabsFragment
        val tab = target.tabs.getTabAt(position)
        if (tab != null) {
            val count = bundle.getInt("tab_count_info")
            val text = if (position == 0) {
                target.tabs.resources.getString(2132018971, count)
            } else {
                count.toString()
            }
            tab.text = text
        }
    }

    /**
     * Kind 15: the registration skin tone picker's choice. The picker has already marked it in its
     * list; the screen only remembers it, and its continue button saves it.
     */
    override fun onItemSelected(item: SkinToneItem, position: Int) {
        (target as RegistrationSkinTonePickerFragment).selectedToneId = item.id
    }

    override fun onOptionSelected(item: Option, position: Int) {
        (target as SelectionFragment).selectedValue = item.value
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val target = target as PollFragment
        if (target.hasResults()) {
            target.getTracker().trackLeaveContent(target.trackingSource, "Poll_results")
        }
    }

    override fun onError(error: Int) {
        val target = target as ErrorReportingFragment
        val root = target.view
        // A fragment with no view gets no snackbar and keeps its previous one.
        if (root != null) {
            val bar = SnackbarFactory.make(root, root.context.getText(error), 0, 1)
            target.snackbar = null
            bar.addCallback(SnackbarCallback(target, 8))
            if (target.isMenuVisible) {
                bar.show()
            }
            // The bar is stored even when it stays hidden because the menu is not visible.
            target.snackbar = bar
        }
    }

    override fun onApplyWindowInsets(
        v: View, insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The top of the combined status-bar and cutout insets is the larger of the two: status
        // bar 24, cutout 32 gives 32.
        val topInset = insets.getInsets(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()).top
        val target = target as PaddingInsets
        // Padding is rebuilt from the stored base values on every dispatch, so repeated inset
        // passes never stack.
        v.setPadding(target.left, target.top + topInset,
            target.right, target.bottom)
        return insets
    }

    /**
     * `which` 0 is the "no" answer, 1 is the "yes" answer and 2 is a dismiss. The ordinal derived
     * from `positive` picks the prompt stage.
     */
    fun onPromptAction(k: CustomSnackbar, which: Int, positive: Int) {
        val target = target as com.lansano.otpublishers.headless.cmp.consent.a_2
        val context = k.context
        val ordinal = IntValueHelper.ordinalOf(positive)
        // The defaults are no = 4 and yes = 5. A CHILD user state ends with no = 4 and yes = 6;
        // any other state ends with no = 3 and yes = 5. The chosen value is also written to the
        // static `k`.
        var yesValue = 5
        var noValue = 4
        val prompt = target.c as RatingPrompt
        val tracking = target.b as AnalyticsTracker
        when (ordinal) {
            // satisfaction question
            0, 1 -> {
                val child = UserState.CHILD
                val userState = target.a as UserState

                if (which == 0) {
                    tracking.trackEvent(null, "Rating_prompt_no",
                        tracking.buildParams(tracking.getCategory(), tracking.getScreen()))
                    prompt.dismiss()
                    if (userState != child) {
                        noValue = 3
                    }
                    com.lansano.otpublishers.headless.cmp.consent.a_2.k = noValue
                    target.p(noValue)
                } else if (which == 1) {
                    tracking.trackEvent(null, "Rating_prompt_yes",
                        tracking.buildParams(tracking.getCategory(), tracking.getScreen()))
                    prompt.dismiss()
                    if (userState == child) {
                        yesValue = 6
                    }
                    com.lansano.otpublishers.headless.cmp.consent.a_2.k = yesValue
                    target.p(yesValue)
                }
            }
            // feedback request
            2, 3 -> {
                val preferences = ActivityTag.getPreferences(context)

                // The flag is read before it is cleared. Only the very first "no" just dismisses
                // the prompt; every later "no" takes the `g()` path. Any action at this stage
                // clears the flag, including a dismiss.
                val firstLaunch = preferences.getBoolean("sp_feedback_first_launch", true)
                com.valtator.google.c_2.s(preferences, "sp_feedback_first_launch", false)

                if (which == 0) {
                    if (firstLaunch) {
                        prompt.dismiss()
                    } else {
                        target.g()
                    }
                } else if (which == 1) {
                    tracking.trackEvent(null, "Rating_prompt_provide_feedback",
                        tracking.buildParams(tracking.getCategory(), tracking.getScreen()))
                    target.g()

                    context.getString(2132017845)
                    val feedbackEmailAddress = context.getString(2132019443)
                    val host = target.f as com.google.firebase.crashlytics.internal.concurrency.b_2
                    (host.b as MainActivity).openWebLink(feedbackEmailAddress)
                }

                target.o()
            }
            // store rating request
            4, 5 -> {
                val preferences = ActivityTag.getPreferences(context)

                // Same first-launch rule as the feedback stage, with its own preference key.
                val rateAppFirstLaunch = preferences.getBoolean("sp_rate_first_launch", true)
                com.valtator.google.c_2.s(preferences, "sp_rate_first_launch", false)

                if (which == 0) {
                    if (rateAppFirstLaunch) {
                        prompt.dismiss()
                    } else {
                        target.g()
                    }
                } else if (which == 1) {
                    tracking.trackEvent(null, "Rating_prompt_review",
                        tracking.buildParams(tracking.getCategory(), tracking.getScreen()))
                    target.g()

                    RateAppUtils.openStore(context)
                }

                target.o()
            }
        }

        // A dismiss is handled after the stage branch and applies whatever the ordinal is. An
        // ordinal outside 0..5 skips the stage handling, so only a dismiss is acted on.
        if (which == 2) {
            tracking.trackEvent(null, "Rating_prompt_dismiss",
                tracking.buildParams(tracking.getCategory(), tracking.getScreen()))
            target.g()
            target.o()
        }

    }

}
