/*
 * Abstract dispatcher that forwards each block through TaskScheduler.dispatchWithDefaults to its
 * scheduler field, passing 6 from E and 2 from H; scheduler must be assigned before either is
 * called.
 */
package app.dispatch9;

import h9.j0_2;

import kotlin.coroutines.CoroutineContext;

public abstract class SchedulerDispatcher extends j0_2 {
	
	@Override
	public final void E(final CoroutineContext context,final Runnable block) {
		TaskScheduler.dispatchWithDefaults(scheduler,block,6);
	}
	
	@Override
	public final void H(final CoroutineContext context,final Runnable block) {
		TaskScheduler.dispatchWithDefaults(scheduler,block,2);
	}
	
	public TaskScheduler scheduler;
}
