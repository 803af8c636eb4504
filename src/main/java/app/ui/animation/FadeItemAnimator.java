package app.ui.animation;

import androidx.recyclerview.widget.k0_2;

/**
 * Empty marker type returned by recordPreLayoutInformation for transition-handled changes.
 */
public final class FadeItemAnimator extends k0_2 {
}
