/*
 * Scheduled task that wraps a Runnable with its submission time and task context; run executes the
 * block, and toString shows the block's simple class name, L_2.d of the block, the submission time
 * and the context.
 */
package app.dispatch9;

import app.community.GradientColorParser;

import h9.L_2;

public final class RunnableTask extends ScheduledTask
{
	public final Runnable block;
	
	public RunnableTask(final Runnable block,final long submissionTime,final GradientColorParser taskContext)
	{
		super(submissionTime,taskContext);
		this.block=block;
	}
	
	@Override
	public final void run()
	{
		try
		{
			block.run();
		}
		finally
		{
			taskContext.getClass();
		}
	}
	
	@Override
	public final String toString()
	{
		return "Task["+block.getClass().getSimpleName()+'@'+L_2.d(block)+
				", "+submissionTime+", "+taskContext+']';
	}
}
