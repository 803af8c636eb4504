package com.zennezo.net.commands;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A pregnancy week's summary page: the content API looked up by the week page's URL path
 * (GetPregnancyWeekSummaryCommand2).
 */
public class WeeklyContentUrl extends GetArticleCommand.UrlHandler {

    public WeeklyContentUrl(@NonNull String url) {
        super(url);
    }

    public WeeklyContentUrl(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<WeeklyContentUrl> CREATOR =
            new Parcelable.Creator<WeeklyContentUrl>() {
        @Override
        public WeeklyContentUrl createFromParcel(Parcel in) {
            return new WeeklyContentUrl(in);
        }

        @Override
        public WeeklyContentUrl[] newArray(int size) {
            return new WeeklyContentUrl[size];
        }
    };
}
