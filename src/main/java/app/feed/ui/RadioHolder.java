/*
 * Binds a row with a label and an optional radio button; a tap on either the row or the radio
 * reaches the same listener method, with the tapped view.
 */
package app.feed.ui;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ViewActionListener;

public final class RadioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View label;
    public final ViewActionListener listener;
    public final RadioButton radio;

    public RadioHolder(@NonNull View itemView, @Nullable ViewActionListener listener) {
        super(itemView);
        this.listener = listener;
        this.label = itemView.findViewById(android.R.id.text1);
        RadioButton  radio = itemView.findViewById(android.R.id.icon);
        this.radio = radio;
        // Layouts without the icon id get no radio, and then only the row itself listens.
        if (radio != null) {
            radio.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        listener.onPrimaryAction(v);
    }
}
