package com.zennezo.ui.fragment

import app.adapter2.FeedAdapter2
import app.adapter2.FeedAdapter3
import app.adapter2.SectionItem
import android.accounts.Account
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import app.ui.widgets.EmailSuggestionListener
import androidx.core.os.bundleOf
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.community.CommandBatch
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.content.commands.UpdateCommand
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.CommonUtils
import app.helpers.getParcelableCompat
import app.loaders2.AccountEmailUpdateLoader
import app.loaders.AccountLoader2
import app.registry.RegistryFeedFragment
import app.alarm.settings.NotificationPreference
import com.zennezo.R
import app.alarm.settings.CommunityNotificationsFragment
import app.dialog2.BaseDialogFragment
import com.zennezo.utils.FeedState
import app.loaders.TypedLoader
import app.loaders.ListResultLoaderResult
import app.sync2.AccountUriUtils
import app.sync2.Users
import android.content.ContentProviderOperation
import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand
import com.zennezo.content.commands.ProviderBatchCommand
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import app.ads2.ConceptionAttempt
import app.consent3.ConsentCallbacks2
import app.consent4.ConsentConfig
import app.consent4.ErrorResult
import app.loaders.ModeLoader
import app.adapter2.LabelKey
import app.loaders.TypedLoader2
import app.loaders2.ChildListLoader
import app.loaders.PostalAddressLoader
import app.ads2.ContentWrapper
import app.loaders2.ChangeHealingModeLoader
import app.ads2.MemoryRecord
import app.consent.util.IntentActions
import app.feed.ui.StatusViews
import com.zennezo.utils.Outcome
import com.zennezo.utils.ConvertingCursorLoader
import app.sync2.NotificationAlarmsContract
import app.alarm.settings.JournalNotificationFragment
import android.util.SparseBooleanArray
import android.database.Cursor
import com.zennezo.utils.LoaderResponse
import app.account.AccountUtil
import app.ads2.ContentEntry
import app.loaders.FetchLoader
import app.tracking4.TrackingHelper
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.survey.GetCommunitySurveyLoader
import com.zennezo.ui.survey.Survey
import com.zennezo.ui.survey.Survey2
import com.zennezo.ui.video.DeepVideoActivity
import com.zennezo.ui.video.VideoActivity
import app.feed.model.ContentReaction
import app.feed.model.ContentReactions
import compat.BundleUtils
import app.tools.ToolsFragment
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import constants.Extras
import app.loaders2.IdSetFilter
import app.loaders2.AuthorGuidLoader
import app.loaders.VideoResolveLoader
import com.zennezo.net.loaders.DontSellInfoVisibilityLoader
import app.loaders.ParcelFetchLoader
import com.zennezo.net.loaders.DeepLinkWeeklyVideosEntry
import com.zennezo.net.loaders.WeeklyPlaylistLoader
import com.zennezo.ui.fragment.EmailPreferencesFragment
import app.stories.CarouselViewHolder
import app.feeding.list.ClickAndCheckListener
import views.ViewProvider
import java.util.Locale
import java.util.Objects

/**
 * One callback object serves many screens. type picks the branch, and each branch casts target to
 * a concrete class. A type/target pair that doesn't match throws ClassCastException the first time
 * it is used.
 */
@Suppress("UNCHECKED_CAST")
class MultiCallbacks(
    @JvmField val target: Any,
    @JvmField val type: Int,
) : LoaderManager.LoaderCallbacks<Any?>,
    ItemCallback,
    ViewProvider,
    EmailSuggestionListener,
    ClickAndCheckListener,
    ConsentCallbacks2 {

    /**
     * Kind 8 (LoginFragment): a sign-in is not started while the host's progress panel is open,
     * that is while an earlier request still runs.
     */
    fun isExpanded(): Boolean {
        val state = (target as LoginFragment).loadingController?.expandableState
        return state != null && state.isExpanded
    }

    override fun setTipVisible(visible: Boolean) {
    }

    override fun onTipDismissed() {
        val tracker = (target as SignupFragment).tracker
        tracker.dispatchEvent(null, "Skip_email_suggestion", tracker.buildScreenParams("Update_profile", "Change_email"))
    }

    /**
     * Kind 28 (RegistryFeedFragment's week card): a link in the card's text opens the way its
     * buttons do.
     */
    fun onNameClick(view: View, url: String?) {
        if (!url.isNullOrEmpty()) {
            RegistryFeedFragment.startLinkActivity(target as RegistryFeedFragment, url, null)
        }
    }

    fun setExpanded(expanded: Boolean) {
        (target as LoginFragment).loadingController?.expandableState?.setExpanded(expanded)
    }

    /**
     * Kind 20 (CommunityNotificationsFragment): the header's action and the permission dialog's
     * positive answer open the system notification settings of this app.
     */
    override fun onClick(view: View) {
        val context = view.context
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        val packageManager = context.packageManager
        // This only starts the settings screen when an activity resolves the intent. On devices
        // without one the click does nothing and throws no ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * Kind 20: a community notification switch (reply, comment, bookmarks) was toggled at adapter
     * position [position].
     */
    override fun onCheckedChanged(button: CompoundButton, position: Int, isChecked: Boolean) {
        val fragment = target as CommunityNotificationsFragment
        val adapter = fragment.adapter ?: return
        // Only switch rows (kind 2) carry a preference.
        if (adapter.getItemViewType(position) != 2) {
            return
        }
        val key = (adapter.rows[position].value as NotificationPreference).key
        val permissionState = fragment.oneTrustManager?.d as FeedState?
        // A missing permission state counts as not granted; one channel switched off is enough to
        // block enabling.
        val allGranted = permissionState != null && permissionState.enabled &&
            !permissionState.permissions.containsValue(false)
        when (key) {
            "reply", "comment", "bookmarks" -> {
                // The switch is reverted before the dialog is shown, so it only stays on once
                // notifications are allowed. The dialog's positive answer (request 36) opens the
                // system settings; the tag check keeps it from stacking.
                if (isChecked && !allGranted) {
                    button.isChecked = false
                    val childFragmentManager = fragment.childFragmentManager
                    if (childFragmentManager.findFragmentByTag(NOTIFICATIONS_DIALOG_TAG) == null) {
                        val context = fragment.requireContext()
                        val dialog = BaseDialogFragment()
                        dialog.arguments = Bundle().apply {
                            putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 36)
                            putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.dialog_title_settings_notifications))
                            putCharSequence(
                                BaseDialogFragment.DESCRIPTION_KEY,
                                context.getString(
                                    R.string.dialog_description_settings_notifications,
                                    context.getString(R.string.dialog_description_type_community),
                                ),
                            )
                            putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(R.string.action_notification_settings_no))
                            putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.action_notification_settings_settings))
                        }
                        dialog.show(childFragmentManager, NOTIFICATIONS_DIALOG_TAG)
                    }
                    return
                }
                // Only a signed-in account that may sync gets the change saved at once. Everyone
                // else goes through the account request below.
                if (fragment.presenter.authState.shouldSync(1)) {
                    fragment.saveNotificationSetting(CommunityNotificationsFragment.buildNotificationType(key, isChecked))
                    val tracker = fragment.tracker
                    val notificationType = when (key) {
                        "reply" -> {
                            tracker.trackOptInToggle(fragment, "community_reply", isChecked)
                            "Replies"
                        }
                        "comment" -> {
                            tracker.trackOptInToggle(fragment, "community_comment", isChecked)
                            "Comments"
                        }
                        else -> {
                            tracker.trackOptInToggle(fragment, "community_comment_on_bookmark", isChecked)
                            "Bookmark_comments"
                        }
                    }
                    val event = if (isChecked) "Push_comm_optin" else "Push_comm_optout"
                    val params = tracker.buildScreenParams("Update_profile", "Settings")
                    params["Notification_type"] = notificationType
                    tracker.dispatchEvent(null, event, params)
                    return
                }
                // The toggle is undone, and the wanted value travels in the request's args, so
                // the change is applied (onAuthResultReceived) once an account is there.
                button.isChecked = !isChecked
                val args = Bundle(2)
                args.putString(CommunityNotificationsFragment.NOTIFICATION_TYPE_EXTRA, key)
                args.putBoolean(CommunityNotificationsFragment.IS_CHECKED_EXTRA, isChecked)
                fragment.executeRequest(1, 0, args)
            }
        }
    }

    /**
     * Kind 11 (ReportBirthFragment): while the consents load, the progress shows and the inputs
     * wait for them. Only a real change redraws.
     */
    override fun onBannerVisibilityChanged(isShown: Boolean) {
        val fragment = target as ReportBirthFragment
        if (fragment.hasConsent == isShown) {
            fragment.hasConsent = !isShown
            fragment.setProgressVisible(isShown)
            fragment.updateInputsEnabled()
        }
    }

    /**
     * Kind 5 (TipDetailFragment's banner ads): a banner holder that binds joins the screen's ad
     * lifecycle registry, so it follows the screen's pause, resume and retries.
     */
    override fun onItemSelected(item: FragmentLifecycleListener) {
        (target as TipDetailFragment).requestActions.register(item)
    }

    /**
     * Kind 27 (the recap's CarouselViewHolder): the card's content is its story container, the
     * view the page's link and sync handling work on (as StoryViewHolder's wrapper).
     */
    override fun getView(): View = (target as CarouselViewHolder).container

    /**
     * Kind 11: the consents could not be loaded; the message stays until the retry action loads
     * them again.
     */
    override fun onBannerStateChanged(error: ErrorResult) {
        val fragment = target as ReportBirthFragment
        val view = fragment.view
        val retry = View.OnClickListener { fragment.childInfoCard?.onDismissed() }
        StatusViews.createActionSnackbar(view, error.message, -2, 1, 2132019055, retry).show()
    }

    override fun onSuggestionAccepted() {
        val fragment = target as SignupFragment
        val tracker = fragment.tracker
        tracker.dispatchEvent(null, "Suggested_email_tap", tracker.buildScreenParams("Initial_registration", "Additional_info"))
        fragment.tracker.trackEmailSuggestionAccept(fragment)
    }

    /** Kind 11: the consents to show with the form arrived. */
    override fun onPreferenceCenterStateChanged(config: ConsentConfig) {
        val fragment = target as ReportBirthFragment
        fragment.consentData = config
        fragment.consentController.setConfig(config)
        fragment.updateFormVisibility()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        val loader: Loader<*>? = when (type) {
            0 -> if (id == 0) {
                val fragment = target as CommunityFragment
                fragment.setLoadingState(true)
                val account = BundleUtils.getParcelable(args!!, CommunityFragment.ACCOUNT_KEY, Account::class.java)
                val path = args.getString(CommunityFragment.REDIRECT_URL_KEY).orEmpty()
                val forceAuth = args.getBoolean(CommunityFragment.FORCE_AUTHORIZE_KEY, false)
                // Mode 0 signs in (when forced or needed) and hands back the page to open.
                VideoResolveLoader(0, account, fragment.requireContext(), path, forceAuth)
            } else null

            1 -> {
                if (id != 1 || args == null) {
                    throw IllegalArgumentException()
                }
                val fragment = target as MessageReactionsFragment
                fragment.progressView?.visibility = View.VISIBLE
                val context = fragment.requireContext()
                val account = BundleUtils.getParcelable(args, MessageReactionsFragment.ACCOUNT_KEY, Account::class.java)
                val contentId = args.getString(MessageReactionsFragment.MESSAGE_ID_KEY)!!
                val reactionType = args.getInt(MessageReactionsFragment.REACTION_ID_KEY)
                ParcelFetchLoader(reactionType, account!!, context, contentId)
            }

            2 -> if (id == 1) {
                val context = (target as GroupDetailFragment).requireContext()
                val userId = args!!.getLong(Extras.EXTRA_USER_ID)
                AuthorGuidLoader(context, userId)
            } else null

            3 -> if (id == 167) {
                val context = (target as CommunityGroupDetailFragment).requireContext()
                val userId = args!!.getLong(Extras.EXTRA_USER_ID)
                AuthorGuidLoader(context, userId)
            } else null

            4 -> if (id == 0) {
                // HomeFeedFragment: the daily feed of its placement for the signed-in user, the
                // fragment's child and the profile's due (or birth) date.
                val fragment = target as HomeFeedFragment
                fragment.progressView.visibility = View.VISIBLE
                val context = fragment.requireContext()
                val profile = AccountUtil.getProfile(context)
                FetchLoader(context, fragment.feedMode, profile.getUserId(), fragment.childId, profile.getDueDate(), true)
            } else null

            7 -> {
                val fragment = target as EmailPreferencesFragment
                // The group shows its loading row and loses its retry flag before the id is
                // checked; showLoaderItems throws for an id other than 171 and 172.
                fragment.showLoaderItems(id, true)
                EmailPreferencesFragment.setCheckState(fragment, id, false)
                // Id 171 loads the account's newsletters and 172 the e-mail lists anyone can join.
                if (id != 171) {
                    val context = fragment.requireContext()
                    ModeLoader(context, 0)
                } else {
                    val context = fragment.requireContext()
                    val account = args!!.getParcelableCompat(EmailPreferencesFragment.ACCOUNT_ARG, Account::class.java)
                    TypedLoader2(context, account, 0)
                }
            }

            9 -> if (id == 0 || id == 1) {
                // Both ids change the record's healing mode (id 1 with type 4 turns it off); the
                // disable button stays off while one runs.
                val fragment = target as HealingDetailFragment
                fragment.setDisableButtonEnabled(false)
                if (id == 1) {
                    (fragment.host as MemoryRecordFragment).willDisableHealingMode = true
                }
                val record = args!!.getParcelableCompat(HealingDetailFragment.RECORD_EXTRA, MemoryRecord::class.java)
                val account = args.getParcelableCompat(IntentActions.ACCOUNT_EXTRA, Account::class.java)
                val healingType = args.getInt(HealingDetailFragment.HEALING_TYPE_EXTRA, -1)
                ChangeHealingModeLoader(fragment.requireContext(), account, record, healingType).apply {
                    guid = "Healing"
                    itemType = "My_Health_Detail"
                }
            } else null

            10 -> if (id == 2) {
                val fragment = target as PostalAddressCaptureFragment
                // The flag is set only on the false-to-true transition, so the form is refreshed
                // once per save.
                if (!fragment.isLoadingAddress) {
                    fragment.isLoadingAddress = true
                    fragment.updateFormEnabled()
                }
                val userData = args!!.getParcelableCompat(PostalAddressCaptureFragment.USER_DATA_KEY, ContentWrapper::class.java)
                // The flow's section names the address type's source; the entry point picks the
                // command's variant (registration or settings).
                PostalAddressLoader(fragment.requireContext(), userData, fragment.description, fragment.entryPoint)
            } else null

            12 -> {
                val account = args!!.getParcelableCompat(
                    "RegistrationSkinTonePickerFragment.ACCOUNT", Account::class.java
                )
                val value = args.getString("RegistrationSkinTonePickerFragment.VALUE")
                val values = ContentValues()
                // The loader keeps these values. onLoadFinished reads BodyToneId back from it for
                // tracking. mSyncStatusId 1 marks the user row for the next sync.
                values.put("mSyncStatusId", 1)
                values.put("BodyToneId", value)
                val context = (target as RegistrationSkinTonePickerFragment).requireContext()
                AccountEmailUpdateLoader(context, account!!, values, "Initial_registration", "Set_skintone")
            }

            13 -> {
                val fragment = target as UpdatePasswordFragment
                fragment.setLoading(true)
                // submitForm puts the account (from the reset state's account name) under
                // ACCOUNT_EXTRA, the typed user name and password, and the verified code.
                val account = args!!.getParcelableCompat(IntentActions.ACCOUNT_EXTRA, Account::class.java)
                val email = args.getString(UpdatePasswordFragment.USER_NAME_KEY)
                val password = args.getString(UpdatePasswordFragment.PASSWORD_KEY)
                val token = args.getString(UpdatePasswordFragment.CODE_KEY)
                val context = fragment.requireContext()
                AccountLoader2(context, account, password, email, token)
            }

            14 -> if (id == 0) {
                // SettingsFragment2's profile rows: the account's children. loadProfile has
                // already disabled the controls.
                val fragment = target as SettingsFragment2
                val userId = args!!.getLong(IntentActions.EXTRA_ACCOUNT_ROW_ID)
                val context = fragment.requireContext()
                // The arguments bind mUserId to the account's row id and IsActive to "1", so only
                // live children are listed.
                val selectionArgs = arrayOf(userId.toString(), 1.toString())
                ChildListLoader(context, userId, "mUserId=? AND IsActive=?", selectionArgs).apply {
                    sorted = true
                }
            } else null

            15 -> if (id == 0) {
                // SettingsHelpFragment: the rows shown only where the older help screen shows its
                // do-not-sell row (the same loader 0 without arguments, a Boolean for a row and the
                // view below it).
                DontSellInfoVisibilityLoader((target as SettingsHelpFragment).requireContext())
            } else null

            16 -> {
                if (id != 0) {
                    throw UnsupportedOperationException()
                }
                // SettingsFragment3's log-out: the button stays off while it runs.
                val fragment = target as SettingsFragment3
                fragment.logoutButton?.isEnabled = false
                val account = args!!.getParcelableCompat(IntentActions.EXTRA_ACCOUNT, Account::class.java)
                val context = fragment.requireContext()
                TypedLoader2(context, account!!, 2)
            }

            18 -> if (id == 0) {
                // AddTtcFormFragment's save: the new Trying To Conceive record (with the consents
                // given on the form) and, when it changed, the user's birthday, run as one batch.
                val fragment = target as AddTtcFormFragment
                if (!fragment.hasPendingRecord) {
                    fragment.hasPendingRecord = true
                    fragment.updateFormVisibility()
                }
                if (fragment.installationComplete) {
                    fragment.installationComplete = false
                    fragment.updateEnabledState()
                }
                val account = args!!.getParcelableCompat(IntentActions.ACCOUNT_KEY, Account::class.java)!!
                val record = args.getParcelableCompat(AddTtcFormFragment.RECORD_KEY, ConceptionAttempt::class.java)!!
                val recordCommand = ChangeTryingToConceiveModeCommand(account, record)
                recordCommand.consentSnapshot =
                    args.getParcelableCompat(AddTtcFormFragment.CONSENT_SNAPSHOT_KEY, ConsentSnapshot::class.java)
                // Long.MIN_VALUE means no birthday was picked; it is stored as no birthday.
                val birthday = args.getLong(AddTtcFormFragment.USER_BIRTHDAY_KEY, Long.MIN_VALUE)
                val batchLoader = TypedLoader(fragment.requireContext())
                val batch = batchLoader.payload as CommandBatch
                batch.collectResults = true
                // The record command stays first: onLoadFinished reads its result at index 0.
                // commandArgs runs parallel to commands, one null per command.
                batch.commands.add(recordCommand)
                batch.commandArgs.add(null)
                if (birthday != fragment.accountProfile.getBirthdate()) {
                    val values = ContentValues(2)
                    values.put("Birthdate", if (birthday == Long.MIN_VALUE) null else birthday)
                    values.put("mSyncStatusId", 1)
                    val operation = ContentProviderOperation
                        .newUpdate(AccountUriUtils.appendAccountParams(account, Users.CONTENT_URI))
                        .withValues(values)
                        .withSelection("Email=?", arrayOf(account.name))
                        .build()
                    batch.commands.add(ProviderBatchCommand("com.zennezo.provider", arrayOf(operation)).apply {
                        logTag = "UpdateUserBirthdateCommand"
                    })
                    batch.commandArgs.add(null)
                }
                batchLoader
            } else null

            19 -> {
                val helper = target as AccountLoaderTask
                // A null loader is returned when the id isn't the helper's or args are missing.
                if (id == helper.getLoaderId() && args != null) {
                    val account = BundleUtils.getParcelable(args, Extras.EXTRA_ACCOUNT, Account::class.java)
                    val surveyId = args.getString(GetCommunitySurveyLoader.EXTRA_GROUP_CATEGORY)
                    val version = args.getInt(GetCommunitySurveyLoader.EXTRA_PREGNANCY_WEEK)
                    val context = helper.getContext()
                    GetCommunitySurveyLoader(context, account!!, surveyId, version)
                } else null
            }

            22 -> {
                val week = args!!.getInt("WEEK")
                val account = BundleUtils.getParcelable(args, Extras.EXTRA_ACCOUNT, Account::class.java)
                val activity = target as DeepVideoActivity
                // The week's videos and the video article they belong to.
                WeeklyPlaylistLoader(activity, account, week)
            }

            21 -> {
                // JournalNotificationFragment: whether the user's reminders of the two journal
                // types (1 breastfeeding, 3 kicks) are on. The rows stay hidden while it loads.
                if (id != 0) {
                    throw IllegalArgumentException("Unsupported loader id=$id")
                }
                val fragment = target as JournalNotificationFragment
                fragment.setHoldersVisible(true)
                val userId = args!!.getLong(IntentActions.USER_ID_EXTRA)
                object : ConvertingCursorLoader(
                    fragment.requireContext(), NotificationAlarmsContract.CONTENT_URI,
                    arrayOf("type", "is_enabled"), "user_id=? AND type IN (?,?)",
                    arrayOf(userId.toString(), "1", "3"), null
                ) {
                    // A type counts as on when any of its alarms is enabled.
                    override fun convertCursor(cursor: Cursor): Any {
                        val enabled = SparseBooleanArray(2)
                        while (cursor.moveToNext()) {
                            if (cursor.getInt(1) != 0) {
                                enabled.put(cursor.getInt(0), true)
                            }
                        }
                        return enabled
                    }
                }
            }

            29 -> if (id == ToolsFragment.JOURNAL_MODE_LOADER_ID) {
                // ToolsFragment: the account's journal mode, which picks the journal tool's activities.
                val fragment = target as ToolsFragment
                val account = BundleUtils.getParcelable(args!!, IntentActions.EXTRA_ACCOUNT, Account::class.java)
                JournalModeLoader(fragment.requireContext(), account)
            } else null

            else -> throw IllegalArgumentException("No loader callbacks of kind $type")
        }
        // androidx's manager refuses a null loader; a kind and id without one fail here.
        return loader as Loader<Any?>
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (type) {
            0 -> {
                val result = data as Outcome<*>?
                val id = loader.id
                if (id == 0) {
                    val fragment = target as CommunityFragment
                    fragment.setLoadingState(false)
                    val webView = fragment.webView
                    // The result is only dereferenced while a WebView exists.
                    if (webView != null) {
                        webView.loadUrl(result!!.value as String?)
                    }
                    // Destroying the loader makes the next init start a new load instead of
                    // redelivering this result. That is skipped once the fragment is detached.
                    if (fragment.host != null) {
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                    }
                }
            }

            1 -> {
                val result = data as Outcome<*>?
                if (loader.id == 1) {
                    val fragment = target as MessageReactionsFragment
                    fragment.progressView?.visibility = View.GONE
                    if (result != null) {
                        val page = result.value as ContentReactions?
                        if (page != null) {
                            val reactions = page.reactions
                            val moreCount = page.remainingCount
                            val adapter = fragment.reactionAdapter!!
                            val items = adapter.items as ArrayList<SectionItem>
                            // Each delivery appends to the adapter's items. A null or empty
                            // reaction list becomes a single kind-0 placeholder, and kind 2
                            // carries the remaining count only when it is above 0.
                            if (reactions != null) {
                                if (reactions.isEmpty()) {
                                    items.add(SectionItem(0, null, 0))
                                } else {
                                    for (reaction in reactions) {
                                        items.add(SectionItem(1, reaction, 0))
                                    }
                                }
                                if (moreCount > 0) {
                                    items.add(SectionItem(2, null, moreCount))
                                }
                            } else {
                                items.add(SectionItem(0, null, 0))
                            }
                            adapter.notifyDataSetChanged()
                            val tabCount = Pair("tab_count_info", page.totalCount)
                            val tabPosition = Pair("tab_position", fragment.requireArguments().getInt("tab_position"))
                            com.bumptech.glide.c_2.E(bundleOf(tabCount, tabPosition), fragment, "tab_count")
                        }
                    }
                }
            }

            2 -> {
                val result = data as Outcome<*>?
                if (loader.id == 1) {
                    val adapter = (target as GroupDetailFragment).adapter
                    if (adapter != null) {
                        val feedAdapter = adapter
                        val interstitial = result!!.value as IdSetFilter?
                        if (!Objects.equals(feedAdapter.idFilter, interstitial)) {
                            feedAdapter.idFilter = interstitial
                            feedAdapter.setSelected(feedAdapter.items)
                        }
                    }
                }
            }

            3 -> {
                val result = data as Outcome<*>?
                if (loader.id == 167) {
                    val adapter = (target as CommunityGroupDetailFragment).adapter
                    if (adapter != null) {
                        val listAdapter = adapter
                        val interstitial = result!!.value as IdSetFilter?
                        if (!Objects.equals(listAdapter.adPolicy, interstitial)) {
                            listAdapter.adPolicy = interstitial
                            listAdapter.setSelected(listAdapter.items)
                        }
                    }
                }
            }

            4 -> {
                if (loader.id == 0) {
                    val fragment = target as HomeFeedFragment
                    // Results that arrive after the fragment is detached are dropped.
                    if (fragment.host != null) {
                        fragment.progressView.visibility = View.GONE
                        val outcome = data as Outcome<List<ContentEntry>>
                        if (outcome.exception == null) {
                            fragment.adapter.setData(outcome.value, fragment.trackingHelper, fragment.sectionName)
                        } else {
                            // On error the loader is destroyed, so the next init retries. The
                            // current list stays as it is.
                            LoaderManager.getInstance(fragment).destroyLoader(loader.id)
                        }
                    }
                }
            }

            7 -> {
                val result = data as Outcome<*>?
                val id = loader.id
                val loaded = result?.value
                val fragment = target as EmailPreferencesFragment
                if (loaded != null && result.exception == null) {
                    // Both loaders deliver one labelled group (code 1 newsletters, 0 lists).
                    EmailPreferencesFragment.setCheckState(fragment, id, false)
                    fragment.populateItems(loaded as List<LabelKey>)
                    EmailSubscriptionsCallbacks.attach(fragment)
                } else {
                    // The group is shown without its rows and the retry item is offered.
                    EmailPreferencesFragment.setCheckState(fragment, id, true)
                    fragment.showLoaderItems(id, false)
                    if (fragment.host != null) {
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                    }
                }
                // The options menu is refreshed after both success and failure.
                val activity = fragment.activity
                activity?.invalidateOptionsMenu()
            }

            9 -> {
                val id = loader.id
                val fragment = target as HealingDetailFragment
                val outcome = data as Outcome<*>?
                // The loader is destroyed for every id after delivery, so each request runs
                // again.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                val success = outcome != null && outcome.exception == null && outcome.value == true
                val host = fragment.host as MemoryRecordFragment
                if (id == 1) {
                    if (success) {
                        // Healing mode is off: the host shows the updated record.
                        host.onRecordUpdated((loader as ChangeHealingModeLoader).request, fragment.screenTactic)
                    } else {
                        host.willDisableHealingMode = false
                    }
                }
                if (!success) {
                    fragment.animateVisibility(false)
                }
                fragment.updateViewState()
            }

            10 -> {
                val result = data as Outcome<*>?
                val id = loader.id
                if (id == 2) {
                    val fragment = target as PostalAddressCaptureFragment
                    if (fragment.isLoadingAddress) {
                        fragment.isLoadingAddress = false
                        fragment.updateFormEnabled()
                    }
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                    // submitAddress wrote the edits into the session's user data after keeping a
                    // snapshot. On success the snapshot is dropped and the step ends; on failure
                    // the user data is put back from it and the message is shown.
                    if (true == result?.value) {
                        fragment.savedAddress = null
                        fragment.completeCapture(true)
                    } else {
                        fragment.restoreSavedAddress(fragment.getSessionHost()!!.userData)
                        CommonUtils.showToastMessage(fragment.requireContext(), result?.message)
                    }
                }
            }

            12 -> {
                // This loader delivers a number, not a LoaderResult. Only 1 counts as success.
                val resultCode = (data as Number).toInt()
                val id = loader.id
                val fragment = target as RegistrationSkinTonePickerFragment
                if (fragment.host != null) {
                    if (resultCode != 1) {
                        CommonUtils.showToast(2132018589, fragment.requireContext())
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                    } else {
                        val skinTone = (loader as AccountEmailUpdateLoader).values.getAsString("BodyToneId")!!
                        // The element id is the screen's label; the content names the chosen tone.
                        fragment.tracker.trackLinkClickSimple(
                            fragment,
                            "button",
                            String.format(Locale.US, "submit_%1\$s", TrackingHelper.sanitizeEventName(skinTone)),
                            "set_skintone",
                        )
                        // The loader is destroyed before the step is reported, so a re-created
                        // screen doesn't replay completion.
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                        fragment.tagResolver?.showMessage(fragment.tag)
                    }
                }
            }

            13 -> {
                val result = data as Outcome<*>?
                val fragment = target as UpdatePasswordFragment
                fragment.setLoading(false)
                // The loader is destroyed whatever the outcome, so a retry always runs a fresh
                // request.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
                val activity = fragment.host as ResetPasswordActivity
                if (result!!.exception == null && result.value != null) {
                    val account = result.value as Account?
                    fragment.account = account
                    if (account != null) {
                        val intent = Intent()
                        // These are the account manager's standard keys for the account name and
                        // type.
                        intent.putExtra("authAccount", account.name)
                        intent.putExtra("accountType", account.type)
                        intent.putExtra(ResetPasswordActivity.REQUEST_LOGIN, false)
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    }
                    // Tracking by mode still runs after finish() has been requested. Mode 2 is a
                    // password change, mode 1 completes a profile (its account is created here).
                    val mode = activity.state.mode
                    if (mode == 2) {
                        val tracker = fragment.tracker
                        tracker.dispatchEvent(null, "Update_password", tracker.buildScreenParams("Update_profile", "Update_password"))
                    } else if (mode == 1) {
                        val tracker = fragment.tracker
                        tracker.dispatchEvent(null, "Create_account", tracker.buildScreenParams(fragment.description, fragment.subtitle))
                    }
                } else {
                    val code = result.code
                    val message = result.message
                    val resetLoader = loader as AccountLoader2
                    when (code) {
                        // Code 1 ends the flow with a request to sign in again instead of an error
                        // message.
                        1 -> {
                            val intent = Intent()
                            intent.putExtra(ResetPasswordActivity.REQUEST_LOGIN, true)
                            activity.setResult(Activity.RESULT_OK, intent)
                            activity.finish()
                        }

                        // The password was refused: the message goes under the password field.
                        2 -> {
                            fragment.passwordLayout.requestFocus()
                            fragment.passwordLayout.setError(message)
                            fragment.passwordLayout.setHintTextAppearance(2132084201)
                        }

                        // The code was refused or expired: e-mail and token are kept in the
                        // activity state while the verification code is cleared, and the flow goes
                        // back to (not past) the code entry step, to enter it again.
                        12, 13 -> {
                            val state = activity.state
                            state.email = resetLoader.username
                            state.token = resetLoader.token
                            CommonUtils.showToastMessage(fragment.requireContext(), message)
                            state.code = null
                            state.codeVerified = false
                            activity.supportFragmentManager.popBackStack(ResetPasswordActivity.VERIFY_CODE, 0)
                        }

                        // No account for that e-mail: the flow restarts as profile completion
                        // (mode 1) from its first step, the e-mail entry.
                        22 -> {
                            activity.state.mode = 1
                            activity.setFooterVisibility(1)
                            val tag = ResetPasswordActivity.GET_CODE
                            activity.supportFragmentManager.popBackStackImmediate(tag, 1)
                            activity.showFragment(tag)
                        }

                        else -> StatusViews.createSnackbar(fragment.requireView(), message, 0, 1).show()
                    }
                }
            }

            14 -> {
                val result = data as Outcome<*>?
                if (loader.id == 0) {
                    val fragment = target as SettingsFragment2
                    fragment.setControlsEnabled(false)
                    fragment.bindItems(result?.value as List<*>?)
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
                }
            }

            15 -> {
                val enabled = data as Boolean?
                val fragment = target as SettingsHelpFragment
                val popupView = fragment.helpButton
                if (popupView != null) {
                    // A null result counts as disabled.
                    val visibility = if (true == enabled) View.VISIBLE else View.GONE
                    popupView.visibility = visibility
                    fragment.contactButton?.visibility = visibility
                }
            }

            16 -> {
                val result = data as Outcome<*>
                val success = result.exception == null
                val fragment = target as SettingsFragment3
                // The button is only re-enabled on failure. Success leaves it disabled while the
                // startup screen opens.
                fragment.logoutButton?.isEnabled = !success
                // Nothing is launched when the fragment has already been detached.
                if (success && fragment.host != null) {
                    val intent = Intent(fragment.context, StartupActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    fragment.startActivity(intent)
                }
            }

            18 -> {
                val result = data as Outcome<*>?
                val succeeded = result != null && result.exception == null && true == result.value
                val id = loader.id
                val fragment = target as AddTtcFormFragment
                if (id == 0 && succeeded) {
                    val batch = (loader as TypedLoader).payload as CommandBatch
                    val results = (result as ListResultLoaderResult).items
                    val command = batch.commands.first as ChangeTryingToConceiveModeCommand
                    val stored = results?.getOrNull(0)?.getParcelableCompat(
                        ChangeTryingToConceiveModeCommand.TRYING_TO_CONCEIVE_ENTRY_EXTRA, ConceptionAttempt::class.java
                    ) ?: command.conceptionAttempt
                    // A second command means the birthday was saved too: Long.MIN_VALUE + 1 is
                    // tracked as a cleared date and Long.MIN_VALUE as no date.
                    if (batch.commands.size > 1) {
                        val birthdate = fragment.birthday
                        val tracker = fragment.tracker
                        if (birthdate == -9223372036854775807L) {
                            tracker.dispatchEvent(null, "User_birth_date_clear", tracker.buildScreenParams("Update_profile", "Settings"))
                        } else if (birthdate != Long.MIN_VALUE) {
                            tracker.dispatchEvent(null, "User_birth_date_capture", tracker.buildScreenParams("Update_profile", "Settings"))
                        }
                    }
                    val tracker = fragment.tracker
                    val conceptionType = TrackingHelper.getConceptionType(stored.conceptionType)
                    tracker.dispatchEvent(null, "Add_ttc_feed", tracker.buildConceptionParams("Update_profile", "Settings", conceptionType))
                    val params = tracker.buildConceptionParams("Update_profile", "Settings", conceptionType)
                    TrackingHelper.putIfNotEmpty("Initial_place", fragment.initialPlace, params)
                    tracker.dispatchEvent(null, "Add_ttc", params)
                    // The settings host shows the saved record.
                    fragment.profileCallback.onItemUpdated(stored)
                }
                // This cleanup runs for every loader id and on failure too, so the pending and
                // enabled flags are always reset.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                if (!succeeded) {
                    CommonUtils.showToastMessage(fragment.requireContext(), "Operation failed")
                }
                if (fragment.hasPendingRecord) {
                    fragment.hasPendingRecord = false
                    fragment.updateFormVisibility()
                }
                if (!fragment.installationComplete) {
                    fragment.installationComplete = true
                    fragment.updateEnabledState()
                }
            }

            19 -> {
                val result = data as LoaderResponse<*>?
                val id = loader.id
                val helper = target as AccountLoaderTask
                if (id == helper.getLoaderId()) {
                    // On error the loader is destroyed so the survey can be requested again.
                    if (result!!.exception != null) {
                        LoaderUtils.destroyLoader(helper.getLoaderManager(), loader.id)
                    } else {
                        val survey = result.data as GetCommunitySurveyLoader.Response?
                        if (survey != null) {
                            val surveyId = survey.surveyId
                            // An id of -1 means there is no survey, so details are not loaded.
                            if (surveyId != -1L) {
                                val detailsHelper = SurveyCardLoader(helper)
                                val account = helper.account
                                val reload = helper.isSyncing
                                val bundle = Bundle(2)
                                bundle.putParcelable(Extras.EXTRA_ACCOUNT, account)
                                bundle.putLong(GetCommunitySurveyLoader.FirstQuestionTitleLoaderHelper.EXTRA_SURVEY_ID, surveyId)
                                detailsHelper.load(bundle, reload)
                            }
                        }
                    }
                }
            }

            22 -> {
                val videoResult = (data as LoaderResponse<DeepLinkWeeklyVideosEntry>).data
                val activity = target as DeepVideoActivity
                if (videoResult != null) {
                    val videos = videoResult.videos
                    if (videos != null && !videos.isEmpty()) {
                        val intent = Intent(activity, VideoActivity::class.java)
                        val extras = activity.intent.extras
                        val bundle = Bundle()
                        // Incoming extras are copied first, so the video screen receives
                        // everything this activity was started with.
                        if (extras != null) {
                            bundle.putAll(extras)
                        }
                        VideoActivity.putVideos(bundle, 0, ArrayList(videos))
                        // The section is where the link came from (the intent's source extra).
                        VideoActivity.putTracking(activity.intent.getStringExtra(Extras.EXTRA_SOURCE), "Video", bundle, "Video_notification")
                        var adUnitId: String? = null
                        val adExtras: Bundle?
                        if (extras != null) {
                            adUnitId = extras.getString(VideoActivity.EXTRA_AD_UNIT_ID)
                            adExtras = extras.getBundle(VideoActivity.EXTRA_AD_EXTRAS)
                        } else {
                            adExtras = null
                        }
                        // An empty or missing ad unit falls back to one built from the article.
                        // Article-based ad extras are used only when none were passed and an
                        // article exists.
                        val empty = TextUtils.isEmpty(adUnitId)
                        val article = videoResult.videoArticle
                        VideoActivity.putAdParams(
                            bundle,
                            if (empty) Ad.createNativeArticlesUnitId(article) else adUnitId,
                            if (adExtras == null && article != null) AdManager.buildNativeArticleAdExtras(article) else adExtras
                        )
                        intent.putExtras(bundle)
                        activity.startActivity(intent)
                    }
                }
                // The activity always finishes, and it does so without opening anything when no
                // videos came back.
                activity.finish()
            }

            21 -> {
                if (loader.id == 0) {
                    val fragment = target as JournalNotificationFragment
                    val enabled = (data as Outcome<*>?)?.value as SparseBooleanArray?
                    val holders = fragment.holders
                    for (i in 0 until holders.size()) {
                        val holder = holders.valueAt(i)
                        val alarmType = holders.keyAt(i)
                        // A failed query shows every reminder as off.
                        val on = enabled != null && enabled.get(alarmType, false)
                        holder.alarmType = alarmType
                        holder.isChecked = on
                        holder.itemView.isEnabled = true
                    }
                    fragment.setHoldersVisible(false)
                }
            }

            29 -> {
                val fragment = target as ToolsFragment
                val result = data as Outcome<*>
                // A failed load is dropped; the journal tool keeps its empty activity list.
                if (result.exception != null) {
                    NavigationUtils.destroyLoader(fragment.obtainLoaderManager(), loader.id)
                    return
                }
                fragment.adapter?.run {
                    activityType = (result.value as JournalModeResponse).mode
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
    }

    override fun onEmailTipReady() {
        val fragment = target as SignupFragment
        val tracker = fragment.tracker
        tracker.dispatchEvent(null, "Suggested_email_found", tracker.buildScreenParams("Initial_registration", "Additional_info"))
        val snowplowTracker = fragment.tracker
        snowplowTracker.sendSnowplowEvent(
            "snowplow_email_typo",
            snowplowTracker.buildScreenParams("Initial_registration", "Additional_info"), null
        )
    }

    /** Kind 5: the holder was rebound to another ad and leaves the registry. */
    override fun onItemUpdated(item: FragmentLifecycleListener) {
        (target as TipDetailFragment).requestActions.unregister(item)
    }

    /**
     * Kind 6: the address was checked on request and no other spelling was suggested (or it is
     * the suggestion itself), so the tip card is no longer needed.
     */
    override fun onEmailCleared() {
        (target as SignupFragment).emailSuggestController?.tipView?.visibility = View.GONE
    }

    /**
     * Kind 19's second step, the group screen's survey card: loads the survey found for the group
     * on the helper's second loader id and, once its first question has a title, shows the card
     * (FeedAdapter3 puts a set survey among the posts; the screen clears it the same way after a
     * vote).
     */
    class SurveyCardLoader(@JvmField val task: AccountLoaderTask) :
        GetCommunitySurveyLoader.FirstQuestionTitleLoaderHelper(task.getContext(), task.getLoaderManager(), task.loaderId3) {

        override fun onSurveyFirstQuestionTitle(survey: Survey, firstQuestionTitle: String?) {
            val adapter = task.fragment.adapter ?: return
            adapter.survey = Survey2(survey, firstQuestionTitle!!)
            adapter.addAdIfEnabled()
        }
    }

    private companion object {
        /** The notification permission dialog of kind 20 (one at a time). */
        const val NOTIFICATIONS_DIALOG_TAG = "V7.O"
    }
}
