package app.ads2;

import android.os.Parcel;

import com.zennezo.utils.CommonUtils;

import java.util.Objects;

/**
 * Wraps a ContentEntry and snapshots its fields at construction, adding a sort key, a caption and
 * a second subtitle. The wrapped entry stays referenced, so displayability and equality still
 * consult it. Any attempt to parcel the wrapper throws.
 */
public final class DailyTipEntryWrapper extends ContentEntry {
    public final ContentEntry source;
    /**
     * Long.MIN_VALUE until a caller assigns a key.
     */
    public long sortKey = Long.MIN_VALUE;
    public CharSequence caption;
    public CharSequence subtitle2;

    /**
     * Copies source's fields once, here. Later edits to source are not reflected, except its
     * enabled state through isDisplayable. The description has HTML images stripped.
     */
    public DailyTipEntryWrapper(ContentEntry source) {
        super(source.contentType);
        this.source = source;
        this.title = source.title;
        this.description = CommonUtils.stripHtmlImages(source.description);
        this.url = source.getUrl();
        this.name = source.name;
        this.priority = source.priority;
    }


    @Override
    public boolean isDisplayable() {
        // Shown only when this wrapper's own enabled flag and the wrapped entry's isDisplayable
        // are both true.
        return enabled && source.isDisplayable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals covers the copied base fields. source is compared as well, so wrappers of
        // unequal entries differ even when their copied text matches.
        if (!super.equals(o)) return false;
        DailyTipEntryWrapper that = (DailyTipEntryWrapper) o;
        return sortKey == that.sortKey && Objects.equals(source, that.source) && Objects.equals(subtitle2, that.subtitle2) && Objects.equals(caption, that.caption);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), source, sortKey, subtitle2, caption);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always throws, so marshaling a wrapper, directly or inside a container, fails.
        throw new UnsupportedOperationException("DailyTipEntryWrapper marshaling is not supported");
    }
}
