/*
 * Routes related-item clicks and text values to the breast-feeding panel fragment. Each value is
 * first wrapped as a parcelable and offered to showAbandonWarning, and the action runs at once
 * only when that call returns false.
 */
package com.zennezo.ui.feeding;

public final class FeedingEventRouter implements TextListener, RelatedItemClickListener {

    public final BreastFeedingPanelFragment presenter;

    public FeedingEventRouter(BreastFeedingPanelFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(FeedingItem item) {
        final BreastFeedingPanelFragment presenter = this.presenter;
        if (!presenter.showAbandonWarning(new ObjectParcelable(item))) {
            presenter.onItemClicked(item);
        }
    }

    @Override
    public void onValueChanged(String value) {
        final BreastFeedingPanelFragment presenter = this.presenter;
        if (!presenter.showAbandonWarning(new StringParcelable(value))) {
            presenter.openLink(value);
        }
    }
}
