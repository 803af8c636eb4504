/*
 * Adapts a list of Message2 replies for a group discussion, choosing one of several row types per
 * message and binding it with the current user, the group and per-message reaction state.
 * createItem decides the type: hidden messages get a bare row, messages matching the current
 * user's subtitle get ExpandableTextHolder rows, and the rest get TextRowHolder rows, each with or
 * without attachments. The filters collapsedIds and expandedIds and the topicsSource account are
 * read at item creation, while hasFilter and isSearching are applied to holders at creation and
 * bind. Clicks and parcelable actions are cast to Message2 and forwarded to the superclass or the
 * assigned search fragment.
 */
package app.adapter2;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.webbridge.MediaSupport;
import app.ad.webbridge.TrackJsonHelper;
import app.delegate2.Delegate;
import app.feed.model.UserReactions;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.EventViewHolder;
import app.feed.ui.TextHolder2;
import app.feed.ui.TopicViewHolder2;
import app.imageloader.ImageLoader;
import app.loaders2.IdSetFilter;
import app.loaders2.MessageIdSetFilter;
import app.feed.model.AccountSettings;
import com.zennezo.R;
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment;
import com.zennezo.ui.fragment.LinkClickHandler;
import supplier.AccountSupplier;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;

import java.util.Collections;
import java.util.List;

public final class MessageListAdapter extends BaseFeedAdapter implements ParcelableActionListener, OnPositionListener {
    public final Topic2 currentUser;
    public final UserReactions dateFormatter;
    public final Group2 group;
    public final ImageLoader imageLoader;
    /**
     * Shared by every row holder this adapter creates, so all rows report clicks through the same
     * wrapper around this adapter.
     */
    public final ClickListenerWrapper clickListener4 = new ClickListenerWrapper(this, 1);
    public final Delegate longClickListener = new Delegate(this, 12);
    /**
     * Static, so these divider helpers are shared across all adapter instances and passed to every
     * ExpandableTextHolder.
     */
    public static final MediaSupport sLeftDivider = new MediaSupport(4);
    public static final TrackJsonHelper sRightDivider = new TrackJsonHelper(4);

    public final AccountSupplier topicsSource;

    public CommunitySearchMessagesFragment searchFragment;

    public CommunitySearchMessagesFragment messagesFragment;

    public LinkClickHandler fragmentHost;
    public ObjectActionListener mediaSources;
    public boolean hasFilter;
    public final boolean isSearching;

    /**
     * Both filters start as their EMPTY instances in the constructor, so createItem can query them
     * before any real filter is assigned.
     */
    public MessageIdSetFilter collapsedIds;
    public IdSetFilter expandedIds;

    public ParcelableClickListener topicDiffer;
    public ShareListener secondaryTiming;
    public ObjectActionListener metadataSources;

    /**
     * Expects messagesFragment to be assigned before any page selection arrives.
     */
    @Override
    public final void onPageSelected(int position) {
        messagesFragment.onPageSelected(position);
    }

    @Override
    public final void onItemClick2(View view, Object value) {
        // Values that are not Message2 throw ClassCastException here and in dispatchClick.
        super.dispatchClick(view, (Message2) value);
    }

    @Override
    public final ComparableItem createHeaderItem() {
        return null;
    }

    @Override
    public final void dispatchClick(View view, Parcelable value) {
        super.dispatchClick(view, (Message2) value);
    }

    @Nullable
    @Override
    public final List createHeaders() {
        // The single header row uses view type 6; its id works out to 1 << 16 = 65536 with index
        // 0.
        return Collections.singletonList(new TextItem(6, null, null, 1, 0));
    }

    @Override
    public final void onParcelableAction(View view, Parcelable value) {
        Message2 topic2 = (Message2) value;
        // A null searchFragment drops the action silently.
        CommunitySearchMessagesFragment fragment = searchFragment;
        if (fragment != null) {
            fragment.onParcelableAction(view, topic2);
        }
    }

    @NonNull
    @Override
    public final ComparableItem createItem(@NonNull Parcelable value) {
        Message2 item = (Message2) value;
        // A message counts as the current user's when its messageId equals currentUser.subtitle.
        boolean sameAuthor = item.messageId.equals(currentUser.subtitle);
        // For the current user's messages the visible flag of currentUser replaces the message's
        // own edited flag.
        boolean edited = sameAuthor ? currentUser.visible : item.edited;
        // collapsed tests the author against expandedIds while expanded tests the messageId
        // against collapsedIds; the two flags are stored on the item as flagA and flagB.
        boolean collapsed = expandedIds.containsItem(item.author);
        boolean expanded = collapsedIds.ids.contains(item.messageId);
        AccountSettings topic = (AccountSettings) this.topicsSource.get();
        // A reply is also hidden when the replied-to role is in expandedIds, unless
        // CommunityMessagesTreeFragment treats it as the account's own message.
        boolean expandedThread = item.replyTo != null && expandedIds.ids.contains(item.replyTo.role)
                && !CommunityMessagesTreeFragment.isOwnMessage(topic, item);

        // Any one of the four conditions hides the row, overriding the author and attachment
        // checks below.
        boolean hidden = collapsed || edited || expanded || expandedThread;
        boolean attachments = item.attachmentUrls.length > 0;
        int i = 0;
        int type;
        // For example, a current-user message with two attachment URLs and no hiding condition
        // gets type 8, while the same message without attachments gets 7; another author's message
        // gets 10 or 9.
        if (hidden) {
            type = 11;
        } else if (sameAuthor) {
            type = attachments ? 8 : 7;
            // Only the current user's rows carry the group's hashCode as the third ListingItem
            // value; all others carry 0.
            i = this.group != null ? this.group.hashCode() : 0;
        } else {
            type = attachments ? 10 : 9;
        }

        ListingItem listingItem = new ListingItem(item, type, i);
        listingItem.flagA = collapsed;
        listingItem.flagB = expanded;
        // Reaction state is looked up per messageId and travels with the item to the bind step.
        listingItem.state = this.dateFormatter.reactionOf(item.messageId);
        return listingItem;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1: {
                // The empty placeholder keeps its space with INVISIBLE when its position is not
                // selected.
                holder.itemView.setVisibility(isSelectedPosition(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 8:
            case 7: {
                TopicViewHolder2 holder2 = (TopicViewHolder2) holder;
                // The searching flag is copied onto the holder before bindTopic so it renders with
                // that mode.
                holder2.pendingRefresh = this.isSearching;
                holder2.hintEnabled = this.isSearching;
                ListingItem listItem = (ListingItem) getItemAt(position);
                Message2 item = (Message2) listItem.value;
                boolean collapsed = listItem.flagA;
                boolean expanded = listItem.flagB;
                // The bind reads the flags stored by createItem rather than recomputing them, so
                // filter changes show only after items are rebuilt.
                holder2.bindTopic(this.currentUser, item, collapsed, expanded, listItem.flagC, this.group, null, listItem.state);
                break;
            }
            case 10:
            case 9: {
                EventViewHolder holder2 = (EventViewHolder) holder;
                holder2.hintEnabled = isSearching;
                ListingItem listItem = (ListingItem) getItemAt(position);
                Message2 item = (Message2) listItem.value;
                boolean collapsed = listItem.flagA;
                boolean expanded = listItem.flagB;
                holder2.update(currentUser, item, collapsed, expanded, listItem.flagC, listItem.state);
                break;
            }
            case 6: {
                TextHolder2 holder2 = (TextHolder2) holder;
                holder2.setTextResource(R.string.comment_list_messages);
                break;
            }
            default: {
                // Type 11 hidden rows and any unknown types are bound by the superclass.
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 6: {
                view = inflater.inflate(R.layout.row_text_centered, viewGroup, false);
                holder = new TextHolder2(view);
                break;
            }
            case 1: {
                view = inflater.inflate(R.layout.layout_empty, viewGroup, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            case 11: {
                view = inflater.inflate(R.layout.row_answer_hidden, viewGroup, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            case 10: {
                view = inflater.inflate(R.layout.row_answer_image_tx, viewGroup, false);
                EventViewHolder eventHolder = new TextRowHolder(view,
                        this.imageLoader, this, this,
                        this.clickListener4, this.longClickListener,
                        this.mediaSources, this.topicDiffer,
                        this.metadataSources);
                // showStats is fixed when the holder is created, so a later change to hasFilter
                // affects only holders created afterwards.
                eventHolder.showStats = hasFilter;
                holder = eventHolder;
                break;
            }
            case 9: {
                view = inflater.inflate(R.layout.row_answer_text, viewGroup, false);
                EventViewHolder holder2 = new TextRowHolder(view,
                        this.imageLoader, this, this,
                        this.clickListener4, this.longClickListener,
                        this.mediaSources, this.topicDiffer,
                        this.metadataSources);
                holder2.showStats = this.hasFilter;
                holder = holder2;
                break;
            }
            case 8: {
                view = inflater.inflate(R.layout.row_answer_image, viewGroup, false);
                EventViewHolder holder2 = new ExpandableTextHolder(view,
                        this.imageLoader, this, this,
                        this.clickListener4, this.longClickListener,
                        this.mediaSources, this.topicDiffer,
                        this.metadataSources);
                holder2.showStats = this.hasFilter;
                holder = holder2;
                break;
            }
            case 7: {
                view = inflater.inflate(R.layout.row_answer, viewGroup, false);
                EventViewHolder holder2 = new ExpandableTextHolder(view,
                        this.imageLoader, this, this,
                        this.clickListener4, this.longClickListener,
                        this.mediaSources, this.topicDiffer,
                        this.metadataSources);
                holder2.showStats = this.hasFilter;
                holder = holder2;
                break;
            }
            default: {
                // Types not listed here, such as any the superclass handles, are created by the
                // superclass.
                holder = super.onCreateViewHolder(viewGroup, viewType);
            }
        }
        return holder;
    }

    public MessageListAdapter(
            Context context,
            ImageLoader loader,
            Topic2 user,
            boolean searching,
            AccountSupplier topicSource,
            Group2 group2) {
        super(context);
        this.imageLoader = loader;
        this.currentUser = user;
        this.group = group2;
        this.topicsSource = topicSource;
        this.isSearching = searching;
        // Starting with EMPTY filters lets createItem run before real filters are assigned.
        this.expandedIds = IdSetFilter.EMPTY;
        this.collapsedIds = MessageIdSetFilter.EMPTY;
        this.dateFormatter = new UserReactions();
    }
}
