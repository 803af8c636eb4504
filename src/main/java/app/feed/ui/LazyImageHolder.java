/*
 * Loads an image into a view only while enough of it is on screen, and clears the image otherwise.
 * attach stores the payload, registers once with the host and creates a visibility calculator with
 * a 2% threshold, then waits for window attach to add a pre-draw listener. Each pre-draw
 * recomputes visibility and calls updateImage only when it changes, while detaching removes that
 * listener and forces the image off. onDestroy unregisters from the host and from attach
 * callbacks, and subclasses supply the deferred load request.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.DeferredViewAction;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityCalculator;

public abstract class LazyImageHolder implements ContainerLocator,
		View.OnAttachStateChangeListener, FragmentLifecycleListener,
		ViewTreeObserver.OnPreDrawListener {
	public final int containerId;
	public final ItemCallback host;
	public final View view;

	public final ImageLoader imageLoader;

	public View container;
	public Object payload;
	public VisibilityCalculator visibilityTracker;
	/**
	 * Last computed visibility; updateImage is called only when this value flips.
	 */
	public boolean visible;

	public LazyImageHolder(ItemCallback host, ImageLoader imageLoader, View view, int containerId) {
		this.host = host;
		this.view = view;
		this.imageLoader = imageLoader;
		this.containerId = containerId;
	}
	
	public final void attach(Object payload) {
		this.payload = payload;
		// A non-null visibilityTracker marks the holder as registered, so a repeat attach only
		// swaps the payload and rebinds.
		if (visibilityTracker == null) {
			host.onItemSelected(this);
			
			View view = this.view;
			visibilityTracker = new VisibilityCalculator(view, this);
			visibilityTracker.minVisibleRatio = 0.02F;
			visible = visibilityTracker.isVisible();
			view.addOnAttachStateChangeListener(this);
			// A view that is already attached never fires the attach callback, so it is called
			// here by hand to install the pre-draw listener.
			if (view.isAttachedToWindow()) {
				onViewAttachedToWindow(view);
			}
		}
		updateImage(view, payload, visible);
	}
	
	@Override
	public final View lookupContainer(View view) {
		if (container == null) {
			if (containerId > 0) {
				container = CommonUtils.findAncestorWithId(containerId, view);
			} else {
				container = (View) view.getParent();
			}
		}
		return container;
	}
	
	@Override
	public final void onDestroy() {
		unregister();
		ViewTreeObserver observer = view.getViewTreeObserver();
		// Calling methods on a ViewTreeObserver that is no longer alive throws
		// IllegalStateException, hence the isAlive check.
		if (observer.isAlive()) {
			observer.removeOnPreDrawListener(this);
		}
		container = null;
	}
	
	@Override
	public final void onPause() {
		// Nothing
	}
	
	@Override
	public final boolean onPreDraw() {
		VisibilityCalculator tracker = visibilityTracker;
		if (tracker != null) {
			boolean updatedVisibility = tracker.isVisible();
			if (visible != updatedVisibility) {
				visible = updatedVisibility;
				Object payload = this.payload;
				if (payload != null) {
					updateImage(view, payload, updatedVisibility);
				}
			}
		}
		// Returning true lets the frame draw normally.
		return true;
	}
	
	@Override
	public final void onResume() {
		// Nothing
	}
	
	@Override
	public final void onStart() {
		// Nothing
	}
	
	@Override
	public final void onStop() {
		// Nothing
	}
	
	@Override
	public final void onViewAttachedToWindow(View v) {
		ViewTreeObserver observer = view.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnPreDrawListener(this);
		}
	}
	
	@Override
	public final void onViewDetachedFromWindow(View v) {
		detach(v);
		container = null;
	}

	/**
	 * Stops the per-frame checks and, if the image was showing, marks it hidden and clears it, so
	 * a detached view keeps no loaded image.
	 */
	public final void detach(View v) {
		View view = this.view;
		ViewTreeObserver observer = view.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeOnPreDrawListener(this);
		}
		
		if (visible) {
			visible = false;
			Object payload = this.payload;
			if (payload != null) {
				updateImage(view, payload, false);
			}
		}
	}
	
	/**
	 * Acts only while registered: it notifies the host, drops the attach listener and nulls the
	 * tracker, so a later attach registers again.
	 */
	public final void unregister() {
		if (visibilityTracker != null) {
			host.onItemUpdated(this);
			view.removeOnAttachStateChangeListener(this);
			visibilityTracker = null;
		}
	}

	/**
	 * Visible with a payload posts a new request; any other case cancels pending deferred work
	 * and, for an ImageView, releases it to the loader and empties it.
	 */
	public final void updateImage(View v, Object payload, boolean visible) {
		if (visible && payload != null) {
			createRequest(v, payload).post();
		} else {
			// Cancel any deferred request still pending for this view.
			DeferredViewAction.cancel(v);
			if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				((ImageLoaderImpl) imageLoader).loadInto(iv);
				iv.setImageDrawable(null);
			}
		}
	}
	
	public abstract DeferredViewAction createRequest(View view, Object payload);
}
