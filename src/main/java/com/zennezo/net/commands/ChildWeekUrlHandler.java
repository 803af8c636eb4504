package com.zennezo.net.commands;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A child week screen's page: the content API looked up by the screen's content URL path
 * (GetChildWeekSummaryCommand).
 */
public class ChildWeekUrlHandler extends GetArticleCommand.UrlHandler {

    public ChildWeekUrlHandler(@NonNull String url) {
        super(url);
    }

    public ChildWeekUrlHandler(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ChildWeekUrlHandler> CREATOR =
            new Parcelable.Creator<ChildWeekUrlHandler>() {
        @Override
        public ChildWeekUrlHandler createFromParcel(Parcel in) {
            return new ChildWeekUrlHandler(in);
        }

        @Override
        public ChildWeekUrlHandler[] newArray(int size) {
            return new ChildWeekUrlHandler[size];
        }
    };
}
