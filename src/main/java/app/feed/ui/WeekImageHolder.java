/*
 * Holder for the week detail image, which takes part in a shared-element transition. bind either
 * posts an ImageTarget2 that loads the image with PhotoLoadCallback or, for a null image, cancels
 * pending work, clears the view and starts the activity's postponed enter transition.
 */
package app.feed.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import com.zennezo.R;
import com.zennezo.ui.PregnancyWeekDetailsActivity;
import com.zennezo.ui.SharedElementListener;
import com.zennezo.ui.view.SquareImageView;
import com.zennezo.utils.DeferredViewAction;
import content.articles.ArticleImage;

public final class WeekImageHolder extends RecyclerView.ViewHolder {
    public final SquareImageView image;
    public final PhotoLoadCallback callback;
    public final SharedElementListener activityRef;
    public final ImageLoader imageLoader;

    public WeekImageHolder(View itemView,
                           SharedElementListener activity,
                           ImageLoader imageLoader) {
        super(itemView);
        image = itemView.findViewById(R.id.week_image);
        this.imageLoader = imageLoader;
        final SquareImageView image = this.image;
        image.setSquareState(true);
        activityRef = activity;
        this.callback = new PhotoLoadCallback(this, image);
        // Sets the fixed transition name yourbabybodyimage, which is used for shared-element
        // matching.
        androidx.core.view.ViewCompat.setTransitionName(image, "yourbabybodyimage");
    }

    public final void bind(ArticleImage image) {
        final SquareImageView view = this.image;
        final ImageLoader imageLoader = this.imageLoader;
        if (image != null) {
            ImageTarget2 target = new ImageTarget2(view, imageLoader, image, this.callback);
            target.post();
        } else {
            // Cancels any deferred action on the view and hands the view to loadInto before the
            // drawable is cleared.
            DeferredViewAction.cancel(view);
            ((ImageLoaderImpl) imageLoader).loadInto(view);
            view.setImageDrawable(null);
            SharedElementListener listener = this.activityRef;
            // With no image to load, the transition is started here so it is not left waiting on a
            // load callback that never comes.
            if (listener != null) {
                ((PregnancyWeekDetailsActivity) listener).startPostponedEnterTransition();
            }
        }
    }
}
