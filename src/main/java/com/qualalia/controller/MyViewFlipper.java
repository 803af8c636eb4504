/*
 * A ViewFlipper that knows its children by string id and runs a pair of callbacks on each flip:
 * the view being left gets actionFlipper and the view being shown gets actionFlippee. viewIds maps
 * id to position, actions maps position to callbacks, and currentView tracks the shown position.
 * These must stay in step, so children are added and removed only through the id overloads, since
 * the plain overloads do nothing.
 */
package com.qualalia.controller;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

public class MyViewFlipper extends ViewFlipper {
	
	int viewCount = 0;
	int currentView = 0;
	HashMap<String, Integer> viewIds;
	HashMap<Integer, FlipperActions> actions;
	
	public MyViewFlipper(Context context) {
		super(context);
		viewCount = 0;
		currentView = 0;
		viewIds = new HashMap<String, Integer>();
		actions = new HashMap<Integer, MyViewFlipper.FlipperActions>();
	}
	
	@Override
	public void addView (View child) {
		//not supported
	}
	
	/**
	 * Registers no-op callbacks so that every position has an actions entry.
	 */
	public void addView (View child, String id) {
		
		viewIds.put(id, viewCount);
		actions.put(viewCount, new FlipperActions() {
			@Override
			public void actionFlipper() {
				// do nothing
				
			}
			
			@Override
			public void actionFlippee() {
				// do nothing
				
			}
		});
		super.addView(child);
		viewCount++;
	}
	
	public void addView (View child, String id, FlipperActions flipperActions) {
		
		viewIds.put(id, viewCount);
		actions.put(viewCount, flipperActions);
		super.addView(child);
		viewCount++;
	}
	
	@Override
	public void removeView (View view) {
		//not supported
	}
	
	/**
	 * Closes the gap left at index: later callbacks and ids move down by one, and currentView
	 * follows its view or steps back when it pointed past the new end. For example, with ids a, b,
	 * c at 0 to 2 and c shown, removing b moves c to 1 and sets currentView to 1.
	 */
	public void removeView (View view, String id) {
		
		Integer index = viewIds.get(id);
		actions.remove(index);
		viewIds.remove(id);
		super.removeView(view);
		viewCount--;
		if (index != null) {
			for (int i = index + 1; i <= viewCount; i++) {
				actions.put(i - 1, actions.remove(i));
			}
			for (Map.Entry<String, Integer> entry : viewIds.entrySet()) {
				if (entry.getValue() > index) {
					entry.setValue(entry.getValue() - 1);
				}
			}
			if (currentView > index || (currentView >= viewCount && currentView > 0)) {
				currentView--;
			}
		}
	}
	
	@Override
	public void showNext() {
		// At the last position the next index has no actions entry, so the flippee call throws.
		// The catch restores currentView and no flip happens, though actionFlipper has already
		// run.
		if (currentView < viewCount) {
			actions.get(currentView).actionFlipper();
			try {
				currentView++;
				actions.get(currentView).actionFlippee();
				super.showNext();
			} catch (Exception e) {
				currentView--;
			}
		}
	}
	
	@Override
	public void showPrevious() {
		if (currentView > 0) {
			actions.get(currentView).actionFlipper();
			currentView--;
			actions.get(currentView).actionFlippee();
			super.showPrevious();
		}
	}
	
	/**
	 * The id must have been added; otherwise get returns null and unboxing throws.
	 */
	public boolean isCurrentView(String id) {
		return currentView == viewIds.get(id).intValue();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// An IllegalArgumentException from the parent's detach is swallowed, and flipping is
		// stopped instead.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
	
	/**
	 * action performed by the flipper and the flippee during actual view flip
	 * 
	 */
	public interface FlipperActions {
		
		void actionFlipper();
		void actionFlippee();
	}
}
