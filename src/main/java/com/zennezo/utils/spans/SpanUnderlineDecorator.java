/*
 * Draws a Drawable as an underline below each span of a given type in a TextView's text whose
 * isUnderlineEnabled returns true, one piece per laid-out line the span covers. Horizontal
 * positions come from the TextView's Layout and are moved into view coordinates by the compound
 * padding; the vertical position sits halfway into the line's descent. Nothing is drawn until
 * setUnderlineDrawable supplies a drawable, and drawUnderline or drawSpanUnderlines must be given
 * the canvas the TextView is drawn on.
 */
package com.zennezo.utils.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SpanUnderlineDecorator<T extends Underlined> {

    public final Class<T> spanClass;
    @Nullable
    public Drawable underlineDrawable;

    /**
     * Only the span class is stored; underlineDrawable starts null, so drawing does nothing until
     * it is set.
     */
    public SpanUnderlineDecorator(Class<T> spanClass, Context context) {
        this.spanClass = spanClass;
    }

    /**
     * Returns true whenever at least one span of the class exists, even if every one is disabled;
     * returns false when there is no drawable, no layout yet, or empty or non-Spanned text.
     */
    public final boolean drawSpanUnderlines(@NonNull Canvas canvas, @NonNull TextView textView) {
        final Layout layout = textView.getLayout();
        CharSequence text = textView.getText();
        if (underlineDrawable != null && layout != null && !TextUtils.isEmpty(text) && text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            T[] spans = spanned.getSpans(0, text.length(), spanClass);
            if (spans != null && spans.length != 0) {
                // Layout coordinates are relative to the text area, so the compound padding is
                // added to place the underline in view coordinates.
                int paddingLeft = textView.getCompoundPaddingLeft();
                int paddingTop = textView.getCompoundPaddingTop();
                for (T span : spans) {
                    if (!span.isUnderlineEnabled()) {
                        continue;
                    }
                    final int spanStart = spanned.getSpanStart(span);
                    final int spanEnd = spanned.getSpanEnd(span);
                    final float startXCoordinate = layout.getPrimaryHorizontal(spanStart);
                    final int startLine = layout.getLineForOffset(spanStart);
                    final float endXCoordinate = layout.getPrimaryHorizontal(spanEnd);
                    final int endLine = layout.getLineForOffset(spanEnd);
                    // Draw underline for each line separately
                    for (int line = startLine; line <= endLine; line++) {
                        float lineStartCoordinate;
                        if (line == startLine) {
                            lineStartCoordinate = startXCoordinate;
                        } else {
                            // Lines after the first begin at the line's first character rather
                            // than at the span start.
                            lineStartCoordinate = layout.getPrimaryHorizontal(layout.getLineStart(line));
                        }
                        float lineEndCoordinate;
                        if (line == endLine) {
                            lineEndCoordinate = endXCoordinate;
                        } else {
                            final int lineEnd = layout.getLineEnd(line); // Get the last visible character on line to ensure correct underlining
                            // Use getPrimaryHorizontal for position before the character and add character width if it's not whitespace
                            lineEndCoordinate = layout.getPrimaryHorizontal(lineEnd - 1);
                            if (!Character.isWhitespace(text.charAt(lineEnd - 1))) {
                                // Get the width and add character width to cover it entirely
                                float charWidth = textView.getPaint().measureText(text, lineEnd - 1, lineEnd);
                                lineEndCoordinate += charWidth;
                            }
                        }
                        // Calculate Y coordinate for the underline - position it slightly below text baseline
                        float baseLine = paddingTop + layout.getLineBaseline(line);
                        // Calculate descent
                        float descent = layout.getLineDescent(line);
                        // With baseline 40 and descent 10, the underline centre is at y = 45.
                        float underlineY = baseLine + (descent / 2);
                        // Center the drawable vertically around the underline position
                        int drawableHeight = underlineDrawable.getIntrinsicHeight();
                        // A drawable with no intrinsic height (negative) or zero height gets
                        // zero-height bounds; a height of 4 spans y 43 to 47 in the example above.
                        float halfDrawableHeight = drawableHeight > 0 ? ((float) drawableHeight) / 2f : 0f;
                        underlineDrawable.setBounds(
                                (int) (lineStartCoordinate + paddingLeft),
                                (int) (underlineY - halfDrawableHeight),
                                (int) (lineEndCoordinate + paddingLeft),
                                (int) (underlineY + halfDrawableHeight));
                        underlineDrawable.draw(canvas);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to drawSpanUnderlines and discards whether any spans were found.
     */
    public void drawUnderline(@NonNull Canvas canvas, @NonNull TextView textView) {
        System.nanoTime();
        drawSpanUnderlines(canvas, textView);
    }

    public void setUnderlineDrawable(Drawable drawable) {
        this.underlineDrawable = drawable;
    }
}
