/*
 * Image target for the week image that, after the base class handles a load or a failure, tells
 * the owning holder's shared-element listener to continue. The holder is held through a
 * WeakReference, so this callback does not keep it alive; if the holder has been collected or has
 * no listener, only the base handling runs.
 */
package app.feed.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zennezo.ui.PregnancyWeekDetailsActivity;
import com.zennezo.ui.SharedElementListener;
import com.zennezo.ui.view.SquareImageView;

import java.lang.ref.WeakReference;

public final class PhotoLoadCallback extends ImageTarget {
    public final WeakReference<WeekImageHolder> activityRef;

    public PhotoLoadCallback(WeekImageHolder holder, SquareImageView view) {
        super(view, 0f);
        this.activityRef = new WeakReference<>(holder);
    }

    @Override
    public final void onImageLoaded(Bitmap image) {
        super.onImageLoaded(image);
        final WeekImageHolder holder = this.activityRef.get();
        if (holder != null) {
            SharedElementListener listener = holder.activityRef;
            if (listener != null) {
                listener.onSharedElement(holder.image);
            }
        }
    }

    /**
     * On failure the listener, cast to PregnancyWeekDetailsActivity, starts its postponed enter
     * transition instead of receiving a shared element.
     */
    @Override
    public final void onError(Exception e, Drawable errorDrawable) {
        super.onError(e, errorDrawable);
        WeekImageHolder holder = this.activityRef.get();
        if (holder != null) {
            SharedElementListener listener = holder.activityRef;
            if (listener != null) {
                ((PregnancyWeekDetailsActivity) listener).startPostponedEnterTransition();
            }
        }
    }
}
