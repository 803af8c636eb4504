package app.consent4;

import app.tracking4.FeedController;
import app.tracking4.AppLaunchTracker;
import app.tracking4.TrackingManager;
import app.tracking4.ImpressionHandler;

import app.task.BaseTask;

public final class TaskRunnable extends BaseTask
{

    public final int kind;
    public final Object target;

    /**
     * kind fixes the type target must have. 0 needs a ConsentLifecycleCallbacks, 1 a FeedController
     * and anything else an AppLaunchTracker; a mismatch throws ClassCastException.
     */
    public TaskRunnable(Object obj, int i)
    {
        super(0);
        kind = i;
        target = obj;
    }

    @Override
    public final void execute()
    {
        switch (kind)
        {
        // Kind 0 does nothing on execute; on cleanup (a new session) it clears the consent-check
        // markers, so every account's consent state may be queried again.
        case 0:
            return;

        case 1:
            ((FeedController)target).resetAll();
            return;

        default:
            AppLaunchTracker applaunchtracker = (AppLaunchTracker)target;
            applaunchtracker.trackAppLaunch(applaunchtracker.appContext);
            return;
        }
    }

    @Override
    public final void cleanup()
    {
        switch (kind)
        {
        case 0:
            ((ConsentLifecycleCallbacks)target).pendingChecks.clear();
            return;

        case 1:
            return;

        default:
            AppLaunchTracker applaunchtracker = (AppLaunchTracker)target;
            TrackingManager.getInstance(applaunchtracker.appContext).setDeepLinkReferrer(null);
            applaunchtracker.routineTrackers.clearAll();
            ((ImpressionHandler[])applaunchtracker.impressionHandlers.data)[0].seenEvents.clear();
            break;
        }
    }

}
