/*
 * Message row holder that fills EventViewHolder's text slots. The primary slot gets the templated
 * subtitle with a click target on the author, the secondary slot gets linked body text, and both
 * honour hintEnabled. It passes MessageListAdapter's shared left and right dividers to the base
 * class, shows a separator only while collapsed, and ignores URL preview requests.
 */
package app.adapter2;


import app.delegate2.Delegate;
import app.feed.model.Message2;
import app.feed.ui.EventViewHolder;
import app.feed.ui.ItemViewHolder;
import app.helpers.ConfigHelpers;
import app.imageloader.ImageLoader;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

public final class TextRowHolder extends EventViewHolder {

    public TextRowHolder(View view, ImageLoader loader,
                  MessageListAdapter adapter, MessageListAdapter sharedAdapter,
                  ClickListenerWrapper shareListener,
                  Delegate itemListener,
                  ObjectActionListener clickHandler,
                  ParcelableClickListener expandHandler,
                  ObjectActionListener moreClickHandler) {
        super(view, loader, adapter, sharedAdapter, shareListener, itemListener,
                MessageListAdapter.sLeftDivider, MessageListAdapter.sRightDivider,
                clickHandler, expandHandler, moreClickHandler);
    }

    @Override
    public final void bindText(TextView textView, Message2 item) {
        boolean placeholder = hintEnabled;
        // spanOwner and bodyColor are taken from the base holder's state at bind time.
        ConfigHelpers.setLinkedText(textView, item, spanOwner, bodyColor, placeholder);
    }

    @Override
    public final void bindPrimary(TextView view, Parcelable item) {
        bindSubtitle(view, (Message2) item);
    }

    @Override
    public final void bindSecondary(TextView view, Parcelable item) {
        bindText(view, (Message2) item);
    }

    @Override
    public final void updateEmptyState(TextView view, TextView anotherTextView) {
        // The view is GONE when not collapsed, so the separator takes no space; its text is
        // rebuilt from the view's context on each call.
        if (collapsed) {
            view.setText(ItemViewHolder.createSeparator(view.getContext()));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void bindSubtitle(TextView view, Message2 item) {
        ConfigHelpers.setTemplateText(view, item, hintEnabled);
        // After the text is set, the author becomes the view's click target.
        bindClickTarget(view, item.author);
    }

    @Override
    public final void loadUrlPreview(String query) {
        // no-op
    }
}
