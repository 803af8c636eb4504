/*
 * Wraps an ArticleImage as a list item of view type 0, keyed by the hash of its url. The content
 * check and the identity check differ: hasSameContent compares only the urls, while equals
 * compares the whole ArticleImage. Two images with the same url but other differences therefore
 * count as the same content yet as unequal items.
 */
package app.adapter2;

import content.articles.ArticleImage;

import android.text.TextUtils;

public final class ConfigItem extends ComparableItem {

    public ConfigItem(Object value) {
        super(value);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public long getId2() {
        // Items whose urls are equal get equal ids.
        return ((ArticleImage) value).url.hashCode();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean hasSameContent(ComparableItem i) {
        if (this == i) {
            return true;
        }
        Class<?> c = i.getClass();
        if (ConfigItem.class != c) {
            return false;
        }
        ArticleImage thisValue = (ArticleImage) value;
        ArticleImage thatValue = (ArticleImage) ((ConfigItem) i).value;
        return TextUtils.equals(thisValue.url, thatValue.url);
    }

    @Override
    public boolean equals(Object i) {
        if (this == i) {
            return true;
        } else if (i == null || i.getClass() != ConfigItem.class) {
            return false;
        }
        ConfigItem other = (ConfigItem) i;
        ArticleImage value = (ArticleImage) this.value;
        ArticleImage otherValue = (ArticleImage) other.value;
        return value.equals(otherValue);
    }

}
