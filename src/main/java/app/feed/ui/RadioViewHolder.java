/*
 * Radio row holder in which the whole row and, when present, the radio button send taps to the
 * same ViewActionListener as onSecondaryAction with the tapped view.
 */
package app.feed.ui;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ViewActionListener;

/**
 * Holds two lines of text and a radio button.
 */
public final class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ViewActionListener selectionListener;
    public final View detailView;
    public final View labelView;
    public final RadioButton radioButton;

    public RadioViewHolder(@NonNull View itemView, @Nullable ViewActionListener selectionListener) {
        super(itemView);
        this.selectionListener = selectionListener;
        labelView = itemView.findViewById(android.R.id.text1);
        detailView = itemView.findViewById(android.R.id.text2);
        radioButton = itemView.findViewById(android.R.id.icon);
        // The layout may leave out the radio button, in which case only the row itself is
        // clickable.
        if (radioButton != null) {
            radioButton.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // selectionListener may be null according to the constructor but is called here without a
        // check, so a clickable holder needs a listener.
        selectionListener.onSecondaryAction(v);
    }
}
