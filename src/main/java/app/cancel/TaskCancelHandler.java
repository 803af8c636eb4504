/*
 * Adapts a CancellableTask to a TaskRunnable so that onCancel forwards to the task's cancel.
 */
package app.cancel;

import app.tasks.TaskRunnable;

public final class TaskCancelHandler extends TaskRunnable
{
	public final CancellableTask task;

	public TaskCancelHandler(final CancellableTask task)
	{
		this.task = task;
	}

	@Override
	public final void onCancel()
	{
		task.cancel();
	}
}
