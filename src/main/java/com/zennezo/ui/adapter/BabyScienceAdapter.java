/*
 * Shows one dot per interactive point of a pregnancy week summary, flagging the first dot, and
 * forwards window attach and detach events to holders that implement OnAttachListener. A null
 * points array gives an empty list.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.ui.adapter.viewholder.BabyDotViewHolder;
import com.qualalia.view.R;

public class BabyScienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    public final LayoutInflater inflater;
    public final PregnancyWeekSummary.InteractivePoint[] points;

    public BabyScienceAdapter(@NonNull Context context, PregnancyWeekSummary.InteractivePoint[] points) {
        this.inflater = LayoutInflater.from(context);
        this.points = points;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only holders that implement the listener are told about the attach; other holders are
        // unaffected.
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        }
    }

    @Override
    public int getItemCount() {
        return points == null ? 0 : points.length;
    }

    /**
     * The second argument is true only for the point at position zero.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BabyDotViewHolder) holder).bindView(points[position], position == 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.view_baby_science_dot, parent, false);
        return new BabyDotViewHolder(view);
    }
}
