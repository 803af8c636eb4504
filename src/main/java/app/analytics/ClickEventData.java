package app.analytics;

/**
 * A tracked click on a product of a feed item (add to registry, roundup or carousel product): the
 * positions of its list and of the item in the list, the section and page type the click came
 * from, the action's source, the product's name and content, and the item's display type (1 for a
 * deals carousel).
 */
public final class ClickEventData {

    public final int listPosition;

    public final int itemPosition;

    public final String section;

    public final String source;

    public final String pageType;

    public final String name;

    public final String content;

    public final int displayType;

    public ClickEventData(int listPosition, int itemPosition, String section, String source,
            String pageType, String name, String content, int displayType) {
        this.listPosition = listPosition;
        this.itemPosition = itemPosition;
        this.section = section;
        this.source = source;
        this.pageType = pageType;
        this.name = name;
        this.content = content;
        this.displayType = displayType;
    }
}
