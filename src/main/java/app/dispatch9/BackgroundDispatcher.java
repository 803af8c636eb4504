/*
 * Singleton dispatcher whose E and H both pass the block to ConsentPoller.dispatcher's scheduler
 * with AccountListener.taskContext and ignore the coroutine context; they differ only in the last
 * argument, false for E and true for H.
 */
package app.dispatch9;

import h9.B_2;

import kotlin.coroutines.CoroutineContext;

public final class BackgroundDispatcher extends B_2 {
	public static final BackgroundDispatcher instance=new BackgroundDispatcher();
	
	@Override
	public final void E(final CoroutineContext context,final Runnable block) {
		ConsentPoller.dispatcher.scheduler.dispatch(block,AccountListener.taskContext,false);
	}
	
	@Override
	public final void H(final CoroutineContext context,final Runnable block) {
		ConsentPoller.dispatcher.scheduler.dispatch(block,AccountListener.taskContext,true);
	}
}
