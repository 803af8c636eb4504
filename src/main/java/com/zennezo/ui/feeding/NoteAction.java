/*
 * A parcelable deferred action that carries a text; when applied to an AbstractFeedingFragment, it
 * starts that fragment's article activity with the text.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

public final class NoteAction extends FeedingBase {
    public static final Parcelable.Creator<NoteAction> CREATOR = new ParcelCreator(0);

    public final String text;

    public NoteAction(String text) {
        this.text = text;
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void apply(Object o) {
        AbstractFeedingFragment fragment = (AbstractFeedingFragment) o;
        fragment.startArticleActivity(text);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the text is written, so the creator has to rebuild the action from that single
        // string.
        dest.writeString(text);
    }
}
