/*
 * Runs a batch command for one Activity2, with optional hooks around it. createCommand runs the
 * before actions, then builds an ActivityBatchCommand from the request id, params, index and media
 * items. parseSuccess reads the updated Activity2 back from the result bundle, runs the success
 * actions on it and wraps it in an Outcome. Both stages share runActions, which gives each action
 * the context, an Activity2 and this loader's index.
 */
package app.breastfeeding;

import app.activity.Activity2;
import app.community.JobSchedulingCommand;
import app.log.CrashLog;

import com.zennezo.ui.feeding.AccountMediaSyncTask;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helpers.AppHelpers;
import feeding.sync.ActivityBatchCommand;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

public final class ActionLoader extends CommandLoader {

	public static final int NO_FLAGS = 0;

	public final Activity2 params;
	public final int requestId;
	public final int index;
	public final Event[] mediaItems;
	public final LinkedList beforeActions;
	public final LinkedList successActions;

	public ActionLoader(@NonNull Context context, int requestId, @NonNull Activity2 params, int index,
			@Nullable Event[] mediaItems, LinkedList beforeActions, @Nullable LinkedList successActions) {
		super(context);
		this.params = params;
		this.requestId = requestId;
		this.index = index;
		this.mediaItems = mediaItems;
		this.beforeActions = beforeActions;
		this.successActions = successActions;
		localizedErrors = true;
	}

	@NonNull
	@Override
	public final JobSchedulingCommand createCommand(@NonNull Context context)
			throws InterruptedException, ExecutionException {
		// Before actions see the params as passed in and run before the command exists, so a
		// failure rethrown here means no command is built.
		runActions(context, requestId, params, index, beforeActions, "before");
		return new ActivityBatchCommand(requestId, params, index, mediaItems);
	}

	@NonNull
	@Override
	public final Outcome parseSuccess(@NonNull Bundle result) throws InterruptedException, ExecutionException {
		Activity2 newParams = AppHelpers.getParcelableCompat(result, ActivityBatchCommand.ACTIVITY_KEY, Activity2.class);
		// Success actions get the Activity2 returned in the bundle, not the original params.
		runActions(getContext(), requestId, newParams, index, successActions, "success");
		return new Outcome(newParams);
	}

	public final void runActions(@NonNull Context context, int requestId,
			@NonNull Activity2 activity, int index, @Nullable LinkedList actions, @NonNull String stage)
			throws InterruptedException, ExecutionException {
		// A null list runs nothing. Each element is cast before the try, so an element that is not
		// an ExecutableAction throws ClassCastException out of the loop. Any other failure is
		// logged and the loop moves on to the next action.
		if (actions != null) {
			for (Object obj : actions) {
				final ExecutableAction action = (ExecutableAction) obj;
				try {
					action.execute(context, activity, index);
				}
				catch (Exception exc) {
					CrashLog.logError(getLogTag(), "Failed to execute " + stage + " action: " + action);
					// Failures of media sync tasks are not swallowed
					if (action instanceof AccountMediaSyncTask) {
						throw exc;
					}
				}
			}
		}
	}
}
