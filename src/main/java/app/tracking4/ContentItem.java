package app.tracking4;

/**
 * Content accessors that NullSafeContentItem forwards to an optional delegate.
 */
public interface ContentItem extends TrackingScreen {
    String getSubSource();
    String getSubtitle();
    String getDescription();
    String getText2();

    boolean isDisplayable();

    String getImageUrl();

    String getLabel();
    String getCategory();
    String getLink();

    ScreenSourceContext getAction2();

    /** The item's source context is the one its action carries. */
    @Override
    default ScreenSourceContext sourceContext() {
        return getAction2();
    }
}
