/*
 * Builds the "local mode" prompt inside a CustomSnackbar by filling its title, text, icon and two
 * action buttons, and routes button clicks to a caller-supplied OnClickListener. bind must run
 * once per snackbar before it is shown; it registers DismissCallback and a shared click handler.
 * handleButtonClick maps the view id to BUTTON_LEFT or BUTTON_RIGHT, or treats the close button as
 * an opt-out, and then always dismisses. Every dismissal except a consecutive one ends in
 * disablePrompt, which turns the prompt off through LocalModePrompt, so the prompt is not offered
 * again.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.utils.prompts.LocalModePrompt;
import com.qualalia.view.R;

public final class LocalModePromptHolder {

    public interface OnClickListener {
        int BUTTON_LEFT = 0;
        int BUTTON_RIGHT = 1;

        void onActionClick(@NonNull CustomSnackbar snackbar, int button);
    }

    public static void bind(@NonNull CustomSnackbar snackbar,
                            @NonNull OnClickListener onClickListener) {
        // The callback is added before any button can be pressed, so each later dismissal is
        // already seen by DismissCallback.
        snackbar.addCallback(new DismissCallback());
        snackbar.getView().setBackground(null);

        View content = snackbar.getContentView();

        TextView title = content.findViewById(android.R.id.text1);
        TextView text = content.findViewById(android.R.id.text2);
        ImageView icon = content.findViewById(android.R.id.icon);
        View closeButton = content.findViewById(R.id.close_button);
        Button logInButton = content.findViewById(android.R.id.button1);
        Button createAccountButton = content.findViewById(android.R.id.button2);

        title.setText(R.string.local_mode_prompt_title);
        text.setText(R.string.local_mode_prompt_text);
        logInButton.setText(R.string.local_mode_prompt_action_login);
        createAccountButton.setText(R.string.local_mode_prompt_action_create_account);

        icon.setImageResource(R.drawable.ic_snackbar_prompt_strawberry);

        // One listener serves all three buttons; handleButtonClick tells them apart by view id.
        View.OnClickListener clickListener = v -> handleButtonClick(snackbar, onClickListener, v);
        logInButton.setOnClickListener(clickListener);
        createAccountButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    public static void handleButtonClick(@NonNull CustomSnackbar snackbar,
                                         @NonNull OnClickListener onClickListener,
                                         @NonNull View view) {
        // Ids outside the three cases only fall through to dismiss().
        switch (view.getId()) {
            case android.R.id.button1:
                onClickListener.onActionClick(snackbar, OnClickListener.BUTTON_LEFT);
                break;
            case android.R.id.button2:
                onClickListener.onActionClick(snackbar, OnClickListener.BUTTON_RIGHT);
                break;
            case R.id.close_button:
                // The close button reports nothing to the listener; it only turns the prompt off.
                disablePrompt(snackbar);
                break;
        }
        // dismiss() runs on every path, so DismissCallback also disables the prompt after a login
        // or create-account tap, not just after close.
        snackbar.dismiss();
    }

    public static void disablePrompt(@NonNull CustomSnackbar snackbar) {
        LocalModePrompt localModePrompt = new LocalModePrompt(snackbar.getContext());
        localModePrompt.setEnabled(false);
    }

    public static class DismissCallback extends BaseTransientBottomBar.BaseCallback<CustomSnackbar> {

        @Override
        public void onDismissed(CustomSnackbar transientBottomBar, @DismissEvent int event) {
            // DISMISS_EVENT_CONSECUTIVE means another snackbar replaced this one, so the prompt
            // stays enabled and may appear again.
            if (event != DISMISS_EVENT_CONSECUTIVE) {
                disablePrompt(transientBottomBar);
            }
        }
    }
}
