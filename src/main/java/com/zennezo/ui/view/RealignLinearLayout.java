/*
 * Linear layout that switches between horizontal and vertical depending on whether its children
 * fit side by side. After every layout it posts a check that sums the children's widths and
 * compares the total with its own measured width.
 */
package com.zennezo.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RealignLinearLayout extends LinearLayout {

    public RealignLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RealignLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted rather than run inline, so any relayout that setOrientation requests comes after
        // this pass; setOrientation only relayouts on an actual change, so the check settles.
        post(new Runnable() {
            @Override
            public void run() {
                int widthOfAllTextViews = 0;
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View currentView = RealignLinearLayout.this.getChildAt(i);
                    if (currentView instanceof TextView) {
                        TextView currentTextView = (TextView) currentView;
                        // TextViews count by the painted width of their text plus horizontal
                        // padding, not by their measured width.
                        int inTextWidth = (int) currentTextView.getPaint().
                                measureText(currentTextView.getText().toString());
                        inTextWidth += currentTextView.getPaddingLeft();
                        inTextWidth += currentTextView.getPaddingRight();
                        widthOfAllTextViews += inTextWidth;
                    } else {
                        widthOfAllTextViews += currentView.getMeasuredWidth();
                    }
                }
                // Example: texts of 120 and 100 pixels in a 200-pixel layout total 220, so the
                // children stack vertically.
                final int orientation = widthOfAllTextViews > getMeasuredWidth() ? VERTICAL : HORIZONTAL;
                setOrientation(orientation);
            }
        });
    }
}
