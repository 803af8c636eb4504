package J8;

import com.zennezo.R;

/**
 * The attributes that the app's own views read from XML, each array in ascending id order as
 * obtainStyledAttributes wants it; the views index into it.
 */
public final class AspectRatioStyleable {

    /** MaxWidthLinearLayout: 0 the widest it may be. */
    public static final int[] MaxWidthLinearLayout = {android.R.attr.maxWidth};

    /** MaxWidthRelativeLayout: 0 the widest it may be. */
    public static final int[] MaxWidthRelativeLayout = {android.R.attr.maxWidth};

    /** MaxHeightLinearLayout: 0 the tallest it may be. */
    public static final int[] MaxHeightLinearLayout = {android.R.attr.maxHeight};

    /** LinksUnderlineTextView: 0 the underline drawable, 1 its colour. */
    public static final int[] LinksUnderlineTextView = {R.attr.linksUnderlineDrawable, R.attr.linksUnderlineColor};

    /** LinksUnderlineCheckbox: 0 the underline drawable, 1 its colour. */
    public static final int[] LinksUnderlineCheckbox = {R.attr.linksUnderlineDrawable, R.attr.linksUnderlineColor};

    /**
     * LinearProgressView: 0 current value, 1 max value, 2 next slot colour, 3 slot colour,
     * 4 slot radius, 5 spacing, 6 slot width.
     */
    public static final int[] LinearProgressView = {R.attr.lpvCurrentValue, R.attr.lpvMaxValue,
            R.attr.lpvNextColor, R.attr.lpvSlotColor, R.attr.lpvSlotRadius, R.attr.lpvSpacing,
            R.attr.lpvSlotWidth};

    private AspectRatioStyleable() {
    }
}
