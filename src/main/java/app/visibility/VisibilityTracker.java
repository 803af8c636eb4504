package app.visibility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import state.VisibilityState;

/**
 * Class {@code VisibilityTracker} tracks visibility of the target {@link View view}, helping to reduce
 * unnecessary actions as target view is hidden.
 */
public final class VisibilityTracker {
    public final View view;
    public final Object attachListener;
    public final VisibilityCalculator calculator;
    public final VisibilityState visibleState;
    public boolean started;

    public VisibilityListener listener;

    /**
     * @param view targeted {@link View} - tracks it's state
     * @param locator finds the container of the target view
     */
    public VisibilityTracker(View view, ContainerLocator locator) {
        this(view, new VisibilityState(2), new AttachmentWatcher(), locator);
    }

    public VisibilityTracker(View view, VisibilityState state,
                             TrackerStarter attachListener, ContainerLocator locator) {
        calculator = new VisibilityCalculator(view, locator);
        this.view = view;
        this.visibleState = state;
        this.attachListener = attachListener;
    }

    /**
     * Instructs the {@code VisibilityTracker} to watch for the {@link View} changes.
     */
    public final void start() {
        // The flag keeps repeated start calls from attaching twice.
        if (!started) {
            started = true;
            ((TrackerStarter) attachListener).attach(this);
        }
    }

    /**
     * Updates the visibility state and notifies the listener when it changes.
     * Nothing is updated while no listener is set.
     */
    public final void setVisible(boolean visible) {
        VisibilityState state = visibleState;
        // With no listener the stored state stays as it was, so a change is still delivered once a
        // listener is set.
        if (visible != state.isVisible() && listener != null) {
            state.visible = visible;
            listener.onVisibilityChange(view, visible);
        }
    }

    // Public API

    /**
     * Sets {@code VisibilityTracker} visibility threshold.
     * Specifies the ratio of target view to it's visibility on screen, ranging from 0.0 to 1.0.
     */
    public final void setMinVisibleRatio(float ratio) {
        VisibilityCalculator calculator = this.calculator;
        // Values outside 0..1, including NaN, are ignored, and the previous ratio is kept.
        if (ratio >= 0.0f && ratio <= 1.0f) {
            calculator.minVisibleRatio = ratio;
        }
    }

    /**
     * Finds any text on target view or views nested inside.
     */
    public static String findFirstText(int depth, View view) {
        // Depth caps the recursion. Starting at 0 examines five levels, the given view included.
        if (depth < 5) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int childCount = vg.getChildCount();
                // The search is depth-first in child order. The first TextView found wins, even if
                // its text is empty.
                for (int ii = 0; ii < childCount; ii++) {
                    final String text = findFirstText(depth + 1, vg.getChildAt(ii));
                    if (text != null) {
                        return text;
                    }
                }
            } else if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }
}
