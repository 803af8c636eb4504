/*
 * TextView that moves the text after a chosen character onto a second line when the one-line text
 * is at least as wide as the view. setText keeps the unwrapped text and its buffer type. onLayout
 * re-runs the check when the layout changes, so the wrap follows the view width. The wrapped form
 * is built in a reused StringBuilder, and transferred records whether it is what is shown.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class TransferableTextView extends AppCompatTextView {

    public char mTransferChar = '('; // 40 character
    /**
     * When true the break goes after the transfer character; otherwise it goes before it.
     */
    public boolean mAfter;
    public boolean transferred;

    public StringBuilder builder;
    public Rect textBounds;

    /**
     * The original text as last passed to setText, kept so wrapping can be redone from it.
     */
    public CharSequence text;
    public TextView.BufferType bufferType;

    public TransferableTextView(Context context) {
        super(context);
    }

    public TransferableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    private StringBuilder getBuilder() {
        if (builder == null) {
            builder = new StringBuilder();
        }
        return builder;
    }

    /**
     * Returns false without wrapping when the view has no width yet, the text fits, or the
     * character is absent or first. With ',' and after set, "A, b" becomes "A,\nb": the newline
     * goes in at index 2, and the space that then follows it is removed.
     */
    public final boolean wrapText(StringBuilder builder, CharSequence text) {
        // Break the line at the transfer character when the text is wider than the view
        if (getWidth() > 0) {
            builder.delete(0, builder.length());
            String s = text.toString();
            if (textBounds == null) {
                textBounds = new Rect();
            }
            getPaint().getTextBounds(s, 0, s.length(), textBounds);
            if (textBounds.width() >= getWidth()) {
                int idx = s.indexOf(mTransferChar);
                if (idx > 0) {
                    builder.append(text);
                    idx += mAfter ? 1 : 0;
                    builder.insert(idx, '\n');
                    // drop a space right after the line break
                    ++idx;
                    if (idx < builder.length() && builder.charAt(idx) == ' ') {
                        builder.deleteCharAt(idx);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rewraps the stored original text. It calls super.setText only when the wrap state flips,
        // which leaves the stored original untouched.
        if (changed && !TextUtils.isEmpty(text)) {
            StringBuilder strb = getBuilder();
            boolean b = wrapText(strb, text);
            if (b != transferred) {
                transferred = b;
                super.setText(transferred ? strb.toString() : text, bufferType);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        this.bufferType = type;
        if (!TextUtils.isEmpty(text)) {
            StringBuilder strb = getBuilder();
            transferred = wrapText(strb, text);
            // Before the view has a width, wrapText returns false and the plain text is shown
            // until onLayout revisits it.
            super.setText(transferred ? strb.toString() : text, type);
        } else {
            super.setText(text, type);
        }
    }

    public void setTransferCharacter(char character, boolean after) {
        mTransferChar = character;
        mAfter = after;
        // Only triggers a redraw, so the new character applies at the next setText or changed
        // layout.
        invalidate();
    }
}
