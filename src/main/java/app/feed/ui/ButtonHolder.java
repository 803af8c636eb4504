/*
 * Holder for a row with a single button whose clicks go to a ClickListener. The constructor
 * registers the holder on the button. Every view type takes the same path, and a null listener
 * makes clicks do nothing.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView button;

    public final ClickListener listener;

    public ButtonHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.button = itemView.findViewById(android.R.id.button1);
        this.listener = listener;
        button.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        ClickListener listener = this.listener;
        if (listener != null) {
            switch (getItemViewType()) {
                default:
                    listener.onClick(v);
            }
        }
    }
}
