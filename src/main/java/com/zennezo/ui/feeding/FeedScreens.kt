package com.zennezo.ui.feeding

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.account.AuthFlow
import app.ads2.ContentEntry
import app.feed.model.AccountSettings
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.PregnancySummaryFragment

// The feed screens' members under the names FeedCallbacks calls them by, each the member of
// this version's screen that plays the role (notes/feedcallbacks.md).

/** The screen's session: its AuthFlow, whose account settings say who is signed in. */
internal val BaseCallbackFragment.sessionProvider: AuthFlow
    get() = presenter

internal fun AuthFlow.getSession(): AccountSettings = getAuthState()

/** Whether the signed-in account may use what needs the given sync constraint (1: a synced user). */
internal fun AccountSettings.hasAccess(constraint: Int): Boolean = shouldSync(constraint)

/** Asks the screen's AuthFlow for a sign-in under the request code. */
internal fun BaseCallbackFragment.requestLogin(requestCode: Int, type: Int, extras: Bundle) =
    executeRequest(requestCode, type, extras)

internal fun BaseFragment.startForResult(requestCode: Int, intent: Intent) =
    startActivityForResultCompat(intent, requestCode)

/** An opened pregnancy-feed entry is kept as read (the feed's bookmark of it). */
internal fun PregnancySummaryFragment.Companion.markRead(
    fragment: PregnancySummaryFragment, entry: ContentEntry, timestamp: Long
) = addBookmark(fragment, entry, timestamp)

/** A pregnancy-feed tap: its name and module. */
internal fun PregnancySummaryFragment.Companion.trackFeedAction(
    fragment: PregnancySummaryFragment, name: String?, module: String?
) = trackLinkClick(fragment, name, module)

/** A symptom row of the pregnancy feed opens the symptoms tracker for its symptom. */
internal fun PregnancySummaryFragment.Companion.openTracker(
    fragment: PregnancySummaryFragment, view: View, type: String?, itemType: Int, position: Int
) = openJournalItem(fragment, view, type, itemType, position)

/** The common symptoms section's action: the symptoms report. */
internal fun PregnancySummaryFragment.Companion.onViewAllClick(fragment: PregnancySummaryFragment) =
    showSymptomsReportDialog(fragment)
