package com.zennezo.ui.feeding

import app.adapter2.ObjectClickListener
import analytics.Tracker
import android.accounts.Account
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.G1_2
import androidx.appcompat.widget.y1_2
import androidx.core.view.L_2
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.T_2
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.l0_2
import androidx.core.view.m0_2
import compat.BundleUtils
import colors.ColorResolver
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.ViewActionListener
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.ui.SettingsActivity
import com.zennezo.ui.fragment.AddressFragment
import com.zennezo.ui.fragment.ArticleFragment
import com.zennezo.ui.fragment.ArticleLinks
import com.zennezo.ui.fragment.CallbackItem
import com.zennezo.ui.fragment.GlobalWidgetFragment
import app.loaders.AccountTextLoader
import content.articles.ArticleWidgetGroup
import app.adapter2.PositionItem
import app.deeplink.DeepLinkHandler
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment
import com.zennezo.ui.fragment.EditorFragment
import com.zennezo.ui.fragment.ExpandableState
import com.zennezo.ui.fragment.FeedListFragment
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.ui.fragment.LossMemoryFragment
import com.zennezo.ui.fragment.MemoryRecordFragment
import app.loaders2.TrackedCommandLoader
import com.zennezo.ui.fragment.ProfileEditFragment
import app.alarm.settings.JournalNotificationFragment
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import com.zennezo.ui.fragment.MemoriesFragment
import com.zennezo.ui.fragment.SizeComparisonCategoryFragment
import app.loaders2.BabySizesLoader
import models.Catalog
import com.zennezo.ui.fragment.RegistrationSkinTonePickerFragment
import app.loaders.TonePickerLoader
import app.skintone.picker.TonePicker
import app.adapter2.DisclosureAdapter
import com.zennezo.utils.AppUtils
import com.zennezo.utils.ToggleStates
import compat.CompatDelegate
import app.consent3.ConsentCallbacks2
import dialog.ToggleDialogs
import constants.Extras
import insets.InsetValues
import java.net.HttpURLConnection
import java.util.LinkedList
import java.util.Objects
import loader2.LoaderCallbacks
import loader2.LoaderManager
import app.taskloader.Loader
import loaders.ArticleLoader
import location.AddressLoader
import app.ads2.Child
import model.LocationResult
import app.ads2.MemoryRecord
import notifications.NotificationSettingsFragment
import notifications.NotificationToggle
import app.feeding.list.ClickAndCheckListener
import prefs.PreferenceRow
import app.adapter2.ComparableItem
import recap.RecapEntry
import recap.RecapItemBlock
import recap.RecapLoader
import recap.RecapResponse
import recap.RecapUtils
import render.ArticleRenderer
import textformat.TextFormatter
import com.zennezo.ui.fragment.GetCodeFragment
import com.zennezo.ui.fragment.EnterCodeFragment2
import app.loaders.TwoModeLoader
import com.zennezo.utils.Outcome
import app.loaders.EmailLoader
import app.feed.ui.StatusViews
import com.zennezo.ui.NavigationUtils
import app.consent4.ConsentConfig
import app.consent4.ErrorResult
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.AddChildFragment
import com.zennezo.ui.fragment.ActivePregnancyFragment
import com.zennezo.ui.fragment.AddTtcFormFragment
import app.loaders2.MessageIdLoader
import app.loaders2.MessageIdSetFilter
import app.adapter2.MessageListAdapter
import app.consent.util.IntentActions
import com.zennezo.ui.fragment.SettingsFragment4
import app.loaders2.TryingToConceiveLoader
import app.ads2.ConceptionAttempt

/**
 * Shared callback implementation for several screens; [kind] tells which screen [target] is
 * and selects the branch that handles each callback.
 */
class FeedingDispatcher(
    val target: Any,
    val kind: Int
) : LoaderCallbacks, ConsentCallbacks2, ItemCallback, ExpandableState, ObjectClickListener,
    ClickAndCheckListener, OnApplyWindowInsetsListener, y1_2 {

        private fun onLoaderStarted(loader: Loader<*>) {
        }

        private fun onLoaderStopped(loader: Loader<*>) {
        }

        private fun onLoaderRecycled(loader: Loader<*>) {
        }

        private fun onLoaderCanceled(loader: Loader<*>) {
        }

        private fun onLoaderUpdated(loader: Loader<*>) {
        }

        private fun onLoaderPaused(loader: Loader<*>) {
        }

        private fun onLoaderRetained(loader: Loader<*>) {
        }

        private fun onLoaderDetached(loader: Loader<*>) {
        }

        private fun onLoaderAbandoned(loader: Loader<*>) {
        }

        private fun onLoaderAttached(loader: Loader<*>) {
        }

        private fun onLoaderReleased(loader: Loader<*>) {
        }

    /* Loader callbacks */

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        // Each kind casts target to its own screen type, so a kind that does not match the target
        // throws ClassCastException. Unknown ids throw IllegalArgumentException.
        when (kind) {
            2 -> {
                return when (id) {
                    0 -> {
                        val fragment = target as SizeComparisonCategoryFragment
                        // The progress view shown here is hidden in onLoadFinished for kind 2.
                        fragment.progressView.visibility = View.VISIBLE
                        val context = fragment.requireContext()
                        val category =
                            args!!.getString(SizeComparisonCategoryFragment.BABY_SIZE_CATEGORY_KEY)
                        // The category's sizes, one section per week.
                        BabySizesLoader(
                            context,
                            category
                        ) as Loader<Any>
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            6 -> {
                return when (id) {
                    161 -> {
                        val fragment = target as CommunitySearchMessagesFragment
                        val context = fragment.requireContext()
                        val userId = args!!.getLong(IntentActions.USER_ID_EXTRA)
                        MessageIdLoader(
                            context,
                            userId
                        ) as Loader<Any>
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            9 -> {
                val text = args!!.getString(ArticleFragment.ARG_TEXT)
                val flag =
                    args.getBoolean(ArticleFragment.ARG_FLAG)
                val extra = args.getString(ArticleFragment.ARG_EXTRA)
                val fragment = target as ArticleFragment
                val context = fragment.requireContext()
                return ArticleLoader(
                    context,
                    text,
                    extra,
                    flag
                )
            }

            10 -> {
                return when (id) {
                    0 -> {
                        val fragment = target as GlobalWidgetFragment
                        val account = fragment.presenter.authState.account
                        val context = fragment.requireContext()
                        // The widget's link list (its first group), disabled links included
                        // when the screen's arguments ask for them.
                        AccountTextLoader(
                            context,
                            account,
                            fragment.widgetId,
                            fragment.enabled
                        ) as Loader<Any>
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            11 -> {
                return when (id) {
                    0 -> {
                        val fragment = target as LossMemoryFragment
                        // The buttons stay disabled until onLoadFinished for kind 11 re-enables
                        // them: only one change is in flight at a time.
                        fragment.setButtonsEnabled(false)
                        val memoryRecord =
                            BundleUtils.getParcelable(
                                args!!,
                                LossMemoryFragment.RECORD_KEY,
                                MemoryRecord::class.java
                            ) as MemoryRecord?
                        // A record whose memory is switched off is about to leave this screen.
                        if (!memoryRecord!!.memoryEnabled) {
                            (fragment.host as MemoryRecordFragment).willRemoveMemoryRecord = true
                        }
                        val account =
                            BundleUtils.getParcelable(
                                args!!,
                                IntentActions.KEY_VALUE,
                                Account::class.java
                            ) as Account?
                        val context = fragment.requireContext()
                        TrackedCommandLoader(
                            context,
                            account!!,
                            memoryRecord
                        ).apply {
                            trackingLabel = "Update_profile"
                            trackingValue = "Settings"
                        } as Loader<Any>
                    }

                    else -> throw IllegalArgumentException(
                        "Unsupported loader id: $id"
                    )
                }
            }

            13 -> {
                val fragment = target as RegistrationSkinTonePickerFragment
                return when (id) {
                    0 -> {
                        val context = fragment.requireContext()
                        // The picker of the mother's body tones (the profile's body tone id).
                        TonePickerLoader(
                            context,
                            true
                        ) as Loader<Any>
                    }

                    else -> throw IllegalArgumentException(
                        "Unsupported loader id=$id"
                    )
                }
            }

            14 -> {
                val email = args!!.getString(GetCodeFragment.ACCOUNT_NAME_KEY)
                val fragment = target as GetCodeFragment
                // Loading stays on until onLoadFinished for kind 14 turns it off.
                fragment.setLoading(true)
                val context = fragment.requireContext()
                // The code goes out by e-mail, as EnterCodeFragment2's resend sends it.
                return EmailLoader(context, email!!) as Loader<Any>
            }

            15 -> {
                val fragment = target as EnterCodeFragment2
                fragment.setBusy(true)
                val verificationCode =
                    args!!.getString(EnterCodeFragment2.CODE_KEY)
                val email = args.getString(EnterCodeFragment2.ACCOUNT_NAME_KEY)
                val context = fragment.requireContext()
                return TwoModeLoader(context, email, verificationCode) as Loader<Any>
            }

            17 -> {
                return when (id) {
                    4 -> {
                        val fragment = target as AddressFragment
                        // This uses fragment.context rather than requireContext, so a detached
                        // fragment passes null instead of throwing.
                        val context = fragment.context
                        val account = fragment.getAccountInfo().account
                        AddressLoader(
                            1,
                            context,
                            account
                        )
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            18 -> {
                return when (id) {
                    0 -> {
                        val fragment = target as SettingsFragment4
                        val context = fragment.requireContext()
                        val userId = fragment.userLocalId
                        // The id is passed both as a number and as a one-element string array,
                        // e.g. 42 becomes arrayOf("42").
                        TryingToConceiveLoader(
                            context,
                            userId,
                            arrayOf(userId.toString())
                        ) as Loader<Any>
                    }

                    else -> throw IllegalArgumentException()
                }
            }
            21 -> {
                val fragment = target as JournalNotificationFragment
                // The reminder rows stay hidden until the journal mode is known.
                fragment.setHoldersVisible(true)
                val context = fragment.requireContext()
                val account =
                    BundleUtils.getParcelable(
                        args!!,
                        IntentActions.ACCOUNT_EXTRA,
                        Account::class.java
                    ) as Account?
                return when (id) {
                    1 -> JournalModeLoader(context, account) as Loader<Any>
                    else -> throw IllegalArgumentException(
                        "Unsupported loader id=$id"
                    )
                }
            }
            else -> {
                val activity = target as PregnancyRecap2Activity
                // updateLoadingState is called only when the flag actually changes.
                if (!activity.loading) {
                    activity.loading = true
                    activity.updateLoadingState()
                }
                val account =
                    BundleUtils.getParcelable(
                        args!!,
                        Extras.ACCOUNT,
                        Account::class.java
                    ) as Account?
                val child =
                    BundleUtils.getParcelable(
                        args,
                        "PregnancyRecap2Activity.TARGET",
                        Child::class.java
                    ) as Child?
                val uri =
                    BundleUtils.getParcelable(
                        args,
                        "PregnancyRecap2Activity.URI",
                        Uri::class.java
                    ) as Uri?
                uri!!
                return when (id) {
                    1 -> RecapLoader(
                        activity,
                        account,
                        child,
                        uri
                    )

                    else -> throw IllegalArgumentException(
                        "Unsupported loader id=$id"
                    )
                }
            }
        }
    }

    override fun onLoadFinished(
        loader: Loader<Any>,
        data: Any?
    ) {
        // The data type depends on the kind: Array<Spannable> for 9, LocationResult for 17, and
        // Outcome for every other kind.
        when (kind) {
            2 -> {
                val result = data as Outcome<*>
                when (loader.id) {
                    0 -> {
                        val fragment = target as SizeComparisonCategoryFragment
                        // When the fragment is detached, the early return also skips hiding the
                        // progress view that onCreateLoader made visible.
                        if (fragment.host == null) {
                            return
                        }
                        fragment.progressView.visibility = View.GONE
                        val error = result.exception
                        if (error != null) {
                            val loaderManager = LoaderManager.create(fragment)
                            loaderManager.destroyLoader(loader.id)
                        }
                        val catalog = result.value as Catalog?
                        val adapter = fragment.adapter
                        // This is an identity check: the same Catalog instance skips
                        // notifyDataSetChanged, while a new but equal instance still triggers it.
                        if (adapter.data !== catalog) {
                            adapter.data = catalog
                            adapter.notifyDataSetChanged()
                        }
                        // The category's sponsor line: its first tag, or hidden when it has none.
                        fragment.statusController.bind(catalog?.tags?.firstOrNull())
                        // A null catalog still clears the adapter above, then stops before the
                        // scroll step.
                        catalog ?: return
                        // The position the screen was opened at is used once. It is reset to -1
                        // so that later loads of the same loader do not scroll again.
                        val position = fragment.initialPosition
                        if (position >= 0) {
                            fragment.initialPosition = -1
                            if (position < catalog.sections.size) {
                                fragment.recyclerView.scrollToPosition(position)
                            }
                        }
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            6 -> {
                val result = data as Outcome<*>
                when (loader.id) {
                    161 -> {
                        val fragment = target as CommunitySearchMessagesFragment
                        // Nothing is stored when there is no adapter yet.
                        if (fragment.adapter == null) {
                            return
                        }
                        // The messages this user reported; a null result becomes EMPTY.
                        val reported =
                            (result.value as MessageIdSetFilter?) ?: MessageIdSetFilter.EMPTY
                        val adapter = fragment.adapter as MessageListAdapter
                        fragment.userReactions = reported
                        if (!Objects.equals(
                                adapter.collapsedIds,
                                reported
                            )
                        ) {
                            adapter.collapsedIds = reported
                            // The current items are resubmitted so that rows rebind against the
                            // new set.
                            adapter.setSelected(adapter.items)
                        }
                    }
                }
            }

            9 -> {
                val articles = data as Array<Spannable>?
                val fragment = target as ArticleFragment
                val currentArticles = fragment.spans
                // This is an identity check: the same array instance is not rendered again.
                if (currentArticles !== articles) {
                    // Old views are removed only when something was rendered before.
                    if (currentArticles != null) {
                        fragment.container.removeAllViews()
                    }
                    fragment.spans = articles
                    val options = fragment.displayOptions
                    val message =
                        if (options.enabled && !fragment.preview) {
                            TextFormatter.format(
                                fragment.article.body,
                                options.extra
                            ).toString()
                        } else {
                            fragment.article.body
                        }
                    val context = fragment.requireContext()
                    val linkHandler = fragment.linkHandler
                    val promoted = Tracker.isPromoted(fragment.article)
                    val renderer =
                        ArticleRenderer(context)
                    renderer.linkHandler = linkHandler
                    renderer.host =
                        fragment
                    renderer.title = message
                    renderer.spans = articles
                    renderer.imageSource = fragment.imageSource
                    renderer.theme = fragment.themeValue
                    renderer.style = fragment.styleValue
                    renderer.promoted = promoted
                    renderer.container = fragment.container
                    val articleArray =
                        LinkedList<String>()
                    // The links are collected before rendering, from the same array the renderer
                    // receives.
                    ArticleLinks.collectLinks(articles, articleArray)
                    fragment.links = articleArray.toTypedArray()
                    renderer.render()
                }
            }

            10 -> {
                val result = data as Outcome<*>
                val fragment = target as GlobalWidgetFragment
                fragment.progressView.visibility = View.GONE
                val group = result.value as ArticleWidgetGroup?
                val articles = group?.items ?: ArrayList()
                when (articles.size) {
                    0 -> {
                        // Nothing to list: the screen's fallback link opens instead and the screen
                        // closes, even when no intent could be built.
                        openLink(fragment, fragment.fallbackLink)
                        fragment.requireActivity().finish()
                    }

                    1 -> {
                        // A single link opens directly.
                        openLink(fragment, articles[0].value)
                        fragment.requireActivity().finish()
                    }

                    else -> {
                        if (!group!!.title.isNullOrEmpty()) {
                            fragment.requireActivity().title = group.title
                        }
                        val adapter = fragment.adapter
                        val oldItems = adapter.items as ArrayList<Any?>
                        val newItems = ArrayList<Any?>(articles.size)
                        for (article in articles) {
                            // Row ids are Objects.hash of the link, so equal links get equal ids and
                            // the diff treats them as the same row.
                            newItems.add(PositionItem(0, Objects.hash(article).toLong(), article))
                        }
                        if (oldItems != newItems) {
                            adapter.items = newItems
                            adapter.submitLists(oldItems, newItems)
                        }
                    }
                }
            }

            11 -> {
                val id = loader.id
                val fragment = target as LossMemoryFragment
                if (id == 0) {
                    // Only loader id 0 is the record update. The record is read from the loader,
                    // not from the result, so it is pushed to the host whether or not the update
                    // succeeded.
                    val updateLoader = loader as TrackedCommandLoader
                    val memory = updateLoader.record
                    if (!memory.memoryEnabled) {
                        val host = fragment.host as MemoryRecordFragment
                        host.willRemoveMemoryRecord = true
                        host.postRecordChange(memory)
                    }
                }
                val loaderManager = LoaderManager.create(fragment)
                // The loader is destroyed on every result, and the buttons are re-enabled
                // afterwards, undoing setButtonsEnabled(false) from onCreateLoader.
                loaderManager.destroyLoader(id)
                fragment.setButtonsEnabled(true)
            }

            13 -> {
                val result = data as Outcome<*>
                val fragment = target as RegistrationSkinTonePickerFragment
                val picker = result.value as TonePicker?
                if (picker == null) {
                    // A failed load is destroyed so that the retry starts a fresh one.
                    if (fragment.host != null) {
                        val loaderManager = androidx.loader.app.LoaderManager.getInstance(fragment)
                        loaderManager.destroyLoader(loader.id)
                    }
                    val view = fragment.view ?: return
                    val message = result.message
                    StatusViews.createActionSnackbar(
                            view,
                            message,
                            -2,
                            1,
                            2132019055
                        ) {
                            androidx.loader.app.LoaderManager.getInstance(fragment)
                                .initLoader(loader.id, null, this)
                        }
                        .show()
                } else {
                    val holder = fragment.skinTonePicker
                    if (holder != null) {
                        holder.cache = picker
                        val adapter = holder.items as DisclosureAdapter
                        val currentItems = adapter.items as List<*>?
                        val newItems = picker.tones
                        if (!Objects.equals(currentItems, newItems)) {
                            adapter.items = newItems
                            adapter.notifyDataSetChanged()
                        }
                        // The selection and its picture are updated even when the tones are
                        // unchanged.
                        holder.applyFilter()
                    }
                }
            }

            14 -> {
                val result = data as Outcome<*>
                val fragment = target as GetCodeFragment
                fragment.setLoading(false)
                // A request counts as sent only with no error and a value that is Boolean true. A
                // null value counts as not sent, and a value of another type throws
                // ClassCastException.
                val sent = result.exception == null && result.value != null && result.value as Boolean
                when {
                    sent -> {
                        val tracker = fragment.tracker
                        tracker.dispatchEvent(
                            null,
                            "Verification_code_sent",
                            tracker.buildScreenParams(fragment.description, "Get_code")
                        )
                        val activity = fragment.host as ResetPasswordActivity
                        activity.showFragment(activity.resolveFragmentTag(fragment.tag))
                    }

                    else -> {
                        StatusViews.createSnackbar(fragment.requireView(), result.message, 0, 1).show()
                    }
                }
                // The loader is destroyed after both outcomes, so the next request starts a new
                // load rather than re-delivering this result.
                LoaderManager.create(fragment).destroyLoader(loader.id)
            }

            15 -> {
                val result = data as Outcome<*>
                val fragment = target as EnterCodeFragment2
                fragment.setBusy(false)
                when {
                    // Success requires no error and a non-empty string as data. That string is
                    // stored as the reset code before the flow moves on.
                    result.exception == null && !TextUtils.isEmpty(result.value as CharSequence?) -> {
                        val tracker = fragment.tracker
                        tracker.dispatchEvent(
                            null,
                            "Verification_code_success",
                            tracker.buildScreenParams(fragment.description, "Enter_code")
                        )
                        val activity = fragment.activityCallbacks as ResetPasswordActivity
                        activity.state.code = result.value as String?
                        activity.showFragment(activity.resolveFragmentTag(fragment.tag))
                    }

                    else -> {
                        val tracker = fragment.tracker
                        tracker.dispatchEvent(
                            null,
                            "Verification_code_error",
                            tracker.buildScreenParams(fragment.description, "Enter_code")
                        )
                        val message = result.message
                        when (result.commandErrorCode) {
                            // Result codes 6, 7, 8 and 12 are shown inline on the code field. Any
                            // other code goes to a snackbar.
                            6, 7, 8, 12 -> {
                                fragment.inputLayout!!.error = message
                                fragment.inputLayout!!.setHintTextAppearance(2132084201)
                            }

                            else -> {
                                StatusViews.createSnackbar(fragment.requireView(), message, 0, 1).show()
                            }
                        }
                    }
                }
                // The loader is destroyed whatever the outcome, so each verification attempt
                // creates a new load.
                NavigationUtils.destroyLoader(androidx.loader.app.LoaderManager.getInstance(fragment), loader.id)
            }

            17 -> {
                val location = (data as LocationResult).location
                // Only status 1 writes an address. Any other status, or a context that is no
                // longer alive, leaves the view unchanged.
                if (location.status == 1) {
                    val address = location.address
                    val fragment = target as AddressFragment
                    if (AppUtils.isAlive(fragment.context)) {
                        val builder = StringBuilder()
                        builder.append(address.line1)
                        builder.append("\n")
                        builder.append(
                            address.city
                        )
                        builder.append(", ")
                        builder.append(
                            address.region
                        )
                        builder.append(" ")
                        val postalCode = address.postalCode
                        val geoCode = address.geoCode
                        // The postal code is preferred, and geoCode is the fallback. An empty
                        // value or the literal string "null" counts as missing. If both are
                        // missing, the text ends with the trailing space after the region.
                        if (!TextUtils.isEmpty(postalCode) && postalCode != "null") {
                            builder.append(postalCode)
                        } else if (!TextUtils.isEmpty(geoCode) && geoCode != "null") {
                            builder.append(geoCode)
                        }
                        fragment.addressView.text = builder.toString()
                    }
                }
            }

            18 -> {
                val result = data as Outcome<*>
                val record = result.value as ConceptionAttempt?
                val fragment = target as SettingsFragment4
                val oldRecord = fragment.record
                fragment.record = record
                // Objects.equals is null-safe, so going from null to null, or between equal
                // records, sends no broadcast.
                if (!Objects.equals(
                        fragment.record,
                        oldRecord
                    )
                ) {
                    // userRepository is the fragment's local broadcast manager.
                    val broadcaster = fragment.userRepository
                    val intent = Intent(SettingsFragment4.ACTION_RECORD_CHANGED_KEY)
                    broadcaster.c(intent)
                }
            }

            21 -> {
                val result = data as Outcome<*>
                when (loader.id) {
                    1 -> {
                        val fragment = target as JournalNotificationFragment
                        // When the fragment is detached, the early return leaves the rows hidden
                        // as onCreateLoader left them.
                        if (fragment.host == null) {
                            return
                        }
                        fragment.setHoldersVisible(false)
                        val error = result.exception
                        if (error != null) {
                            val loaderManager = androidx.loader.app.LoaderManager.getInstance(fragment)
                            loaderManager.destroyLoader(loader.id)
                        }
                        // JournalModeResponse.mode: 1 pregnancy, 2 born baby, 3 trying to
                        // conceive (or no record), 4 healing; 0 when the mode could not be read.
                        val response = result.value as JournalModeResponse?
                        fragment.journalMode = response?.mode ?: 0
                        val holders = fragment.holders
                        // The kick counter reminder (key 3) belongs to a pregnancy, the
                        // breastfeeding reminder (key 1) to a born baby. A holder that is absent
                        // is skipped.
                        val kicksHolder = holders.get(3)
                        if (kicksHolder != null) {
                            kicksHolder.itemView.visibility =
                                if (fragment.journalMode == 1) View.VISIBLE else View.GONE
                        }
                        val feedingHolder = holders.get(1)
                        if (feedingHolder != null) {
                            feedingHolder.itemView.visibility =
                                if (fragment.journalMode == 2) View.VISIBLE else View.GONE
                        }
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            else -> {
                val result = data as Outcome<*>
                when (loader.id) {
                    1 -> {
                        val recapLoader = loader as RecapLoader
                        val error = result.exception
                        val activity = target as PregnancyRecap2Activity
                        val child = recapLoader.pregnancyInfo
                        if (error != null) {
                            val loaderManager = LoaderManager.getInstance(activity)
                            loaderManager.destroyLoader(recapLoader.id)
                            val statusCode = result.code
                            // Only 408 and 504 get a retry snackbar. The retry rebuilds the
                            // request from the loader's own account, child and uri. Every other
                            // failure gets a plain snackbar with no retry.
                            if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                                statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                            ) {
                                val message = result.message
                                // The current snackbar is dismissed first so that at most one is
                                // shown. A new one is shown only when the pager exists.
                                activity.dismissSnackbar()
                                val pager = activity.pager
                                if (pager != null) {
                                    val account = recapLoader.account
                                    val uri = recapLoader.uri
                                    val snackbar =
                                        StatusViews.createActionSnackbar(
                                                pager,
                                                message,
                                                -2,
                                                1,
                                                2132019055,
                                                ViewActionListener(
                                                    activity,
                                                    account,
                                                    child,
                                                    uri
                                                )
                                            )
                                    activity.snackbar = snackbar
                                    snackbar.show()
                                }
                            } else {
                                val message = result.message
                                activity.dismissSnackbar()
                                val pager = activity.pager
                                if (pager != null) {
                                    StatusViews.createSnackbar(
                                            pager,
                                            message,
                                            0,
                                            1
                                        )
                                        .show()
                                }
                            }
                        }
                        // The result is applied even after an error, so a failed load still sets
                        // recapResult, most likely to null, and content stays available.
                        val recap = result.value as RecapResponse?
                        activity.recapData = recap
                        // A null recap (a failed load) counts as available.
                        activity.setContentAvailable(recap == null || recap.isAvailable)
                        val adapter = activity.pagerAdapter
                        if (adapter != null) {
                            val content = recap?.recap
                            // Kotlin's != compares by equals, so an equal content object skips the
                            // rebuild and the diff.
                            if (adapter.recap != content) {
                                adapter.recap = content
                                // The old items are captured before adapter.items is replaced so
                                // that submitDiff gets both lists.
                                val oldItems =
                                    adapter.items as List<Any?>?
                                val newItems: List<ComparableItem> = if (content == null) {
                                    emptyList()
                                } else {
                                    val blocks: Iterable<RecapEntry> =
                                        content.entries
                                    // Body blocks are numbered among themselves.
                                    val bodyCount = blocks.count { block ->
                                        val template = block.template
                                        template == 3 || template == 4
                                    }
                                    // bodyCount is only the initial capacity. The list still grows
                                    // to hold the non-body blocks as well.
                                    val items =
                                        ArrayList<ComparableItem>(bodyCount)
                                    var bodyIndex = 0
                                    for (block in blocks) {
                                        // Templates 1 to 4 map to view types 0 to 3. Any other
                                        // template throws UnsupportedOperationException, so the
                                        // whole list build fails and the adapter keeps its old
                                        // items but already holds the new content.
                                        val viewType: Int =
                                            when (block.template) {
                                                1 -> 0
                                                2 -> 1
                                                3 -> 2
                                                4 -> 3
                                                else -> throw UnsupportedOperationException(
                                                    "No view type for template = ${block.template}"
                                                )
                                            }
                                        val template = block.template
                                        val item =
                                            if (template != 3 && template != 4) {
                                                RecapItemBlock(viewType, block, 0, 1)
                                            } else {
                                                RecapItemBlock(viewType, block, bodyIndex++, bodyCount)
                                            }
                                        items.add(item)
                                    }
                                    items
                                }
                                adapter.items = newItems
                                adapter.submitLists(oldItems, newItems)
                            }
                        }
                        // A recap the service returned for a week marks that week's prompt as
                        // viewed (RecapUtils.isPromptViewed reads the flag).
                        if (child != null && recap != null && recap.isAvailable && recap.week > 0) {
                            val childId = child.localId
                            val periodKey = RecapUtils.getWeekIndex(recap.week)
                            val editor = RecapUtils.getRecapPrefs(activity).edit()
                            // The key is per child and per period, e.g. "pr2_prompt_view_" +
                            // childId + "_" + periodKey. apply() writes asynchronously.
                            editor.putBoolean("pr2_prompt_view_" + childId + "_" + periodKey, true)
                            editor.apply()
                        }
                        // The loading flag is cleared last, after the adapter and prefs updates.
                        // updateLoadingState runs only when the flag actually changes, matching
                        // the guard in onCreateLoader.
                        if (activity.loading) {
                            activity.loading = false
                            activity.updateLoadingState()
                        }
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
        // Only kind 10 reacts to a reset, by hiding its progress view.
        when (kind) {
            10 -> {
                val fragment = target as GlobalWidgetFragment
                fragment.progressView.visibility = View.GONE
            }
        }
    }

    /* Loader callbacks */

    /* ItemCallback */

    override fun onItemSelected(p: CallbackItem) {
        val dispatcher = (target as FeedListFragment).itemDispatcher
        dispatcher.select(p)
    }

    override fun onItemUpdated(p: CallbackItem) {
        val dispatcher = (target as FeedListFragment).itemDispatcher
        dispatcher.update(p)
    }

    /* ItemCallback */

    /* ExpandableState */

    override fun isExpanded(): Boolean {
        val fragment = target as EditorFragment
        return fragment.editor.getState().isExpanded()
    }

    override fun setExpanded(expanded: Boolean) {
        val fragment = target as EditorFragment
        fragment.setFormEnabled(expanded)
    }

    /* ExpandableState */

    /* ObjectClickListener */

    override fun onItemClick(view: View?, item: Any) {
        val record = item as MemoryRecord
        openSettingsForLink(record)
    }

    override fun onItemClick2(view: View?, item: Any) {
        val record = item as MemoryRecord
        openSettingsForLink(record)
    }

    /* ObjectClickListener */

    /* ClickAndCheckListener */

    override fun onClick(v: View) {
        val context = v.context
        // The system notification settings for this app package open only when
        // resolveExportedActivity finds a match. Otherwise the click does nothing, instead of
        // startActivity throwing.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        val pm = context.packageManager
        if (AppUtils.resolveExportedActivity(
                intent, pm
            ) != null
        ) {
            context.startActivity(intent)
        }
    }

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        position: Int,
        isChecked: Boolean
    ) {
        val fragment = target as NotificationSettingsFragment
        val adapter = fragment.adapter
        // Only rows of view type 2 carry a NotificationToggle. Other rows are ignored.
        if (adapter.getItemViewType(position) == 2) {
            val key = ((adapter.rows[position] as PreferenceRow).value as NotificationToggle).key
            val toggleSource = fragment.toggleSource
            val toggleStates: ToggleStates? =
                if (toggleSource != null) toggleSource.d as ToggleStates? else null
            // allEnabled is true only when states exist and none is false; an empty map counts as
            // all enabled. A null source gives false.
            val allEnabled: Boolean =
                toggleStates != null && !toggleStates.states.containsValue(false)
            // Turning a toggle on while some state is off reverts the switch to off and shows the
            // dialog. If the lookup already finds one, nothing else happens.
            if (isChecked && !allEnabled) {
                fragment.updatePreferenceState(key, false)
                val fm = fragment.childFragmentManager
                if (fm.D("V7.O") == null) {
                    ToggleDialogs.create(
                        fragment.requireContext(),
                        2,
                        position
                    ).show(
                        fm,
                        "com.zennezo.ui.feeding.N"
                    )
                    return
                }
            } else {
                // With an account the preference is updated directly. Without one the switch is
                // reverted to its previous state and request 1 is run with the requested value and
                // key.
                if (fragment.session.current().account != null) {
                    fragment.updatePreference(key, isChecked)
                    return
                }
                fragment.updatePreferenceState(key, !isChecked)
                val b = Bundle(2).apply {
                    putBoolean(
                        NotificationSettingsFragment.ARG_ENABLED,
                        isChecked
                    )
                    putString(NotificationSettingsFragment.ARG_KEY, key)
                }
                fragment.executeRequest(1, 0, b)
            }
        }
    }

    /* ClickAndCheckListener */

    /* ConsentCallbacks2 */

    override fun onPreferenceCenterStateChanged(config: ConsentConfig) {
        // Kind 4 is the add-child form and kind 12 the active-pregnancy form (their retry actions
        // are ViewClickDispatcher kinds 19 and 22). Every other kind is the TTC form (kind 26).
        when (kind) {
            4 -> {
                val fragment = target as AddChildFragment
                fragment.consentTerms = config
                fragment.consentController.setConfig(config)
            }
            12 -> {
                val fragment = target as ActivePregnancyFragment
                fragment.userProfile = config
                fragment.consentController.setConfig(config)
            }
            else -> {
                val fragment = target as AddTtcFormFragment
                fragment.consentSnapshot = config
                fragment.formController.setConfig(config)
            }
        }
    }

    override fun onBannerVisibilityChanged(shown: Boolean) {
        // The flags are changed only on a real change. The progress flag follows the banner and
        // the enabled flag is always its inverse; both are set before the form reads them.
        when (kind)  {
            4 -> {
                val fragment = target as AddChildFragment
                if (fragment.isPending != shown) {
                    fragment.isPending = shown
                    fragment.isReady = !shown
                    fragment.updateViewVisibility()
                    fragment.refreshEnabledState()
                }
            }
            12 -> {
                val fragment = target as ActivePregnancyFragment
                if (fragment.hasConsent != shown) {
                    fragment.hasConsent = shown
                    fragment.nameValid = !shown
                    fragment.updateFormState()
                    fragment.updateEnabledState()
                }
            }
            else -> {
                val fragment = target as AddTtcFormFragment
                if (fragment.hasRecord != shown) {
                    fragment.hasRecord = shown
                    fragment.dateOfBirthConsentProvided = !shown
                    fragment.updateFormVisibility()
                    fragment.updateEnabledState()
                }
            }
        }
    }

    /**
     * Each screen passes its own action code (19, 22 or 26) together with this dispatcher to
     * ViewClickDispatcher, whose action retries the screen's consent request.
     */
    override fun onBannerStateChanged(error: ErrorResult) {
        val view: View?
        val action: Int
        when (kind) {
            4 -> {
                view = (target as AddChildFragment).view
                action = 19
            }
            12 -> {
                view = (target as ActivePregnancyFragment).view
                action = 22
            }
            else -> {
                view = (target as AddTtcFormFragment).view
                action = 26
            }
        }
        StatusViews.createActionSnackbar(view, error.message, -2, 1, 2132019055, ViewClickDispatcher(this, action)).show()
    }

    /* ConsentCallbacks2 */

    /* OnApplyWindowInsetsListener */

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        var result = insets
        // The incoming top value is kept to decide at the end whether a rebuilt insets object is
        // needed. If it is unchanged, insets pass through as they are.
        val originalInsetTop = insets.d()
        val delegate = target as CompatDelegate
        var systemInsetTop: Int = insets.d()

        var guardVisible = false
        val topBarView = delegate.topBarView
        // Margins can only be applied through MarginLayoutParams. Without them guardVisible stays
        // false, and any existing guard is hidden below.
        if (topBarView != null && topBarView.layoutParams is ViewGroup.MarginLayoutParams) {

            val topBarLayoutParams: ViewGroup.MarginLayoutParams =
                delegate.topBarView.layoutParams as ViewGroup.MarginLayoutParams
            val paramsChanged: Boolean
            if (delegate.topBarView.isShown) {

                // Both rects are created once, on first use, and reused on every later pass.
                if (delegate.insetRect == null) {
                    delegate.insetRect = Rect()
                    delegate.outRect = Rect()
                }

                val insetRect = delegate.insetRect
                val outRect = delegate.outRect

                // Rect.set takes left, top, right, bottom. top, left and right are read back from
                // insetRect after the G1_2.a call.
                insetRect.set(insets.b(), insets.d(), insets.c(), insets.a())
                G1_2.a(delegate.decorGroup, insetRect, outRect)

                val top: Int = insetRect.top
                val left: Int = insetRect.left
                val right: Int = insetRect.right

                val rootInsets = L_2.a(delegate.decorGroup)
                val leftSystemWindowInset: Int = rootInsets?.b() ?: 0
                val rightSystemWindowInset: Int = rootInsets?.c() ?: 0

                // Margins are written only when they differ. The layout params are reassigned only
                // then, which avoids a new layout request on every insets pass.
                if (topBarLayoutParams.topMargin == top && topBarLayoutParams.leftMargin == left &&
                    topBarLayoutParams.rightMargin == right
                ) {
                    paramsChanged = false
                } else {
                    topBarLayoutParams.topMargin = top
                    topBarLayoutParams.leftMargin = left
                    topBarLayoutParams.rightMargin = right
                    paramsChanged = true
                }

                val context = delegate.context

                // The guard is created once, the first time top is positive. It is pinned to the
                // top-left with the top margin as its height, and inset horizontally by the root's
                // left and right values, which are 0 when the root has none. Index -1 appends it
                // as the last child.
                if (top > 0 && delegate.statusGuard == null) {
                    val statusGuard = View(context)
                    delegate.statusGuard = statusGuard
                    // The guard starts GONE so that the colour step below runs before it is first
                    // shown.
                    statusGuard.visibility = View.GONE
                    val guardParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        topBarLayoutParams.topMargin, Gravity.TOP or Gravity.LEFT
                    )
                    guardParams.leftMargin = leftSystemWindowInset
                    guardParams.rightMargin = rightSystemWindowInset
                    delegate.decorGroup.addView(delegate.statusGuard, -1, guardParams)
                } else {
                    val statusGuard = delegate.statusGuard
                    if (statusGuard != null) {
                        val guardParams: ViewGroup.MarginLayoutParams =
                            statusGuard.layoutParams as ViewGroup.MarginLayoutParams
                        if (guardParams.height != topBarLayoutParams.topMargin ||
                            guardParams.leftMargin != leftSystemWindowInset ||
                            guardParams.rightMargin != rightSystemWindowInset
                        ) {
                            guardParams.height = topBarLayoutParams.topMargin
                            guardParams.leftMargin = leftSystemWindowInset
                            guardParams.rightMargin = rightSystemWindowInset
                            delegate.statusGuard.layoutParams = guardParams
                        }
                    }
                }

                val statusGuard = delegate.statusGuard
                // An existing guard is shown whenever the top bar is shown, even when top later
                // drops to 0 and the guard's height becomes 0.
                guardVisible = statusGuard != null
                // The background is set only while the guard is not yet visible. A light status
                // bar picks one colour resource, and any other status bar picks the other.
                if (statusGuard != null && statusGuard.visibility != View.VISIBLE) {
                    statusGuard.setBackgroundColor(
                        if ((statusGuard.windowSystemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                            ColorResolver.getColor(context, 2131099654)
                        } else {
                            ColorResolver.getColor(context, 2131099653)
                        }
                    )
                }

                // Outside overlay mode, a visible guard zeroes the top inset passed on. In overlay
                // mode the top inset passes through.
                if (!delegate.overlayMode && guardVisible) {
                    systemInsetTop = 0
                }
            } else if (topBarLayoutParams.topMargin != 0) {
                // When the top bar is hidden its top margin returns to 0, and guardVisible stays
                // false, so the guard is hidden.
                topBarLayoutParams.topMargin = 0
                paramsChanged = true
            } else {
                paramsChanged = false
            }

            if (paramsChanged) {
                delegate.topBarView.layoutParams = topBarLayoutParams
            }
        }

        val statusGuard = delegate.statusGuard
        if (statusGuard != null) {
            statusGuard.visibility = if (guardVisible) View.VISIBLE else View.GONE
        }
        // A new insets object is built only when the top value changed. Left, right and bottom are
        // copied unchanged. The builder class depends on whether the SDK level is R or above.
        if (originalInsetTop != systemInsetTop) {
            val systemInsetLeft: Int = insets.b()
            val systemInsetRight: Int = insets.c()
            val systemInsetBottom: Int = insets.a()
            val builder: l0_2 =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    m0_2(insets)
                } else {
                    l0_2(insets)
                }
            builder.f(
                InsetValues.of(
                    systemInsetLeft,
                    systemInsetTop,
                    systemInsetRight,
                    systemInsetBottom
                )
            )
            result = builder.b()
        }
        return T_2.g(
            v,
            result
        )
    }

    /* OnApplyWindowInsetsListener */

    fun openSettingsForLink(record: MemoryRecord) {
        val fragment = target as MemoriesFragment
        // Only records with memory enabled open settings. Other records are a no-op.
        if (record.memoryEnabled) {
            val context = fragment.requireContext()
            val intent = Intent(context, SettingsActivity::class.java)

            // Settings screen 2 opens with section 2 passed as nested screen args, plus the record
            // args.
            val args = Bundle(2)
            args.putInt(
                SettingsActivity.EXTRA_SCREEN,
                2
            )

            val sectionArgs = Bundle(1)
            sectionArgs.putInt(
                MemorySettingsFragment.ARG_SECTION,
                2
            )
            args.putBundle(SettingsActivity.EXTRA_SCREEN_ARGS, sectionArgs)

            SettingsActivity.putRecordArgs(
                args,
                fragment.session.current().profile,
                record
            )
            intent.putExtras(args)
            fragment.startActivity(intent)

            // The link click is tracked after the activity starts, with the subtype set on the
            // event.
            val tracker = fragment.tracker
            val event = Tracker.buildEvent(
                fragment.getPageName(),
                "edit_record",
                "n/a",
                "native",
                "loss_memory"
            )
            val member = Tracker.buildContext(fragment.getPageParams())
            event["Link_click_subtype"] = "link_click_simple"
            tracker.trackEvent("snowplow_link_click", event, member)

        }
    }

    /** Opens a link as the app's deep links are opened; nothing happens when no intent results. */
    private fun openLink(fragment: GlobalWidgetFragment, link: String?) {
        DeepLinkHandler().apply {
            setUrl(link)
            setProviderData(fragment)
        }.buildViewIntent(fragment.requireContext())?.let {
            fragment.startActivity(it)
        }
    }
}
