/*
 * Wraps one TextView, found by id in a RecyclerView row, and sets its text from a char sequence or
 * a string resource. The id defaults to android.R.id.text1.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleTextViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public SimpleTextViewHolder(@NonNull View itemView, @IdRes int textViewId) {
        super(itemView);
        // The id must exist in itemView's layout, because both bindView overloads use textView
        // without a null check.
        textView = itemView.findViewById(textViewId);
    }

    public SimpleTextViewHolder(@NonNull View itemView) {
        this(itemView, android.R.id.text1);
    }

    public void bindView(@Nullable CharSequence text) {
        textView.setText(text);
    }

    public void bindView(@StringRes int resId) {
        textView.setText(resId);
    }
}
