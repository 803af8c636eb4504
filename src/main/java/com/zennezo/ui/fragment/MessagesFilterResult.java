/*
 * Parcelable holder of a message-filter result: an int type plus optional sender and recipient
 * messages, text, attachment URIs and a count. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them: type, sender, text, attachments, recipient, count. A change to
 * either side must be mirrored in the other, or every later field is misread. Unparceling goes
 * through CREATOR.
 */
package com.zennezo.ui.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.ui.feeding.TypedParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import app.feed.model.Message2;

public final class MessagesFilterResult implements Parcelable {

    public final int type;
    public Message2 sender;
    public CharSequence text;
    public Uri[] attachments;
    public Message2 recipient;
    public int count;

    public MessagesFilterResult(int type) {
        this.type = type;
    }

    /**
     * Every read is positional, so this only works on parcels produced by writeToParcel below.
     */
    public MessagesFilterResult(Parcel in) {
        this.type = in.readInt();
        this.sender = ParcelWebUriUtils.readNullableParcelable(
                in, Message2.class.getClassLoader(), Message2.class);
        // Text is read with TextUtils' CharSequence creator, matching TextUtils.writeToParcel, so
        // styled text keeps its spans.
        this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.attachments = in.createTypedArray(Uri.CREATOR);
        this.recipient = ParcelWebUriUtils.readNullableParcelable(in,
                Message2.class.getClassLoader(), Message2.class);
        this.count = in.readInt();
    }

    public static final Creator<MessagesFilterResult> CREATOR =
            new TypedParcelableCreator(10);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Only the type is printed; the other fields are left out.
        final StringBuilder sb = new StringBuilder("MessagesFilterResult{");
        sb.append("mType=");
        sb.append(this.type);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.sender, flags);
        TextUtils.writeToParcel(this.text, dest, flags);
        dest.writeTypedArray(this.attachments, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.recipient, flags);
        dest.writeInt(this.count);
    }
}
