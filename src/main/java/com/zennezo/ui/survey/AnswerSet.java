/*
 * Parcelable group of SurveyAnswers looked up by long id, with the order of the ids held in a
 * separate list, plus an int state, a name and a key. writeToParcel and the Parcel constructor use
 * the same field order. Equality and hashing cover every field.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.feeding.TypedParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.LinkedList;
import java.util.Objects;

/**
 * Set of answers.
 */
public final class AnswerSet implements Parcelable {
    public final long id;
    public final LongSparseArray<SurveyAnswers> answersById;
    /**
     * A LongSparseArray keeps its keys sorted, so any other order is held here.
     */
    public final LinkedList<Long> orderedIds;

    /**
     * Stays -1 until set; it is parcelled and counts in equality.
     */
    public int state = -1;
    @Nullable
    public String name;
    @Nullable
    public String key;

    public AnswerSet(long id) {
        this.id = id;
        this.answersById = new LongSparseArray<>(0);
        this.orderedIds = new LinkedList<>();
    }

    public AnswerSet(@NonNull Parcel in) {
        // Reads fields in the exact order writeToParcel writes them: id, state, name, key,
        // answers, ids. Changing one side needs the same change on the other.
        this.id = in.readLong();
        this.state = in.readInt();
        this.name = in.readString();
        this.key = in.readString();
        this.answersById = ParcelWebUriUtils.readLongSparseArray(in, SurveyAnswers.class);
        final long[] ids = in.createLongArray();
        this.orderedIds = new LinkedList<>();
        for (long id : ids) {
            orderedIds.add(id);
        }
    }

    /**
     * Returns null when no answer has this id.
     */
    @Nullable
    public SurveyAnswers getAnswer(long id) {
        return answersById.get(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies orderedIds in list order: [5, 2, 9] gives {5, 2, 9}, and an empty list gives an empty
     * array.
     */
    public long[] toIdArray() {
        final LinkedList<Long> linkedList = this.orderedIds;
        final long[] ids = new long[linkedList.size()];
        int pos = 0;

        for (long id : linkedList) {
            ids[pos++] = id;
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnswerSet answerSet = (AnswerSet) o;
        return id == answerSet.id &&
                state == answerSet.state &&
                Objects.equals(name, answerSet.name) &&
                Objects.equals(key, answerSet.key) &&
                ParcelWebUriUtils.longSparseArrayEquals(answersById, answerSet.answersById) &&
                orderedIds.equals(answerSet.orderedIds);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hash(orderedIds, id, state, name,
                key) + ParcelWebUriUtils.longSparseArrayHashCode(answersById);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeInt(state);
        parcel.writeString(name);
        parcel.writeString(key);
        ParcelWebUriUtils.writeParcelableLongSparseArray(parcel, i, answersById);
        // Builds the same array as toIdArray.
        final LinkedList<Long> orderedIds = this.orderedIds;
        final long[] idArray = new long[orderedIds.size()];
        int pos = 0;
        for (long id : orderedIds) {
            idArray[pos++] = id;
        }
        parcel.writeLongArray(idArray);
    }

    public static final Parcelable.Creator<AnswerSet> CREATOR = new TypedParcelableCreator(16);
}
