package app.feed.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runnable that either restores the click listeners of an {@link ExpandableItemHolder}
 * or scrolls a view back to its start.
 */
public final class DeferredAction implements Runnable {

    /**
     * Held weakly so a pending post does not keep a recycled holder or a detached view alive. run
     * does nothing once the referent is gone.
     */
    public final WeakReference<?> target;
    /**
     * 0 restores the holder listeners and 1 scrolls the view.
     */
    public final int kind;

    public DeferredAction(ExpandableItemHolder expandableItemHolder) {
        kind = 0;
        target = new WeakReference<>(expandableItemHolder);
    }

    public DeferredAction(View view) {
        kind = 1;
        target = new WeakReference<>(view);
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ExpandableItemHolder h = (ExpandableItemHolder) target.get();
                if (h == null) return;
                // Restore click delegation
                h.itemView.setOnClickListener(h);
                h.detailsView.setOnClickListener(h);
                break;
            }

            // Any kind other than 0 is treated as a View target.
            default: {
                View v = (View) target.get();
                if (v == null) return;
                // Scroll to the start of the content.
                v.scrollTo(0, 0);
                break;
            }
        }
    }
}
