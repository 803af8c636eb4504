/*
 * A placeholder row for an empty list, with an optional icon, text and button found by standard
 * Android ids. bindView calls a bind hook only for views the layout has, and the hooks here do
 * nothing, for subclasses to fill in. The button is wired only when both the button and a listener
 * exist.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.OnEmptyViewClickListener;

public class CommunityListEmptyViewHolder extends RecyclerView.ViewHolder {
    @NonNull public final Picasso imageLoader;
    @Nullable public final ImageView iconView;
    @Nullable public final TextView textView;
    @Nullable public final Button button;

    public CommunityListEmptyViewHolder(@NonNull View v,
                                        @Nullable OnEmptyViewClickListener buttonClickListener,
                                        @NonNull final Picasso imageLoader) {
        super(v);
        this.imageLoader = imageLoader;
        iconView = v.findViewById(android.R.id.icon);
        textView = v.findViewById(android.R.id.text1);
        button = v.findViewById(android.R.id.button1);
        if (button != null && buttonClickListener != null) {
            button.setOnClickListener(b -> handleButtonClick(buttonClickListener, b));
        }
    }

    /**
     * No-op hook for subclasses; it is called only when the layout has an icon view.
     */
    public void bindIcon(@NonNull ImageView iconView,
                         @NonNull Picasso imageLoader) {}

    public void bindText(@NonNull TextView textView) {}

    public void bindButton(@NonNull Button button) {}

    public void bindView() {
        if (iconView != null) {
            bindIcon(iconView, imageLoader);
        }
        if (textView != null) {
            bindText(textView);
        }
        if (button != null) {
            bindButton(button);
        }
    }

    /**
     * Passes the holder's view type along with the clicked view, so a single listener can tell
     * which empty state was tapped.
     */
    private void handleButtonClick(@NonNull OnEmptyViewClickListener buttonClickListener, @NonNull View v) {
        buttonClickListener.onEmptyViewClick(v, getItemViewType());
    }
}
