/*
 * Holds the progress of one survey (current position, the outcome URLs, each answered question's
 * state keyed by question id, and the ordered ids of the active branch) and carries it across a
 * Parcel. writeToParcel and the Parcel constructor must agree field for field, because the stream
 * has no tags. The order is surveyId, position, the two URLs, the question states, then the branch
 * ids as one long array. equals and hashCode cover every field, with the sparse array handled
 * through SparseArrayUtils.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.utils.SparseArrayUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SurveyState implements Parcelable {

    public static final int INVALID_POSITION = -1;

    public final long surveyId;

    /**
     * Starts at INVALID_POSITION (-1) until setPosition is called.
     */
    public int position = INVALID_POSITION;
    @Nullable
    public String disqualificationUrl;
    @Nullable
    public String completionUrl;

    @NonNull
    public final LongSparseArray<QuestionState> questionStates;
    @NonNull
    public final List<Long> activeBranch;

    public SurveyState(long surveyId) {
        this.surveyId = surveyId;
        this.questionStates = new LongSparseArray<>(0);
        this.activeBranch = new LinkedList<>();
    }

    public SurveyState(Parcel parcel) {
        this.surveyId = parcel.readLong();
        this.position = parcel.readInt();
        this.disqualificationUrl = parcel.readString();
        this.completionUrl = parcel.readString();
        this.questionStates = SparseArrayUtils.readLongSparseArrayFromParcel(parcel,
                QuestionState.class);
        // The branch ids come last as a long array and are copied one by one into a fresh
        // LinkedList, so the list stays growable after restore.
        long[] ids = parcel.createLongArray();
        this.activeBranch = new LinkedList<>();
        for (long id : ids) {
            this.activeBranch.add(id);
        }
    }

    public String getCompletionUrl() {
        return completionUrl;
    }

    @NonNull
    public List<Long> getBranchIds() {
        return activeBranch;
    }

    public void setCompletionUrl(String completionUrl) {
        this.completionUrl = completionUrl;
    }

    public String getDisqualificationUrl() {
        return disqualificationUrl;
    }

    public void setDisqualificationUrl(String disqualificationUrl) {
        this.disqualificationUrl = disqualificationUrl;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public int getPosition() {
        return position;
    }

    public void addQuestionState(@NonNull QuestionState questionState) {
        // A second state for the same question id replaces the first, as LongSparseArray.put does.
        questionStates.put(questionState.getQuestionId(), questionState);
    }

    @Nullable
    public QuestionState get(long questionId) {
        return questionStates.get(questionId);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @NonNull
    public long[] getActiveBranch() {
        long[] items = new long[activeBranch.size()];
        int i = 0;
        for (Iterator<Long> iter = activeBranch.iterator(); iter.hasNext(); i++) {
            items[i] = iter.next();
        }
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurveyState state = (SurveyState) o;
        return surveyId == state.surveyId &&
                position == state.position &&
                Objects.equals(disqualificationUrl, state.disqualificationUrl) &&
                Objects.equals(completionUrl, state.completionUrl) &&
                SparseArrayUtils.equals(questionStates, state.questionStates) &&
                activeBranch.equals(state.activeBranch);
    }

    @Override
    public int hashCode() {
        // The sparse array is hashed separately through SparseArrayUtils and added after the hash
        // of the other fields is multiplied by 31.
        return 31 * ObjectsCompat.hash(activeBranch, surveyId, position,
                disqualificationUrl, completionUrl) + SparseArrayUtils.hash(questionStates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(surveyId);
        parcel.writeInt(position);
        parcel.writeString(disqualificationUrl);
        parcel.writeString(completionUrl);
        SparseArrayUtils.writeLongSparseArrayToParcel(parcel, flags, questionStates);
        // Flattened the same way as getActiveBranch so it can go out with writeLongArray and come
        // back with createLongArray.
        long[] ids = new long[activeBranch.size()];
        int i = 0;
        for (Iterator<Long> iter = activeBranch.iterator(); iter.hasNext(); i++) {
            ids[i] = iter.next();
        }
        parcel.writeLongArray(ids);
    }

    public static final Creator<SurveyState> CREATOR = new Creator<SurveyState>() {
        @Override
        public SurveyState createFromParcel(Parcel parcel) {
            return new SurveyState(parcel);
        }

        @Override
        public SurveyState[] newArray(int i) {
            return new SurveyState[i];
        }
    };
}
