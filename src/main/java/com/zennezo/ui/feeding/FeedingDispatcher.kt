/*
 * Routes loader, consent, list-item and click callbacks for many screens through one object: the
 * constructor's kind picks a when branch in each callback, and that branch casts target to the
 * screen type it serves. For loaders the usual path starts in onCreateLoader, which reads the
 * Bundle args and often puts the screen into a busy state. onLoadFinished then casts data to the
 * branch's result type, updates adapters or views, undoes the busy state and often destroys the
 * loader so that a later init starts a fresh load. onLoaderReset acts only for kind 10. The
 * consent callbacks serve kinds 4, 12 and a fallback, onCheckedChanged, onRecordClick and the item
 * callbacks each cast target to one fixed screen type, and onClick uses only the clicked view's
 * context. All state lives on the target screens, not in this object.
 */
package com.zennezo.ui.feeding

import android.accounts.Account
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import com.zennezo.ui.fragment.TipDetailFragment
import app.loaders2.HtmlContentLoader
import compat.BundleUtils
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.ViewActionListener
import com.zennezo.ui.ResetPasswordActivity
import com.zennezo.ui.SettingsActivity
import com.zennezo.ui.fragment.ProfileEditFragment
import com.zennezo.ui.fragment.GlobalWidgetFragment
import app.loaders.AccountTextLoader
import content.articles.ArticleWidgetGroup
import app.adapter2.PositionItem
import app.deeplink.DeepLinkHandler
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.ui.fragment.LossMemoryFragment
import com.zennezo.ui.fragment.MemoryRecordFragment
import app.loaders2.TrackedCommandLoader
import com.zennezo.ui.fragment.CommunityGroupDetailFragment
import com.zennezo.ui.fragment.SettingsFragment2
import com.zennezo.ui.fragment.FragmentLifecycleListener
import app.tracking4.TrackingManager
import app.alarm.settings.NotificationPreferencesFragment
import app.alarm.settings.NotificationPreference
import com.zennezo.R
import com.zennezo.utils.FeedState
import app.dialog2.BaseDialogFragment
import com.zennezo.utils.CommonUtils
import app.alarm.settings.JournalNotificationFragment
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import com.zennezo.ui.fragment.SizeComparisonCategoryFragment
import app.loaders2.BabySizesLoader
import models.Catalog
import com.zennezo.ui.fragment.RegistrationSkinTonePickerFragment
import app.loaders.TonePickerLoader
import app.skintone.picker.TonePicker
import app.adapter2.DisclosureAdapter
import app.consent3.ConsentCallbacks2
import constants.Extras
import java.net.HttpURLConnection
import java.util.LinkedList
import java.util.Objects
import loader2.LoaderCallbacks
import loader2.LoaderManager
import app.taskloader.Loader
import location.AddressLoader
import app.ads2.Child
import model.LocationResult
import app.ads2.MemoryRecord
import app.feeding.list.ClickAndCheckListener
import app.adapter2.ComparableItem
import recap.RecapEntry
import recap.RecapItemBlock
import recap.RecapLoader
import recap.RecapResponse
import recap.RecapUtils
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
) : LoaderCallbacks, ConsentCallbacks2, ItemCallback, ClickAndCheckListener {

        /**
         * This private hook has an empty body, as do the ten hooks after it, so the loader events
         * they name cause no change here.
         */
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
            // Kind 2 serves only loader id 0.
            2 -> {
                return when (id) {
                    0 -> {
                        val fragment = target as SizeComparisonCategoryFragment
                        // The spinner is shown before the loader exists, and the kind 2 branch of
                        // onLoadFinished hides it again, but only after its host check passes.
                        fragment.progressView.visibility = View.VISIBLE
                        val context = fragment.requireContext()
                        // args!! makes a null Bundle throw NullPointerException, while a Bundle
                        // without the key yields a null category, which is handed to the loader
                        // unchanged.
                        val category =
                            args!!.getString(SizeComparisonCategoryFragment.BABY_SIZE_CATEGORY_KEY)
                        // The category's sizes, one section per week.
                        BabySizesLoader(
                            context,
                            category
                        )
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            6 -> {
                return when (id) {
                    // Kind 6 serves only loader id 161, and every other id throws.
                    161 -> {
                        val fragment = target as CommunitySearchMessagesFragment
                        val context = fragment.requireContext()
                        // Bundle.getLong returns 0 when the key is absent, so a Bundle without the
                        // user id loads for user 0 rather than failing.
                        val userId = args!!.getLong(IntentActions.USER_ID_EXTRA)
                        MessageIdLoader(
                            context,
                            userId
                        )
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            // Unlike most branches, kind 9 does not look at the id: every id gets the same
            // HtmlContentLoader.
            9 -> {
                // The tip's text (TipDetailFragment.buildLoaderArgs), personalized for the gender
                // when personalization is on.
                val fragment = target as TipDetailFragment
                // A missing personalization flag reads as false from getBoolean, and the content
                // and gender strings may each be null.
                val params = args!!
                return HtmlContentLoader(
                    fragment.requireContext(),
                    params.getString(TipDetailFragment.CONTENT_KEY),
                    params.getString(TipDetailFragment.PERSONALIZATION_GENDER_KEY),
                    params.getBoolean(TipDetailFragment.PERSONALIZATION_ENABLED_KEY)
                )
            }

            10 -> {
                return when (id) {
                    0 -> {
                        val fragment = target as GlobalWidgetFragment
                        // The account is read from the presenter's auth state at creation time, so
                        // a later sign-in or sign-out does not reach a loader that is already
                        // running.
                        val account = fragment.presenter.authState.account
                        val context = fragment.requireContext()
                        // The widget's link list (its first group), disabled links included
                        // when the screen's arguments ask for them.
                        AccountTextLoader(
                            context,
                            account,
                            fragment.widgetId,
                            fragment.enabled
                        )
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
                        // The record comes from args under RECORD_KEY. memoryRecord!! on the next
                        // use makes a Bundle without it throw before any loader is built, but the
                        // buttons are already disabled by then.
                        val memoryRecord =
                            BundleUtils.getParcelable(
                                args!!,
                                LossMemoryFragment.RECORD_KEY,
                                MemoryRecord::class.java
                            )
                        // A record whose memory is switched off is about to leave this screen.
                        if (!memoryRecord!!.memoryEnabled) {
                            (fragment.host as MemoryRecordFragment).willRemoveMemoryRecord = true
                        }
                        // The account is read from the same args under IntentActions.KEY_VALUE,
                        // and account!! below throws when it is missing.
                        val account =
                            BundleUtils.getParcelable(
                                args!!,
                                IntentActions.KEY_VALUE,
                                Account::class.java
                            )
                        val context = fragment.requireContext()
                        // The tracking label and value are set inside apply, so they are on the
                        // loader before onCreateLoader returns it.
                        TrackedCommandLoader(
                            context,
                            account!!,
                            memoryRecord
                        ).apply {
                            trackingLabel = "Update_profile"
                            trackingValue = "Settings"
                        }
                    }

                    else -> throw IllegalArgumentException(
                        "Unsupported loader id: $id"
                    )
                }
            }

            13 -> {
                // The target is cast before the id is checked, so a target of the wrong type
                // throws ClassCastException even for an unsupported id.
                val fragment = target as RegistrationSkinTonePickerFragment
                return when (id) {
                    0 -> {
                        val context = fragment.requireContext()
                        // The picker of the mother's body tones (the profile's body tone id).
                        TonePickerLoader(
                            context,
                            true
                        )
                    }

                    else -> throw IllegalArgumentException(
                        "Unsupported loader id=$id"
                    )
                }
            }

            14 -> {
                // Kind 14 ignores the id. The e-mail is read before target is cast, and email!!
                // throws when ACCOUNT_NAME_KEY is missing.
                val email = args!!.getString(GetCodeFragment.ACCOUNT_NAME_KEY)
                val fragment = target as GetCodeFragment
                // setLoading(true) here is paired with setLoading(false) at the start of kind 14
                // in onLoadFinished, which runs whatever the result.
                fragment.setLoading(true)
                val context = fragment.requireContext()
                // The code goes out by e-mail, as EnterCodeFragment2's resend sends it.
                return EmailLoader(context, email!!)
            }

            15 -> {
                val fragment = target as EnterCodeFragment2
                // setBusy(true) is undone by setBusy(false) at the start of kind 15 in
                // onLoadFinished, on success and on failure.
                fragment.setBusy(true)
                // args!! here fails first on a null Bundle. After it, args is smart-cast to
                // non-null, and the code and e-mail may each be null when their keys are absent;
                // both are passed as is.
                val verificationCode =
                    args!!.getString(EnterCodeFragment2.CODE_KEY)
                val email = args.getString(EnterCodeFragment2.ACCOUNT_NAME_KEY)
                val context = fragment.requireContext()
                return TwoModeLoader(context, email, verificationCode)
            }

            17 -> {
                return when (id) {
                    4 -> {
                        // Unlike the other branches, this one reads context rather than
                        // requireContext(), so it does not throw here when the fragment has no
                        // context.
                        val fragment = target as ProfileEditFragment
                        val context = fragment.context
                        val account = fragment.presenter.authState.account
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
                        // The local user id is passed twice: as a long and as the single entry of
                        // a string array.
                        val userId = fragment.userLocalId
                        TryingToConceiveLoader(
                            context,
                            userId,
                            arrayOf(userId.toString())
                        )
                    }

                    else -> throw IllegalArgumentException()
                }
            }
            21 -> {
                // Kind 21 changes holder visibility and reads the account before it checks the id,
                // so an unsupported id throws only after those steps have run.
                val fragment = target as JournalNotificationFragment
                // The reminder rows stay hidden until the journal mode is known.
                fragment.setHoldersVisible(true)
                val context = fragment.requireContext()
                // There is no !! on this account, so a Bundle without ACCOUNT_EXTRA passes a null
                // account to JournalModeLoader.
                val account =
                    BundleUtils.getParcelable(
                        args!!,
                        IntentActions.ACCOUNT_EXTRA,
                        Account::class.java
                    )
                return when (id) {
                    1 -> JournalModeLoader(context, account)
                    else -> throw IllegalArgumentException(
                        "Unsupported loader id=$id"
                    )
                }
            }
            else -> {
                // Every kind not matched above is treated as PregnancyRecap2Activity, and any
                // other target type throws ClassCastException here.
                val activity = target as PregnancyRecap2Activity
                // The loading flag guards updateLoadingState, so it runs only when loading turns
                // on. onLoadFinished turns it off with the same guard.
                if (!activity.loading) {
                    activity.loading = true
                    activity.updateLoadingState()
                }
                val account =
                    BundleUtils.getParcelable(
                        args!!,
                        Extras.ACCOUNT,
                        Account::class.java
                    )
                val child =
                    BundleUtils.getParcelable(
                        args,
                        "PregnancyRecap2Activity.TARGET",
                        Child::class.java
                    )
                val uri =
                    BundleUtils.getParcelable(
                        args,
                        "PregnancyRecap2Activity.URI",
                        Uri::class.java
                    )
                // uri!! throws when the URI extra is missing. The account and child may be null
                // and are passed on as they are.
                uri!!
                // Only id 1 builds a RecapLoader, and the loading state is already on before an
                // unsupported id throws.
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
                // The cast to a non-null Outcome throws when data is null, so every branch that
                // casts this way expects a result object even on failure.
                val result = data as Outcome<*>
                when (loader.id) {
                    0 -> {
                        val fragment = target as SizeComparisonCategoryFragment
                        // A detached fragment returns before any view is touched, which leaves the
                        // spinner from onCreateLoader as it was.
                        if (fragment.host == null) {
                            return
                        }
                        fragment.progressView.visibility = View.GONE
                        val error = result.exception
                        if (error != null) {
                            // On an error the loader is destroyed, but the method goes on and
                            // binds whatever value the result carries, usually none.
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
                        // For example, with initialPosition 5 and a catalog of 8 sections the list
                        // scrolls to 5 and the field becomes -1. With only 3 sections the field
                        // still becomes -1, but no scroll happens.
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
                // Ids other than 161 are ignored here without an error, unlike onCreateLoader,
                // which throws for them.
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
                        // The set is stored on the fragment before the comparison, so
                        // userReactions is refreshed even when the adapter keeps its current set.
                        fragment.userReactions = reported
                        // Objects.equals also accepts a null current set, so the first result
                        // always counts as a change unless it equals null.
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
                // The cast allows a null array. The check is by identity, so the same array
                // delivered again renders nothing.
                val spans = data as Array<Spannable>?
                val fragment = target as TipDetailFragment
                if (fragment.spannableLabels !== spans) {
                    val container = fragment.adsLayout
                    // Old paragraphs are removed only when something was rendered before.
                    if (fragment.spannableLabels != null) {
                        container?.removeAllViews()
                    }
                    // Storing the new array before building views means the next result is
                    // compared against this one.
                    fragment.spannableLabels = spans
                    // The links of the paragraphs (their URL spans), in order.
                    val links = LinkedList<String>()
                    // For example, two paragraphs holding one link and two links give a
                    // three-entry labels array, in paragraph order and then span order within a
                    // paragraph.
                    spans?.forEach { span ->
                        span.getSpans(0, span.length, URLSpan::class.java).forEach { links.add(it.url) }
                    }
                    // With null spans, labels becomes an empty array and no text views are added.
                    fragment.labels = links.toTypedArray()
                    // Each paragraph is a text view of the tip's body (the ads list layout), its
                    // links clickable.
                    val context = fragment.requireContext()
                    spans?.forEach { span ->
                        container?.addView(TextView(context).apply {
                            text = span
                            movementMethod = LinkMovementMethod.getInstance()
                        })
                    }
                }
            }

            10 -> {
                val result = data as Outcome<*>
                // Kind 10 handles every loader id the same way, and the spinner is hidden before
                // the result is examined.
                val fragment = target as GlobalWidgetFragment
                fragment.progressView.visibility = View.GONE
                val group = result.value as ArticleWidgetGroup?
                val articles = group?.items ?: ArrayList()
                // For example, zero links open the fallback link, one link opens that link, and
                // two or more links fill the list. Both of the first two branches finish the
                // activity.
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
                        // group is non-null here, because a null group gives an empty list and
                        // takes branch 0. A blank or null title keeps the activity's current
                        // title.
                        if (!group!!.title.isNullOrEmpty()) {
                            fragment.requireActivity().title = group.title
                        }
                        val adapter = fragment.adapter
                        // The current items must be an ArrayList, or the cast throws
                        // ClassCastException.
                        val oldItems = adapter.items as ArrayList<Any?>
                        val newItems = ArrayList<Any?>(articles.size)
                        for (article in articles) {
                            // Row ids are Objects.hash of the link, so equal links get equal ids and
                            // the diff treats them as the same row.
                            newItems.add(PositionItem(0, Objects.hash(article).toLong(), article))
                        }
                        // The list is replaced only when the new rows differ from the current ones
                        // by equals. submitLists receives both lists so the adapter can compare
                        // old against new.
                        if (oldItems != newItems) {
                            adapter.items = newItems
                            adapter.submitLists(oldItems, newItems)
                        }
                    }
                }
            }

            11 -> {
                // Any id reaches the destroy and re-enable steps below, but only id 0 has its
                // record inspected.
                val id = loader.id
                val fragment = target as LossMemoryFragment
                if (id == 0) {
                    // Only loader id 0 is the record update. The record is read from the loader,
                    // not from the result, so it is pushed to the host whether or not the update
                    // succeeded.
                    val updateLoader = loader as TrackedCommandLoader
                    val memory = updateLoader.record
                    // Only a disabled record is posted to the host. An enabled record leaves the
                    // host untouched.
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
                // The picker value is nullable, and a null picker is treated as a failed load
                // whatever else the result holds.
                val fragment = target as RegistrationSkinTonePickerFragment
                val picker = result.value as TonePicker?
                if (picker == null) {
                    // A failed load is destroyed so that the retry starts a fresh one.
                    if (fragment.host != null) {
                        // This branch uses androidx.loader's LoaderManager rather than the loader2
                        // one that kinds 2, 11 and 14 use.
                        val loaderManager = androidx.loader.app.LoaderManager.getInstance(fragment)
                        loaderManager.destroyLoader(loader.id)
                    }
                    // Without a view there is nowhere to show the error, so the method stops once
                    // the loader has been destroyed.
                    val view = fragment.view ?: return
                    val message = result.message
                    // The snackbar's action calls initLoader again with the same id, null args and
                    // this dispatcher. Kind 13's onCreateLoader does not read args, so the null
                    // Bundle is accepted.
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
                    // A missing picker holder drops the loaded picker without storing it.
                    val holder = fragment.skinTonePicker
                    if (holder != null) {
                        // The cache is set before the adapter changes, so applyFilter below sees
                        // the new picker.
                        holder.cache = picker
                        val adapter = holder.items as DisclosureAdapter
                        val currentItems = adapter.items as List<*>?
                        val newItems = picker.tones
                        // Objects.equals on two lists compares them element by element, so a
                        // reloaded but equal tone list does not trigger notifyDataSetChanged.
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
                        // The host must be a ResetPasswordActivity, which moves on to the screen
                        // it resolves from this fragment's tag.
                        val activity = fragment.host as ResetPasswordActivity
                        activity.showFragment(activity.resolveFragmentTag(fragment.tag))
                    }

                    else -> {
                        StatusViews.createSnackbar(fragment.requireView(), result.message, 0, 1).show()
                    }
                }
                // The loader is destroyed on both outcomes, so the next request builds a new
                // EmailLoader from new args.
                LoaderManager.create(fragment).destroyLoader(loader.id)
            }

            15 -> {
                val result = data as Outcome<*>
                val fragment = target as EnterCodeFragment2
                fragment.setBusy(false)
                when {
                    // Success needs no exception and a non-empty text value. The cast requires the
                    // value to be a CharSequence or null.
                    result.exception == null && !TextUtils.isEmpty(result.value as CharSequence?) -> {
                        val tracker = fragment.tracker
                        tracker.dispatchEvent(
                            null,
                            "Verification_code_success",
                            tracker.buildScreenParams(fragment.description, "Enter_code")
                        )
                        val activity = fragment.activityCallbacks as ResetPasswordActivity
                        // The value must be a String here, or this cast throws. It is stored as
                        // the reset state's code before the next screen is shown.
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
                        // Error codes 6, 7, 8 and 12 put the message on the input field. Any other
                        // code shows it in a snackbar instead.
                        when (result.commandErrorCode) {
                            6, 7, 8, 12 -> {
                                // inputLayout!! throws when the input layout is absent, for
                                // example when the view is gone.
                                fragment.inputLayout!!.error = message
                                fragment.inputLayout!!.setHintTextAppearance(2132084201)
                            }

                            else -> {
                                StatusViews.createSnackbar(fragment.requireView(), message, 0, 1).show()
                            }
                        }
                    }
                }
                // The loader is destroyed after either outcome, through NavigationUtils, so a
                // resend or a new code starts a fresh load.
                NavigationUtils.destroyLoader(androidx.loader.app.LoaderManager.getInstance(fragment), loader.id)
            }

            17 -> {
                // Kind 17 casts data straight to LocationResult, so a null result throws. Only
                // status 1 is shown, and any other status leaves the row as it was.
                val location = (data as LocationResult).location
                if (location.status == 1) {
                    val address = location.address
                    val fragment = target as ProfileEditFragment
                    if (fragment.host != null) {
                        // For example, line1 "12 Main St", city "Springfield", region "IL" and
                        // postal code "62701" give "12 Main St\nSpringfield, IL 62701".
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
                        // A postal code that is empty or the literal text "null" falls back to the
                        // geo code. When both are unusable, the text ends with the trailing space
                        // appended above.
                        if (!TextUtils.isEmpty(postalCode) && postalCode != "null") {
                            builder.append(postalCode)
                        } else if (!TextUtils.isEmpty(geoCode) && geoCode != "null") {
                            builder.append(geoCode)
                        }
                        (fragment.postalAddressRow as TextView).text = builder.toString()
                    }
                }
            }

            18 -> {
                val result = data as Outcome<*>
                // A null value is stored as a null record, and changing from a record to null
                // counts as a change.
                val record = result.value as ConceptionAttempt?
                val fragment = target as SettingsFragment4
                val oldRecord = fragment.record
                // The new record is stored first, so the comparison below sets the new record
                // against the saved old one.
                fragment.record = record
                if (!Objects.equals(
                        fragment.record,
                        oldRecord
                    )
                ) {
                    // userRepository is the fragment's local broadcast manager.
                    val broadcaster = fragment.userRepository
                    // The broadcast goes out only when the record really changed, so receivers are
                    // not told about identical reloads.
                    val intent = Intent(SettingsFragment4.ACTION_RECORD_CHANGED_KEY)
                    broadcaster.sendBroadcast(intent)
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
                        // Visibility is switched before the result is checked, so the rows come
                        // back even when the load failed.
                        fragment.setHoldersVisible(false)
                        val error = result.exception
                        // An error destroys the loader, but the mode is still set below, to 0 when
                        // no response came back.
                        if (error != null) {
                            val loaderManager = androidx.loader.app.LoaderManager.getInstance(fragment)
                            loaderManager.destroyLoader(loader.id)
                        }
                        // JournalModeResponse.mode: 1 pregnancy, 2 born baby, 3 trying to
                        // conceive (or no record), 4 healing; 0 when the mode could not be read.
                        val response = result.value as JournalModeResponse?
                        fragment.journalMode = response?.mode ?: 0
                        val holders = fragment.holders
                        // The keys are alarm types: the prenatal reminder (key 3) shows for a
                        // pregnancy or trying to conceive, the kick counter reminder (key 1) for a
                        // pregnancy only. A holder that is absent is skipped.
                        val prenatalHolder = holders.get(3)
                        if (prenatalHolder != null) {
                            prenatalHolder.itemView.visibility =
                                if (fragment.journalMode == 1 || fragment.journalMode == 3) View.VISIBLE else View.GONE
                        }
                        val kicksHolder = holders.get(1)
                        if (kicksHolder != null) {
                            kicksHolder.itemView.visibility =
                                if (fragment.journalMode == 1) View.VISIBLE else View.GONE
                        }
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            else -> {
                val result = data as Outcome<*>
                when (loader.id) {
                    1 -> {
                        // The cast needs the loader to be a RecapLoader. The child, account and
                        // URI are read back from the loader rather than from the result.
                        val recapLoader = loader as RecapLoader
                        val error = result.exception
                        val activity = target as PregnancyRecap2Activity
                        val child = recapLoader.pregnancyInfo
                        // An error destroys the loader at once, and the recap fields below are
                        // still updated from the failed result.
                        if (error != null) {
                            val loaderManager = LoaderManager.getInstance(activity)
                            loaderManager.destroyLoader(recapLoader.id)
                            val statusCode = result.code
                            // Only 408 and 504 offer a retry. Its ViewActionListener carries the
                            // loader's account, child and URI, so the retry asks for the same
                            // recap.
                            if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                                statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                            ) {
                                val message = result.message
                                // Any snackbar already on screen is dismissed first, so only one
                                // error shows at a time.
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
                                    // The retry snackbar is kept on the activity, unlike the plain
                                    // error snackbar below.
                                    activity.snackbar = snackbar
                                    snackbar.show()
                                }
                            } else {
                                val message = result.message
                                activity.dismissSnackbar()
                                val pager = activity.pager
                                // Without a pager no error is shown at all, though the loader was
                                // still destroyed.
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
                        // The recap is stored even after an error, in which case it is usually
                        // null.
                        val recap = result.value as RecapResponse?
                        activity.recapData = recap
                        // A null recap (a failed load) counts as available.
                        activity.setContentAvailable(recap == null || recap.isAvailable)
                        val adapter = activity.pagerAdapter
                        if (adapter != null) {
                            val content = recap?.recap
                            // The comparison uses equals, so a reloaded but equal recap leaves the
                            // adapter's items as they are.
                            if (adapter.recap != content) {
                                adapter.recap = content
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
                                    val items =
                                        ArrayList<ComparableItem>(bodyCount)
                                    var bodyIndex = 0
                                    for (block in blocks) {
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
                            editor.putBoolean("pr2_prompt_view_" + childId + "_" + periodKey, true)
                            // apply() commits the SharedPreferences edit without blocking this
                            // callback.
                            editor.apply()
                        }
                        // Loading is cleared last, after the pager and the prompt flag have been
                        // updated, and only if it was on.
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
        // Only kind 10 reacts to a reset, by hiding its spinner. Every other kind leaves its
        // screen as it is.
        when (kind) {
            10 -> {
                val fragment = target as GlobalWidgetFragment
                fragment.progressView.visibility = View.GONE
            }
        }
    }

    /* Loader callbacks */

    /* ItemCallback */

    /**
     * Kind 7 (CommunityGroupDetailFragment): the banner ad holders of its list register their
     * lifecycle listener with the screen's lifecycle helper, and remove it when released.
     */
    override fun onItemSelected(item: FragmentLifecycleListener) {
        (target as CommunityGroupDetailFragment).lifecycleHelper.register(item)
    }

    override fun onItemUpdated(item: FragmentLifecycleListener) {
        (target as CommunityGroupDetailFragment).lifecycleHelper.unregister(item)
    }

    /* ItemCallback */

    /* ClickAndCheckListener */

    override fun onClick(v: View) {
        // Opens the system notification settings of this app, when something can show them.
        val context = v.context
        // This handler ignores kind and target and uses only the tapped view's context and package
        // name.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        val pm = context.packageManager
        // The activity is started only when an exported activity resolves the intent, so on a
        // device without one the tap does nothing.
        if (CommonUtils.resolveExportedActivity(
                intent, pm
            ) != null
        ) {
            context.startActivity(intent)
        }
    }

    /**
     * Kind 22 (NotificationPreferencesFragment): a switched preference row. Switching on while
     * notifications are not allowed reverts the row and asks (dialog request 36, whose positive
     * answer comes back to [onClick]); a signed-in user's change is saved at once; anyone else is
     * asked to sign in first (request 1 carries the key and the new state).
     */
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        position: Int,
        isChecked: Boolean
    ) {
        val fragment = target as NotificationPreferencesFragment
        // A screen without an adapter ignores the change.
        val adapter = fragment.adapter ?: return
        // Only switch rows (kind 2) carry a preference.
        if (adapter.getItemViewType(position) != 2) {
            return
        }
        // The row's value must be a NotificationPreference, whose key names the preference in
        // every later step.
        val key = (adapter.rows[position].value as NotificationPreference).key
        val permissionState = fragment.oneTrustManager?.d as FeedState?
        // A missing permission state counts as not granted; one channel switched off is enough
        // to block enabling.
        val allGranted = permissionState != null &&
            !permissionState.permissions.containsValue(false)
        // For example, permissions {a: true, b: false} with isChecked true revert the row to off
        // and show the dialog. With all permissions true, the change goes on to be saved or to the
        // sign-in request.
        if (isChecked && !allGranted) {
            fragment.updatePreferenceState(key, false)
            val fm = fragment.childFragmentManager
            // The tag lookup keeps a second dialog from stacking when the row is switched again
            // while one is showing.
            if (fm.findFragmentByTag("V7.O") == null) {
                val context = fragment.requireContext()
                val dialog = BaseDialogFragment()
                dialog.arguments = Bundle().apply {
                    putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 36)
                    putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.dialog_title_settings_notifications))
                    putCharSequence(
                        BaseDialogFragment.DESCRIPTION_KEY,
                        context.getString(
                            R.string.dialog_description_settings_notifications,
                            context.getString(R.string.dialog_description_type_all),
                        ),
                    )
                    putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(R.string.action_notification_settings_no))
                    putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.action_notification_settings_settings))
                }
                dialog.show(fm, "V7.O")
            }
            return
        }
        // A signed-in account saves the new state directly, with no extra request.
        if (fragment.presenter.authState.account != null) {
            fragment.updatePreference(key, isChecked)
            return
        }
        // The row shows the old state until sign-in finishes, and the request Bundle keeps the
        // state the user asked for.
        fragment.updatePreferenceState(key, !isChecked)
        val request = Bundle(2).apply {
            putBoolean(NotificationPreferencesFragment.KEY_IS_CHECKED, isChecked)
            putString(NotificationPreferencesFragment.KEY_STATUS, key)
        }
        fragment.executeRequest(1, 0, request)
    }

    /* ClickAndCheckListener */

    /* ConsentCallbacks2 */

    override fun onPreferenceCenterStateChanged(config: ConsentConfig) {
        // Kind 4 is the add-child form and kind 12 the active-pregnancy form (their retry actions
        // are ViewClickDispatcher kinds 19 and 22). Every other kind is the TTC form (kind 26).
        when (kind) {
            4 -> {
                val fragment = target as AddChildFragment
                // The config is stored on the fragment before its controller receives it, and the
                // other two branches follow the same order.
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

    /**
     * For example, with shown true on the add-child form, isPending becomes true and isReady
     * false. A second call with true changes nothing and does not refresh the views.
     */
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
        // The view is read when the error arrives and is passed on as is, so it may be null if the
        // fragment has no view.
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
        // The snackbar's action goes through ViewClickDispatcher with this dispatcher and the
        // screen's action code.
        StatusViews.createActionSnackbar(view, error.message, -2, 1, 2132019055, ViewClickDispatcher(this, action)).show()
    }

    /* ConsentCallbacks2 */

    /**
     * Kind 16 (SettingsFragment2): a memory record row, or its menu, was tapped. Only a record
     * with memory enabled opens its settings (the loss memory screen of the record settings).
     */
    fun onRecordClick(record: MemoryRecord?) {
        // The target is cast before the record is checked, so a wrong target throws even for a
        // null record.
        val fragment = target as SettingsFragment2
        if (record != null && record.memoryEnabled) {
            val context = fragment.requireContext()
            val intent = Intent(context, SettingsActivity::class.java)
            val extras = Bundle(2)
            // SettingsActivity type 2 together with the nested screen arguments selects the screen
            // the activity shows.
            extras.putInt(SettingsActivity.TYPE_KEY, 2)
            val screenArgs = Bundle(1)
            // MemoryRecordFragment type 2 is LossMemoryFragment.
            screenArgs.putInt(MemoryRecordFragment.EXTRA_TYPE, 2)
            extras.putBundle(SettingsActivity.FRAGMENT_ARGS_KEY, screenArgs)
            // The account profile's row id and the tapped record are added to the same extras
            // Bundle.
            SettingsActivity.putChildExtras(extras, fragment.accountProfile.rowId, record)
            intent.putExtras(extras)
            fragment.startActivity(intent)

            // The link-click event is sent only after the activity has started, so a tap on a
            // disabled or null record tracks nothing.
            val tracker = fragment.tracker
            val params = TrackingManager.buildSimpleLinkClickParams(
                fragment.label,
                "edit_record",
                "n/a",
                "native",
                "loss_memory"
            )
            params["Link_click_subtype"] = "link_click_simple"
            tracker.sendEvent(
                "snowplow_link_click",
                params,
                TrackingManager.buildSourceContextParams(fragment.getTrackingInfo())
            )
        }
    }

    /** Opens a link as the app's deep links are opened; nothing happens when no intent results. */
    private fun openLink(fragment: GlobalWidgetFragment, link: String?) {
        // The URL and the fragment are set before buildViewIntent, so the intent is built from
        // both. A null link is passed to setUrl as is.
        DeepLinkHandler().apply {
            setUrl(link)
            setProviderData(fragment)
        }.buildViewIntent(fragment.requireContext())?.let {
            fragment.startActivity(it)
        }
    }
}
