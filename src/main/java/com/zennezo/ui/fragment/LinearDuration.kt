/*
 * Routes callbacks from many Android, Material and app interfaces to the screens and helpers that
 * own them. Each instance carries an Any target and a kind number, and each interface method casts
 * the target to the type it needs. Only onConfigureTab, onItemClick2 and get branch on kind; the
 * other methods cast without checking it, so the interface a caller registers the instance under
 * decides the target type. Tab titles and counts, search and group item clicks, error snackbars
 * and the rating prompt's three-way answer all pass through here. Neither field changes after
 * construction.
 */
package com.zennezo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.util.Supplier
import androidx.fragment.app.FragmentResultListener
import app.adapter2.FeedingPagerAdapter
import app.adapter2.LabelKey
import app.adapter2.ObjectActionListener
import app.adapter2.OnItemActionListener
import app.account.UserState
import app.ads2.Article
import app.alarm.settings.JournalNotificationFragment
import app.community.AccountFeed
import app.community2.TransientBarDismissListener
import app.deeplink.DeepLinkHandler
import app.dialog2.BaseDialogFragment
import app.feed.model.Discussion
import app.feed.model.Group2
import app.feed.model.Topic2
import app.feed.ui.ClickListener
import app.feed.ui.ItemEventListener
import app.feed.ui.StatusViews
import app.offers.OffersAdapter
import app.preferences.PreferencesAccess
import app.skintone.picker.SkinToneItem
import app.tasks.IntelligentReviewPrompt
import app.tracking4.TrackingManager
import app.ads2.MemoryRecord
import function.RecordUpdater
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import com.zennezo.notification.ui.JournalNotificationPreferencesActivity
import com.zennezo.ui.CommunityActivity
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.MainActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import content.articles.ArticleMeta
import content.articles.PromoTrackerInfo
import supplier.AccountSupplier
import util.IntValueHelper

/**
 * A single dispatcher for many callback interfaces. `kind` picks the branch, and `target` is cast
 * to the type that branch expects. A mismatched kind and target pair fails with ClassCastException
 * when the callback fires, not at construction.
 *
 * Kinds the project creates: 0 AllGroupsFragment, 1 SnackbarListFragment (page loader), 2
 * TabbedFragment and 4 FeedingPagerAdapter (tab titles), 3 ReactionsFragment (tab counts), 5
 * SearchResultsFragment, 6 SearchDiscussionsFragment, 8 GroupDetailFragment, 10
 * EmailPreferencesFragment, 11 GlobalWidgetFragment, 12 LossMemoryFragment (rename), 13 PregnancySummaryFragment (tracker promo),
 * 15 RegistrationSkinTonePickerFragment, 16 ReportLossFragment (errors), 17 GroupsLoadingController,
 * 18 ToggleSettingsFragment (account), 19 PollFragment (ad close), 21 the rating prompt's consent
 * store a_2, 22 JournalNotificationFragment, 24 OffersAdapter (continue button), 25 JsBridge's
 * playback controller (read through [target]), 26 to 29 the offers and recap commands (account).
 */
class LinearDuration(target: Any, type: Int) : TabLayoutMediator.TabConfigurationStrategy,
    FragmentResultListener, ItemFilter, ObjectActionListener, ItemEventListener,
    OnItemActionListener, ErrorListener, Supplier<Any?>, AccountSupplier, OnNativeAdCloseListener,
    ClickListener, RecordUpdater {

    /**
     * Picks the branch in onConfigureTab, onItemClick2 and get; single-purpose methods ignore it.
     */
    val kind: Int
    /**
     * Usually a screen or helper, but for kind 12 it is the new name string itself.
     */
    val target: Any
    /** Kind 17: the report-loss screen's GroupsLoadingController, which its check rows (CheckBoxHolder) store into. */
    val host: Any get() = target

    init {
        this.kind = type
        this.target = target
    }

    /**
     * Kind 2 gives fixed titles to exactly two tabs, while any other kind reads the adapter's
     * data, where each entry is a Triple whose first value picks the icon and whose third value is
     * the count shown.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (kind) {
            2 -> {
                val target = target as TabbedFragment
                val context = target.requireContext()
                // A third position throws IllegalStateException, so the mediator must be attached
                // to a pager with exactly two pages.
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
                // Entries are cast one by one as Triple, and a position outside data throws
                // IndexOutOfBoundsException.
                val entries = target.data as List<*>
                val res = target.context
                // Only the first tab formats its count into a string resource; later tabs show the
                // bare number, so a third value of 12 shows "12", and for these the third value
                // must be a Number.
                val tabText = if (position == 0) {
                    res.getString(2132018971, (entries[position] as Triple<*, *, *>).third)
                } else {
                    ((entries[position] as Triple<*, *, *>).third as Number).toInt().toString()
                }
                tab.text = tabText
                // The Triple's first value selects one of six icons for values 1 to 6; any other
                // value leaves the tab with a null icon.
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
     * kind is not checked, so any instance used as a ClickListener must hold an OffersAdapter, and
     * the click goes to its onContinueClick function with the same view.
     */
    override fun onClick(view: View) {
        val target = target as OffersAdapter
        val listener = target.onContinueClick

        listener(view)
    }

    override fun onItemClick2(view: View, model: Any) {
        when (kind) {
            0 -> {
                val provider = model as Group2
                val target = target as AllGroupsFragment

                // link!! throws NullPointerException for a group that has no link.
                val intent = CommunityActivity.createIntent(view.context,
                    provider.link!!)
                target.startActivity(intent)
            }
            5 -> {
                val article = model as Article
                val target = target as SearchResultsFragment
                // The tap is tracked with the article's sequence before the link is resolved, so
                // it is counted even when no intent results.
                target.trackResultTap(article.sequence)

                // buildViewIntent can return null, and then nothing is started; branches 6 and 11
                // follow the same pattern.
                DeepLinkHandler().apply {
                    setUrl(article.link)
                    setProviderData(target)
                }.buildViewIntent(target.requireContext())?.let {

                    target.startActivity(it)
                }
            }
            6 -> {
                val article = model as Discussion
                val target = target as SearchDiscussionsFragment
                target.trackResultTap(article.position)
                val context = view.context
                DeepLinkHandler().apply {
                    setUrl(article.link)
                    article.title.toString()
                    setProviderData(target)
                }.buildViewIntent(context)?.let {
                    target.startActivity(it)
                }
            }
            8 -> {
                val topic = model as Topic2

                val target = target as GroupDetailFragment

                // The topic's ctaText is opened as the community link, and the view extras are set
                // with true and false before the start.
                val intent = CommunityActivity.createIntent(view.context,
                    topic.ctaText)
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
                // The dialog is built with type 15, the selected category's message as its
                // description and a fixed string for its left button.
                args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 15)
                args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, res.getString(message))
                args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, res.getString(2132018826))
                newFragment.arguments = args
                // The dialog is shown in the child fragment manager under
                // EmailPreferencesFragment.INFO_ACTION.
                newFragment.show(target.childFragmentManager, EmailPreferencesFragment.INFO_ACTION)
            }
            11 -> {
                val target = target as GlobalWidgetFragment

                val article = model as ArticleMeta
                val link = article.value

                DeepLinkHandler().apply {
                    setUrl(link)
                    setProviderData(target)
                }.buildViewIntent(target.requireContext())?.let {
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
                // Every kind not matched above reaches this branch and needs a
                // JournalNotificationFragment target.
                val intent = Intent(view.context, JournalNotificationPreferencesActivity::class.java)
                // The capacity of 2 only sizes the bundle; only the mode is put into it.
                val extras = Bundle(2)
                extras.putInt(JournalNotificationPreferencesActivity.EXTRA_MODE, mode)
                intent.putExtras(extras)
                (target as JournalNotificationFragment).startActivity(intent)
            }
        }

    }

    /** Kind 12 (LossMemoryFragment's rename): target is the new name. */
    override fun update(record: MemoryRecord): MemoryRecord {
        val name = target as String
        // TextUtils.equals treats two nulls as equal, and an unchanged name returns the same
        // record instance rather than a copy.
        if (TextUtils.equals(name, record.name)) {
            return record
        }
        // The name is set on the result of copy(), not on the record passed in.
        return record.copy().also { it.name = name }
    }

    override fun isItemEnabled(position: Int): Boolean {
        val target = target as SnackbarListFragment<*, *>
        // With no host, every item is disabled, whatever isItemSelectable would say.
        return target.host != null && target.isItemSelectable(position)
    }

    override fun onItemEvent(state: Int, item: PromoTrackerInfo) {
        val target = target as PregnancySummaryFragment
        val builder = TrackerIntentBuilder()
        // state sets the tracker screen's activity type and is also passed to trackPromoTap below.
        builder.setActivityType(state)
        target.startActivity(builder.buildIntent(target.requireContext()))
        // The tracker screen starts in every case; the journal event and promo tap are tracked
        // only when isMissingOrInactive(target) is true.
        if (TrackingManager.isMissingOrInactive(target)) {
            val tracking = target.tracker
            tracking.dispatchEvent(null, "Common_symptoms_my_journal",
                tracking.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
            tracking.trackPromoTap(target, state)
        }
    }

    /**
     * Kind 15: the registration skin tone picker's choice. The picker has already marked it in its
     * list; the screen only remembers it, and its continue button saves it.
     */
    override fun onItemSelected(item: SkinToneItem, position: Int) {
        (target as RegistrationSkinTonePickerFragment).selectedToneId = item.id
    }

    /**
     * Kinds 18 and 26 to 29 have their own target types; every other kind expects an account
     * command.
     */
    override fun get(): Any? {
        val target = target
        when (kind) {
            18 -> {
                val target = target as ToggleSettingsFragment
                // Only kind 18 returns early; every other kind reaches the AccountFeed cast.
                return target.getCurrentRequest()
            }
        }
        // The commands' account: the authenticator of their requests asks for it.
        return (target as AccountFeed).account
    }

    override fun onFragmentResult(key: String, bundle: Bundle) {
        // Bundle.getInt returns 0 for a missing key, so a result without tab_position or
        // tab_count_info updates the first tab with a count of 0.
        val position = bundle.getInt("tab_position")
        val target = target as ReactionsFragment
        val tab = target.tabs.getTabAt(position)
        // A position with no tab is ignored rather than failing.
        if (tab != null) {
            val count = bundle.getInt("tab_count_info")
            // This uses the same text rule as onConfigureTab, so a count of 7 on tab 2 shows "7",
            // while tab 0 formats it into the string resource.
            val text = if (position == 0) {
                target.tabs.resources.getString(2132018971, count)
            } else {
                count.toString()
            }
            tab.text = text
        }
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val target = target as PollFragment
        // The hide is tracked only when isMissingOrInactive is true for the poll's article.
        if (TrackingManager.isMissingOrInactive(target.article)) {
            target.tracker.trackHideAd(target.sectionName, "Poll_results")
        }
    }

    override fun onError(error: Int) {
        val target = target as ReportLossFragment
        val root = target.view
        // With no view, the error is dropped and fragmentCallbacks stays as it was.
        if (root != null) {
            val bar = StatusViews.createSnackbar(root, root.context.getText(error), 0, 1)
            // The field is cleared before the dismiss callback is attached and set to the new bar
            // at the end, so it finishes holding this bar.
            target.fragmentCallbacks = null
            @Suppress("UNCHECKED_CAST")
            bar.addCallback(TransientBarDismissListener(target, 8)
                as BaseTransientBottomBar.BaseCallback<CustomSnackbar>)
            // The bar is built and stored even while the menu is hidden, but it is shown only
            // while isMenuVisible.
            if (target.isMenuVisible) {
                bar.show()
            }
            target.fragmentCallbacks = bar
        }
    }

    /**
     * which is the pressed choice (0 no, 1 yes, 2 dismiss, going by the tracked event names), and
     * positive becomes the prompt step through IntValueHelper.ordinal, with pairs of ordinals
     * sharing a step; other which values do nothing in the steps.
     */
    fun handleRatingPromptChoice(k: CustomSnackbar, which: Int, positive: Int) {
        val target = target as com.lansano.otpublishers.headless.cmp.consent.a_2
        val context = k.context
        val ordinal = IntValueHelper.ordinal(positive)
        // The value passed on depends on the answer and the user state: CHILD gives 4 for no and 6
        // for yes, while any other state gives 3 and 5.
        var yesValue = 5
        var noValue = 4
        // c and b must be an IntelligentReviewPrompt and a TrackingManager, otherwise
        // ClassCastException is thrown before any step runs.
        val prompt = target.c as IntelligentReviewPrompt
        val tracking = target.b as TrackingManager
        when (ordinal) {
            // satisfaction question
            0, 1 -> {
                val child = UserState.CHILD
                val userState = target.a as UserState

                if (which == 0) {
                    tracking.dispatchEvent(null, "Rating_prompt_no",
                        tracking.buildScreenParams(tracking.currentSection, tracking.currentScreen))
                    prompt.recordDisplayed()
                    if (userState != child) {
                        noValue = 3
                    }
                    // The same value is stored in a_2's static k and then passed to p.
                    com.lansano.otpublishers.headless.cmp.consent.a_2.k = noValue
                    target.p(noValue)
                } else if (which == 1) {
                    tracking.dispatchEvent(null, "Rating_prompt_yes",
                        tracking.buildScreenParams(tracking.currentSection, tracking.currentScreen))
                    prompt.recordDisplayed()
                    if (userState == child) {
                        yesValue = 6
                    }
                    com.lansano.otpublishers.headless.cmp.consent.a_2.k = yesValue
                    target.p(yesValue)
                }
            }
            // feedback request
            2, 3 -> {
                val preferences = PreferencesAccess.getPreferences(context)

                // The flag is read with default true before c_2.s is called with false for the
                // same key.
                val firstLaunch = preferences.getBoolean("sp_feedback_first_launch", true)
                com.valtator.google.c_2.s(preferences, "sp_feedback_first_launch", false)

                if (which == 0) {
                    // A first-time no only records the prompt as displayed; a repeated no goes
                    // through g instead.
                    if (firstLaunch) {
                        prompt.recordDisplayed()
                    } else {
                        target.g()
                    }
                } else if (which == 1) {
                    tracking.dispatchEvent(null, "Rating_prompt_provide_feedback",
                        tracking.buildScreenParams(tracking.currentSection, tracking.currentScreen))
                    target.g()

                    context.getString(2132017845)
                    // This string is passed to openWebLink, which requires target.f to be a b_2
                    // whose b is a MainActivity.
                    val feedbackEmailAddress = context.getString(2132019443)
                    val host = target.f as com.google.firebase.crashlytics.internal.concurrency.b_2
                    (host.b as MainActivity).openWebLink(feedbackEmailAddress)
                }

                // o runs at the end of this step whatever which is.
                target.o()
            }
            // store rating request
            4, 5 -> {
                val preferences = PreferencesAccess.getPreferences(context)

                // This uses the same read-then-store pattern as the feedback step, under its own
                // key, so the two steps track their first answers separately.
                val rateAppFirstLaunch = preferences.getBoolean("sp_rate_first_launch", true)
                com.valtator.google.c_2.s(preferences, "sp_rate_first_launch", false)

                if (which == 0) {
                    if (rateAppFirstLaunch) {
                        prompt.recordDisplayed()
                    } else {
                        target.g()
                    }
                } else if (which == 1) {
                    tracking.dispatchEvent(null, "Rating_prompt_review",
                        tracking.buildScreenParams(tracking.currentSection, tracking.currentScreen))
                    target.g()

                    // The store listing opens after the review tap is tracked and g has run.
                    ParcelWebUriUtils.openAppInStore(context)
                }

                target.o()
            }
        }

        // The dismiss check comes after the step branch for every ordinal, so its event, g and o
        // follow any step work above, including for ordinals outside 0 to 5.
        if (which == 2) {
            tracking.dispatchEvent(null, "Rating_prompt_dismiss",
                tracking.buildScreenParams(tracking.currentSection, tracking.currentScreen))
            target.g()
            target.o()
        }

    }

}
