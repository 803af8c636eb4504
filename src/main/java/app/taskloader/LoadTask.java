package app.taskloader;

import android.os.Handler;
import android.os.Looper;

import app.callbacks.TaskCallable;

import app.future.TaskFuture;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadTask implements Runnable {
	/**
	 * volatile, so a change written on one thread is seen by readers on others without locking.
	 */
	public volatile int state;
	public final TaskFuture executor;
	public final AtomicBoolean cancelRequested;
	public boolean scheduled;
	
	public LoadTask(TaskLoaderBase owner) {
		this.owner=owner;
		state=1;
		cancelRequested=new AtomicBoolean();
		taskStarted=new AtomicBoolean();
		TaskCallable callable=new TaskCallable(this,1);
		this.executor=new TaskFuture(this,callable);
	 }
	
	public final AtomicBoolean taskStarted;
	public final TaskLoaderBase owner;
	
	public final void postResult(Object result) {
		Handler mainHandler;
		// Locking on the class keeps two threads from each creating their own handler.
		synchronized(LoadTask.class) {
			// the main thread handler is created lazily and shared by all tasks
			if(LoadTask.mainHandler==null) {
				LoadTask.mainHandler=new Handler(Looper.getMainLooper());
			}
			mainHandler=LoadTask.mainHandler;
		}
		
		// The cancel flag decides which callback gets the result; state becomes 3 in both cases.
		// (The same work as kind 18 of app.dispatch5.DispatchRunnable, which stays out of the
		// build.)
		final Runnable resultRunnable=()->{
			if(cancelRequested.get()) {
				owner.dispatchOnCancelled(this,result);
			} else {
				owner.dispatchOnLoadComplete(this,result);
			}
			state=3;
		};
		
		// Posting to the main looper means the result runnable runs on the main thread, whichever
		// thread calls this.
		mainHandler.post(resultRunnable);
	}
	
	public static Handler mainHandler;
	
	@Override
	public final void run() {
		scheduled=false;
		owner.executePendingTask();
	}
}
