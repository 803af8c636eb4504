package app.tracking4;

/**
 * Content accessors that NullSafeContentItem forwards to an optional delegate.
 */
public interface ContentItem {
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
}
