/*
 * Holds UI state that must survive a Parcel round trip: four sparse boolean maps keyed by int and
 * a Bundle of saved survey-question state. writeToParcel and the Parcel constructor handle the
 * fields in the same order (expanded, symptoms, glance content, milestones, then the Bundle), so a
 * change to one must be mirrored in the other.
 */
package com.zennezo.ui.adapter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

import com.zennezo.utils.SparseArrayUtils;

public class MyPregnancyAdapterState implements Parcelable {

    public static final Creator<MyPregnancyAdapterState> CREATOR = new Creator<MyPregnancyAdapterState>() {
        @Override
        public MyPregnancyAdapterState createFromParcel(Parcel source) {
            return new MyPregnancyAdapterState(source);
        }

        @Override
        public MyPregnancyAdapterState[] newArray(int size) {
            return new MyPregnancyAdapterState[size];
        }
    };

    /**
     * Keyed by week; isExpanded falls back to the caller's default for a week with no entry.
     */
    public final SparseArrayCompat<Boolean> expandedState;

    public final SparseArrayCompat<Boolean> symptomsState;

    public final SparseArrayCompat<Boolean> glanceContentState;

    public final SparseArrayCompat<Boolean> milestonesState;

    public Bundle surveyQuestionInstanceState;

    public MyPregnancyAdapterState() {
        expandedState = new SparseArrayCompat<>();
        symptomsState = new SparseArrayCompat<>();
        glanceContentState = new SparseArrayCompat<>();
        milestonesState = new SparseArrayCompat<>();
        surveyQuestionInstanceState = new Bundle();
    }

    public MyPregnancyAdapterState(Parcel source) {
        // The no-argument constructor runs first so the maps exist before they are filled and the
        // Bundle stays non-null when the parcel holds none.
        this();
        SparseArrayUtils.readSparseBooleanArray(source, expandedState);
        SparseArrayUtils.readSparseBooleanArray(source, symptomsState);
        SparseArrayUtils.readSparseBooleanArray(source, glanceContentState);
        SparseArrayUtils.readSparseBooleanArray(source, milestonesState);
        // This class's loader lets the Bundle unmarshal app-defined Parcelable values.
        final Bundle surveyQuestionInstanceState = source.readBundle(getClass().getClassLoader());
        if (surveyQuestionInstanceState != null) {
            this.surveyQuestionInstanceState = surveyQuestionInstanceState;
        }
    }

    public boolean isExpanded(int week, boolean defaultValue) {
        return expandedState.get(week, defaultValue);
    }

    public void setExpanded(int week, boolean value) {
        expandedState.put(week, value);
    }

    /**
     * The getters hand out the live maps, so edits made by callers are what writeToParcel later
     * saves.
     */
    @NonNull
    public SparseArrayCompat<Boolean> getSymptomsState() {
        return symptomsState;
    }

    @NonNull
    public SparseArrayCompat<Boolean> getMilestonesState() {
        return milestonesState;
    }

    @NonNull
    public SparseArrayCompat<Boolean> getGlanceContentState() {
        return glanceContentState;
    }

    @NonNull
    public Bundle getSurveyQuestionInstanceState() {
        return surveyQuestionInstanceState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SparseArrayUtils.writeSparseBooleanArray(dest, expandedState);
        SparseArrayUtils.writeSparseBooleanArray(dest, symptomsState);
        SparseArrayUtils.writeSparseBooleanArray(dest, glanceContentState);
        SparseArrayUtils.writeSparseBooleanArray(dest, milestonesState);
        dest.writeBundle(surveyQuestionInstanceState);
    }

    public void clear() {
        expandedState.clear();
        symptomsState.clear();
        glanceContentState.clear();
        milestonesState.clear();
        // A new Bundle replaces the old one, so a Bundle obtained earlier from
        // getSurveyQuestionInstanceState keeps its contents.
        surveyQuestionInstanceState = new Bundle();
    }
}
