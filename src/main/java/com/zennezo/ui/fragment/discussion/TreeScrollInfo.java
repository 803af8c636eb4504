/*
 * Pairs the scroll target of a root thread with an optional target inside its replies, for
 * restoring position in the threaded view. It parcels both parts so the pair can be saved and
 * restored as one value, and compares or hashes them null-safely.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TreeScrollInfo implements Parcelable {

    public final ScrollInfo root;
    /**
     * Null when no reply position applies.
     */
    public final ScrollInfo reply;

    public TreeScrollInfo(@NonNull ScrollInfo root,
                          @Nullable ScrollInfo reply) {
        this.root = root;
        this.reply = reply;
    }

    @NonNull
    public ScrollInfo getRoot() {
        return root;
    }

    @Nullable
    public ScrollInfo getReply() {
        return reply;
    }

    public TreeScrollInfo(Parcel in) {
        // ScrollInfo's loader is used for both reads so its CREATOR can be found when unparceling.
        ClassLoader loader = ScrollInfo.class.getClassLoader();
        // Root then reply, matching the write order; readParcelable yields null for a reply
        // written as null.
        this.root = in.readParcelable(loader);
        this.reply = in.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class before the contents and accepts null, which is how an
        // absent reply is stored.
        dest.writeParcelable(this.root, flags);
        dest.writeParcelable(this.reply, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TreeScrollInfo that = (TreeScrollInfo) o;
        // Null-safe on both fields; two instances with no reply are equal when their roots are.
        return (root != null ? root.equals(that.root) : that.root == null) &&
                (reply != null ? reply.equals(that.reply) : that.reply == null);
    }

    @Override
    public int hashCode() {
        int result = root != null ? root.hashCode() : 0;
        // Multiplying by 31 makes field order count, so swapping root and reply usually changes
        // the hash.
        result = 31 * result + (reply != null ? reply.hashCode() : 0);
        return result;
    }

    public static final Creator<TreeScrollInfo> CREATOR =
            new Creator<TreeScrollInfo>() {
                @Override
                public TreeScrollInfo createFromParcel(Parcel in) {
                    return new TreeScrollInfo(in);
                }

                @Override
                public TreeScrollInfo[] newArray(int size) {
                    return new TreeScrollInfo[size];
                }
            };
}
