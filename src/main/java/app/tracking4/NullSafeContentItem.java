/*
 * Wraps a replaceable ContentItem delegate so callers can query it while it is absent. Every
 * getter forwards to the delegate or returns null, and isDisplayable adds lifecycle and text
 * checks. sourceContext, inherited from ContentItem, goes through getAction2, so it is also null
 * when no delegate is set.
 */
package app.tracking4;

import androidx.fragment.app.Fragment;

public final class NullSafeContentItem implements ContentItem {

    /**
     * May be null or swapped at any time; each method reads it once into a local so that the null
     * check and the call see the same object.
     */
    public ContentItem delegate;

    @Override
    public final String getSubSource() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getSubSource() : null;
    }

    @Override
    public final String getSubtitle() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getSubtitle() : null;
    }

    @Override
    public final String getDescription() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getDescription() : null;
    }

    @Override
    public final String getImageUrl() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getImageUrl() : null;
    }

    @Override
    public final boolean isDisplayable() {
        ContentItem delegate = this.delegate;

        // Displayable only when a delegate exists, a Fragment delegate is attached and at least
        // CREATED, the delegate reports itself displayable, and getText2 is non-empty; a CREATED
        // fragment whose getText2 is "" yields false.
        if (delegate != null) {
            if (delegate instanceof Fragment) {
                Fragment fragment = (Fragment) delegate;
                if (fragment.getContext() == null
                        || !fragment.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) {
                    return false;
                }
            }
            if (delegate.isDisplayable()) {
                CharSequence text2 = delegate.getText2();
                if (text2 != null && text2.length() != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final ScreenSourceContext getAction2() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getAction2() : null;
    }

    @Override
    public final String getLabel() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getLabel() : null;
    }

    @Override
    public final String getText2() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getText2() : null;
    }

    @Override
    public final String getLink() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getLink() : null;
    }

    @Override
    public final String getCategory() {
        ContentItem delegate = this.delegate;

        return delegate != null ? delegate.getCategory() : null;
    }
}
