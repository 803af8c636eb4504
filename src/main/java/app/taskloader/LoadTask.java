package app.taskloader;

import android.os.Handler;
import android.os.Looper;

import app.callbacks.TaskCallable;

import app.dispatch5.DispatchRunnable;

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
		
		final DispatchRunnable resultRunnable=new DispatchRunnable(18,this,result);
		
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
