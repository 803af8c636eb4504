/*
 * Positions a second hint at the right end of a TwoHintsEditText. setHint measures the hint with
 * hintPaint and reserves its width as extra right padding, or as extra compound drawable padding
 * when a right drawable exists. layoutHint then takes that reserved width back out of the right
 * padding to compute the hint's x position, and picks a baseline y from the vertical gravity.
 * hintPaint must be assigned before either method runs.
 */
package app.ui.widgets;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.zennezo.ui.view.TwoHintsEditText;

/**
 * Support for two hints
 */
public final class TwoHintsHelper {

    public final TwoHintsEditText editText;
    /**
     * Base padding values captured at construction, so repeated setHint calls replace the reserved
     * hint width instead of adding to it.
     */
    public final int drawablePadding;
    public final int paddingRight;
    public final Rect bounds;

    public CharSequence hint;
    public int hintTextColor;
    public float hintTextSize;
    public TextPaint hintPaint;
    public int cachedWidth;
    public float cachedHeight;
    public float hintWidth;
    public float hintX;
    public float hintY;
    /**
     * Set by setHint whenever the hint changes; this class never clears it.
     */
    public boolean dirty;
    public boolean measured;

    public TwoHintsHelper(TwoHintsEditText editText) {
        this.hint = "";
        this.measured = false;
        this.bounds = new Rect();
        this.editText = editText;
        this.drawablePadding = editText.getCompoundDrawablePadding();
        this.paddingRight = editText.getPaddingRight();
    }

    public final void layoutHint() {
        // Indexed left, top, right, bottom, like the compound drawable arrays.
        final int[] paddings = new int[4];
        final TwoHintsEditText editText = this.editText;
        final Drawable[] allDrawables = editText.getCompoundDrawables();
        paddings[0] = editText.getCompoundPaddingLeft();
        paddings[1] = editText.getCompoundPaddingTop();
        // Add the right padding while an error is shown
        int paddingRightCorrection = TextUtils.isEmpty(editText.getError()) ?
                0 : editText.getPaddingRight();
        paddings[2] = editText.getCompoundPaddingRight() + paddingRightCorrection;
        paddings[3] = editText.getCompoundPaddingBottom();
        Drawable[] drawableRelative = editText.getCompoundDrawablesRelative();
        Rect bounds = this.bounds;
        // Compute paddings
        if (allDrawables[0] != drawableRelative[0]) {
            int count = paddings[0];
            if (drawableRelative[0] != null) {
                drawableRelative[0].copyBounds(bounds);
                count = count + bounds.width();
            }
            paddings[0] = count;
        }
        if (allDrawables[1] != drawableRelative[1]) {
            int count = paddings[1];
            if (drawableRelative[1] != null) {
                drawableRelative[1].copyBounds(bounds);
                count = count + bounds.width();
            }
            paddings[1] = count;
        }
        if (allDrawables[2] != drawableRelative[2]) {
            int count = paddings[2];
            if (drawableRelative[2] != null) {
                drawableRelative[2].copyBounds(bounds);
                count = count + bounds.width();
            }
            paddings[2] = count;
        }
        if (allDrawables[3] != drawableRelative[3]) {
            int count = paddings[3];
            if (drawableRelative[3] != null) {
                drawableRelative[3].copyBounds(bounds);
                count = count + bounds.width();
            }
            paddings[3] = count;
        }
        // The padding correction
        paddingRightCorrection = (int) Math.ceil(hintWidth);
        // Removes the width setHint reserved, clamped at 0, so the hint ends at the inner edge of
        // what remains; a right padding of 60 with a hint 39.2 wide gives 20, and with view width
        // 300, hintX = 300 - 39.2 - 20 = 240.8.
        if ((paddings[2] -= paddingRightCorrection) < 0) {
            paddings[2] = 0;
        }
        // Layout hint
        hintX = editText.getWidth() - hintWidth - paddings[2];
        hintPaint.getTextBounds(hint.toString(), 0, hint.length(), bounds);
        int textHeight = bounds.height();
        int paddingTop = paddings[1];
        int paddingBottom = paddings[3];
        // hintY is a text baseline; with height 100, top and bottom padding 10 and text height 20,
        // centring gives 10 + (100 + 20 - 20) / 2 = 60.
        switch ((editText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK)) {
            case Gravity.BOTTOM:
                hintY = editText.getHeight() - paddingBottom;
                break;
            case Gravity.TOP:
                // The baseline of the top line of text.
                hintY = paddingTop + textHeight;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                // The baseline of the vertically centered line of text.
                // Note: no matter how many lines of text really appear.
                hintY = paddingTop + (editText.getHeight() + textHeight -
                        paddingTop - paddingBottom) / 2f;
                break;
        }
    }

    public final void setHint(CharSequence hint, boolean refresh) {
        // An unchanged hint skips all remeasuring and padding updates; null or empty input is
        // stored as an empty string.
        if (!TextUtils.equals(this.hint, hint)) {
            if (TextUtils.isEmpty(hint)) {
                hint = "";
            }
            this.hint = hint;
            this.hintWidth = hintPaint.measureText(hint, 0, hint.length());
            this.dirty = true;
            final TwoHintsEditText editText = this.editText;
            // With a right drawable, the hint space goes into the drawable padding instead
            boolean drawableRight = editText.getCompoundDrawables()[2] != null ||
                    editText.getCompoundDrawablesRelative()[2] != null;
            int paddingRight;
            if (!drawableRight) {
                editText.setCompoundDrawablePadding(drawablePadding);
                paddingRight = this.paddingRight + (int) Math.ceil(hintWidth);
            } else {
                // For example, a base drawable padding of 8 and a hint 39.2 wide give 48, while
                // the view keeps its original right padding.
                editText.setCompoundDrawablePadding(drawablePadding + (int) Math.ceil(hintWidth));
                paddingRight = this.paddingRight;
            }
            editText.setPadding(
                    editText.getPaddingLeft(), editText.getPaddingTop(),
                    paddingRight, editText.getPaddingBottom());
            // refresh only controls the explicit invalidate; the padding change above is applied
            // either way.
            if (refresh) {
                editText.invalidate();
            }
        }
    }
}
