/*
 * Abstract Runnable base that records a submission time and a task context; both fields are public
 * and non-final, so holders can change them after construction.
 */
package app.dispatch9;

import app.community.GradientColorParser;

public abstract class ScheduledTask implements Runnable
{
	public long submissionTime;
	public GradientColorParser taskContext;
	
	public ScheduledTask(final long submissionTime,final GradientColorParser taskContext)
	{
		this.submissionTime=submissionTime;
		this.taskContext=taskContext;
	}
}
