/*
 * Base class for the actions ActionLoader runs around a batch command. execute receives the
 * loader's index as its third argument, and anonymous subclasses are rejected at construction.
 */
package app.breastfeeding;

import android.content.Context;

import androidx.annotation.NonNull;

import app.activity.Activity2;

import java.util.concurrent.ExecutionException;

public abstract class ExecutableAction {

	public ExecutableAction() {
		if (getClass().isAnonymousClass()) {
			throw new IllegalStateException("Class must be static");
		}
	}

	public abstract void execute(@NonNull Context context, @NonNull Activity2 activity, int requestId)
			throws InterruptedException, ExecutionException;

}
