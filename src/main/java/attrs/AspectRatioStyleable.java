package attrs;

/**
 * The attributes that the app's own drawables and views read from XML, each array in ascending
 * id order as obtainAttributes wants it; the readers index into it.
 */
public final class AspectRatioStyleable {

    /** ContainerDrawable: 0 gravity, 1 drawable. */
    public static final int[] containerDrawable = {android.R.attr.gravity, android.R.attr.drawable};

    private AspectRatioStyleable() {
    }
}
