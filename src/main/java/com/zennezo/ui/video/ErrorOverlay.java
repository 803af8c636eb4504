package com.zennezo.ui.video;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;

/**
 * The error screen over the player: a title, a message and an optional action button. It replaces
 * the player's own error screen, which the fragment hides.
 */
public final class ErrorOverlay {

    public final @NonNull View root;
    public final @NonNull TextView title;
    public final @NonNull TextView message;
    public final @NonNull Button actionButton;

    public ErrorOverlay(@NonNull View root) {
        this.root = root;
        this.title = root.findViewById(android.R.id.text1);
        this.message = root.findViewById(android.R.id.text2);
        this.actionButton = root.findViewById(android.R.id.button1);
    }

    /**
     * The overlay inside the fragment's root view.
     */
    public static @NonNull ErrorOverlay create(@NonNull View rootView) {
        return new ErrorOverlay(rootView.findViewById(R.id.video_error_controls_holder));
    }

    public @NonNull View getActionButton() {
        return actionButton;
    }

    /**
     * The view registered with the player as allowed over an ad.
     */
    public @NonNull View getObstructionView() {
        return root;
    }

    /**
     * Shows the texts; the button shows only with an action, labelled "Retry" unless a label is
     * given.
     */
    public void show(boolean hasAction,
            @Nullable String title,
            @Nullable String message,
            @Nullable String actionLabel) {
        this.title.setText(title);
        this.message.setText(message);
        actionButton.setText(actionLabel != null ? actionLabel :
                root.getContext().getString(R.string.player_retry));
        actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }
}
