/*
 * Carries a list of context segment strings and moves it through a Parcel as a string list. The
 * list is kept non-null: the no-arg constructor starts it empty, and the Parcel constructor
 * replaces a null read with an empty list.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ContextSegmentsInfo implements Parcelable {

    @NonNull
    private List<String> contextSegments;

    public ContextSegmentsInfo() {
        this.contextSegments = new ArrayList<>();
    }

    ContextSegmentsInfo(Parcel in) {
        ArrayList<String> contextSegments = in.createStringArrayList();
        // createStringArrayList returns null when a null list was written, so this substitution
        // keeps the @NonNull contract.
        this.contextSegments = contextSegments == null ? new ArrayList<>() : contextSegments;
    }

    @NonNull
    public List<String> getContextSegments() {
        // Returns the live list, so edits by callers change this object.
        return contextSegments;
    }

    public void setContextSegments(@NonNull List<String> contextSegments) {
        // Stores the given list itself rather than a copy.
        this.contextSegments = contextSegments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.contextSegments);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContextSegmentsInfo{");
        sb.append("mContextSegments=").append(contextSegments);
        sb.append('}');
        return sb.toString();
    }

    public static final Parcelable.Creator<ContextSegmentsInfo> CREATOR = new Parcelable.Creator<ContextSegmentsInfo>() {
        @Override
        public ContextSegmentsInfo createFromParcel(Parcel source) {return new ContextSegmentsInfo(source);}

        @Override
        public ContextSegmentsInfo[] newArray(int size) {return new ContextSegmentsInfo[size];}
    };
}
