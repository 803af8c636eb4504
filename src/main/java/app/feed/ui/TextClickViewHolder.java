/*
 * Text holder that reports taps on its android.R.id.text1 view to an optional
 * ObjectActionListener.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter2.ObjectActionListener;

/**
 * Clickable text label holder
 */
public final class TextClickViewHolder extends TextHolder2 implements View.OnClickListener {

    public final View textView2;
    public final ObjectActionListener clickListener;

    public TextClickViewHolder(@NonNull View itemView, @Nullable ObjectActionListener clickListener) {
        super(itemView);
        textView2 = itemView.findViewById(android.R.id.text1);
        this.clickListener = clickListener;

        textView2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the text view is registered with this listener, so this check passes for every tap
        // it receives.
        if (v == textView2) {
            ObjectActionListener listener = this.clickListener;
            if (listener != null) {
                // No item is attached to the tap; the listener receives null as the object.
                listener.onItemClick2(v, null);
            }
        }
    }
}
