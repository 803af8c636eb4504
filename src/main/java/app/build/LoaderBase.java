/*
 * Abstract task loader base that sets lastLoadTime to -10000 and holds a listener-registered flag,
 * which ResultLoader's register and unregister methods update.
 */
package app.build;

import android.content.Context;

import app.taskloader.TaskLoaderBase;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoaderBase extends TaskLoaderBase
	{
		public final AtomicBoolean listenerRegistered;
				
		public LoaderBase(final Context context)
			{
				super(context);
				this.lastLoadTime=-10000;
				listenerRegistered=new AtomicBoolean();
			}
	}
