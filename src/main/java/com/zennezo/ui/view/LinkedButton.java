/*
 * Mirrors every touch this button receives onto a linked view, as a press at that view's centre,
 * then lets the button handle the touch as usual.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class LinkedButton extends Button {
	private View linkedView;

	public LinkedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinkedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkedButton(Context context) {
		super(context);
	}
	
	public void setLinkedView(View view) {
		this.linkedView = view;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (linkedView != null) {
			int width = linkedView.getWidth();
			int height = linkedView.getHeight();
			
			// A history-free copy is moved to the linked view's centre in its own coordinates
			// (200x80 gives 100, 40) and recycled after dispatch; the linked view's return value
			// is ignored.
			MotionEvent newEvent = MotionEvent.obtainNoHistory(event);
			newEvent.setLocation(width/2, height/2);
			linkedView.dispatchTouchEvent(newEvent);
			newEvent.recycle();
		}
		return super.dispatchTouchEvent(event);
	}
}
