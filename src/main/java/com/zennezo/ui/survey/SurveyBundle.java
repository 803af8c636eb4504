/*
 * Parcelable that pairs a survey with its Rollups result. It is created from a parcel through
 * CREATOR, but writeToParcel throws UnsupportedOperationException, so instances cannot be written
 * back to a parcel.
 */
package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.ParcelCreator;

public final class SurveyBundle implements Parcelable {
    public final Survey survey;
    public final Rollups result;

    public SurveyBundle(Survey survey, Rollups result) {
        this.survey = survey;
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        throw new UnsupportedOperationException();
    }

    public static final Parcelable.Creator<SurveyBundle> CREATOR = new ParcelCreator(15);
}
