/*
 * Passes account-change events to one kind of receiver, chosen by the constructor's what, so each
 * instance serves a single target. onAccountsChanged first uses this.what to decide what type
 * target is cast to, then uses the event code to decide how that receiver reacts. Any event code a
 * branch does not list is ignored. Each cast is unchecked, so pairing a selector with a target of
 * another type throws ClassCastException when the first event arrives. onAccountValidated fires
 * event 0 through AccountHelper, so receivers react to it as to any event 0.
 */
package app.breastfeeding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.account.AccountHelper
import app.account.AccountListener
import app.account.AccountUtil
import app.account.AuthFlow
import app.consent3.ListenerManager
import app.contexts.PregnancyContextSource
import app.contexts.UserContextSource
import app.dispatch6.InAppMessageLoader
import app.feed.model.AccountSettings
import androidx.loader.app.LoaderManager
import app.tracking4.TrackingManager
import app.userdata.UserDataLoader
import com.lansano.otpublishers.headless.cmp.consent.a_2
import com.zennezo.feeding.BreastFeedingTimerService
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.ArticleActivity
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.SettingsCreateAccountActivity
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.UpdateAvatarActivity

@Suppress("SimplifiableCallChain")
class AccountsListener(
    private val target: Any,
    private val what: Int
) : AccountListener() {

    /**
     * The signed-in account was confirmed again by [source] (the hard-stop consent screen, "reconsent"):
     * every account listener hears it as event 0, the event AuthFlow hands its screens as
     * onAccountValidated, so screens and the user properties pick up the renewed consent.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onAccountValidated(context: Context, source: String) {
        AccountHelper.getInstance(context).sendAccountChanged(0, null)
    }

    /**
     * The parameter what is the event code, while this.what is the receiver selector from the
     * constructor. The inner when blocks read the parameter and the outer one reads the field.
     */
    override fun onAccountsChanged(context: Context, what: Int, data: Bundle?) {
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (this.what) {
            0 -> {
                when (what) {
                    0, 1 -> {
                        val service = target as BreastFeedingTimerService
                        val profile = AccountUtil.getProfile(context)
                        // The session check and the stop run under the service lock, so no other
                        // holder of that lock can swap the session in between. A session stops
                        // when no account remains or when the profile row id differs from
                        // session.userLocalId, for example session user 5 against profile row 7.
                        synchronized(service.lock) {
                            val session = service.session
                            if (session != null && (!profile.hasAccount() || profile.getRowId() != session.userLocalId)) {
                                service.stopSession(true)
                            }
                        }
                    }
                }
            }
            1 -> {
                when (what) {
                    // Every event except 3 makes the loader's content observer dispatch.
                    3 -> {
                        // do nothing
                    }
                    else -> {
                        (target as InAppMessageLoader).contentObserver.dispatch()
                    }
                }
            }
            2 -> {
                when (what) {
                    0, 1 -> {
                        val target = target as ArticleActivity
                        // For events 0 and 1, loader 0 is destroyed before the current page is
                        // reloaded. The reload therefore starts with no loader of that id.
                        NavigationUtils.destroyLoader(
                            LoaderManager.getInstance(target), 0
                        )
                        target.loadArticle(target.pageUri, true)
                    }
                }
            }
            3 -> {
                when (what) {
                    1 -> {
                        val target = target as BaseMenuActivity
                        // This runs on event 1 only. A menu screen left without an account closes
                        // itself and opens the startup screen. Because CLEAR_TASK is combined with
                        // NEW_TASK, the old back stack is removed too.
                        if (target.account == null) {
                            target.finish()
                            target.startActivity(Intent(target, StartupActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            })
                        }
                    }
                }
            }
            4 -> {
                when (what) {
                    0, 3 -> {
                        val target = target as SettingsCreateAccountActivity
                        val account = target.account
                        // The loader restarts only when the account actually changes, so repeated
                        // events do not reload. mAccount is set first so the args carry the new
                        // value.
                        if (account != target.mAccount) {
                            target.mAccount = account
                            val args = Bundle(1)
                            args.putParcelable(UserDataLoader.EXTRA_ACCOUNT, target.mAccount)
                            LoaderManager.getInstance(target).restartLoader(
                                0, args, target.mAccountLoaderCallbacks
                            )
                        }
                    }
                }
            }
            5 -> {
                when (what) {
                    0 -> {
                        val target = target as UpdateAvatarActivity
                        // Only event 0 is handled here. As with articles, loader 0 is dropped
                        // before the avatar loads again.
                        NavigationUtils.destroyLoader(
                            LoaderManager.getInstance(target), 0
                        )
                        target.loadAccountAvatar()
                    }
                }
            }
            6 -> {
                when (what) {
                    0, 1 -> {
                        val target = target as PregnancyRecap2Activity
                        // Events 0 and 1 rebuild the account loader from the account the activity
                        // reports now.
                        target.initAccountLoader(target.account)
                    }
                }
            }
            7 -> {
                val target = target as AuthFlow
                // Events reach the AuthFlow only while host.g() returns true; otherwise every
                // event is dropped. Each handled case reads a fresh token with getToken(true).
                if (target.host.g()) {
                    when (what) {
                        0, 1  -> {
                            val data = target.getToken(true)
                            target.tokenState = AccountSettings.fromStore(data)
                            // The callback is optional. When it is null the notification is
                            // skipped, but dispatchPending still runs with the new state.
                            target.callback?.onAccountValidated(data, target.tokenState)
                            target.dispatchPending(target.tokenState)
                        }
                        2 -> {
                            val data = target.getToken(true)
                            val dueDate = data.dueDateOrDefault
                            val isBabyBorn = data.isBabyBorn()
                            target.callback?.onRetryScheduled(dueDate, isBabyBorn)
                            // Unlike events 0 and 1, this path builds new settings only for
                            // dispatchPending and leaves tokenState as it was.
                            target.dispatchPending(AccountSettings.fromStore(data))
                        }
                        3 -> {
                            AuthFlow.onAccountChanged(target, target.getToken(true))
                        }
                    }
                }
            }
            8 -> {
                when (what) {
                    0, 1  -> {
                        (target as ListenerManager).apply {
                            // Both fields are cleared within one lock hold. A reader that takes
                            // listenersLock sees either the old pair or the cleared pair, never a
                            // mix.
                            synchronized(listenersLock) {
                                signedIn = false
                                account = null
                            }
                        }
                    }
                }
            }
            9 -> {
                // f is cleared on every event, and g is cleared only for events 0, 1 and 2. After
                // that, user properties are sent whenever c is non-null.
                val target = target as a_2
                target.f = null
                when (what) {
                    0, 1, 2 -> {
                        target.g = null
                    }
                }
                (target.c as TrackingManager?)?.sendUserProperties()
            }
            10 -> {
                when (what) {
                    3 -> {
                        val target = target as PregnancyContextSource
                        val handler = target.handler
                        val invalidator = target.invalidator
                        // Removing the invalidator before posting it keeps at most one copy in the
                        // queue, even when several events come quickly.
                        handler.removeCallbacks(invalidator)
                        handler.post(invalidator)
                    }
                }
            }
            else -> {
                // Every selector not matched above lands here, including negative values and
                // values of 11 or more.
                when (what) {
                    3 -> {
                        val target = target as UserContextSource
                        val handler = target.handler
                        val invalidator = target.invalidator
                        handler.removeCallbacks(invalidator)
                        handler.post(invalidator)
                    }
                }
            }
        }
    }
}
