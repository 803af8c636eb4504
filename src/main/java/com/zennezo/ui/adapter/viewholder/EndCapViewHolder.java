/*
 * Text row built on SimpleTextViewHolder that also plays a Lottie animation while attached.
 * onAttach starts the animation and onDetach cancels it, so it does not keep running off screen.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.zennezo.ui.adapter.OnAttachListener;
import com.qualalia.view.R;

public class EndCapViewHolder extends SimpleTextViewHolder
        implements OnAttachListener {

    public final LottieAnimationView animationView;

    public EndCapViewHolder(@NonNull View itemView) {
        super(itemView);
        this.animationView = itemView.findViewById(R.id.animation_view);
    }

    @Override
    public void onAttach() {
        animationView.playAnimation();
    }

    @Override
    public void onDetach() {
        // Cancelling stops the animation from running while the view is off screen; the next
        // attach starts it again.
        animationView.cancelAnimation();
    }
}
