/*
 * Row holder for a feeding header that adds a title TextView and two labels, read from string
 * resources once at construction, to DateRangeViewHolder; selectedOption starts null.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import android.util.Pair;

public final class FeedingHeaderViewHolder extends DateRangeViewHolder {
    public Pair selectedOption;
    public final TextView titleView;
    public final String startLabel;
    public final String endLabel;

    public FeedingHeaderViewHolder(View view, com.lansano.otpublishers.headless.Internal.Network.f_2 timeListener) {
        super(view, timeListener);
        titleView = (TextView) view.findViewById(2131429066);
        Context context = view.getContext();
        startLabel = context.getString(2132018150);
        endLabel = context.getString(2132018151);
    }
}
