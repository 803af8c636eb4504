/*
 * Routes loader, list-item, consent-banner and button callbacks to one screen, chosen by target
 * and, for loaders, by the kind code given at construction. The three loader methods switch on
 * kind, cast target to that kind's fragment or activity, and work in pairs. onCreateLoader usually
 * puts the screen into a busy or disabled state and builds a loader from args. onLoadFinished then
 * undoes that state and writes the Outcome into the screen's fields and adapter. The other
 * callbacks ignore kind and cast target to the settings, postal address or community group screen
 * they serve; a target of another type makes the cast throw ClassCastException.
 */
package com.zennezo.ui.feeding

import app.account.AccountProfile
import app.article.adapter.ItemActionListener
import app.activity.JournalSymptomsEntry
import app.adapter2.MessageListAdapter
import app.adapter2.MixedAdapter
import app.adapter2.PositionItem
import app.adapter2.ViewActionListener
import app.address.StateOfResidenceHelper
import app.alarm.settings.AbstractAlarmFragment
import app.alarm.settings.AlarmQueryLoader
import app.alarm.settings.AlarmUtils
import app.alarm.settings.KickNotificationFragment
import android.accounts.Account
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zennezo.ad.Ad
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import models.Catalog
import models.Section
import models.Tag
import com.zennezo.net.commands.ChildrenMatcher
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.ui.SettingsActivity
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.BabySizeComparisonLegacyFragment
import com.zennezo.ui.fragment.CommunityDiscussionsFragment
import com.zennezo.ui.fragment.CommunityGroupDetailFragment
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment
import com.zennezo.ui.fragment.EnterCodeFragment2
import com.zennezo.ui.fragment.HomeFeedFragment
import com.zennezo.ui.fragment.MemoryRecordFragment
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import com.zennezo.ui.fragment.PrefetchLoader
import com.zennezo.ui.fragment.ProfileEditFragment
import com.zennezo.ui.fragment.ProfileSettingsFragment
import com.zennezo.ui.fragment.RegistrationBabySizeComparisonFragment
import com.zennezo.ui.fragment.ReportLossFragment2
import com.zennezo.ui.fragment.ResetPasswordEmailFragment
import com.zennezo.ui.fragment.SettingsFragment2
import com.zennezo.ui.fragment.SettingsFragment4
import com.zennezo.ui.fragment.SignupFragment
import com.zennezo.ui.video.VideoActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import compat.BundleUtils
import app.consent3.ConsentCallbacks2
import app.consent.util.IntentActions
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import app.breastfeeding.Target
import app.feed.model.FeedPage
import app.loaders2.AccountEmailUpdateLoader
import app.loaders2.AuthorGuidLoader
import app.loaders2.BabySizesLoader
import app.loaders2.ChildListLoader
import app.loaders2.ChangeHealingModeLoader
import app.loaders2.IdSetFilter
import app.loaders2.ItemKeySet
import app.loaders2.ViewedItemsLoader
import content.articles.ArticleLink
import app.ads2.Child
import app.ads2.ContentEntry
import app.ads2.ContentSource
import app.ads2.MemoryRecord
import app.ads2.VideoEntry
import app.notification.UserNotificationAlarm
import app.feeding.tasks.ResultHolder
import app.consent4.ConsentConfig
import app.consent4.ErrorResult
import app.sync2.JournalMerged
import app.sync2.NotificationAlarmsContract
import app.sync2.ProviderUtils
import app.loaders.EmailLoader
import app.loaders.ModeLoader
import app.loaders.ShareLoader
import app.community.StringPair
import app.community.UserSyncer
import app.feed.ui.StatusViews
import java.util.Calendar
import app.taskloader.Loader
import loader2.LoaderCallbacks

/**
 * Holds only target and kind; everything it changes lives on the target screen, the objects
 * reachable from it, or the loaders it builds. Any kind code not matched in the loader switches,
 * such as 4, 5 or 7, falls to the recap activity branch.
 */
class FragmentCallbackHolder(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : LoaderCallbacks,
    ItemActionListener,
    ConsentCallbacks2,
    ViewActionListener {

    /**
     * Always opens record settings, whereas the item callbacks go through openSettings and may
     * open a child's profile settings instead.
     */
    override fun onPrimaryAction(view: View) {
        SettingsFragment2.openRecordSettings(target as SettingsFragment2)
    }

    /**
     * Both item callbacks share openSettings; child must be a Child or null, or the cast throws.
     */
    override fun onItemClick(view: View, child: Any?) {
        openSettings(child as Child?)
    }

    /** Opens the profile settings of a live child, otherwise falls back to the default settings screen. */
    fun openSettings(child: Child?) {
        val fragment = target as SettingsFragment2
        // Only a non-null child marked live gets its own profile settings screen; a null or
        // non-live child falls through to the record settings below.
        if (child != null && child.isLive) {
            val context = fragment.requireContext()
            val i = Intent(context, SettingsActivity::class.java)
            val bundle = SettingsActivity.buildDefaultArgs()
            val activeUserId = fragment.accountProfile.rowId
            // buildDefaultArgs may already carry a nested fragment-args bundle; it is reused if so
            // and created and attached otherwise, so the user id and child go inside
            // FRAGMENT_ARGS_KEY rather than at the top level of the extras.
            var subBundle = bundle.getBundle(SettingsActivity.FRAGMENT_ARGS_KEY)
            if (subBundle == null) {
                subBundle = Bundle()
                bundle.putBundle(SettingsActivity.FRAGMENT_ARGS_KEY, subBundle)
            }
            // The account profile's rowId is passed as the user local id, next to the child
            // parcel.
            subBundle.putLong(ProfileSettingsFragment.USER_LOCAL_ID_KEY, activeUserId)
            subBundle.putParcelable(ProfileSettingsFragment.CHILD_KEY, child)
            i.putExtras(bundle)
            fragment.startActivity(i)
            // Returning here keeps the record-settings fallback from also opening.
            return
        }
        SettingsFragment2.openRecordSettings(fragment)
    }

    override fun onBannerVisibilityChanged(shown: Boolean) {
        val fragment = target as PostalAddressCaptureFragment
        // The form is refreshed only when the saving flag actually changes, so repeated reports of
        // the same visibility cost nothing.
        if (fragment.isSavingAddress != shown) {
            fragment.isSavingAddress = shown
            fragment.updateFormEnabled()
        }
    }

    override fun onBannerStateChanged(state: ErrorResult) {
        val fragment = target as PostalAddressCaptureFragment
        val view = fragment.view
        // Shows the error message from the banner state in an action snackbar whose click is
        // handed back to this holder through a ViewClickDispatcher with code 21.
        StatusViews.createActionSnackbar(
            view, state.message, -2, 1, 2132019055,
            ViewClickDispatcher(this, 21)
        ).show()
    }

    override fun onSecondaryAction(view: View) {
        val fragment = target as SettingsFragment2
        // When there is no trying-to-conceive record, or it is not active, the secondary action
        // does nothing.
        val attempt = AccountProfile.loadTryingToConceive(fragment.accountProfile)
        if (attempt != null && attempt.active) {
            val context = fragment.requireContext()
            val i = Intent(context, SettingsActivity::class.java)
            // Settings type 3 is requested; because this bundle is new, getBundle below returns
            // null and the nested args bundle is always created here.
            val extras = Bundle(2)
            extras.putInt(SettingsActivity.TYPE_KEY, 3)
            val activeUserId = fragment.accountProfile.rowId
            var subBundle = extras.getBundle(SettingsActivity.FRAGMENT_ARGS_KEY)
            if (subBundle == null) {
                subBundle = Bundle()
                extras.putBundle(SettingsActivity.FRAGMENT_ARGS_KEY, subBundle)
            }
            // Unlike openSettings, the nested args use the SettingsFragment4 keys and carry the
            // attempt record instead of a child.
            subBundle.putLong(SettingsFragment4.USER_LOCAL_ID_KEY, activeUserId)
            subBundle.putParcelable(SettingsFragment4.RECORD_KEY, attempt)
            i.putExtras(extras)
            fragment.startActivity(i)
        }
    }

    /**
     * Plays one video entry full screen, tagged with the community group-detail placement and an
     * ad unit derived from the fragment's group.
     */
    override fun onItemAction(view: View, videoEntry: VideoEntry) {
        val extras = Bundle()
        VideoActivity.putSingleFeed(extras, videoEntry, false)
        val fragment = target as CommunityGroupDetailFragment
        VideoActivity.putPlacement("Community", "Group_detail", extras, "Inline_community")
        val context = fragment.context
        // The group's community ad unit; its content is user-generated, so the ad request carries
        // the "ugc" flag.
        val adExtras = Bundle()
        adExtras.putString("ugc", "1")
        VideoActivity.putAdUnit(extras, Ad.createCommunityUnitId(fragment.group), adExtras)
        val intent = Intent(context, VideoActivity::class.java)
        intent.putExtras(extras)
        fragment.startActivity(intent)
    }

    override fun onPreferenceCenterStateChanged(state: ConsentConfig) {
        val fragment = target as PostalAddressCaptureFragment
        // The consent config is stored on the fragment and pushed to the address presenter;
        // addressPresenter must already exist, or the !! throws NullPointerException.
        fragment.consentInfo = state
        fragment.addressPresenter!!.setConfig(state)
    }

    override fun onItemAction(view: View, child: Any?) {
        openSettings(child as Child?)
    }

    /**
     * Loader ids are checked per kind: some kinds return null for an unexpected id, while others
     * use require and throw IllegalArgumentException. Each branch's busy state is cleared by the
     * matching branch in onLoadFinished.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*>? {
        when (kind) {
            0 -> {
                val fragment = target as JournalHomeFragment
                // Progress is shown here and hidden again when loader 0 finishes.
                fragment.progressView.visibility = View.VISIBLE
                val context = fragment.requireContext()
                // args must be non-null and carry the account; the !! throws otherwise.
                val account = BundleUtils.getParcelableCompat(
                    args!!, IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                )
                require(id == 0) { "Unsupported loader id=$id" }
                return JournalModeLoader(context, account)
            }
            1 -> {
                // Builds a window of 30 whole days ending today. If today is day 30 of the year,
                // maxTime is the end of day 30 and minTime the start of day 1, because going back
                // 29 days and snapping to the start of day includes today.
                val calendar = Calendar.getInstance()
                CommonUtils.setToEndOfDay(calendar)
                val maxTime = calendar.timeInMillis
                calendar.add(Calendar.DAY_OF_YEAR, -29)
                CommonUtils.setToStartOfDay(calendar)
                val minTime = calendar.timeInMillis
                val filterState = FilterState()
                // Clears the flags of the first six projection indexes, then turns on flag 9 only,
                // so the loader returns that one entry type.
                for (typeId in ProviderUtils.PROJECTION_INDEXES.copyOf(6)) {
                    filterState.setFlag(typeId, false)
                }
                filterState.setFlag(9, true)
                val fragment = target as JournalSymptomsFragment
                val context = fragment.requireContext()
                // The fragment's recordId selects whose entries are loaded over the window.
                val state = fragment.recordId
                return ActivityListLoader2.create(
                    context,
                    JournalMerged.CONTENT_URI, state, -1L,
                    minTime, maxTime, 1, 1, filterState, Int.MAX_VALUE
                )
            }
            2 -> {
                // Kind 2 loads the tracker user's children only for id 0; any other id gets no
                // loader.
                if (id == 0) {
                    val activity = target as TrackerActivity
                    val userId = activity.userLocalId
                    // The user id is bound to the single ? in the mUserId selection.
                    val selectionArgs = arrayOf(userId.toString())
                    return ChildListLoader(
                        activity,
                        userId, "mUserId=?", selectionArgs
                    )
                }
                return null
            }
            3 -> {
                if (id == 0) {
                    val fragment = target as BabySizeComparisonLegacyFragment
                    // progressView must be non-null here; it is hidden again when loader 0
                    // finishes.
                    fragment.progressView!!.visibility = View.VISIBLE
                    return BabySizesLoader(
                        fragment.requireContext(),
                        args!!.getInt(IntentActions.EXTRA_WEEK),
                        args.getBoolean(BabySizeComparisonLegacyFragment.TWINS_ONLY_KEY),
                        false
                    )
                }
                return null
            }
            // Both community kinds answer only loader id 160 and read the user id from args; any
            // other id returns null.
            6 -> return if (id == 160) AuthorGuidLoader(
                (target as CommunitySearchMessagesFragment).requireContext(),
                args!!.getLong(IntentActions.EXTRA_USER_ID)
            ) else null
            8 -> return if (id == 160) ViewedItemsLoader(
                (target as CommunityDiscussionsFragment).requireContext(),
                args!!.getLong(IntentActions.EXTRA_USER_ID)
            ) else null
            9 -> {
                // The config is read before the id check, so args must be non-null even for an id
                // that ends up returning null.
                val vc = BundleUtils.getParcelableCompat(
                    args!!,
                    HomeFeedFragment.VIDEO_CONFIG_KEY, ArticleLink::class.java
                )
                // Ids 1 to 101 inclusive are accepted, the same range onLoadFinished handles for
                // this kind; a missing config also returns null.
                if (id >= 1 && id <= 101 && vc != null) {
                    val fragment = target as HomeFeedFragment
                    val context = fragment.requireContext()
                    val primaryPlacementId = vc.altText
                    val secondaryPlacementId = vc.enabled
                    val label = vc.label
                    val url = vc.url
                    return ShareLoader(
                        context, label, url,
                        primaryPlacementId, secondaryPlacementId
                    )
                }
                return null
            }
            10 -> {
                // Kind 10 only serves loader id 4.
                require(id == 4) { "No loader for id=$id" }
                return ModeLoader(
                    (target as SignupFragment).requireContext(),
                    2
                )
            }
            12 -> {
                val result = target as ReportLossFragment2
                // Ids 0 and 1 both send the same healing-mode change. Id 1 first marks the host
                // MemoryRecordFragment so it knows healing mode is being turned off; the host must
                // be that type, or the cast throws.
                if (id == 0 || id == 1) {
                    if (id == 1) {
                        (result.host as MemoryRecordFragment).willDisableHealingMode = true
                    }
                    // The form stays disabled until loader 0 finishes; the id 1 path in
                    // onLoadFinished does not re-enable it.
                    result.setFormEnabled(false)
                    val record = BundleUtils.getParcelableCompat(
                        args!!, ReportLossFragment2.EXTRA_RECORD,
                        MemoryRecord::class.java
                    )
                    val account = BundleUtils.getParcelableCompat(
                        args!!, IntentActions.EXTRA_ACCOUNT,
                        Account::class.java
                    )
                    // A missing healing type reaches the loader as -1.
                    val healingType = args.getInt(ReportLossFragment2.EXTRA_HEALING_TYPE, -1)
                    val cmdLoader = ChangeHealingModeLoader(
                        result.requireContext(), account,
                        record, healingType
                    )
                    // Both strings are set on the loader before it is returned; they are the same
                    // values that onLoadFinished later uses when it tracks the confirmed loss.
                    cmdLoader.guid = "Update_profile"
                    cmdLoader.itemType = "Report_Loss"
                    return cmdLoader
                }
                return null
            }
            14 -> {
                require(id == 0) { "Unsupported loader id=$id" }
                val fragment = target as RegistrationBabySizeComparisonFragment
                // The empty view is shown while the prefetch runs and hidden when loader 0
                // finishes.
                if (fragment.emptyView != null) fragment.emptyView!!.visibility = View.VISIBLE
                val context = fragment.requireContext()
                return PrefetchLoader(
                    context,
                    args!!.getInt(IntentActions.EXTRA_WEEK),
                    args.getBoolean("RegistrationBabySizeComparisonFragment.TWINS_ONLY"),
                    false
                )
            }
            15 -> {
                // Kind 15 only serves loader id 1.
                require(id == 1) { "No loader for id = $id" }
                val fragment = target as ResetPasswordEmailFragment
                if (fragment.callbacks != null) {
                    val state = fragment.callbacks!!.expandableState
                    // The host's expandable state is expanded and the email field disabled while
                    // the request runs; onLoadFinished reverses both.
                    state?.setExpanded(true)
                }
                if (fragment.emailField != null) fragment.emailField!!.isEnabled = false
                // The email is required; a missing EMAIL_KEY throws at the !!.
                val email = args!!.getString(ResetPasswordEmailFragment.EMAIL_KEY)!!
                return EmailLoader(fragment.requireContext(), email)
            }
            16 -> {
                // Kind 16 creates an EmailLoader for any id; onLoadFinished tells ids 1 and 2
                // apart only for tracking.
                val result = target as EnterCodeFragment2
                result.setBusy(true)
                val email = args!!.getString(EnterCodeFragment2.ACCOUNT_NAME_KEY)
                return EmailLoader(result.requireContext(), email)
            }
            18 -> {
                val fragment = target as ProfileEditFragment
                // Progress is shown here and hidden in onLoadFinished.
                ProfileEditFragment.showProgress(fragment, true)
                val command: ProfileUpdateRequest
                val account = BundleUtils.getParcelableCompat(
                    args!!, ProfileEditFragment.ACCOUNT_KEY,
                    Account::class.java
                )
                val arg = args!!.getString(ProfileEditFragment.VALUE_KEY)
                // The loader id selects the profile column to change: 1 first name, 2 last name, 3
                // birthdate. Each row is disabled only while the fragment's views are bound, and
                // any other id returns null.
                when (id) {
                    1 -> {
                        if (fragment.isBound) fragment.firstNameRow.isEnabled = false
                        command = ProfileUpdateRequest(account)
                        (command.secondary as ContentValues)
                            .put("FirstName", arg)
                    }
                    2 -> {
                        if (fragment.isBound) fragment.lastNameRow.isEnabled = false
                        command = ProfileUpdateRequest(account)
                        (command.secondary as ContentValues)
                            .put("LastName", arg)
                    }
                    3 -> {
                        if (fragment.isBound) fragment.birthdayRow.isEnabled = false
                        command = ProfileUpdateRequest(account)
                        // A null value is stored as Long.MIN_VALUE; any other value is parsed, so
                        // "1234" is stored as 1234L and text that is not a number throws
                        // NumberFormatException.
                        val birthDate = if (arg == null) {
                            Long.MIN_VALUE
                        } else arg.toLong()
                        (command.secondary as ContentValues)
                            .put("Birthdate", birthDate)
                    }
                    else -> return null
                }
                // The two tag strings ride on the request and are passed to the loader along with
                // the account and changed values.
                command.tertiary = "Update_profile"
                command.quaternary = "Settings"
                // The loader takes the request's four fields back out through casts, so they must
                // keep these types.
                val loader = AccountEmailUpdateLoader(
                    fragment.requireContext(),
                    command.primary as Account?,
                    command.secondary as ContentValues?,
                    command.tertiary as String?,
                    command.quaternary as String?
                )
                return loader
            }
            // Kind 19 runs the same per-user children query as kind 2, but for the profile
            // settings screen and its user id.
            19 -> if (id == 0) {
                val fragment = target as ProfileSettingsFragment
                val context = fragment.requireContext()
                val userId = fragment.userLocalId
                val selectionArgs = arrayOf(userId.toString())
                return ChildListLoader(
                    context, userId,
                    "mUserId=?", selectionArgs
                )
            } else return null
            21 -> {
                val result = target as KickNotificationFragment
                // initialized is set here and cleared in onLoadFinished. In both places the time
                // view and switch are refreshed from isEnabled(), and the time view is enabled
                // only when isEnabled() is false.
                if (!result.initialized) {
                    result.initialized = true
                    val enabled = !result.isEnabled()
                    result.timeView?.isEnabled = enabled
                    result.enableSwitch?.isEnabled = result.isToggleEnabled(enabled)
                }
                val context = result.requireContext()
                val account = BundleUtils.getParcelableCompat(
                    args!!, IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                )
                // This kind loads the journal mode under id 4, not the id 0 used by kinds 0 and
                // the recap branch.
                require(id == 4) { "Unsupported loader id=$id" }
                return JournalModeLoader(context, account)
            }
            22 -> {
                val fragment = target as AbstractAlarmFragment
                // The enabled state is set to true while the alarm query runs and back to false
                // when loader 0 finishes.
                fragment.setEnabledState(true)
                val userId = args!!.getLong(IntentActions.EXTRA_USER_ID)
                var selection: String? = null
                var selectionArgs: Array<String>? = null
                // With no URI in args, the default alarms table is queried and filtered by user
                // and alarm type, for example args ["42", "3"] for user 42 and type 3. A supplied
                // URI is queried with no selection.
                var uri = BundleUtils.getParcelableCompat(
                    args!!, AbstractAlarmFragment.URI_EXTRA,
                    Uri::class.java
                )
                if (uri == null) {
                    uri = NotificationAlarmsContract.CONTENT_URI
                    selectionArgs = arrayOf("$userId", "${fragment.getAlarmType()}")
                    selection = "user_id=? AND type=? "
                }
                // Only id 0 is accepted; any other id throws IllegalArgumentException.
                if (id != 0) throw IllegalArgumentException()
                return AlarmQueryLoader(fragment.requireContext(), uri!!, selection, selectionArgs)
            }
            else -> {
                // Any kind not listed above is treated as the pregnancy recap activity. The
                // loading state is updated only when accountLoaded flips from false to true, and
                // onLoadFinished flips it back.
                val activity = target as PregnancyRecap2Activity
                if (!activity.accountLoaded) {
                    activity.accountLoaded = true
                    activity.updateLoadingState()
                }
                val account = BundleUtils.getParcelableCompat(
                    args!!, IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                )
                require(id == 0) { "Unsupported loader id=$id" }
                // The loader's own target resolver (kind 2) is the one the recap needs.
                return JournalModeLoader(activity, account)
            }
        }
    }

    /**
     * data is cast per kind: kind 18 expects an Int result code and the others expect an Outcome,
     * except kind 1, which also accepts null. A different type makes the cast throw.
     */
    override fun onLoadFinished(
        loader: Loader<Any?>,
        data: Any?
    ) {
        when (kind) {
            0 -> {
                data as Outcome<*>
                // Only loader 0 is handled, and only while the fragment still has a host.
                if (loader.id == 0) {
                    val fragment = target as JournalHomeFragment
                    if (fragment.host != null) {
                        fragment.progressView.visibility = View.GONE
                        // An error destroys the loader but processing goes on; with no value, the
                        // response is null, so mode stays 0 and role stays ttc.
                        if (data.exception != null) {
                            NavigationUtils.destroyLoader(
                                loader2.LoaderManager.getInstance(fragment),
                                loader.id
                            )
                        }
                        val response = data.value as JournalModeResponse?
                        var modeTarget: Target? = null
                        var mode = 0
                        if (response != null) {
                            modeTarget = response.target
                            mode = response.mode
                        }
                        // Role example: a target with a child whose birth was reported gives baby,
                        // and one without gives preg. A target with no child and no ttc but with
                        // healing set gives healing; every other case keeps ttc.
                        var role = "ttc"
                        if (modeTarget != null) {
                            val child = modeTarget.child
                            if (child != null) {
                                role = if (child.hasReportedBirth) "baby" else "preg"
                            } else if (modeTarget.ttc == null && modeTarget.healing != null) {
                                role = "healing"
                            }
                        }
                        // The role is the section the journal home screen is tracked under; its
                        // screen view waits for it.
                        fragment.section = role
                        fragment.trackScreenIfVisible()
                        val adapter = fragment.adapter
                        if (adapter != null) {
                            // The list is rebuilt only when the mode or the target changes; !=
                            // compares the target with equals.
                            if (adapter.feedingType != mode || adapter.selectionListener != modeTarget) {
                                adapter.feedingType = mode
                                adapter.selectionListener = modeTarget
                                val oldItems = adapter.items as List<*>
                                val newItems =
                                    ArrayList<Any?>()
                                // Mode 0 leaves the new list empty, so the adapter is cleared.
                                when (adapter.feedingType) {
                                    0 -> {}
                                    else -> {
                                        // The list begins with one header key that carries the
                                        // feeding type and the target.
                                        newItems.add(
                                            FeedingItemKey(
                                                adapter.feedingType,
                                                adapter.selectionListener, 0
                                            )
                                        )
                                        // Quick links depend on the feeding type
                                        val quickLinks = when (adapter.feedingType) {
                                            // Feeding type 1 gets six quick links; types 2 to 4
                                            // get five, without 13, and any other type gets none.
                                            1 ->
                                                listOf(9, 10, 12, 13, 11, 14)
                                            2, 3, 4 ->
                                                listOf(9, 10, 12, 11, 14)
                                            else ->
                                                emptyList()
                                        }
                                        for (pos in quickLinks) {
                                            newItems.add(
                                                PositionItem(
                                                    1,
                                                    pos.toLong(), null
                                                )
                                            )
                                        }
                                        val numQuickLinks = quickLinks.size
                                        // Example: six links with viewMode 4 leave a remainder of
                                        // 2, so two padding cells of type 2 are added; five links
                                        // with viewMode 5 leave a remainder of 0 and add none.
                                        val remainder = numQuickLinks % adapter.viewMode
                                        if (remainder > 0) {
                                            // Pad the last row of the grid
                                            for (i in 0 until adapter.viewMode - remainder) {
                                                newItems.add(
                                                    PositionItem(
                                                        2,
                                                        i.toLong(), null
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                                // The new list is stored first, and then both lists are handed to
                                // submitLists.
                                adapter.items = newItems
                                adapter.submitLists(oldItems, newItems)
                            }
                        }
                    }
                }
            }
            1 -> {
                // A null outcome, an error or a null value all give an empty page list, so the
                // selection ends up empty.
                data as Outcome<*>?
                // The paged loader's CodedResult carries its outcome in a delegate, read through
                // the getters (its own fields stay null).
                val loadedItems = if (data != null &&
                    data.getException() == null && data.getValue() != null
                ) (data.getValue() as List<FeedPage>) else emptyList()
                // A LinkedHashSet drops repeats and keeps first-seen order; pages with symptoms
                // [3, 5] and [5, 7] give {3, 5, 7}.
                val selectedCheckBoxes = LinkedHashSet<Int>()
                for (feedPage in loadedItems) {
                    for (item in feedPage.items) {
                        if (item is JournalSymptomsEntry) {
                            for (symptom in item.symptoms) {
                                selectedCheckBoxes.add(symptom)
                            }
                        }
                    }
                }
                val fragment = target as JournalSymptomsFragment
                fragment.selectedIds = selectedCheckBoxes
                // The collected ids replace the fragment's selection before its adapter items are
                // rebuilt.
                JournalSymptomsFragment.updateAdapterItems(fragment)
            }
            2 -> {
                data as Outcome<*>
                val userId = (loader as ChildListLoader).userId
                val children = data.value as List<Child>?
                val fragment = target as TrackerActivity
                var currentTarget = fragment.target
                var result: Child? = null
                // With a null list, result stays null. If the activity has no target either, both
                // values are null and nothing changes; if it had a target, the null result goes on
                // to finish the activity.
                if (children != null) {
                    // When there is no target yet, a placeholder live child with the intent's
                    // child id is matched against the loaded list.
                    if (currentTarget == null) {
                        currentTarget = Child()
                        currentTarget.isLive = true
                        currentTarget.localId = fragment.childLocalId
                    }
                    result = UserSyncer.findMatch(
                        ChildrenMatcher::class.java, Child::class.java,
                        currentTarget, children.toTypedArray()
                    )
                }
                // Compared with equals; an equal match leaves the activity and its screens as they
                // are.
                if (result != currentTarget) {
                    fragment.target = result
                    if (result != null && result.isLive) {
                        val targetChildId = fragment.childLocalId
                        val resultChildId = result.localId
                        // When the match resolves to a different child id, the current intent's
                        // extras are rewritten with the new child and the activity is started
                        // again in place of this one, as FeedingActivity.restartWithChild does.
                        if (targetChildId != resultChildId) {
                            val userId2 = fragment.userLocalId
                            val trackerIntent = fragment.intent
                            // The activity's existing extras are reused, or a small new bundle is
                            // made when the intent has none.
                            val extras = trackerIntent.extras ?: Bundle(2)
                            TrackerIntentBuilder.putTimeRange(
                                extras,
                                userId2,
                                resultChildId
                            )
                            trackerIntent.putExtras(extras)
                            // The activity finishes and then starts again with the same intent,
                            // now holding the matched child's id.
                            fragment.finish()
                            fragment.startActivity(trackerIntent)
                        }
                        // The tracker screens with a view follow the new target child
                        // (FeedingTrackerFragment2 registers with updateObservers, the entry
                        // editors with fragmentTargets, while their view exists).
                        for (registered in fragment.updateObservers.observers +
                                fragment.fragmentTargets.observers) {
                            // Each registered observer must be a FragmentTarget, or the cast
                            // throws; screens of other types are skipped by the safe casts.
                            val screen = (registered as FragmentTarget).fragment
                            (screen as? FeedingTrackerFragment2)?.onTrackerUpdate(result)
                            // An entry editor's date and time buttons and its related content
                            // (the widgets' loaders) wait for the target child.
                            (screen as? AbstractFeedingFragment<*>)?.let {
                                it.setButtonsEnabled(true)
                                // Widgets are reloaded with false only on single-feeding screens,
                                // while buttons are re-enabled on all entry editors.
                                if (it.isSingleFeedingScreen) it.loadWidgets(result, false)
                            }
                        }
                    } else {
                        // A match that is null or not live closes the tracker.
                        fragment.finish()
                    }
                }
            }
            3 -> {
                data as Outcome<*>
                if (loader.id == 0) {
                    val fragment = target as BabySizeComparisonLegacyFragment
                    if (fragment.host != null) {
                        fragment.progressView!!.visibility = View.GONE
                        if (data.exception != null) {
                            NavigationUtils.destroyLoader(
                                loader2.LoaderManager.getInstance(fragment),
                                loader.id
                            )
                        }
                        val catalog = data.value as Catalog?
                        if (fragment.babySizes !== catalog) {
                            fragment.babySizes = catalog
                            var section: Section? = null
                            var tags: List<Tag>? = null
                            // A null catalog, or one with no sections, leaves section and tags
                            // null, which clears the adapter.
                            if (catalog != null && !catalog.sections.isEmpty()) {
                                section = catalog.sections[0]
                                tags = catalog.tags
                            }
                            val adapter = fragment.adapter!!
                            if (adapter.sourceData !== section ||
                                adapter.items !== tags
                            ) {
                                adapter.sourceData = section
                                adapter.items = tags
                                // The label map is rebuilt from the tags; when two tags share a
                                // label, the later one wins.
                                adapter.extras.clear()
                                if (tags != null) for (tag in tags) {
                                    adapter.extras[tag.label] = tag
                                }
                                adapter.filterItems()
                            }
                            fragment.updateCategoryHint()
                            // A saved position of -1 means none was saved, so the position is
                            // worked out from a category name.
                            var position = fragment.savedActivePosition
                            if (position == -1) {
                                // A pending focus category takes precedence over the selected one.
                                val title =
                                    if (TextUtils.isEmpty(fragment.focusCategoryType)) fragment.selectedCategoryType else fragment.focusCategoryType
                                position = BabySizeComparisonLegacyFragment.indexOfCategory(
                                    adapter, title
                                )
                                if (position > -1) {
                                    val ad = adapter
                                    if (ad.infiniteScroll) {
                                        // Map the index into the middle of the looping list
                                        val offset = ad.itemCount shr 1
                                        // Maps the index near the middle of the looping list. With
                                        // 1000 items, 7 categories and index 3, offset is 500 and
                                        // 500 % 7 is 3, giving 500; index 5 gives 502, and 502 % 7
                                        // is 5.
                                        position = offset - (offset % ad.displayItems.size - position)
                                    }
                                } else {
                                    // NO_POSITION is -1, so a missing category skips the scroll
                                    // below.
                                    position = RecyclerView.NO_POSITION
                                }
                                // The focus category is used once and then cleared.
                                fragment.focusCategoryType = null
                            }
                            if (position > -1) {
                                // The callback is told first, then the snap helper is pinned to
                                // the position, and the list jumps there and scrolls by one pixel
                                // horizontally.
                                fragment.scrollCallback.onActiveItemPositionChanged(position)
                                val scrollListener = fragment.scrollListener!!
                                scrollListener.snapHelper.pinnedPosition = position
                                val recyclerView = scrollListener.recyclerView
                                recyclerView.scrollToPosition(position)
                                recyclerView.smoothScrollBy(1, 0)
                            }
                        }
                    }
                }
            }
            6 -> {
                data as Outcome<*>
                if (loader.id == 160) {
                    val fragment = target as CommunitySearchMessagesFragment
                    // Results are applied only once the adapter exists, and the key set is stored
                    // on the fragment before the comparison.
                    if (fragment.adapter != null) {
                        val messageAdapter =
                            fragment.adapter as MessageListAdapter
                        val keySet = data.value as IdSetFilter?
                        fragment.reactionsState = keySet
                        // Compared with equals; the items are re-selected only when the id set
                        // changed.
                        if (messageAdapter.expandedIds != keySet) {
                            messageAdapter.expandedIds = keySet
                            messageAdapter.setSelected(messageAdapter.items)
                        }
                    }
                }
            }
            8 -> {
                data as Outcome<*>
                if (loader.id == 160) {
                    val viewCounters = data.value as ItemKeySet?
                    val ff = target as CommunityDiscussionsFragment
                    // The key set is stored even when there is no adapter yet; the adapter is
                    // updated only when its selector differs.
                    ff.followedTopics = viewCounters
                    val adapter = ff.adapter
                    if (adapter != null && adapter.selector != viewCounters) {
                        adapter.selector = viewCounters
                        adapter.setSelected(adapter.items)
                    }
                }
            }
            9 -> {
                data as Outcome<*>
                val loaderId = loader.id
                // Handles the same id range, 1 to 101, that onCreateLoader accepts.
                if (loaderId >= 1 && loaderId <= 101) {
                    val entry = data.value as VideoEntry?
                    val fragment = target as HomeFeedFragment
                    val adapter = fragment.adapter
                    if (adapter != null && entry != null) {
                        val oldDataSet = adapter.items
                        if (oldDataSet != null) {
                            var newDataSet: ArrayList<ContentEntry>? = null
                            // Only the first ContentSource at position 131073 whose link URL
                            // equals the entry's URL is swapped for the loaded entry, and the swap
                            // is made in a copy of the list. With no match, the adapter is left
                            // untouched.
                            for ((contentIndex, item) in oldDataSet.withIndex()) {
                                if (item is ContentSource) {
                                    if (item.position == 131073 &&
                                        item.link != null &&
                                        item.link.url == entry.url
                                    ) {
                                        newDataSet = ArrayList(oldDataSet)
                                        newDataSet.removeAt(contentIndex)
                                        newDataSet.add(contentIndex, entry)
                                        break
                                    }
                                }
                            }
                            if (newDataSet != null) {
                                fragment.adapter
                                    .setData(newDataSet, fragment.trackingHelper, fragment.sectionName)
                                // When the swapped entry is first in the list and the top item is
                                // fully visible, the list is scrolled to position 0.
                                if (newDataSet[0].equals(entry)) {
                                    val layoutManager = fragment.recyclerView
                                        .layoutManager as LinearLayoutManager?
                                    if (layoutManager != null &&
                                        layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                                    ) {
                                        layoutManager.scrollToPosition(0)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            10 -> {
                data as Outcome<*>
                val fragment = target as SignupFragment
                // An error destroys the loader; a success fills the state only when the layout is
                // shown and no state has been chosen yet.
                if (data.exception == null) {
                    val stateView = fragment.birthDateLayout
                    if (stateView != null && stateView.visibility == View.VISIBLE) {
                        val state = StateOfResidenceHelper.getStateName(stateView)
                        if (state == null || state.length == 0) {
                            val locality = data.value as StringPair
                            val callingCode = locality.first
                            // The state is set only for a locality whose second value is "US" and
                            // whose first value is non-empty; the form helper is then dismissed.
                            if ("US" == locality.second && callingCode != null && callingCode.length != 0) {
                                if (fragment.birthDateLayout != null) {
                                    StateOfResidenceHelper.setStateOfResidence(
                                        fragment.birthDateLayout,
                                        callingCode
                                    )
                                    if (fragment.formHelper != null) fragment.formHelper!!.onDismissed()
                                }
                            }
                        }
                    }
                } else {
                    NavigationUtils.destroyLoader(
                        loader2.LoaderManager.getInstance(fragment),
                        loader.id
                    )
                }
            }
            12 -> {
                data as Outcome<*>
                val id = loader.id
                val fragment = target as ReportLossFragment2
                // For id 0, the host receives the request record with the subtitle. The loader is
                // destroyed, the form is re-enabled and the confirmation event is tracked.
                if (id == 0) {
                    val memoryRecord = (loader as ChangeHealingModeLoader).request
                    val callbacks = fragment.host as MemoryRecordFragment
                    val screenName = fragment.getSubtitle()
                    callbacks.onRecordSelected(
                        memoryRecord,
                        screenName
                    )
                    NavigationUtils.destroyLoader(
                        loader2.LoaderManager.getInstance(fragment),
                        id
                    )
                    fragment.setFormEnabled(true)
                    val eventManager = fragment.tracker
                    eventManager.dispatchEvent(
                        null, "Confirm_loss_details",
                        eventManager.buildScreenParams("Healing", "Report_Loss")
                    )
                } else if (id == 1) {
                    // For id 1, the host is marked again and told the record was updated; this
                    // path neither destroys the loader nor re-enables the form.
                    val memoryCallback = fragment.host as MemoryRecordFragment
                    memoryCallback.willDisableHealingMode = true
                    val memoryRecord = (loader as ChangeHealingModeLoader).request
                    val screenName = fragment.getSubtitle()
                    memoryCallback.onRecordUpdated(memoryRecord, screenName)
                }
            }
            14 -> {
                data as Outcome<*>
                // Same flow as kind 3: only loader 0, only while hosted, and an error destroys the
                // loader but still applies whatever value there is.
                if (loader.id == 0) {
                    val fragment = target as RegistrationBabySizeComparisonFragment
                    if (fragment.host != null) {
                        if (fragment.emptyView != null) fragment.emptyView!!.visibility = View.GONE
                        if (data.exception != null) {
                            NavigationUtils.destroyLoader(
                                loader2.LoaderManager.getInstance(fragment),
                                loader.id
                            )
                        }
                        val catalog = data.value as Catalog?
                        var section: Section? = null
                        var tags: List<Tag>? = null
                        if (catalog != null) {
                            val categories = catalog.sections
                            if (!categories.isEmpty()) {
                                section = categories[0]
                                tags = catalog.tags
                            }
                        }
                        val adapter = fragment.adapter
                        if (adapter != null) {
                            // Reference comparison of the first section and the tag list; the
                            // adapter rebuilds only when either object changed.
                            if (adapter.selectedEntry !== section || adapter.sections !== tags) {
                                adapter.selectedEntry = section
                                adapter.sections = tags
                                adapter.sourceBlocks.clear()
                                if (section != null) {
                                    for (block in section.items) {
                                        // Enabled blocks are kept, and so is the block whose id
                                        // matches the adapter's current category even when it is
                                        // disabled.
                                        if (block.enabled || block.id == adapter.category) {
                                            adapter.sourceBlocks.add(block)
                                        }
                                    }
                                }
                                // Tags are indexed by label; a repeated label keeps the last tag.
                                adapter.entriesByKey.clear()
                                if (tags != null) {
                                    for (tag in tags) {
                                        adapter.entriesByKey[tag.label] = tag
                                    }
                                }
                                adapter.rebuildItems()
                            }
                        }
                    }
                }
            }
            15 -> {
                data as Outcome<*>
                val fragment = target as ResetPasswordEmailFragment
                if (fragment.callbacks != null) {
                    val state = fragment.callbacks!!.expandableState
                    state?.setExpanded(false)
                }
                if (fragment.emailField != null) fragment.emailField!!.isEnabled = true
                // Success is a TRUE value with no exception, or a 400 code whose command error
                // code is Int.MIN_VALUE or 9, because && binds tighter than ||.
                if (data.exception == null && java.lang.Boolean.TRUE == data.value || data.code == 400 &&
                        (data.commandErrorCode == Int.MIN_VALUE || data.commandErrorCode == 9)
                ) {
                    val listener = fragment.hostListener
                    if (listener != null) {
                        val activity = listener as ResetPasswordActivity
                        // Mode 3 and its footer are set before the back stack is popped and the
                        // verify-code screen is shown.
                        activity.state.mode = 3
                        activity.setFooterVisibility(3)
                        // Flag 1 is FragmentManager's inclusive pop, so the PASSWORD_ASSISTANCE
                        // entry itself is removed along with everything above it.
                        activity.supportFragmentManager.popBackStack(
                            ResetPasswordActivity.PASSWORD_ASSISTANCE, 1
                        )
                        activity.showFragment(ResetPasswordActivity.VERIFY_CODE)
                    }
                } else {
                    // On failure the message is shown and the loader destroyed, leaving the email
                    // field enabled for another try.
                    StatusViews.createSnackbar(fragment.requireView(), data.message!!, 0, 1).show()
                    NavigationUtils.destroyLoader(
                        loader2.LoaderManager.getInstance(fragment),
                        loader.id
                    )
                }
            }
            16 -> {
                data as Outcome<*>
                val fragment = target as EnterCodeFragment2
                fragment.setBusy(false)
                // An exception, a null value or false all count as failure and show the message in
                // a snackbar.
                if (data.exception != null || data.value == null || !(data.value as Boolean)) {
                    StatusViews.createSnackbar(fragment.requireView(), data.message, 0, 1).show()
                } else {
                    // Loader 1 tracks a sent code and loader 2 a resent one; other ids track
                    // nothing.
                    when (loader.id) {
                        1 -> {
                            val eventManager = fragment.tracker
                            eventManager.dispatchEvent(
                                null, "Verification_code_sent",
                                eventManager.buildScreenParams(fragment.description, "Enter_code")
                            )
                        }
                        2 -> {
                            val eventManager = fragment.tracker
                            eventManager.dispatchEvent(
                                null, "Verification_code_resend",
                                eventManager.buildScreenParams(fragment.description, "Enter_code")
                            )
                        }
                    }
                }
                // The loader is destroyed whether the call succeeded or failed.
                NavigationUtils.destroyLoader(
                    loader2.LoaderManager.getInstance(fragment),
                    loader.id
                )
            }
            18 -> {
                data as Int
                val id = loader.id
                val fragment = target as ProfileEditFragment
                // Nothing happens once the fragment has lost its host. A result code of 1 counts
                // as success; any other code shows a failure toast with that code.
                if (fragment.host != null) {
                    ProfileEditFragment.showProgress(fragment, false)
                    when (id) {
                        1 -> {
                            if (fragment.isBound) fragment.firstNameRow.isEnabled = true
                        }
                        2 -> {
                            if (fragment.isBound) fragment.lastNameRow.isEnabled = true
                        }
                        3 -> {
                            if (fragment.isBound) fragment.birthdayRow.isEnabled = true
                            // After a successful birthdate change, a stored birthday of
                            // -9223372036854775807L, one above Long.MIN_VALUE, tracks a clear. Any
                            // value other than Long.MIN_VALUE tracks a capture, and Long.MIN_VALUE
                            // tracks nothing.
                            if (data == 1) {
                                val birthDate = fragment.birthday
                                if (birthDate == -9223372036854775807L) {
                                    val eventManager = fragment.tracker
                                    eventManager.dispatchEvent(
                                        null, "User_birth_date_clear",
                                        eventManager.buildScreenParams("Update_profile", "Settings")
                                    )
                                } else if (birthDate != Long.MIN_VALUE) {
                                    val eventManager = fragment.tracker
                                    eventManager.dispatchEvent(
                                        null, "User_birth_date_capture",
                                        eventManager.buildScreenParams("Update_profile", "Settings")
                                    )
                                }
                            }
                        }
                        else -> return
                    }
                    // An unknown loader id returned earlier, so only ids 1 to 3 reach the toast
                    // and the destroy call.
                    if (data != 1) {
                        CommonUtils.showToastMessage(
                            fragment.requireContext(),
                            "User operation failed: $data"
                        )
                    }
                    NavigationUtils.destroyLoader(
                        loader2.LoaderManager.getInstance(fragment),
                        id
                    )
                }
            }
            19 -> {
                data as Outcome<*>
                val userId = (loader as ChildListLoader).userId
                val children = data.value as List<Child>?
                val fragment = target as ProfileSettingsFragment
                val oldChild = fragment.child
                // A null list clears the child; otherwise the child is re-matched against the
                // loaded list.
                if (children != null) {
                    val child = UserSyncer.findMatch(
                        ChildrenMatcher::class.java,
                        Child::class.java, oldChild, children.toTypedArray()
                    )
                    fragment.child = child
                } else {
                    fragment.child = null
                }
                // Compared with equals; listeners are sent a broadcast only when the child
                // changed.
                if (fragment.child != oldChild) {
                    fragment.localBroadcastManager.sendBroadcast(Intent(ProfileSettingsFragment.ACTION_CHILD_CHANGED_KEY))
                }
            }
            21 -> {
                data as Outcome<*>
                // Only loader 4 is handled, and only while the fragment has a host; an error
                // destroys the loader but still applies the value.
                if (loader.id == 4) {
                    val fragment = target as KickNotificationFragment
                    if (fragment.host != null) {
                        if (data.exception != null) {
                            NavigationUtils.destroyLoader(
                                loader2.LoaderManager.getInstance(fragment),
                                loader.id
                            )
                        }
                        val response = data.value as JournalModeResponse?
                        if (response != null) {
                            fragment.optInState = response.mode
                            fragment.childInfo = response.target
                        } else {
                            fragment.optInState = 0
                            fragment.childInfo = null
                        }
                        // Undoes what onCreateLoader set: the flag is cleared and the controls are
                        // refreshed from the newly loaded state.
                        if (fragment.initialized) {
                            fragment.initialized = false
                            val enabled = !fragment.isEnabled()
                            fragment.timeView?.isEnabled = enabled
                            fragment.enableSwitch?.isEnabled = fragment.isToggleEnabled(enabled)
                        }
                    }
                }
            }
            22 -> {
                data as Outcome<*>
                if (loader.id == 0) {
                    val fragment = target as AbstractAlarmFragment
                    // The enabled state set to true when the query started is set back to false.
                    fragment.setEnabledState(false)
                    val alarm = data.value as UserNotificationAlarm?
                    fragment.savedAlarm = alarm
                    if (alarm != null) {
                        val time = AlarmUtils.getAlarmTimeMillis(
                            alarm,
                            fragment.calendar
                        )
                        fragment.updateTimeText(time)
                    } else {
                        fragment.updateTimeText(fragment.getDefaultTime())
                    }
                    // The switch is checked, and the alarm group shown, only when an alarm exists
                    // and it is enabled; setCheckedQuietly sets the switch without a listener
                    // callback.
                    val enabled = fragment.hasAlarm() && fragment.savedAlarm!!.enabled
                    if (fragment.enableSwitch != null) fragment.enableSwitch!!.setCheckedQuietly(
                        enabled
                    )
                    if (fragment.alarmGroup != null) fragment.alarmGroup!!
                        .setVisibility(if (enabled) View.VISIBLE else View.GONE)
                }
            }
            else -> {
                data as Outcome<*>
                if (loader.id == 0) {
                    val activity = target as PregnancyRecap2Activity
                    // An error destroys the loader but still starts the entry loader, with a null
                    // child.
                    if (data.exception != null) {
                        NavigationUtils.destroyLoader(
                            loader2.LoaderManager.getInstance(activity),
                            loader.id
                        )
                    }
                    val bundleLoader = loader as JournalModeLoader
                    val recapResponse = data.value as JournalModeResponse?
                    val targetChild = if (recapResponse != null) {
                        recapResponse.target.child
                    } else {
                        null
                    }
                    // The entry loader gets the account the journal-mode loader was built with,
                    // the target child and the intent's data URI.
                    val requestSource = activity.intent.data
                    activity.initEntryLoader(
                        bundleLoader.account,
                        targetChild, requestSource
                    )
                    // Clears the flag set in onCreateLoader and updates the loading state once.
                    if (activity.accountLoaded) {
                        activity.accountLoaded = false
                        activity.updateLoadingState()
                    }
                }
            }
        }
    }

    /**
     * Nothing is released on reset; the screens keep the values last delivered to them.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {
    }
}
