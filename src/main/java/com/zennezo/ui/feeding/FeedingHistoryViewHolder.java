/*
 * Plain holder whose view, format and calendar fields all start null; the constructor looks
 * nothing up, so whoever creates it must fill them in before binding.
 */
package com.zennezo.ui.feeding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class FeedingHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public LottieAnimationView animationView;
    public TextView subtitleView;

    public SimpleDateFormat timeFormat;
    public Calendar calendar;

    public FeedingHistoryViewHolder(View itemView) {
        super(itemView);
    }
}
