package state;

/**
 * Whether a tracked view was last seen visible. VisibilityTracker keeps one per view and reports
 * a change only when the new value differs from it. The int given at creation tells the owner's
 * kind (2 for a view's VisibilityTracker); it is kept as given.
 */
public final class VisibilityState {
    public final int kind;
    public boolean visible;

    public VisibilityState(int kind) {
        this.kind = kind;
    }

    public boolean isVisible() {
        return visible;
    }
}
