package adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The header of a search results list kept across recreation: the adapter's feed type (which
 * header it shows) with the searched term and the location it names. SearchResultsFragment2 saves
 * it and hands it back to BaseFeedAdapter.setSearchParams.
 */
public final class SavedAdapterState implements Parcelable {

    public static final Creator<SavedAdapterState> CREATOR = new Creator<SavedAdapterState>() {
        @Override
        public SavedAdapterState createFromParcel(Parcel in) {
            return new SavedAdapterState(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public SavedAdapterState[] newArray(int size) {
            return new SavedAdapterState[size];
        }
    };

    public final int feedType;
    public final String searchTerm;
    public final String locationName;

    public SavedAdapterState(int feedType, String searchTerm, String locationName) {
        this.feedType = feedType;
        this.searchTerm = searchTerm;
        this.locationName = locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(feedType);
        dest.writeString(searchTerm);
        dest.writeString(locationName);
    }
}
