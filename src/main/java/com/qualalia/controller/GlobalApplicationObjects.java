/*
 * Application subclass holding app-wide state for the process lifetime: the due date, user id,
 * landscape flag and a page-view tracker. onCreate creates fresh UserId and DueDate objects, so
 * their getters return objects rather than null. Either trackPageView overload builds the tracker
 * on its first call.
 */
package com.qualalia.controller;

import android.app.Application;

import com.qualalia.model.DueDate;
import com.qualalia.model.UserId;

public class GlobalApplicationObjects extends Application{
	private OmnitureController appTracker;

	private DueDate dueDate;
	private UserId userId;
	private boolean isLandscapeView = false;

	public static boolean IS_APP_GONE;

	@Override
	public void onCreate() {
		super.onCreate();
		userId = new UserId();
		dueDate = new DueDate();
	}

	public void trackPageView(String pageName) {
		if(appTracker==null)
			appTracker = new OmnitureController(this);
		appTracker.trackPageView(pageName);
	}

	public void trackPageView(String pageName, String channel) {
		if(appTracker==null)
			appTracker = new OmnitureController(this);
		appTracker.trackPageView(pageName,channel);
	}

	public boolean isLandscapeView() {
		return isLandscapeView;
	}

	public void setLandscapeView(boolean isLandscapeView) {
		this.isLandscapeView = isLandscapeView;
	}

	public String getUserId_2() {
		return userId.getUserid();
	}

	public void setUserId(String userId) {
		this.userId.setUserid(userId);
	}

	/**
	 * Replaces the id holder with a new empty UserId rather than null, so getUserId_2 still has an
	 * object to call.
	 */
	public void removeUserId(){
		this.userId = new UserId();
	}

	public DueDate getDueDate() {
		return dueDate;
	}

	public void setDueDate(DueDate dueDate) {
		this.dueDate = dueDate;
	}
}
