/*
 * Holds a list of (reaction id, count) pairs and moves it through a Parcel. writeToParcel writes
 * the pair count first, then each id and count as ints. CREATOR reads them back in the same order
 * into a new instance. Equality and hash code depend on the list alone, so two summaries with the
 * same pairs in the same order are equal.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * The reactions summary of a topic or message: (reaction id, count) pairs in the server's order.
 */
public final class Metadata2 implements Parcelable {

    public static final Creator<Metadata2> CREATOR = new Creator<Metadata2>() {
        @Override
        public Metadata2 createFromParcel(Parcel in) {
            Metadata2 metadata = new Metadata2();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // The id is read before its count, matching the order writeToParcel writes them
                // in.
                int id = in.readInt();
                metadata.reactions.add(new Pair<>(id, in.readInt()));
            }
            return metadata;
        }

        @Override
        public Metadata2[] newArray(int size) {
            return new Metadata2[size];
        }
    };

    /**
     * The list is final but mutable: CREATOR and other callers fill it by adding pairs.
     */
    public final ArrayList<Pair<Integer, Integer>> reactions = new ArrayList<>();

    /**
     * All reactions together: the sum of the counts (0 without reactions).
     */
    public long totalCount() {
        // The sum is kept as a long so that large int counts do not overflow. For example, counts
        // of 2,000,000,000 and 1,500,000,000 give 3,500,000,000.
        long total = 0;
        for (Pair<Integer, Integer> reaction : reactions) {
            total += reaction.getSecond();
        }
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reactions.size());
        for (Pair<Integer, Integer> reaction : reactions) {
            dest.writeInt(reaction.getFirst());
            dest.writeInt(reaction.getSecond());
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Metadata2 && reactions.equals(((Metadata2) o).reactions));
    }

    @Override
    public int hashCode() {
        return reactions.hashCode();
    }
}
