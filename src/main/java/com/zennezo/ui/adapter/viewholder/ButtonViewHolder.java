/*
 * Row holding a single button at android.R.id.button1, with its text set from a string resource or
 * a plain string.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class ButtonViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public final TextView button;
    public final Callback callback;

    public ButtonViewHolder(@NonNull View view, @Nullable Callback callback) {
        super(view);
        button = view.findViewById(android.R.id.button1);
        this.callback = callback;
        button.setOnClickListener(this);
    }

    public void bindView(@StringRes int textResId) {
        button.setText(textResId);
    }

    public void bindView(@NonNull String text) {
        button.setText(text);
    }

    /**
     * Clicks are ignored when no callback was given; the item view type is passed along so one
     * Callback can tell several button rows apart.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClick(v, getItemViewType());
        }
    }

    public interface Callback {
        void onClick(@NonNull View v, int viewType);
    }
}
