/*
 * Carries a survey and its rollups, either of which may be null, in one object. GetSurveyLoader
 * gets this object from a command result and accepts the pair only when neither part is null.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class SurveyDataHolder implements Parcelable {
    @Nullable public final Survey survey;
    @Nullable public final Rollups rollups;

    public SurveyDataHolder(@Nullable Survey survey,
                            @Nullable Rollups rollups) {
        this.survey = survey;
        this.rollups = rollups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing throws UnsupportedOperationException, and so does the Parcel constructor that
        // CREATOR calls, so any attempt to parcel an instance or read one back fails.
        throw new UnsupportedOperationException();
    }

    public SurveyDataHolder(Parcel in) {
        throw new UnsupportedOperationException();
    }

    public static final Parcelable.Creator<SurveyDataHolder> CREATOR = new Parcelable.Creator<SurveyDataHolder>() {
        public SurveyDataHolder createFromParcel(Parcel source) {
            return new SurveyDataHolder(source);
        }

        public SurveyDataHolder[] newArray(int size) {
            return new SurveyDataHolder[size];
        }
    };
}
