/*
 * An empty ItemHolderInfo subtype that ScaleItemAnimator returns as a marker after starting a
 * fade.
 */
package app.ui.animation;

import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo;

public final class FadeItemAnimator extends ItemHolderInfo {
}
