package app.breastfeeding;

import android.content.Context;

import androidx.annotation.NonNull;

import app.activity.ActivityRecord;

import java.util.concurrent.ExecutionException;

public abstract class ExecutableAction {

	/**
	 * Constructing an anonymous subclass throws IllegalStateException, so subclasses must be named
	 * classes.
	 */
	public ExecutableAction() {
		if (getClass().isAnonymousClass()) {
			throw new IllegalStateException("Class must be static");
		}
	}

	public abstract void execute(@NonNull Context context, @NonNull ActivityRecord activity, int requestId)
			throws InterruptedException, ExecutionException;

}
