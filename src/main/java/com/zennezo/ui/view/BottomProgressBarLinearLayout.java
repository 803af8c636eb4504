/*
 * Step indicator layout. progress selects one child: Checkable children before it are checked, the
 * one at it is activated, and when activeTextSpan is set that child's text carries the span.
 * dispatchDraw draws connectionLine segments between neighbouring children before drawing the
 * children themselves. setProgress, setActiveTextSpan and state restore all end in
 * updateChildStates, and progress is saved and restored through IntSavedState.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.widgets.IntSavedState;
import app.ui.widgets.StrokeStyle;

import java.util.Objects;

public class BottomProgressBarLinearLayout extends LinearLayout {

    @Nullable
    public StrokeStyle connectionLine;

    @Nullable
    public Object activeTextSpan;

    /**
     * -1 means no step is reached; setProgress keeps the value between -1 and the last child
     * index.
     */
    public int progress = -1;

    public BottomProgressBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes every span whose class matches the given object's class, not only that instance.
     * Text that is Spanned but not Spannable is copied first, and the text is set again only when
     * something was removed.
     */
    public static void clearSpansOf(TextView tv, Object spanClass) {
        CharSequence text = tv.getText();
        if (text instanceof Spanned) {
            final Spannable spannable = text instanceof Spannable ? (Spannable) text
                    : new SpannableString(text);
            final Object[] spans = spannable.getSpans(0, spannable.length(), spanClass.getClass());
            if (spans.length > 0) {
                for (int i = spans.length - 1; i >= 0; i--) {
                    spannable.removeSpan(spans[i]);
                }
                tv.setText(spannable);
            }
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (connectionLine != null) {
            int lastIndex = getChildCount() - 1;
            // Needs at least two children; n children give n-1 segments, e.g. 3 children draw 0 to
            // 1 and 1 to 2.
            if (lastIndex > 0) {
                int i = 0;
                do {
                    View view = getChildAt(i++);
                    View prevView = getChildAt(i);
                    // Each segment is horizontal at the first child's top plus inset. It runs from
                    // that child's centre plus gap to the next child's centre minus gap.
                    float startY = view.getTop() + connectionLine.inset;
                    float startX = view.getLeft() + view.getWidth() / 2F + connectionLine.gap;
                    float endX = prevView.getRight() - prevView.getWidth() / 2F - connectionLine.gap;
                    canvas.drawLine(startX, startY, endX, startY, connectionLine.paint);
                } while (i < lastIndex);
            }
        }
        // Drawn after the lines, so children paint over them.
        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        IntSavedState ss = (IntSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setProgress clamps the restored value against the children present at restore time; with
        // no children yet it becomes -1.
        setProgress(ss.savedInt);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        IntSavedState ss = new IntSavedState(superState);
        ss.savedInt = progress;
        return ss;
    }

    public void setActiveTextSpan(@Nullable Object span) {
        if (activeTextSpan != span) {
            // The old span's class is cleared from every TextView child before updateChildStates
            // applies the new span.
            if (activeTextSpan != null) {
                for (int i = 0, s = getChildCount(); i < s; i++) {
                    View child = getChildAt(i);
                    if (child instanceof TextView) {
                        clearSpansOf((TextView) child, activeTextSpan);
                    }
                }
            }
            activeTextSpan = span;
            updateChildStates(progress);
        }
    }

    public void setConnectionLine(@Nullable StrokeStyle connectionLine) {
        // Objects.equals avoids a redraw when an equal style is set again.
        if (!Objects.equals(this.connectionLine, connectionLine)) {
            this.connectionLine = connectionLine;
            invalidate();
        }
    }

    public void setProgress(int newProgress) {
        // Example with 5 children: 9 becomes 4 and -3 becomes -1; with no children any value
        // becomes -1.
        if (newProgress < -1) {
            newProgress = -1;
        } else if (newProgress >= getChildCount()) {
            newProgress = getChildCount() - 1;
        }
        if (progress != newProgress) {
            progress = newProgress;
            updateChildStates(newProgress);
        }
    }

    public final void updateChildStates(int progress) {
        // a turns 1 at the progress index and stays 1. With progress 2 and four Checkable children
        // the result is checked, checked, unchecked and activated, unchecked. With progress -1
        // every Checkable child is checked and none is activated. Indices count all children, but
        // only Checkable ones change.
        for (int i = 0, a = 0, s = getChildCount(); i < s; i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                boolean isAtBound = (i == progress);
                a |= isAtBound ? 1 : 0;
                // Children before the progress position are checked
                ((Checkable) child).setChecked((a & 0x01) == 0);
                child.setActivated(isAtBound);
                if (activeTextSpan != null && child instanceof TextView) {
                    final TextView tv = (TextView) child;
                    if (isAtBound) {
                        SpannableString spannableString = SpannableString.valueOf(tv.getText());
                        final Object[] spans = spannableString.getSpans(0, spannableString.length(),
                                activeTextSpan.getClass());
                        // The span is added over the whole text only if no span of its class is
                        // present yet, so repeated calls do not stack it.
                        if (spans.length <= 0) {
                            int start = 0;
                            int end = spannableString.length();
                            spannableString.setSpan(activeTextSpan, start, end,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv.setText(spannableString);
                        }
                    } else {
                        clearSpansOf(tv, activeTextSpan);
                    }
                }
            }
        }
    }
}
