/*
 * Card with a verify button that passes clicks to an optional Callback; bindView only turns the
 * button on or off.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EmailVerifyPromptCardViewHolder extends RecyclerView.ViewHolder {

    public interface Callback {
        void onVerifyEmailClicked(@NonNull View view);
    }

    public final View verifyButton;

    public EmailVerifyPromptCardViewHolder(@NonNull View itemView,
                                           @Nullable final Callback callback) {
        super(itemView);
        this.verifyButton = itemView.findViewById(android.R.id.button1);
        this.verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The whole card view is passed, not the button that was clicked.
                    callback.onVerifyEmailClicked(itemView);
                }
            }
        });
    }

    /**
     * A disabled button sends no clicks, so the callback is not reached.
     */
    public void bindView(boolean enabled) {
        this.verifyButton.setEnabled(enabled);
    }
}
