package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.parcel.TypedParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

/**
 * Wraps a data object together with code, name, count and the consent snapshot taken with it. The getters read
 * straight through data.settings.
 */
public final class ContentWrapper implements Parcelable {
    public static final Creator<ContentWrapper> CREATOR = new TypedParcelCreator(22);

    public app.ads2.Pregnancy data;

    public String code;
    public String name;

    public int count;
    public ConsentSnapshot extra;

    /**
     * Needs data to be set; the int constructor leaves it null, and this call then throws
     * NullPointerException.
     */
    public String getHeadline() {
        return data.settings.postalCode;
    }

    public String getFooter() {
        return data.settings.zip;
    }

    public String getSubtitle() {
        return data.settings.state;
    }

    public Child getPrimaryItem() {
        // When data has no children, this creates a live child (not a loss) and installs it as
        // the only child, so index 0 exists before the return.
        if (data.children.length == 0) {
            Child o = new Child();
            o.isLive = true;
            data.children = new Child[] { o };
        }

        return data.children[0];
    }

    public ContentWrapper() {
        this.data = new app.ads2.Pregnancy();
    }

    // Leaves data unset.
    public ContentWrapper(int i) {
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentWrapper wrapper = (ContentWrapper) o;
        return count == wrapper.count &&
                Objects.equals(data, wrapper.data) &&
                Objects.equals(name, wrapper.name) &&
                Objects.equals(code, wrapper.code) &&
                Objects.equals(extra, wrapper.extra);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hash(data, name, code, count, extra);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes data first and extra last; a reader must follow the same order.
        ParcelWebUriUtils.writeParcelable(out, this.data, flags);
        out.writeString(this.code);
        out.writeString(this.name);
        out.writeInt(this.count);
        ParcelWebUriUtils.writeParcelable(out, this.extra, flags);
    }
}
