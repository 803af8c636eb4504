/*
 * Routes loader, consent and image callbacks for several unrelated screens through one object:
 * kind picks the branch, and target holds the fragment, activity, helper, Intent, String,
 * collection or consent provider that the branch casts to. For loaders, onCreateLoader builds the
 * loader from the Bundle arguments and often locks part of the screen first. onLoadFinished
 * unlocks it, binds the result and, in several kinds, destroys the finished loader. onSuccess and
 * onFailure keep consent setup state in the provider's shared counters and may clear and restart
 * setup, while p hands a picked image Uri to a compose layout. The kind must match the type of
 * target given at construction, or the first cast in a callback throws ClassCastException.
 */
package com.zennezo.ui.fragment

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.helpers.AppHelpers
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.zennezo.R
import com.zennezo.net.commands.MemoryRecordsMatcher
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.video.DeepVideoActivity
import com.zennezo.ui.video.VideoActivity
import com.zennezo.ui.view.ComposeMessageLayout
import consent.OneTrustProvider
import java.util.HashSet
import java.util.LinkedList
import java.util.Objects
import app.consent.util.IntentActions as Extras
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.ads2.Child
import app.community.UserSyncer
import app.loaders2.ChildUpdateLoaderBase
import app.loaders2.ChildUpsertLoader
import app.loaders2.ConceptionAttemptLoader
import app.loaders.AccountItemLoader
import app.loaders.TimedAccountLoader
import app.ads2.NotificationSettings
import app.alarm.settings.CommunityNotificationsFragment
import com.zennezo.utils.FeedState
import app.ads2.ConceptionAttempt
import app.helpers.getParcelableCompat
import app.consent.util.IntentActions
import app.feed.ui.StatusViews
import app.loaders2.MemoryRecordListLoader
import app.loaders2.SyncResult2
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import com.zennezo.utils.Outcome
import app.log.CrashLog
import com.zennezo.net.loaders.PlaylistHolder
import com.zennezo.net.loaders.VideoResolverLoader
import com.zennezo.utils.LoaderResponse
import com.zennezo.utils.CommonUtils
import com.zennezo.net.loaders.ChangeAvatarLoader
import app.ads2.MemoryRecord
import org.chromium.net.c_2
import org.json.JSONException
import org.json.JSONObject

/**
 * Every callback switches on kind, so one class serves loaders, the consent setup callbacks and
 * the c_2 interface; which of them a given instance answers depends on the kind it was built with.
 */
class FragmentCallbacks : LoaderManager.LoaderCallbacks<Any>,
    c_2,
    OTCallback {

    /**
     * Fixed for the object's life; a kind with no branch in a callback makes onCreateLoader throw
     * IllegalArgumentException and makes onLoadFinished do nothing.
     */
    @JvmField
    val kind: Int

    /**
     * Its null initializer runs before any constructor body, so the values assigned in the
     * constructors below are kept.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so this form suits only kinds whose callbacks never cast target.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * The caller must pass the object the kind's branch casts to, for example a TtcDetailFragment
     * for kind 3.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    // Kind 12 keeps the feed commands' item rules, any other kind an empty set.
    constructor(kind: Int) {
        this.kind = kind
        // For kind 12, target and rules point at the same list, so each addRule call also grows
        // target.
        if (kind == 12) {
            rules = LinkedList()
            target = rules
        } else {
            target = HashSet<Any>()
        }
    }

    /**
     * Kind 12: the rules in the order they were added; each must accept an item to keep it. Null
     * for the other kinds.
     */
    @JvmField
    var rules: LinkedList<Any>? = null

    /**
     * A null from createLoader fails this non-null cast, so an id the kind does not handle ends in
     * an exception here rather than a missing loader.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        return createLoader(id, args) as Loader<Any>
    }

    /**
     * Known kinds return null for ids they do not list and fall to the final return, while unknown
     * kinds throw before reaching it.
     */
    private fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        when (kind) {
            0 -> {
                // SettingsFragment2
                if (id == 1) {
                    val fragment = target as SettingsFragment2
                    fragment.setListEnabled(true)
                    // The three placeholders take the user id and 1 twice, so only records of this
                    // user that are both reported and enabled are listed.
                    val userId = args!!.getLong(Extras.EXTRA_ACCOUNT_ROW_ID)
                    return MemoryRecordListLoader(
                        fragment.requireContext(), userId,
                        "user_id=? AND is_user_memory_reported=? AND is_memory_enabled=?",
                        arrayOf(userId.toString(), 1.toString(), 1.toString())
                    ).apply { sorted = true }
                }
            }

            1 -> {
                // ProfileEditFragment
                if (id == 0) {

                    val fragment = target as ProfileEditFragment
                    // Paired with showProgress(fragment, false) in onLoadFinished, which runs only
                    // while the fragment still has a host.
                    ProfileEditFragment.showProgress(fragment, true)
                    // The avatar buttons (shown in edit mode, with sync on) stay disabled until
                    // onLoadFinished re-enables them for loader 0.
                    if (fragment.presenter.authState.shouldSync(1)) {
                        fragment.removeAvatarView.isEnabled = false
                        fragment.changeAvatarView.isEnabled = false
                    }
                    // The Bundle must be non-null; a missing account comes back as null and is
                    // passed to the loader as it is.
                    val account = AppHelpers.getParcelableCompat(
                        args!!,
                        ProfileEditFragment.ACCOUNT_KEY,
                        Account::class.java
                    )
                    // No new image: the avatar is removed.
                    return ChangeAvatarLoader(fragment.requireActivity(), account, null, null)
                }
            }

            2 -> {
                // MemoryRecordFragment
                if (id == 0) {
                    val mrf = target as MemoryRecordFragment
                    val userId = mrf.userLocalId
                    // Unlike kind 0, this selection takes every record of the user and leaves the
                    // loader's sort setting alone.
                    return MemoryRecordListLoader(
                        mrf.requireContext(),
                        userId,
                        "user_id=?",
                        arrayOf(userId.toString())
                    )
                }
            }

            3 -> {
                // TtcDetailFragment: ids 0 (start month), 1 (conception type) and 2 (the record
                // turned off) each save the changed copy of the record. The controls stay off
                // until the result arrives.
                if (id == 0 || id == 1 || id == 2) {
                    val ttcdf = target as TtcDetailFragment
                    // The controls come back on in onLoadFinished for any id, after the loader is
                    // destroyed.
                    ttcdf.setControlsEnabled(false)
                    val record = args!!.getParcelableCompat(TtcDetailFragment.RECORD_KEY, ConceptionAttempt::class.java)
                    val account = args.getParcelableCompat(IntentActions.EXTRA_ACCOUNT, Account::class.java)
                    return ConceptionAttemptLoader(ttcdf.requireContext(), account, record)
                }
            }

            5 -> {
                // CommunityNotificationsFragment: loader 0 reads the account's community
                // notification settings, loader 1 saves one changed setting.
                val fragment = target as CommunityNotificationsFragment
                // Both ids read the account and user id before the id is checked, so args must be
                // non-null even for an id that then returns null.
                val account = args!!.getParcelableCompat(CommunityNotificationsFragment.ACCOUNT_EXTRA, Account::class.java)
                // getLong returns 0 when the user id is missing.
                val userId = args.getLong(CommunityNotificationsFragment.USER_ID_EXTRA)
                when (id) {
                    0 ->
                        return AccountItemLoader(fragment.requireContext(), account, userId)
                    1 ->
                        return TimedAccountLoader(
                            fragment.requireContext(), account,
                            args.getParcelableCompat(CommunityNotificationsFragment.SETTINGS_EXTRA, NotificationSettings::class.java),
                            userId
                        )
                }
            }

            7 -> {
                // The provider and video id use !!, so a Bundle lacking either throws
                // NullPointerException; PLAYLIST_ID may be absent and is passed as null.
                val args = args!!
                val videoProviderId = args.getString("VIDEO_PROVIDER")!!
                val videoId = args.getString("VIDEO_ID")!!
                val deepLinkingActivity = target as DeepVideoActivity
                // The video's playlist and its place in it: the resolver's third value is the
                // playlist id its command reads. This version opens no article: EXTRA_OPEN_ARTICLE
                // goes unused.
                return VideoResolverLoader(deepLinkingActivity, videoProviderId, videoId, args.getString("PLAYLIST_ID"), true)
            }

            20 -> {
                // ChildUpdateLoaderBase: the child update or insert that startUpdate asked for. The
                // helper is told first, so it shows its progress while the loader runs.
                val helper = target as ChildUpdateLoaderBase
                // Called with the loader id before the loader exists, so the helper can tie its
                // state to that id.
                helper.onLoaderRemoved(id)
                val params = args!!
                return ChildUpsertLoader(
                    helper.context,
                    AppHelpers.getParcelableCompat(params, ChildUpdateLoaderBase.ACCOUNT_KEY, Account::class.java),
                    AppHelpers.getParcelableCompat(params, ChildUpdateLoaderBase.ORIGINAL_KEY, Child::class.java),
                    AppHelpers.getParcelableCompat(params, ChildUpdateLoaderBase.UPDATE_KEY, Child::class.java),
                    params.getString(ChildUpdateLoaderBase.SECTION_KEY),
                    params.getString(ChildUpdateLoaderBase.SCREEN_KEY)
                ).apply {
                    consentSnapshot = AppHelpers.getParcelableCompat(
                        params, ChildUpdateLoaderBase.CONSENT_SNAPSHOT_KEY, ConsentSnapshot::class.java
                    )
                    // -1 is the value used when the Bundle has no healing mode entry; a missing
                    // consent snapshot leaves consentSnapshot null.
                    healingMode = params.getInt(ChildUpdateLoaderBase.HEALING_MODE_KEY, -1)
                }
            }

            else -> throw IllegalArgumentException("No loader callbacks of kind $kind")
        }
        // Reached only by kinds 0, 1, 2, 3 and 5 when the id matches none of their branches.
        return null
    }

    /**
     * Each branch casts data to the result type its loader produces; kinds without a branch here
     * ignore the result.
     */
    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        when (kind) {
            0 -> {
                // SettingsFragment2
                (data as Outcome<*>).let { result ->
                    (target as SettingsFragment2).apply {
                        // Undoes the setListEnabled(true) made when the loader was created, then
                        // binds the list, which may be null.
                        setListEnabled(false)
                        bindList(result.value as List<*>?)
                    }
                }
            }

            1 -> {
                // ProfileEditFragment
                (data as LoaderResponse<*>).apply {
                    val id = loader.id
                    if (id == 0) {
                        val fragment = target as ProfileEditFragment
                        // A fragment without a host stops here, before any view is touched, and
                        // its loader is then left in place.
                        if (fragment.host == null) return
                        ProfileEditFragment.showProgress(fragment, false)
                        val settings = fragment.presenter.authState
                        if (settings.shouldSync(1)) {
                            fragment.removeAvatarView.isEnabled = true
                            fragment.changeAvatarView.isEnabled = true
                        }
                        val avatar: String?
                        if (getException() == null) {
                            avatar = getData() as String?
                        } else {
                            // On failure the avatar falls back to the stored URL for synced
                            // accounts, and is null otherwise.
                            CommonUtils.showLongToast(fragment.requireContext(), getMessage())
                            avatar = if (settings.shouldSync(1))
                                fragment.currentRequest.getString("uimg_avatar_url", null)
                            else
                                null
                        }

                        // The same name rule as after an avatar update: the screen name only
                        // when the account cannot be managed.
                        fragment.loadAvatar(
                            if (settings.canManage) null else settings.screenName,
                            avatar
                        )
                        // Destroying loader 0 keeps a later restart from delivering this same
                        // avatar result again.
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                    }
                }
            }

            2 -> {
                // MemoryRecordFragment
                val loaderData = data as Outcome<*>
                @Suppress("UNCHECKED_CAST")
                val records = loaderData.value as List<MemoryRecord>?
                val mrf = target as MemoryRecordFragment

                // In types 0 and 3 the current record is kept when no match is found. In any
                // other type the record becomes the match, or null when there is no match or the
                // list is null.
                val keepOldMrsData = mrf.type == 0 || mrf.type == 3
                val oldMrsData = mrf.record

                var newMrsData: MemoryRecord? = null
                // A null list skips matching, so newMrsData stays null unless the type keeps the
                // old record.
                if (records != null) {
                    newMrsData = UserSyncer.findMatch(
                        MemoryRecordsMatcher::class.java,
                        MemoryRecord::class.java,
                        oldMrsData,
                        records.toTypedArray()
                    )
                }
                // For example, with type 0 and no match the old record stays and no broadcast is
                // sent. With type 1, an old record and a null list, the record becomes null and
                // the change is broadcast.
                if (keepOldMrsData && newMrsData == null) {
                    newMrsData = oldMrsData
                }
                mrf.record = newMrsData

                // Check if data has been modified.
                if (!Objects.equals(newMrsData, oldMrsData)) {
                    // Objects.equals treats two nulls as equal, so going from no record to no
                    // record sends nothing.
                    mrf.broadcastManager.sendBroadcast(
                        Intent(
                            MemoryRecordFragment.ACTION_MEMORY_RECORD_CHANGED
                        )
                    )
                }
            }

            3 -> {
                // TtcDetailFragment
                val outcome = data as Outcome<*>?
                val isSuccess = outcome != null && outcome.exception == null
                val id = loader.id
                val ttcdf = target as TtcDetailFragment
                if (id == 0 || id == 1 || id == 2) {
                    // A failed save for id 2 skips the tracking event and shows the error snackbar
                    // like ids 0 and 1.
                    if (id == 2 && isSuccess) {
                        // The record is off: the host moves on when the stored record changes.
                        val tracking = (ttcdf as BaseFragment).getTracker()
                        tracking.dispatchEvent(null, "Ttc_disabled", tracking.buildScreenParams("Update_profile", "Settings"))
                    } else {
                        // The view is null once the fragment's view is gone, and then no snackbar
                        // is shown.
                        val v = ttcdf.view
                        if (v != null) {
                            StatusViews.showResultSnackbar(
                                v,
                                isSuccess,
                                if (isSuccess) R.string.notice_notifications_saved_successful
                                else R.string.notice_notifications_saved_error,
                                null
                            )
                        }
                    }
                }
                // Runs for every id, including ones outside 0 to 2, before the controls are
                // switched back on.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(ttcdf), id)
                ttcdf.setControlsEnabled(true)
            }

            5 -> {
                // CommunityNotificationsFragment
                val response = data as Outcome<*>
                val id = loader.id
                if (id == 0 || id == 1) {
                    // The loader's value may be null for either id; the list below is still
                    // rebuilt.
                    val settings = response.value as NotificationSettings?
                    val fragment = target as CommunityNotificationsFragment
                    // A save (id 1) without settings back failed: a toast says so. A load without
                    // settings only rebuilds the default rows.
                    if (id == 1 && settings == null) {
                        // Only a failed save shows this toast; a failed load shows nothing.
                        CommonUtils.showToast(2132018589, fragment.requireContext())
                    }
                    // The rows start from the defaults of buildNotificationTypes each time and are
                    // then overlaid with the server values.
                    val items = fragment.buildNotificationTypes()
                    if (settings != null) {
                        val state = fragment.oneTrustManager?.d as FeedState?
                        // allOn is true only when notifications are allowed and no channel is
                        // off. With no state known it is false, so rows with value 0 show as off.
                        val allOn = state != null && state.enabled && !state.permissions.containsValue(false)
                        // A row whose key is not reply, comment or bookmarks, or whose setting is
                        // null, keeps the enabled value from buildNotificationTypes.
                        for (item in items) {
                            when (item.key) {
                                "reply" -> settings.reply
                                "comment" -> settings.comment
                                "bookmarks" -> settings.bookmarks
                                else -> null
                            }?.let {
                                // 0 follows the channels (allOn), 1 turns the row off (the server
                                // keeps the choice inverted), any other value leaves it unknown.
                                item.enabled = if (it == 0) allOn else if (it == 1) false else null
                            }
                        }
                    }
                    // The rows are rebuilt only when the list differs, which avoids a needless
                    // full redraw.
                    val adapter = fragment.adapter
                    // With no adapter yet, the rebuilt items are dropped and only setItemChecked
                    // runs.
                    if (adapter != null && !Objects.equals(adapter.items, items)) {
                        adapter.items = items
                        adapter.rebuildRows()
                    }
                    // The loader id is passed as the item to uncheck, for both the load and the
                    // save.
                    fragment.setItemChecked(id, false)
                }
            }

            7 -> {
                (data as LoaderResponse<*>).let { listData ->
                    val activity = target as DeepVideoActivity
                    (listData.data as PlaylistHolder?)?.let { list ->
                        Bundle().also {
                            // The playlist is copied into a new ArrayList and stored with the
                            // holder's position.
                            VideoActivity.putPlaylist(it, list.position, ArrayList(list.playlist))
                            // The section is where the link came from (the intent's source extra).
                            VideoActivity.putTracking(
                                activity.intent.getStringExtra(IntentActions.EXTRA_SOURCE),
                                "Video",
                                it,
                                "Video_notification"
                            )
                            VideoActivity.putAdUnit(
                                it,
                                "/0000/ad_unit_placeholder",
                                null
                            )
                        }.let { args ->
                            val intent = Intent(activity, VideoActivity::class.java)
                            intent.putExtras(args)
                            // FLAG_ACTIVITY_FORWARD_RESULT passes the caller's pending result
                            // request on to VideoActivity, so its result goes back to whoever
                            // started this activity. Assigning flags replaces any flags set on the
                            // intent before.
                            if (activity.callingActivity != null) {
                                intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                            }
                            activity.startActivity(intent)
                        }
                    }
                    // The activity finishes whether or not a playlist was found, so a failed
                    // lookup closes it without opening the player.
                    activity.finish()
                }
            }

            20 -> {
                // The finished loader is dropped before the helper is told, so hasLoader reports
                // no pending request and a reattach does not deliver the result again.
                val helper = target as ChildUpdateLoaderBase
                // The helper's loader manager and this loader's id are used, so the loader is
                // destroyed even if the helper is already waiting on another id.
                helper.loaderManager.destroyLoader(loader.id)
                helper.onResult(loader as app.taskloader.Loader<*>, data as SyncResult2?)
            }

        }
    }

    /**
     * Every kind lands in an empty branch, so a reset leaves target and anything already bound
     * untouched.
     */
    override fun onLoaderReset(loader: Loader<Any>) {
        when (kind) {
            0, 1, 2, 3, 5, 20 -> {
            }
            7 -> {
            }
            else -> {
            }
        }
    }

    fun addRule(rule: Any) {
        // Only kind 12 sets rules, so calling this on any other kind throws NullPointerException.
        rules!!.add(rule)
    }

    companion object {
        /**
         * Changes the JSONObject passed in and returns its text; for example, relatedFile "a" adds
         * relatedFile "a" and onclick "play", and a null relatedFile adds only onclick.
         */
        @JvmStatic
        fun buildPlayJson(relatedFile: String?, json: JSONObject): String {
            try {
                if (relatedFile != null) {
                    json.put("relatedFile", relatedFile)
                }
                json.put("onclick", "play")
            } catch (e: JSONException) {
                // A JSONException is only printed, and whatever the object holds at that point is
                // still returned.
                e.printStackTrace()
            }
            return json.toString()
        }
    }

    fun startIntentIfResolvable(context: Context?) {
        // Resolving the Intent first means startActivity is called only when some activity can
        // handle it, so no ActivityNotFoundException is raised for a missing handler; a null
        // context does nothing.
        if (context != null && (target as Intent).resolveActivity(context.packageManager) != null
        ) {
            context.startActivity(target as Intent)
        }
    }

    /**
     * Reached after a plain first setup or after a restart made by onFailure; a non-zero retry
     * count tells the two apart.
     */
    override fun onSuccess(response: OTResponse) {
        (target as OneTrustProvider).let { consent ->
            val retries =
                consent.retryCount.get()
            // Read before the reset below, so the log still shows the error and count that the
            // recovery dealt with.
            val error =
                consent.lastError
            if (retries != 0) {
                CrashLog.logError(
                    "ConsentManager",
                    "Recover from error successful. Was: ${error.get()}. Retries=$retries"
                )
            }
            // Clearing both counters means the next failure starts a new recovery budget and is
            // not reported as a failed recovery.
            consent.retryCount.set(0)
            error.set(null)

            // The state is set before listeners are told, so an observer reading initState sees 1.
            consent.manager.initState.set(1)

            // Listeners are told on the manager's executor, with true on success and false in
            // onFailure.
            consent.manager.listeners.notifyObservers(consent.manager.executor, true)
        }
    }

    /**
     * The state becomes -1 and listeners hear false before any retry is tried, so they see the
     * failure even when a restart follows.
     */
    override fun onFailure(response: OTResponse) {
        (target as OneTrustProvider).let { consent ->
            consent.manager.initState.set(-1)
            consent.manager.listeners.notifyObservers(consent.manager.executor, false)

            // A non-zero count means this failure came from a restart that onFailure itself made.
            val retries = consent.retryCount.get()
            val error = consent.lastError
            if (retries != 0) {
                CrashLog.logError(
                    "ConsentManager",
                    "Fail to recover from error=${error.get()}. New error=$response. Retries=$retries"
                )
            }
            val msg = response.responseMessage
            // Only this error text leads to a restart. The count read then incremented goes 0 and
            // 1 for the two restarts, and the failure that reads 2 stops, so at most two restarts
            // follow one another before a success resets the count.
            if (msg.contains("ERROR_IDENTIFIER_MISMATCH")) {
                // Try to recover
                if (consent.retryCount.getAndIncrement() >= 2) {
                    // The count has already been raised to 3 when this is logged, and it stays
                    // raised until a later success clears it.
                    CrashLog.logError(
                        "ConsentManager",
                        "Skip recovering from error=$response. Too many retries."
                    )
                    return
                }
                // The state was set to -1 above; the compare-and-set lets only one caller move it
                // to 0 and restart, and a state changed in between leaves the restart undone.
                if (consent.manager.initState.compareAndSet(-1, 0)) {
                    CrashLog.logError(
                        "ConsentManager",
                        "Try to recover from error=$response"
                    )

                    error.set(response)
                    // The SDK's stored data is cleared before initialize runs again, and the
                    // response is kept in lastError for the logs of the next callback.
                    consent.oneTrustClient.clearOTSDKData()
                    consent.initialize()
                } else {
                    // The retry count was already raised before this branch, so a skipped restart
                    // still uses up one attempt.
                    val state = consent.manager.initState.get()
                    val stateName = when (state) {
                        0 -> "STATE_NOT_INITIALIZED"
                        1 -> "STATE_INITIALIZED"
                        -1 -> "STATE_ERROR"
                        else -> "STATE_UNKNOWN[$state]"
                    }
                    CrashLog.logError(
                        "ConsentManager",
                        "Skip recovering from error=$response. Initialization state mismatch. Expected=STATE_ERROR but was=$stateName"
                    )
                }
            } else if (retries == 0) {
                // Other errors are logged here only outside a recovery; during one, the
                // failed-recovery log above has already reported them.
                CrashLog.logError("ConsentManager", "Failed to initialize. Error=$response")
            }
        }
    }

    override fun p(uri: Uri) {
        // target must be the ComposeMessageLayout; with no callback set, the Uri is dropped.
        val layout = target as ComposeMessageLayout
        val listener = layout.callback
        listener?.onImageSelected(layout, uri)
    }

    // Kind 14 wraps its text in angle brackets.
    override fun toString(): String {
        return when (kind) {
            // A null target gives the text <null>.
            14 -> "<${(target as String?)}>"
            else -> super.toString()
        }
    }


}
