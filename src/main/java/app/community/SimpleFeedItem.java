/*
 * Wraps a URI string as article request parameters, and both constructors defer entirely to
 * ArticleRequestParams.
 */
package app.community;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleFeedItem extends ArticleRequestParams {
    public static final Parcelable.Creator<SimpleFeedItem> CREATOR = new TypedParcelCreator(20);

    public SimpleFeedItem(String uri) {
        super(uri);
    }

    public SimpleFeedItem(Parcel parcel) {
        super(parcel);
    }

}
