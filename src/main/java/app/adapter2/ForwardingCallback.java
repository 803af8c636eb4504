/*
 * Relays link clicks to the owning adapter's fragmentAdapterHelper, reading that field on each
 * click so later assignments take effect and clicks are dropped while it is null.
 */
package app.adapter2;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.SearchResultsFragment2;

public final class ForwardingCallback implements LinkClickListener {

    public final BaseFeedAdapter owner;

    public ForwardingCallback(@NonNull BaseFeedAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onLinkClicked(String url) {
        SearchResultsFragment2 fragmentAdapterHelper = this.owner.fragmentAdapterHelper;
        if (fragmentAdapterHelper != null) {
            fragmentAdapterHelper.onLinkClicked(url);
        }
    }
}
