/*
 * Extends ContentEntry with an icon type and text, notification, reviewer, status and comment
 * strings, and a publication time. The no-argument constructor fixes the inherited content type,
 * and writeToParcel appends the seven extra fields after everything ContentEntry writes. equals
 * and hashCode build on the superclass versions, so two entries match only when both the inherited
 * fields and the added ones do.
 */
package app.ads2;

import android.os.Parcel;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class TestScreeningEntry extends ContentEntry {
    public static final Creator<TestScreeningEntry> CREATOR = new RecapParcelCreator(19);

    public int iconType;
    public String iconText;
    public String notification;
    public String reviewer;
    public String status;
    public String comment;
    public long pubDate;

    public TestScreeningEntry() {
        // content type of test screening entries
        super(6);
    }

    public TestScreeningEntry(Parcel src) {
        super(src);
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals repeats the class check and compares the inherited fields; the cast below
        // is reached only once both pass.
        if (!super.equals(o)) return false;
        TestScreeningEntry entry = (TestScreeningEntry) o;
        return iconType == entry.iconType &&
                pubDate == entry.pubDate &&
                Objects.equals(iconText, entry.iconText) &&
                Objects.equals(notification, entry.notification) &&
                Objects.equals(reviewer, entry.reviewer) &&
                Objects.equals(status, entry.status) &&
                Objects.equals(comment, entry.comment);
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), iconType, iconText, notification, reviewer, status, comment, pubDate);
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#toString()
     */
    @Override
    public String toString() {
        // Shows only the icon fields, notification and pubDate; the inherited fields and reviewer,
        // status and comment are left out.
        return "TestScreeningEntry{" +
                "iconType=" + iconType +
                ", iconText='" + iconText + '\'' +
                ", notification='" + notification + '\'' +
                ", pubDate='" + pubDate + '\'' +
                '}';
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields go first, so a reader must consume the whole ContentEntry layout
        // before these seven values.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.iconType);
        dest.writeString(this.iconText);
        dest.writeString(this.notification);
        dest.writeString(this.reviewer);
        dest.writeString(this.status);
        dest.writeString(this.comment);
        dest.writeLong(this.pubDate);
    }
}
