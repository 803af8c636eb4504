package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.ParcelCreator;

/**
 * The options chosen for one question, by option id.
 */
public final class SurveyAnswers implements Parcelable {
    public final long questionId;
    public final LongSparseArray<SurveyOption> selected;

    public SurveyAnswers(long questionId) {
        this.questionId = questionId;
        this.selected = new LongSparseArray<>();
    }

    /**
     * Reads what writeToParcel writes: the question id, then the chosen option ids. The options
     * themselves are not parceled; each id comes back with its own option.
     */
    public SurveyAnswers(@NonNull Parcel in) {
        this.questionId = in.readLong();
        final long[] ids = in.createLongArray();
        this.selected = new LongSparseArray<>(ids.length);
        for (long id : ids) {
            selected.put(id, new SurveyOption(id));
        }
    }

    /**
     * An option tapped on the question's page (SurveyHost.onAnswerSelected): it is chosen, or no longer chosen when it
     * was, as its check box; a question that takes one answer (every type but 1, multiple choice) keeps only the new
     * one, as the page's answer recorder keeps one box checked.
     */
    public void choose(@NonNull SurveyQuestion question, @NonNull SurveyOption option) {
        if (selected.get(option.id) != null) {
            selected.remove(option.id);
            return;
        }
        if (question.type != 1) {
            selected.clear();
        }
        selected.put(option.id, option);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurveyAnswers answers = (SurveyAnswers) o;
        if (questionId != answers.questionId || selected.size() != answers.selected.size()) {
            return false;
        }
        for (int i = 0; i < selected.size(); i++) {
            if (selected.keyAt(i) != answers.selected.keyAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(questionId);
        for (int i = 0; i < selected.size(); i++) {
            result = 31 * result + Long.hashCode(selected.keyAt(i));
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeLong(questionId);
        final long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.keyAt(i);
        }
        parcel.writeLongArray(ids);
    }

    public static final Parcelable.Creator<SurveyAnswers> CREATOR = new ParcelCreator(14);
}
