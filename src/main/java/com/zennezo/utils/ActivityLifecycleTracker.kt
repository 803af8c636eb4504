/*
 * Listens to activity lifecycle callbacks and, each time an activity starts, compares that
 * activity's runtime class against a fixed set of activity classes. Only onActivityStarted has a
 * body. Every other callback is empty, and the class keeps no state beyond the immutable set. The
 * check only applies when the started activity reports one particular package name.
 */
package com.zennezo.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.consent.inappconsent.InAppConsentActivity
import com.zennezo.feeding.BreastFeedingTimerService
import com.zennezo.notification.NotificationActionReceiver
import com.zennezo.shortcut.ShortcutActionReceiverActivity
import com.zennezo.ui.AccountReplacementWarningActivity
import com.zennezo.ui.AnimationStubActivity
import com.zennezo.ui.CalculatorActivity
import com.zennezo.ui.DeepCalculatorActivity
import com.zennezo.ui.LinkWTEDeepLinkingActivity
import com.zennezo.ui.LoginActivity
import com.zennezo.ui.RegisterActivity
import com.zennezo.ui.SettingsCreateAccountActivity
import com.zennezo.ui.SettingsLoginActivity
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.TokenExtractorActivity
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.ui.WelcomeStagePickerActivity
import com.zennezo.widget.WidgetInstructionActivity

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Membership uses Class equality, so only the exact listed classes match. A subclass of a
     * listed activity is not a member. Nested wrapper activities are listed through their own
     * nested class objects, not their outer classes.
     */
    val allowedActivities: Set<Class<*>> = setOf(
            StartupActivity::class.java,
            WTEDeepLinkingActivity::class.java,
            LinkWTEDeepLinkingActivity::class.java,
            WelcomeStagePickerActivity::class.java,
            RegisterActivity::class.java,
            LoginActivity::class.java,
            SettingsCreateAccountActivity::class.java,
            SettingsLoginActivity::class.java,
            AccountReplacementWarningActivity::class.java,
            AnimationStubActivity::class.java,
            InAppConsentActivity::class.java,
            ShortcutActionReceiverActivity::class.java,
            CalculatorActivity::class.java,
            DeepCalculatorActivity.SimpleAuthForwardActivity::class.java,
            BreastFeedingTimerService.WrapperActivity::class.java,
            NotificationActionReceiver.WrapperActivity::class.java,
            TokenExtractorActivity::class.java,
            WidgetInstructionActivity::class.java,
            HardStopConsentActivity::class.java
    )

    /**
     * Like the other empty callbacks below, this override exists only because the interface
     * declares it. It does nothing on creation.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Only activities whose package name is exactly "com.qualalia.view" are checked against
        // allowedActivities; any other package skips the check.
        if ("com.qualalia.view" == activity.packageName) {
            // activity.javaClass is the concrete class of the running instance, which is the key
            // the set is checked with.
            if (!allowedActivities.contains(activity.javaClass)) {
                // No action is taken for activities outside the set.
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
