/*
 * Tracks whether a view counts as visible by rerunning VisibilityHelper's check on every scroll
 * and layout change, and reports only changes. Attaching to a window registers the scroll and
 * layout listeners and measures at once. Detaching removes them and forces the hidden state. Each
 * change can notify one listener and optionally swap the view's background.
 */
package com.zennezo.utils.visibility;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class VisibilityMeasurer implements ViewTreeObserver.OnScrollChangedListener,
		View.OnLayoutChangeListener, View.OnAttachStateChangeListener {

	public final View view;
	public final VisibilityHelper helper;
	/**
	 * Last applied state, starting false, so a first check that finds the view hidden fires no
	 * callback.
	 */
	public boolean visible;

	public VisibilityListener listener;

	public ColorDrawable hiddenBackground;
	public ColorDrawable visibleBackground;
	public boolean backgroundEnabled;

	public VisibilityMeasurer(@NonNull View view, @NonNull ContainerLookup containerLookup) {
		helper = new VisibilityHelper(view, containerLookup);
		this.view = view;
		// Only the attach listener is added here; the scroll and layout listeners wait until the
		// view reaches a window.
		view.addOnAttachStateChangeListener(this);
	}

	public final void refreshVisibility() {
		// performance
		System.nanoTime();

		// do a check!
		boolean vis = helper.isVisible();

		applyVisibility(vis);
	}

	public final void applyVisibility(boolean visible) {
		// Acts only on a change, so repeated scroll events with the same result do nothing.
		if (visible != this.visible) {
			this.visible = visible;
			final VisibilityListener l = listener;
			if (l != null) {
				l.onVisibilityChange(visible);
			}
			if (backgroundEnabled) {
				final ColorDrawable bg = visible ? visibleBackground : hiddenBackground;
				final View view = this.view;
				// With backgroundEnabled, a CardView reads the chosen drawable's color, so that
				// drawable must be non-null then; other views take the drawable itself as their
				// background.
				if (view instanceof CardView)
					((CardView) view).setCardBackgroundColor(bg.getColor());
				else
					view.setBackground(bg);
			}
		}
	}

	public final void unregisterListeners() {
		final View view = this.view;
		view.getViewTreeObserver().removeOnScrollChangedListener(this);
		view.removeOnLayoutChangeListener(this);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// Removing first keeps a repeated attach from registering the same listeners twice.
		unregisterListeners();
		final View view = this.view;
		view.getViewTreeObserver().addOnScrollChangedListener(this);
		view.addOnLayoutChangeListener(this);
		refreshVisibility();
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		unregisterListeners();
		applyVisibility(false);
	}

	@FloatRange(from = 0f, to = 1f)
	public float getVisibleArea() {
		return helper.getVisiblePercent();
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		refreshVisibility();
	}

	@Override
	public void onScrollChanged() {
		refreshVisibility();
	}

	public void setVisibilityListener(@Nullable VisibilityListener listener) {
		this.listener = listener;
	}

	public void setVisibleArea(@FloatRange(from = 0f, to = 1f) float value) {
		// Values outside 0..1 are rejected by the helper and leave the previous threshold in
		// place.
		helper.setVisibilityPercent(value);
	}

}
