/*
 * Abstract parcelable answer known only by its long id. Two answers are equal only when they have
 * the same concrete class and id, hashing uses the id, and the parcel holds just that id.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public abstract class Answer implements Parcelable {
    /** No question: the next-question id of an answer that leads to none. */
    public static final long NO_ID = -1;

    public final long id;

    public Answer(long id) {
        this.id = id;
    }

    public Answer(@NonNull Parcel in) {
        this.id = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Answer optionAnswers = (Answer) o;
        return id == optionAnswers.id;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id);
    }

    /**
     * This method is final and writes only the id, so a subclass's Parcel constructor must read
     * exactly one long.
     */
    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeLong(id);
    }
}
