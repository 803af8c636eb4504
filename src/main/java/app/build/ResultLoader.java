package app.build;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.taskloader.LoadListener;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ResultLoader extends LoaderBase
	{
		/**
		 Counter used to give every instance its own log tag: the class name plus the instance id.
		 */
		public static final AtomicInteger idCounter=new AtomicInteger(0);
		/**
		 the log tag for this instance.
		 */
		public final String logTag;
		
		// Stores away the latest result we've loaded.
		//
		// If we have a new result, any previous results are discarded.
		public Object result;
		
		public ResultLoader(final Context context)
			{
				super(context);
				
				final Class<?> clzz=this.getClass();
				final String className=clzz.getName();
				// Ids start at 0 and rise once per instance, so two loaders of one class get tags
				// such as app.x.Foo0 and app.x.Foo1.
				logTag=className+idCounter.getAndIncrement();
				
			}
			
		@Override
		public void deliverResult(Object data)
			{
				if(this.isReset())
					{
						// The loader has been reset; release the data instead of keeping it.
						if(data!=null)
							{
								this.onReleaseResources(data);
							}
					}
				else
					{
						// Keep track of the old result, as we might need to release its resources.
						final Object oldResult=result;
						// Save the data so that we can re-deliver it if anything happens during the delivery here.
						result=data;
						
						if(this.isStarted())
							{
								// Don't deliver results if we're not started.
								super.deliverResult(data);
							}
							
						// The identity check keeps a redelivered result from being released while
						// it is still the current one.
						if(oldResult!=null&&oldResult!=data)
							{
								// Clean up the old result (if any) and release its resources.
								this.onReleaseResources(oldResult);
							}
					}
			}
			
		/**
		 Gets the log tag for this instance.
		 @return the log tag for this instance.
		 */
		@NonNull
		public String getLogTag()
			{
				return logTag;
			}
			
		@Override
		public void onCanceled(final Object data)
			{
				if(data!=null)
					{
						this.onReleaseResources(data);
					}
			}
			
		/**
		 This method is used to release the results when needed.
		 
		 @param result the result to release. Guaranteed to be non null, although the implementing method should test for null anyway.
		 */
		public void onReleaseResources(@NonNull final Object result)
			{
				
			}
			
		@Override
		public void onReset()
			{
				// Ensure the loader is stopped
				this.onStopLoading();
				
				// release the data and any resources
				if(this.result!=null)
					{
						this.onReleaseResources(this.result);
						// Cleared so that a later start runs a fresh load instead of redelivering
						// a released result.
						this.result=null;
					}
			}
			
		@Override
		public void onStartLoading()
			{
				// A cached result is handed over at once, and a new load starts only when content
				// changed or nothing is cached.
				if(this.result!=null)
					{
						this.deliverResult(result);
					}
					
				if(this.takeContentChanged()||this.result==null)
					{
						this.forceLoad();
					}
			}
			
		@Override
		public void onStopLoading()
			{
				// Attempt to cancel the current load task if possible.
				cancelLoad();
			}
			
		@Override
		public void registerListener(final int kind, @NonNull final LoadListener listener)
			{
				final boolean listenerIsNull=(listener==null);
				// The flag is updated before the duplicate check, so it is already true when that
				// check throws.
				listenerRegistered.set(!listenerIsNull);
				
				if(this.listener!=null)
					{
						throw new IllegalStateException("There is already a listener registered");
					}
					
				this.listener=listener;
				this.kind=kind;
			}
			
		public void sleep(final long millis)
			{
				try
					{
						// Zero and negative delays return at once; an interrupt is logged and
						// swallowed, leaving the thread's interrupt status cleared.
						if(millis>0)
							{
								Thread.sleep(millis);
							}
					}
				catch(final InterruptedException pvtEx)
					{
						Log.e(this.getLogTag(),"cannot sleep",pvtEx);
					}
			}
			
		@Override
		public void unregisterListener(@NonNull final LoadListener listener)
			{
				// Only the first unregister after a registration runs these checks; later calls do
				// nothing until a register sets the flag again.
				if(listenerRegistered.compareAndSet(true,false))
					{
						if(this.listener==null)
							{
								throw new IllegalStateException("No listener register");
							}
							
						if(this.listener!=listener)
							{
								throw new IllegalArgumentException("Attempting to unregister the wrong listener");
							}
							
						this.listener=null;
					}
			}
	}
