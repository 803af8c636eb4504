/*
 * Sends page-view hits through one shared AppMeasurement object, one hit at a time. Each
 * trackPageView call builds a background task and passes it to addTaskToBuffer. A task in an empty
 * buffer starts at once; later tasks wait in order, and each finished task starts the next.
 * Because every task writes pageName and channel into the same AppMeasurement before calling
 * track, running them one after another keeps one hit's fields from being overwritten by another.
 * Each task polls connectivity once a second and sends only when connected.
 */
package com.qualalia.controller;

import android.app.Application;
import android.os.AsyncTask;

import com.omniture.android.AppMeasurement;

import java.util.ArrayList;

public class OmnitureController {
	private AppMeasurement appMeasurement;
	Application app;
	ArrayList<AsyncTask<Void, Void, Void>> task_buffer;
	
	public OmnitureController(Application app) {
		appMeasurement = new AppMeasurement(app);
		this.app = app;
		task_buffer = new ArrayList<AsyncTask<Void, Void, Void>>();
		
		// Report settings are fixed here, before any task can call track.
		appMeasurement.account = "YOUR_REPORT_SUITE_ID";
		appMeasurement.pageName = "";
		appMeasurement.pageURL = "";
		appMeasurement.currencyCode = "USD";
		appMeasurement.debugTracking = false;
		appMeasurement.trackingServer = "metrics.example";
	}
	
	public void trackPageView(String pageName) {		
		PageViewTrackerTask pageViewTrackerTask = new PageViewTrackerTask(pageName);
		
		addTaskToBuffer(pageViewTrackerTask);
	}
	
	public void trackPageView(String pageName, String channel) {
		PageViewTrackerTask pageViewTrackerTask = new PageViewTrackerTask(pageName, channel);

		addTaskToBuffer(pageViewTrackerTask);
	}
	
	/**
	 * The running task stays at index 0 until its onPostExecute removes it. Tasks are added while
	 * the size is 20 or less, so the buffer holds at most 21: with 20 entries a task is added,
	 * making 21, and with 21 the new hit is dropped.
	 */
	private void addTaskToBuffer(PageViewTrackerTask pageViewTrackerTask) {
		if (task_buffer.isEmpty()) {
			task_buffer.add(pageViewTrackerTask);
			pageViewTrackerTask.execute();
		}
		else if (task_buffer.size()<=20)
			task_buffer.add(pageViewTrackerTask);
	}
	
	private class PageViewTrackerTask extends AsyncTask<Void, Void, Void> {
		String pageName;
		String channel;
		
		public PageViewTrackerTask(String pageName) {
			this.pageName = pageName;
		}
		
		public PageViewTrackerTask(String pageName, String channel) {
			this.pageName = pageName;
			this.channel = channel;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			appMeasurement.pageName = pageName;
			// With the one-argument constructor the channel is null, so the channel from an
			// earlier hit stays set on the shared object.
			if (channel != null)
				appMeasurement.channel = channel;
			
			while(!AdditionalOperations.isConnected(app))
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			
			appMeasurement.track();

			return null;
		}

		@Override
        protected void onPostExecute(Void v) {  
            // Removes itself from the head of the buffer, then starts the next waiting task, if
            // any, keeping the chain going.
            task_buffer.remove(0);
            if (!task_buffer.isEmpty()) {
            	task_buffer.get(0).execute();
            }
        }
	  }

}
