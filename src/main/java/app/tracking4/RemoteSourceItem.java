/*
 * Adapts a remote Product to ContentItem2 as a type 1 item. The product id, name and url pass
 * through, the retailer name serves as the category, and the item is always displayable.
 */
package app.tracking4;

import app.dailydeals.Product;

import java.util.Objects;

public final class RemoteSourceItem implements ContentItem2 {
    public final Product source;

    public RemoteSourceItem(Product source) {
        this.source = source;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final String getId() {
        return source.getProductId();
    }

    @Override
    public final String getName() {
        return source.getName();
    }

    @Override
    public final String getUrl() {
        return source.getUrl();
    }

    @Override
    public final String getCategory() {
        return source.getRetailerName();
    }

    @Override
    public final boolean isDisplayable() {
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteSourceItem that = (RemoteSourceItem) o;
        // Equality depends only on the wrapped product; hashCode adds the constant type 1, which
        // keeps equal items hashing equally.
        return Objects.equals(source, that.source);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(getType(), source);
    }
}
