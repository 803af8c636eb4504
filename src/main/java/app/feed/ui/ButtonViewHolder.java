/*
 * Adds a footer button to ProfileHolder. Taps on R.id.button1 go to the Delegate as onItemAction,
 * with the held item cast to Group2. Every other tap falls through to ProfileHolder's own click
 * handling.
 */
package app.feed.ui;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.zennezo.R;

import app.delegate2.Delegate;
import app.imageloader.ImageLoader;
import app.feed.model.Group2;

public final class ButtonViewHolder extends ProfileHolder {

    public final View footerView;
    public final Button actionButton;
    /**
     * The same Delegate is also handed to the superclass constructor.
     */
    public final Delegate actionListener2;

    public ButtonViewHolder(@NonNull View itemView, @NonNull ImageLoader glideRequests,
            Delegate actionListener2) {
        super(itemView, glideRequests, actionListener2);
        this.actionListener2 = actionListener2;
        actionButton = (Button)itemView.findViewById(R.id.button1);
        actionButton.setOnClickListener(this);
        footerView = itemView.findViewById(R.id.layout_footer);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id != R.id.button1) {
            super.onClick(v);
        } else {
            Delegate listener = this.actionListener2;
            if (listener != null) {
                // The cast assumes the bound item is a Group2; any other type throws
                // ClassCastException.
                listener.onItemAction(v, (Group2)item);
            }
        }
    }
}
