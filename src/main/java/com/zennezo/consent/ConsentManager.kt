/*
 * Holds the app-wide consent manager singleton. It forwards consent queries, UI providers and
 * reset to a delegate, and keeps account, registration-data and initialization state itself.
 * getInstance creates it with the application context and calls initialize, which gets the account
 * helper, initializes the delegate and subscribes to account changes. Account-change broadcasts
 * clear the cached account and registration flag under a shared lock and then inform the delegate.
 * Listeners for initialization and per-type consent changes live in observer lists; notifications
 * read the lists under the lock but call the listeners outside it.
 */
package com.zennezo.consent

import android.accounts.Account
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import androidx.annotation.GuardedBy
import androidx.annotation.IntDef
import com.zennezo.auth.AccountManagerHelper
import com.zennezo.auth.AccountsChangedListener
import com.zennezo.consent.inappconsent.InAppConsentProviderImpl
import com.zennezo.ui.BaseActivity
import com.zennezo.utils.Observer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Consent manager.
 *
 */
class ConsentManager private constructor(internal val context: Context) {
    /**
     * Source-only marker for consent-type ints: the single types 0 to 6. The ads group id
     * TYPE_GROUP_ADS is passed to the same methods without being listed here.
     */
    @Retention(
        AnnotationRetention.SOURCE
    )
    @IntDef(
        TYPE_UNKNOWN,
        TYPE_COMSCORE,
        TYPE_FIREBASE_ANALYTICS,
        TYPE_FIREBASE_CRASHLYTICS,
        TYPE_SNOWPLOW,
        TYPE_APPSFLYER,
        TYPE_ZDCORE
    )
    annotation class Type

    @Retention(
        AnnotationRetention.SOURCE
    )
    /**
     * Source-only marker for in-app consent screens; its values 0 to 6 overlap numerically with
     * Type, so the two kinds of id must not be mixed.
     */
    @IntDef(
        IN_APP_CONSENT_TYPE_REGISTRATION,
        IN_APP_CONSENT_TYPE_COMPLETE_PROFILE,
        IN_APP_CONSENT_TYPE_ADD_CHILD,
        IN_APP_CONSENT_TYPE_ADD_TRYING_TO_CONCEIVE,
        IN_APP_CONSENT_TYPE_ADD_PREGNANCY,
        IN_APP_CONSENT_TYPE_ADDRESS_CAPTURE_REGISTRATION,
        IN_APP_CONSENT_TYPE_ADDRESS_CAPTURE_SETTINGS
    )
    annotation class InAppConsentType

    @Retention(
        AnnotationRetention.SOURCE
    )
    /**
     * Source-only marker for the values stored in initializationState: 0, 1, or -1 for an error.
     */
    @IntDef(
        STATE_NOT_INITIALIZED,
        STATE_INITIALIZED,
        STATE_ERROR
    )
    annotation class InitializationState

    /**
     * Backend that answers every consent question the manager forwards; the manager only adds
     * account caching, locking and listener bookkeeping around it.
     */
    interface Delegate {
        /**
         * Initializes the consent manager.
         */
        fun init()

        /**
         * Returns whether the consent management preferences are supported.
         */
        val isPreferencesSupported : Boolean

        /**
         * Returns provider of the settings module.
         * @param activity A [BaseActivity] to host settings.
         */
        fun getSettingsProvider(activity : BaseActivity) : SettingsProvider

        /**
         * Returns [ConsentMenuProvider] for the application.
         */
        fun getMenuProvider() : ConsentMenuProvider

        /**
         * Returns [UiProvider] for the consent management.
         */
        fun getUiProvider() : UiProvider

        /**
         * Returns whether the consent request dialog should be shown to the user to obtain consent
         * for the data collection or not.
         */
        fun shouldRequestConsent() : Boolean

        /**
         * Returns specified user consent state.
         * @param type A type of consent.
         * @see Type
         */
        fun getUserConsentState(@Type type: Int) : Boolean?

        /**
         * Returns whether ads initialization is allowed or not.
         */
        fun isAdsInitializationAllowed() : Boolean

        /**
         * Returns [WebViewConsentProvider] for the Web consent settings.
         */
        fun getWebViewConsentProvider(): WebViewConsentProvider

        /**
         * Performs reset action of the consent state.
         */
        fun reset()

        /**
         * Called when signed in account state changed.
         */
        fun onAccountStateChanged()

        /**
         * Called when user has registration data or logged in.
         */
        fun onHasRegisterUserData(hasData : Boolean)
    }

    /**
     * The delegate is built while this constructor is still running and receives this manager.
     * accountManager is assigned later, in initialize, before delegate.init is called.
     */
    private val delegate = ConsentManagerDelegateProvider.get(this)
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException; getInstance
     * always calls initialize before returning a new instance.
     */
    internal lateinit var accountManager : AccountManagerHelper

    /**
     * Atomic so isInitialized and hasInitializationError can be read from any thread without
     * taking lock.
     */
    private val initializationState = AtomicInteger(STATE_NOT_INITIALIZED)
    internal val lock = Any()

    @GuardedBy("lock")
    private var cachedLastAccount : Account? = null

    @GuardedBy("lock")
    private var hasRegisterUserData = false

    /**
     * One observer list per consent type, created on first registration for that type; types
     * nobody registered for have no entry, and notifications for them are dropped.
     */
    @GuardedBy("lock")
    internal val userConsentChangeListeners : SparseArray<Observer<OnUserConsentChangeListener>> =
        SparseArray()

    internal val uiVisibilityListeners = Observer(
        UiProvider.OnUiVisibilityChangedListener::class.java
    )
    internal val initializationListeners = Observer(
        InitializationListener::class.java
    )

    /**
     * Adapts notifyObservers to the listener callback, passing the Boolean argument through.
     */
    private val initializationOperation = Observer.Operation<InitializationListener, Boolean> {
            listener, isInitialized -> listener.onInitializationStateChanged(isInitialized)
    }

    /**
     * Unpacks the (type, state) pair so that a single notifyObservers call can deliver both
     * values.
     */
    private val userConsentOperation = Observer.Operation<OnUserConsentChangeListener, Pair<Int, Boolean?>> {
            listener, (type, state) -> listener.onUserConsentChanged(type, state)
    }

    private val accountChangeListener = object : AccountsChangedListener() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = getChangedState(intent)
            // Only changed states 0 and 1 reset the cache; any other value is ignored. The
            // delegate is called after the lock is released, so its code cannot block other lock
            // users.
            if (state == 0 || state == 1) {
                synchronized(lock) {
                    cachedLastAccount = null
                    hasRegisterUserData = false
                }
                delegate.onAccountStateChanged()
            }
        }
    }

    /**
     * The order matters: the delegate's init may use accountManager, and the listener is
     * registered last.
     */
    fun initialize() {
        accountManager = AccountManagerHelper.getInstance(context)
        delegate.init()
        accountManager.registerAccountStateChangedListener(accountChangeListener)
    }

    internal val lastAccount : Account?
        get() = synchronized(lock) { cachedLastAccount }

    /**
     * False when no last account can be resolved; otherwise asks the account helper whether that
     * account exists on the device.
     */
    internal fun hasAccount() : Boolean =
        resolveLastAccount()?.let {
            accountManager.hasSystemAccount(it)
        } ?: false

    fun resolveLastAccount() : Account? {
        return synchronized(lock) {
            // Caches the helper's account on first use. If the helper returns null, nothing is
            // cached, so the next call asks again.
            cachedLastAccount ?: accountManager.lastAccount.also { cachedLastAccount = it }
        }
    }

    /**
     * Use for internal needs.
     */
    internal fun hasRegisterUserData() : Boolean =
        synchronized(lock) { hasRegisterUserData }

    /**
     * Returns a new provider on every call; the type is an InAppConsentType value.
     */
    fun getInAppConsentProvider(type : Int) : InAppConsentProvider =
        InAppConsentProviderImpl(type)

    val isPreferencesSupported : Boolean
        get() = delegate.isPreferencesSupported

    fun getSettingsProvider(activity : BaseActivity) : SettingsProvider =
        delegate.getSettingsProvider(activity)

    fun getMenuProvider() : ConsentMenuProvider = delegate.getMenuProvider()

    fun getUiProvider() : UiProvider = delegate.getUiProvider()

    fun getWebViewConsentProvider(): WebViewConsentProvider {
        return delegate.getWebViewConsentProvider()
    }

    fun shouldRequestConsent() : Boolean = delegate.shouldRequestConsent()

    /**
     * May return null, meaning the delegate has no state for that type;
     * notifyAllConsentStateChanged passes that null on to listeners.
     */
    fun getUserConsentState(@Type type: Int) = delegate.getUserConsentState(type)

    fun isAdsInitializationAllowed() : Boolean = delegate.isAdsInitializationAllowed()

    /**
     * Calls op seven times: first with TYPE_GROUP_ADS (1 shl 28 or 1 = 268435457), then with 1
     * through 6. TYPE_UNKNOWN (0) is never visited.
     */
    fun forEachConsentType(op : (Int) -> Unit) {
        op(TYPE_GROUP_ADS)
        for (inAppConsentType in TYPE_COMSCORE..TYPE_ZDCORE) {
            op(inAppConsentType)
        }
    }

    fun dump() : String {
        return ""
    }

    fun reset() {
        delegate.reset()
    }

    /**
     * Does not notify anyone; callers pair it with notifyInitializationStateChanged when listeners
     * must hear of the change.
     */
    internal fun setInitializationState(@InitializationState state : Int) =
        initializationState.set(state)

    /**
     * Returns whether the consent manager instance is successfully initialized.
     */
    val isInitialized : Boolean
        get() = initializationState.get() == STATE_INITIALIZED

    /**
     * Returns whether the consent manager has got an initialization error.
     */
    fun hasInitializationError() : Boolean =
        initializationState.get() == STATE_ERROR

    /**
     * Registers specified initialization state listener.
     */
    fun registerInitializationListener(listener: InitializationListener) {
        // A listener added after initialization gets an immediate true, so it does not wait for a
        // notification that has already been sent.
        initializationListeners.addObserver(listener)
        if (isInitialized) {
            listener.onInitializationStateChanged(true)
        }
    }

    /**
     * Notifies all initialization state listeners.
     */
    internal fun notifyInitializationStateChanged(isInitialized: Boolean) {
        initializationListeners.notifyObservers(initializationOperation, isInitialized)
    }

    /**
     * Unregisters specified initialization state listener.
     */
    fun unregisterInitializationListener(listener: InitializationListener) {
        initializationListeners.deleteObserver(listener)
    }


    /**
     * The whole lookup-or-create runs under lock, so two threads registering for the same new type
     * share one list.
     */
    fun registerUserConsentChangedListener(@Type type : Int, listener: OnUserConsentChangeListener) {
        synchronized(lock) {
            var observer: Observer<OnUserConsentChangeListener>? = userConsentChangeListeners[type]
            if (observer == null) {
                observer = Observer(OnUserConsentChangeListener::class.java)
                userConsentChangeListeners.put(type, observer)
            }
            observer.addObserver(listener)
        }
    }

    /**
     * Use for internal needs.
     */
    fun setHasRegisterUserData(hasData : Boolean) {
        // Stores the new value under lock and notifies the delegate only when the value changed
        // and the manager is initialized. Example: false to true before initialization stores true
        // but sends no callback, and a repeated true later does nothing.
        val notifyOnChanged = synchronized(lock) {
            if (hasRegisterUserData != hasData) {
                hasRegisterUserData = hasData
                isInitialized
            } else {
                false
            }
        }
        if (notifyOnChanged) {
            // Called outside the lock, so the delegate may call back into lock-taking methods.
            delegate.onHasRegisterUserData(hasData)
        }
    }

    fun unregisterUserConsentChangedListener(@Type type : Int, listener: OnUserConsentChangeListener) {
        synchronized(lock) {
            userConsentChangeListeners[type]?.deleteObserver(listener)
        }
    }

    /**
     * Sends the current state of the ads group and of types 1 to 6 to their listeners, each read
     * fresh from the delegate.
     */
    internal fun notifyAllConsentStateChanged() {
        forEachConsentType { type ->
            val state = getUserConsentState(type)
            notifyConsentStateChanged(type, state)
        }
    }

    internal fun notifyConsentStateChanged(type : Int, consentState: Boolean?) {
        // Only the list lookup holds the lock; listeners run without it.
        val observer = synchronized(lock) { userConsentChangeListeners[type] }
        observer?.notifyObservers(userConsentOperation, type to consentState)
    }

    /**
     * A fun interface, so callers can register a lambda.
     */
    fun interface InitializationListener {
        fun onInitializationStateChanged(isInitialized: Boolean)
    }

    companion object {
        const val TAG = "ConsentManager"

        /**
         * There aren't any consents.
         */
        const val TYPE_UNKNOWN = 0

        /**
         * Comscore.
         */
        const val TYPE_COMSCORE = 1

        /**
         * FireBase Analytics.
         */
        const val TYPE_FIREBASE_ANALYTICS = 2

        /**
         * FireBase Crashlytics.
         */
        const val TYPE_FIREBASE_CRASHLYTICS = 3

        /**
         * Snowplow.
         */
        const val TYPE_SNOWPLOW = 4

        /**
         * Apps Flyer.
         */
        const val TYPE_APPSFLYER = 5

        /**
         * ZD.
         */
        const val TYPE_ZDCORE = 6

        /**
         * Ads group consent id flag.
         */
        const val FLAG_GROUP = 1 shl 28

        /**
         * Ads group consent id.
         */
        const val TYPE_GROUP_ADS = FLAG_GROUP or 1

        /**
         * The first available type of the subject.
         */
        const val FIRST_TYPE = TYPE_COMSCORE

        /**
         * The last available type of the subject.
         */
        const val LAST_TYPE = TYPE_ZDCORE

        /**
         * The first available group type of the subject.
         */
        const val FIRST_GROUP_TYPE = TYPE_GROUP_ADS

        /**
         * The last available group type of the subject.
         */
        const val LAST_GROUP_TYPE = TYPE_GROUP_ADS


        /**
         * These in-app consent ids select the screen passed to getInAppConsentProvider and are not
         * consent types.
         */
        const val IN_APP_CONSENT_TYPE_REGISTRATION = 0

        const val IN_APP_CONSENT_TYPE_COMPLETE_PROFILE = 1

        const val IN_APP_CONSENT_TYPE_ADD_CHILD = 2

        const val IN_APP_CONSENT_TYPE_ADD_TRYING_TO_CONCEIVE = 3

        const val IN_APP_CONSENT_TYPE_ADD_PREGNANCY = 4

        const val IN_APP_CONSENT_TYPE_ADDRESS_CAPTURE_REGISTRATION = 5

        const val IN_APP_CONSENT_TYPE_ADDRESS_CAPTURE_SETTINGS = 6

        /**
         * Not initialized state.
         */
        const val STATE_NOT_INITIALIZED = 0

        /**
         * Initialized state.
         */
        const val STATE_INITIALIZED = 1

        /**
         * An initialization error happened state.
         */
        const val STATE_ERROR = -1

        /**
         * Holds only the application context taken in getInstance, so no activity is kept alive.
         */
        @SuppressLint("StaticFieldLeak")
        private var sharedInstance : ConsentManager? = null

        private val instanceLock = Any()

        /**
         * The first call builds and initializes the instance inside instanceLock, then publishes
         * it. Concurrent callers wait and get the same object, and later contexts are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): ConsentManager {
            synchronized(instanceLock) {
                return sharedInstance ?: ConsentManager(context.applicationContext).also {
                    it.initialize()
                    sharedInstance = it
                }
            }
        }
    }
}
