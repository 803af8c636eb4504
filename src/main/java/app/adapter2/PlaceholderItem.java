/*
 * ContentItem reporting view type 6, PlaceholderAdapter's profile row.
 */
package app.adapter2;

public final class PlaceholderItem extends ContentItem {

    public PlaceholderItem(Object item) {
        super(item);
    }

    @Override
    public final int getViewType() {
        return 6;
    }

}
