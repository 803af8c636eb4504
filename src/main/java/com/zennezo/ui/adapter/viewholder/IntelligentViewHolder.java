/*
 * Static helpers that bind the content of a CustomSnackbar for an IntelligentSnackbarType and
 * handle its buttons. bind clears the snackbar background, sizes and loads the Lottie animation
 * from the type, and sets the title and the two button labels. It then attaches one shared click
 * handler to the left, right and close buttons. onButtonClick maps the clicked view id to a button
 * index, reports it to the listener and then dismisses the snackbar.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.zennezo.content.model.IntelligentSnackbarType;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.utils.IntelligentUtil;
import com.qualalia.view.R;

public final class IntelligentViewHolder {

    /**
     * The constants are the button indexes passed to onActionClick: left is android button1, right
     * is button2 and close is the close button.
     */
    public interface OnClickListener {
        int BUTTON_LEFT = 0;
        int BUTTON_RIGHT = 1;
        int BUTTON_CLOSE = 2;

        void onActionClick(@NonNull CustomSnackbar snackbar,
                           int buttonIndex,
                           @NonNull IntelligentSnackbarType snackbarType);
    }

    public static void onButtonClick(OnClickListener listener,
                                     CustomSnackbar snackbar,
                                     IntelligentSnackbarType snackbarType,
                                     View view) {
        // -1 marks a view that is none of the three buttons; such a click reports nothing but
        // still dismisses the snackbar.
        int buttonIndex = -1;
        switch (view.getId()) {
            case android.R.id.button1:
                buttonIndex = OnClickListener.BUTTON_LEFT;
                break;
            case android.R.id.button2:
                buttonIndex = OnClickListener.BUTTON_RIGHT;
                break;
            case R.id.close_button:
                buttonIndex = OnClickListener.BUTTON_CLOSE;
                break;
        }
        if (buttonIndex != -1) {
            listener.onActionClick(snackbar, buttonIndex, snackbarType);
        }
        // Every click through this handler closes the snackbar, after the listener has been
        // called.
        snackbar.dismiss();
    }

    public static void bind(@NonNull CustomSnackbar snackbar,
                            @NonNull IntelligentSnackbarType snackbarType,
                            @Nullable String title,
                            @NonNull OnClickListener baseListener) {

        // Clearing the snackbar view's background leaves only the custom content layout visible.
        snackbar.getView().setBackground(null);
        View contentView = snackbar.getContentView();
        TextView titleView = contentView.findViewById(android.R.id.text1);
        LottieAnimationView animationView = contentView.findViewById(R.id.animation_view);
        View closeButton = contentView.findViewById(R.id.close_button);
        Button leftButton = contentView.findViewById(android.R.id.button1);
        Button rightButton = contentView.findViewById(android.R.id.button2);

        // Apply animation height from resources
        applyAnimationHeight(animationView, snackbarType);
        animationView.setAnimation(snackbarType.getAnimationRawJson());

        titleView.setText(title);
        leftButton.setText(snackbarType.getBtLeftTextResId());
        rightButton.setText(snackbarType.getBtRightTextResId());

        // One lambda serves all three buttons; it captures the listener, snackbar and type, and
        // the clicked view decides which index is reported.
        View.OnClickListener listener = v -> onButtonClick(baseListener, snackbar, snackbarType, v);
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    // Apply animation height from resources
    public static void applyAnimationHeight(LottieAnimationView animationView, IntelligentSnackbarType snackbarType) {
        @DimenRes int animationHeightResId = IntelligentUtil.getAnimationHeightResId(snackbarType);
        int height = animationView.getContext().getResources().getDimensionPixelSize(animationHeightResId);
        // The pixel height is written into the existing layout params in place, so it takes effect
        // on the next layout pass.
        animationView.getLayoutParams().height = height;
    }

}
