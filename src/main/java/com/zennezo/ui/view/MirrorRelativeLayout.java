/*
 * Keeps two children, named by XML attributes, on opposite horizontal sides of a RelativeLayout
 * and swaps them when the mirror direction changes. The ids are read in the constructor and
 * resolved to views in onFinishInflate. After each layout pass, swapChildren reads the children's
 * LEFT_OF and RIGHT_OF rules to infer which side each one is on. If that disagrees with the wanted
 * direction, it rewrites the rules, exchanges the horizontal margins and requests another layout.
 */
package com.zennezo.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.widget.attrs.Res;

/** Class that swaps the horizontal positions of its 2 children according to the mirror layout direction. */
public class MirrorRelativeLayout extends RelativeLayout {
	/**
	 * These are searched in this order, so a LEFT_OF rule wins over RIGHT_OF on the same child.
	 */
	private static final int[] HORIZONTAL_RULES = new int[] {
		LEFT_OF, RIGHT_OF
	};
	
	private View leftView;
	private View rightView;
	
	private int leftViewId = View.NO_ID;
	private int rightViewId = View.NO_ID;
	/**
	 * Compared against View.LAYOUT_DIRECTION_LTR and LAYOUT_DIRECTION_RTL, and defaults to LTR.
	 */
	private int mirrorDirection = LAYOUT_DIRECTION_LTR;

	public MirrorRelativeLayout(Context context) {
		super(context);
		readAttributes(context, null, 0, 0);
	}
	
	public MirrorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0, 0);
	}
	
	public MirrorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle, 0);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MirrorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(
					attrs, Res.Styleables.MirrorRelativeLayout, defStyleAttr, defStyleRes);
			// Styleable indexes are 0 for the left child id, 1 for the right child id and 2 for
			// the mirror direction.
			leftViewId = a.getResourceId(0, NO_ID);
			rightViewId = a.getResourceId(1, NO_ID);
			mirrorDirection = a.getInt(2, mirrorDirection);
			a.recycle();
		}
		
		// With a null AttributeSet both ids stay NO_ID, so the single-argument constructor always
		// throws here.
		if (leftViewId == View.NO_ID || rightViewId == View.NO_ID) {
			throw new IllegalArgumentException("Left and right child ids MUST be supplied");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both children must be found by id once inflation is done, because swapChildren
		// dereferences them without checks.
		leftView = findViewById(leftViewId);
		rightView = findViewById(rightViewId);
		if (leftView == null) {
			throw new IllegalStateException("Left view is not found");
		}
		if (rightView == null) {
			throw new IllegalStateException("Right view is not found");
		}
	}

	public void setMirrorLayoutDirection(int layoutDir) {
		// Only a change of value triggers a swap here; every layout pass also reruns swapChildren.
		if (layoutDir != mirrorDirection) {
			mirrorDirection = layoutDir;
			swapChildren();
		}
	}

	public int getMirrorLayoutDirection() {
		return mirrorDirection;
	}

	private void swapChildren() {
		final int direction = mirrorDirection;

		View leftView = this.leftView;
		View rightView = this.rightView;

		LayoutParams leftLp = (LayoutParams) leftView.getLayoutParams();
		LayoutParams rightLp = (LayoutParams) rightView.getLayoutParams();
		// Each value is LEFT_OF, RIGHT_OF, or -1 when the child has neither rule, so nothing
		// changes when neither child has one.
		int leftLpAlign = findFirstRule(leftLp);
		int rightLpAlign = findFirstRule(rightLp);

		if (leftLpAlign != -1 || rightLpAlign != -1) {
			// The pair counts as LTR when the right child is RIGHT_OF something or the left child
			// is LEFT_OF something, and as RTL otherwise.
			int currentDirection = (rightLpAlign != RIGHT_OF && leftLpAlign != LEFT_OF)
					? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
			if (currentDirection == direction) {
				// no need to align children
				return;
			}

			LayoutParams newLeftLp = leftLp;
			LayoutParams newRightLp = rightLp;
			// Each branch clears and rebuilds the horizontal rules so the inferred direction
			// flips: a right child RIGHT_OF its sibling becomes LEFT_OF the left child, which is
			// pinned to the parent's right edge, and this reads as RTL on the next pass.
			if (rightLpAlign == RIGHT_OF) {
				newLeftLp.addRule(LEFT_OF, 0);
				newLeftLp.addRule(RIGHT_OF, 0);
				newLeftLp.addRule(ALIGN_PARENT_LEFT, 0);
				newLeftLp.addRule(ALIGN_PARENT_RIGHT, TRUE);

				newRightLp.addRule(LEFT_OF, leftView.getId());
				newRightLp.addRule(RIGHT_OF, 0);
				newRightLp.addRule(ALIGN_PARENT_LEFT, 0);
				newRightLp.addRule(ALIGN_PARENT_RIGHT, 0);
			} else if (leftLpAlign == RIGHT_OF) {
				newRightLp.addRule(LEFT_OF, 0);
				newRightLp.addRule(RIGHT_OF, 0);
				newRightLp.addRule(ALIGN_PARENT_LEFT, 0);
				newRightLp.addRule(ALIGN_PARENT_RIGHT, TRUE);

				newLeftLp.addRule(LEFT_OF, rightView.getId());
				newLeftLp.addRule(RIGHT_OF, 0);
				newLeftLp.addRule(ALIGN_PARENT_LEFT, 0);
				newLeftLp.addRule(ALIGN_PARENT_RIGHT, 0);
			} else if (leftLpAlign == LEFT_OF) {
				newLeftLp.addRule(LEFT_OF, 0);
				newLeftLp.addRule(RIGHT_OF, rightView.getId());
				newLeftLp.addRule(ALIGN_PARENT_LEFT, 0);
				newLeftLp.addRule(ALIGN_PARENT_RIGHT, 0);

				newRightLp.addRule(LEFT_OF, 0);
				newRightLp.addRule(RIGHT_OF, 0);
				newRightLp.addRule(ALIGN_PARENT_LEFT, 0);
				newRightLp.addRule(ALIGN_PARENT_RIGHT, 0);
			} else if (rightLpAlign == LEFT_OF) {
				newRightLp.addRule(LEFT_OF, 0);
				newRightLp.addRule(RIGHT_OF, leftView.getId());
				newRightLp.addRule(ALIGN_PARENT_LEFT, 0);
				newRightLp.addRule(ALIGN_PARENT_RIGHT, 0);

				newLeftLp.addRule(LEFT_OF, 0);
				newLeftLp.addRule(RIGHT_OF, 0);
				newLeftLp.addRule(ALIGN_PARENT_LEFT, 0);
				newLeftLp.addRule(ALIGN_PARENT_RIGHT, 0);
			}

			// also update margins as they should be set correctly too
			int leftMarginTemp = newLeftLp.leftMargin;
			int rightMarginTemp = newLeftLp.rightMargin; 

			newLeftLp.leftMargin = newRightLp.leftMargin;
			newLeftLp.rightMargin = newRightLp.rightMargin;

			newRightLp.leftMargin = leftMarginTemp;
			newRightLp.rightMargin = rightMarginTemp;
			requestLayout();
		}
	}

	private static int findFirstRule(LayoutParams lp) {
		int[] rules = lp.getRules();
		for (int rule : HORIZONTAL_RULES) {
			if (rules[rule] != 0) {
				return rule;
			}
		}
		return -1; // neither horizontal rule has been set
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs after every layout; because each swap flips the inferred direction, the pass
		// caused by requestLayout finds a match and returns early.
		swapChildren();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
