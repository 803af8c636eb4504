/*
 * Holds the values chosen for one question, keyed by answer id, and can be written to and read
 * from a Parcel. set, remove and clear edit that map in place, and getAnswerIds lists its keys.
 * equals and hashCode compare the question id and the map contents through SparseArrayUtils.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.utils.SparseArrayUtils;

/**
 * Stores answer values for the specific question client app replied to.
 */
public class QuestionState implements Parcelable {
    public final long questionId;
    /**
     * Keyed by each Value's answer id, so one answer holds at most one value.
     */
    public final LongSparseArray<Value> values;

    public QuestionState(long questionId) {
        this.questionId = questionId;
        this.values = new LongSparseArray<>(0);
    }

    public long getQuestionId() {
        return questionId;
    }

    public void remove(long answerId) {
        values.remove(answerId);
    }

    @Nullable
    public Value getValue(long answerId) {
        return values.get(answerId);
    }

    /**
     * Replaces any earlier value stored for the same answer id, and returns this for chaining.
     */
    public QuestionState set(@NonNull Value v) {
        values.put(v.getAnswerId(), v);
        return this;
    }

    public boolean hasValues() {
        return values.size() > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuestionState state = (QuestionState)o;
        return questionId == state.questionId &&
                SparseArrayUtils.equals(values, state.values);
    }

    /**
     * Copies the keys in index order, and LongSparseArray keeps its keys ascending. So answers
     * stored as 9 and then 4 come back as [4, 9], and an empty state gives an empty array.
     */
    @NonNull
    public long[] getAnswerIds() {
        int count = values.size();
        long[] result = new long[count];
        for (int i = 0; i < count; i++) {
            result[i] = values.keyAt(i);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(questionId) * 31 + SparseArrayUtils.hash(values);
    }

    public void clear() {
        this.values.clear();
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the question id first, then the
     * value map.
     */
    public QuestionState(Parcel in) {
        questionId = in.readLong();
        values = SparseArrayUtils.readLongSparseArrayFromParcel(in, Value.class);
    }

    public static final Parcelable.Creator<QuestionState> CREATOR = new Parcelable.Creator<QuestionState>() {
        @Override
        public QuestionState createFromParcel(Parcel source) {
            return new QuestionState(source);
        }

        @Override
        public QuestionState[] newArray(int size) {
            return new QuestionState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor.
        dest.writeLong(questionId);
        SparseArrayUtils.writeLongSparseArrayToParcel(dest, flags, values);
    }
}
