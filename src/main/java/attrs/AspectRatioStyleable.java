package attrs;

/**
 * The attributes that the app's own drawables and views read from XML, each array in ascending
 * id order as obtainAttributes wants it; the readers index into it.
 */
public final class AspectRatioStyleable {

    /** ContainerDrawable: 0 gravity, 1 drawable. */
    public static final int[] containerDrawable = {android.R.attr.gravity, android.R.attr.drawable};

    /** HighlightTabLayout: 0 tab style, 1 single-line text. */
    public static final int[] highlightTabLayout = {com.qualalia.view.R.attr.htlTabStyle,
            com.qualalia.view.R.attr.htlTextSingleLine};

    /** ExpandableVerticalContainer: 0 the height it keeps while collapsed (0: it does not collapse). */
    public static final int[] expandableVerticalContainer = {com.zennezo.R.attr.evcCollapsedHeight};

    /** LiquidVolumeView: 0 the bottle drawable, 1 the marker's side, 2 its line length, 3 the bottle's side. */
    public static final int[] LiquidVolumeView = com.zennezo.R.styleable.LiquidVolumeView;

    /** ViewPagerWithControllableSwipe: 0 swipes enabled. */
    public static final int[] ViewPagerWithControllableSwipe = {com.qualalia.view.R.attr.vpSwipesEnabled};

    /** TwoHintsEditText: 0 the second hint, 1 its colour, 2 its text size. */
    public static final int[] TwoHintsEditText = com.zennezo.R.styleable.TwoHintsEditText;

    /** WheelDatePicker: 0 the current rows' text colour, 1 the other rows' text colour, 2 its layout. */
    public static final int[] WheelDatePicker = {com.qualalia.view.R.attr.wdpSelectedTextColor,
            com.qualalia.view.R.attr.wdpNormalTextColor, com.qualalia.view.R.attr.wdpLayout};

    /** VerticalTextView: 0 the text's direction (1, the default: bottom to top). */
    public static final int[] VERTICAL_TEXT_VIEW = {com.qualalia.view.R.attr.vtvDirection};

    /** AspectRatioImageView: 0 the side that follows the other (non-zero: the height), 1 the ratio. */
    public static final int[] ASPECT_RATIO = {com.qualalia.view.R.attr.arivRatioBase,
            com.qualalia.view.R.attr.arivAspectRatio};

    private AspectRatioStyleable() {
    }
}
