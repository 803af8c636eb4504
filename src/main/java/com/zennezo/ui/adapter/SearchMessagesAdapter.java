/*
 * Shows message search results for one topic in a RecyclerView, along with a loading row and a
 * "nothing found" row. For each message, onCreateDataBlock picks a view type: 11 for a blocked
 * row, 7 or 8 for the topic's own message, and 9 or 10 for other messages, where the higher number
 * of each pair is used when the message has images. onCreateViewHolder then inflates the matching
 * layout and onBindViewHolder fills it. Click, link and image events from the holders come back
 * through this adapter, which passes them to delegates that can be set at any time. Changing the
 * ignored-user or reported-message status puts the current feed back through setFeed.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Supplier;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.loaders.IgnoredUserStatus;
import com.zennezo.content.loaders.ReportedMessagesStatus;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityMessageEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityMessageTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.linkpreview.Preview;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Adds message-specific view types to SearchProgressAdapter and acts as the entry-click and
 * overflow-menu listener for every holder it creates.
 */
public class SearchMessagesAdapter
        extends SearchProgressAdapter<Message>
        implements
        EntryOverflowMenuClickListener<Message>,
        MessageEntryClickListener<Message> {

    /**
     * Marks which search result is the topic itself: a message whose guid equals this topic's guid
     * is drawn as a topic row.
     */
    @NonNull
    public final Topic topic;
    /**
     * Passed to topic holders when binding, and its hash becomes the section id of the topic row.
     */
    @NonNull
    public final Group group;
    /**
     * Read once for every block built, so each block uses the user data current at that moment.
     */
    public final Supplier<UserDataCache> userDataCacheSupplier;
    /**
     * Controls the counter on all rows, and on topic rows it also controls the group title.
     */
    public final boolean counterEnabled;
    /**
     * Starts as IgnoredUserStatus.EMPTY, so onCreateDataBlock can query it without a null check.
     */
    public IgnoredUserStatus ignoredUserStatus;
    public ReportedMessagesStatus reportedMessagesStatus;
    /**
     * Kept here as well as in the superclass because onLeadersNameClick calls it directly.
     */
    public MessageEntryClickListener<Message> messageEntryClickListener;


    /**
     * Created once from the context and shared by every holder this adapter builds.
     */
    public final Picasso imageLoader;

    /**
     * Can be set or replaced after holders exist, because holders hold linkClickCallback and not
     * this field.
     */
    public ClickableSpanCallback linkClickDelegate;
    public OnImageClickListener imageLinkClickDelegate;
    public EntryOverflowMenuClickListener<Message> overflowMenuClickDelegate;

    /**
     * Fixed callback given to every holder. It reads linkClickDelegate when a link is clicked, so
     * a delegate set later still receives clicks, and a click is dropped while no delegate is set.
     */
    public final ClickableSpanCallback linkClickCallback = new ClickableSpanCallback() {
        @Override
        public void onLinkClick(View v, String url) {
            if (linkClickDelegate != null) {
                linkClickDelegate.onLinkClick(v, url);
            }
        }
    };

    /**
     * Fixed listener given to every holder. It sends both the single-image and the image-list
     * click to imageLinkClickDelegate, or drops the click while that is null.
     */
    public final OnImageClickListener imageClickListener = new OnImageClickListener() {
        @Override
        public void onClick(
                @NonNull View v, @NonNull String imageUri, @NonNull String imageName, @NonNull String screen) {
            if (imageLinkClickDelegate != null) {
                imageLinkClickDelegate.onClick(v, imageUri, imageName, screen);
            }
        }

        @Override
        public void onClick(
                @NonNull View v,
                @NonNull String imageUri,
                @NonNull String imageName,
                @NonNull String[] urls,
                @NonNull String screen) {
            if (imageLinkClickDelegate != null) {
                imageLinkClickDelegate.onClick(v, imageUri, imageName, urls, screen);
            }
        }
    };

    /**
     * Both statuses start as EMPTY. Delegates and listeners start as null until their setters are
     * called.
     */
    public SearchMessagesAdapter(
            @NonNull Context context,
            @NonNull Topic topic,
            boolean counterEnabled,
            @NonNull Supplier<UserDataCache> userDataCacheSupplier,
            @NonNull Group group) {
        super(context);
        this.topic = topic;
        this.group = group;
        this.userDataCacheSupplier = userDataCacheSupplier;
        this.imageLoader = UIUtils.getImageLoader(context);
        this.counterEnabled = counterEnabled;
        this.ignoredUserStatus = IgnoredUserStatus.EMPTY;
        this.reportedMessagesStatus = ReportedMessagesStatus.EMPTY;
    }

    /**
     * The view types handled here must match those built in onCreateViewHolder and
     * onCreateDataBlock. Blocked rows (11) have no case, so they go to the superclass.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            // The row stays in the layout and only changes visibility, so it keeps its space while
            // hidden.
            case 1: { // loading progress
                viewHolder.itemView.setVisibility(
                        isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 6: // nothing found
                ((SimpleTextViewHolder) viewHolder).bindView(R.string.community_filter_not_found);
                break;
            case 9: // message without media
            case 10: { // message with media
                // Each row of type 7 to 10 comes from onCreateDataBlock, so the cast to
                // MessageBlock holds for those types.
                @SuppressWarnings("unchecked")
                CommunityMessagesLinearAdapter.MessageBlock<Void, Message> block =
                        (CommunityMessagesLinearAdapter.MessageBlock<Void, Message>) getEntry(position);

                CommunityMessageEntryViewHolder holder = (CommunityMessageEntryViewHolder) viewHolder;
                holder.setCounterEnabled(counterEnabled);
                holder.bindView(
                        topic,
                        block.getData(),
                        block.isIgnored(),
                        block.isMessageReported(),
                        block.isRemovePreviewLinksAllowed()
                );
                break;
            }
            case 7: // topic without media
            case 8: { // topic with media
                @SuppressWarnings("unchecked")
                CommunityMessagesLinearAdapter.MessageBlock<Void, Message> block =
                        (CommunityMessagesLinearAdapter.MessageBlock<Void, Message>) getEntry(position);

                CommunityMessageTopicEntryViewHolder holder = (CommunityMessageTopicEntryViewHolder) viewHolder;
                // The topic row uses the same flag for the group title as for the counter.
                holder.setGroupTitleEnabled(counterEnabled);
                holder.setCounterEnabled(counterEnabled);
                // No archive header state is passed, which matches the null archive header
                // listener given to topic holders.
                holder.bindView(
                        topic,
                        block.getData(),
                        block.isIgnored(),
                        block.isMessageReported(),
                        block.isRemovePreviewLinksAllowed(),
                        group,
                        null
                );
                break;
            }
            default:
                super.onBindViewHolder(viewHolder, position);
                break;
        }
    }

    /**
     * The adapter itself is passed as both the entry-click and the overflow-menu listener. Clicks
     * therefore go through onEntryClick and onShowOverflowMenu before reaching the delegates.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1: // loading progress
                // The loading row uses EmptyViewHolder. onBindViewHolder only changes its
                // visibility.
                viewHolder = new EmptyViewHolder(
                        mInflater.inflate(R.layout.email_pref_child_loading, view, false));
                break;
            case 6: // nothing found
                viewHolder = new SimpleTextViewHolder(
                        mInflater.inflate(R.layout.view_community_filter_empty_view, view, false)
                );
                break;
            case 9: // message without media
                viewHolder = new MessageViewHolder(
                        mInflater.inflate(R.layout.community_message_entry, view, false),
                        imageLoader,
                        this,
                        this,
                        linkClickCallback,
                        imageClickListener
                );
                break;
            case 10: { // message with media
                viewHolder = new MessageViewHolder(
                        mInflater.inflate(R.layout.community_message_entry_with_media, view, false),
                        imageLoader,
                        this,
                        this,
                        linkClickCallback,
                        imageClickListener
                );
                break;
            }
            case 7: // topic without media
                // Topic holders get a null archive header listener, so archive header clicks are
                // not handled from search results.
                viewHolder = new TopicMessageViewHolder(
                        mInflater.inflate(R.layout.community_message_topic_entry, view, false),
                        imageLoader,
                        this,
                        this,
                        linkClickCallback,
                        imageClickListener, null
                );
                break;
            case 8: // topic with media
                viewHolder = new TopicMessageViewHolder(
                        mInflater.inflate(R.layout.community_message_topic_entry_with_media, view, false),
                        imageLoader,
                        this,
                        this,
                        linkClickCallback,
                        imageClickListener, null
                );
                break;
            // A blocked row inflates a fixed layout and binds no message data.
            case 11: // blocked message
                viewHolder = new EmptyViewHolder(
                        mInflater.inflate(R.layout.community_message_blocked, view, false)
                );
                break;
            default:
                viewHolder = super.onCreateViewHolder(view, viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * Does nothing when the new status equals the current one. Otherwise it stores the status and
     * passes the current feed to setFeed again. onCreateDataBlock reads ignoredUserStatus, so
     * blocks built after this call use the new value.
     */
    public void setIgnoredUsersStatus(@NonNull IgnoredUserStatus status) {
        if (!Objects.equals(this.ignoredUserStatus, status)) {
            this.ignoredUserStatus = status;
            MergedFeed<Message> feed = getFeed();
            setFeed(feed);
        }
    }

    /**
     * The same listener goes to the superclass for entry clicks and stays here for leader-name
     * clicks.
     */
    public void setMessageEntryClickListener(MessageEntryClickListener<Message> messageEntryClickListener) {
        this.messageEntryClickListener = messageEntryClickListener;
        super.setEntryClickListener(messageEntryClickListener);
    }

    /**
     * Works like setIgnoredUsersStatus: an equal status is ignored, and a different one is stored
     * before the feed is set again.
     */
    public void setReportedMessagesStatus(@NonNull ReportedMessagesStatus reportedMessages) {
        if (!Objects.equals(this.reportedMessagesStatus, reportedMessages)) {
            this.reportedMessagesStatus = reportedMessages;
            MergedFeed<Message> feed = getFeed();
            setFeed(feed);
        }
    }

    /**
     * Returns one block with view type 6, which onCreateViewHolder and onBindViewHolder show as
     * the "nothing found" row.
     */
    @NonNull
    @Override
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        return Collections.singletonList(
                new HeaderBlock<>(6, null, 1, 0)
        );
    }

    /**
     * Returns null, so search results have no header block.
     */
    @Override
    public DataBlockItemComparable<Message> onCreateHeaderBlock(
            @NonNull MergedFeed<Message> feed, int position) {
        return null;
    }

    /**
     * Chooses the row type from the message's state. Example: the topic's own message, not hidden,
     * with two images, by an author who is not ignored and not reported, gives type 8 with a
     * section id of the group's hash. The same message without images gives type 7. Any other
     * message gets type 9 or 10 with section id 0.
     */
    @NonNull
    @Override
    public DataBlockItemComparable<Message> onCreateDataBlock(@NonNull Message data) {
        boolean isTopic = data.getGuid().equals(topic.getGuid());
        // For the topic's own message, the topic's hidden flag is used instead of the message's
        // hidden flag.
        boolean isDeleted = isTopic ? topic.isHidden() : data.isHidden();
        boolean isIgnoredUser = ignoredUserStatus.isIgnored(data.getAuthor());
        boolean isReported = reportedMessagesStatus.isMessageReported(data);
        UserDataCache cache = userDataCacheSupplier.get();
        Author replyToAuthor = data.getReplyToAuthor();
        // A reply to an ignored author is blocked only if
        // CommunityMessagesTreeFragment.isUserMessage returns false for this cache and message. A
        // message with no reply-to author is never blocked by this rule.
        boolean isReplyToIgnoredUser = replyToAuthor != null
                && ignoredUserStatus.isIgnored(replyToAuthor)
                && !CommunityMessagesTreeFragment.isUserMessage(cache, data);

        // Any one of the four conditions is enough to block the row. The block then gets type 11
        // and section id 0, whether it is a topic or has images.
        boolean isBlocked = isDeleted || isIgnoredUser || isReplyToIgnoredUser || isReported;
        boolean containsImages = data.getImages().length > 0;
        int type;
        int sectionId;
        if (isBlocked) {
            type = 11;
            sectionId = 0;
        } else {
            if (isTopic) {
                sectionId = ObjectsCompat.hashCode(group);
                type = containsImages ? 8 : 7;
            } else {
                type = containsImages ? 10 : 9;
                sectionId = 0;
            }
        }
        CommunityMessagesLinearAdapter.MessageBlock<Void, Message> res =
                new CommunityMessagesLinearAdapter.MessageBlock<>(data, type, sectionId);
        // The ignored flag stores only the author check, not the reply-to check. The reported flag
        // is stored whether or not the row is blocked.
        res.setIgnored(isIgnoredUser);
        res.setMessageReported(isReported);
        return res;
    }

    /**
     * Dropped while no overflow delegate is set.
     */
    @Override
    public void onShowOverflowMenu(View view, Message message) {
        if (overflowMenuClickDelegate != null) {
            overflowMenuClickDelegate.onShowOverflowMenu(view, message);
        }
    }

    /**
     * Forwards to the superclass, which receives its listener through
     * setMessageEntryClickListener.
     */
    @Override
    public void onEntryClick(View view, Message message) {
        super.onEntryClick(view, message);
    }

    /**
     * Calls the listener from setMessageEntryClickListener directly, so that setter must be called
     * before a leader name can be clicked.
     */
    @Override
    public void onLeadersNameClick(int position) {
        messageEntryClickListener.onLeadersNameClick(position);
    }

    public void setLinkClickDelegate(ClickableSpanCallback linkClickDelegate) {
        this.linkClickDelegate = linkClickDelegate;
    }

    public void setImageLinkClickDelegate(OnImageClickListener imageLinkClickDelegate) {
        this.imageLinkClickDelegate = imageLinkClickDelegate;
    }

    public void setOverflowMenuClickDelegate(
            EntryOverflowMenuClickListener<Message> overflowMenuClickDelegate) {
        this.overflowMenuClickDelegate = overflowMenuClickDelegate;
    }

    /**
     * Returns true for the topic, message and blocked row types (7 to 11), and false for the
     * loading row, the "nothing found" row and any other type.
     */
    public boolean applyDividers(int viewType) {
        return viewType == 7
                || viewType == 8
                || viewType == 9
                || viewType == 11
                || viewType == 10;
    }

    /**
     * Shared by all holders as the preview click listener, so link preview taps in search results
     * do nothing.
     */
    public static final EntryClickListener2<Preview> noOpEntryClickListener =
            new EntryClickListener2<Preview>() {
                @Override
                public void onEntryClick(View view, Preview data) {
                    // Do nothing
                }

                @Override
                public void onActionClick(View view, Preview data) {
                    // Do nothing
                }
            };

    /**
     * Shared by all holders, so requests to remove a link preview are ignored.
     */
    public static final CommunityMessageEntryViewHolder.OnRemoveLinkPreviewListener
            noOpRemoveLinkPreviewListener = new CommunityMessageEntryViewHolder.OnRemoveLinkPreviewListener() {
                @Override
                public void onRemoveLinkPreviewListener(
                        @NonNull View v, @NonNull Message message, @NonNull Preview preview) {
                    // Do nothing
                }
            };

    /**
     * Holder for rows of type 9 and 10. It sends title, description and reported-label binding to
     * MessageTextBinder and does not show link previews.
     */
    public static class MessageViewHolder extends CommunityMessageEntryViewHolder {

        public MessageViewHolder(
                @NonNull View itemView,
                @NonNull Picasso imageLoader,
                @Nullable MessageEntryClickListener<Message> entryClickListener,
                @Nullable EntryOverflowMenuClickListener<Message> overflowMenuClickListener,
                @NonNull ClickableSpanCallback linkClickListener,
                @Nullable OnImageClickListener imageClickListener) {
            super(
                    itemView,
                    imageLoader,
                    entryClickListener,
                    overflowMenuClickListener,
                    linkClickListener,
                    imageClickListener,
                    noOpEntryClickListener,
                    noOpRemoveLinkPreviewListener
            );
        }

        /**
         * Passes the holder's link listener, username color and ignored flag, so the text rules
         * are shared with TopicMessageViewHolder.
         */
        @Override
        public void onBindDescription(
                @NonNull TextView descriptionTextView, @NonNull Message data) {
            MessageTextBinder.bindDescription(
                    descriptionTextView,
                    data,
                    getLinkClickListener(),
                    getUsernameTextColor(),
                    isIgnored()
            );
        }

        @Override
        public void onBindReported(@NonNull TextView reportedMessageTextView, @Nullable TextView disabledTextView) {
            MessageTextBinder.bindReported(reportedMessageTextView, isReported());
        }

        /**
         * The leader badge is applied after the title text is set, on the same TextView.
         */
        @Override
        public void onBindTitle(@NonNull TextView titleTextView, @NonNull Message data) {
            MessageTextBinder.bindTitle(titleTextView, data, isIgnored());
            onBindLeaderBadge(titleTextView, data.getAuthor());
        }

        /**
         * Left empty, so no link preview is bound in search results.
         */
        @Override
        public void onBindLinkPreview(@Nullable String linkPreviewUrl) {
            // Do nothing
        }
    }

    /**
     * Holder for rows of type 7 and 8. Its binding matches MessageViewHolder, and it adds the
     * archive header listener required by its superclass.
     */
    public static class TopicMessageViewHolder extends CommunityMessageTopicEntryViewHolder {

        public TopicMessageViewHolder(
                @NonNull View itemView,
                @NonNull Picasso imageLoader,
                @Nullable EntryClickListener<Message> entryClickListener,
                @Nullable EntryOverflowMenuClickListener<Message> overflowMenuClickListener,
                @NonNull ClickableSpanCallback linkClickListener,
                @Nullable OnImageClickListener imageClickListener,
                @Nullable OnArchiveHeaderClickListener archiveHeaderClickListener) {
            super(
                    itemView,
                    imageLoader,
                    entryClickListener,
                    overflowMenuClickListener,
                    linkClickListener,
                    imageClickListener,
                    archiveHeaderClickListener,
                    noOpEntryClickListener,
                    noOpRemoveLinkPreviewListener
            );
        }

        /**
         * Same description binding as MessageViewHolder.
         */
        @Override
        public void onBindDescription(
                @NonNull TextView descriptionTextView, @NonNull Message data) {
            MessageTextBinder.bindDescription(
                    descriptionTextView,
                    data,
                    getLinkClickListener(),
                    getUsernameTextColor(),
                    isIgnored()
            );
        }

        @Override
        public void onBindReported(@NonNull TextView reportedMessageTextView, @Nullable TextView disabledTextView) {
            MessageTextBinder.bindReported(reportedMessageTextView, isReported());
        }

        /**
         * The title is set first, then the leader badge is added to the same view.
         */
        @Override
        public void onBindTitle(@NonNull TextView titleTextView, @NonNull Message data) {
            MessageTextBinder.bindTitle(titleTextView, data, isIgnored());
            onBindLeaderBadge(titleTextView, data.getAuthor());
        }

        /**
         * Link previews are not shown for topic rows either.
         */
        @Override
        public void onBindLinkPreview(@Nullable String linkPreviewUrl) {
            // Do nothing
        }
    }

    /**
     * Static text binders shared by both holder types, so message rows and topic rows show titles,
     * descriptions and reported labels the same way.
     */
    public static class MessageTextBinder {

        /**
         * If the author is not ignored, the title is just the author's name. If the author is
         * ignored, TextUtils.expandTemplate puts the name into ^1 and the colored ignored label
         * into ^2 of the pattern string.
         */
        public static void bindTitle(@NonNull TextView titleTextView, @NonNull Message data, boolean isIgnored) {
            if (isIgnored) {
                final Context context = titleTextView.getContext();
                String ignoredText = context.getString(R.string.community_message_filter_ignored_user_status);
                SpannableString spannable = new SpannableString(ignoredText);
                // The span covers the whole label. INCLUSIVE_EXCLUSIVE means text inserted at its
                // start would take the color and text added at its end would not.
                spannable.setSpan(
                        new ForegroundColorSpan(
                                UIUtils.getColor(context, R.color.neutral9_5)
                        ),
                        0,
                        spannable.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                );

                String pattern = context.getString(R.string.community_ignored_username_pattern);
                titleTextView.setText(TextUtils.expandTemplate(
                        pattern, data.getAuthor().getName(), spannable));
            } else {
                titleTextView.setText(data.getAuthor().getName());
            }
        }

        /**
         * The label is made visible only for a reported message. Otherwise it is set to GONE,
         * which also hides a label left over in a recycled view.
         */
        public static void bindReported(@NonNull TextView reportedMessageTextView, boolean isReported) {
            if (isReported) {
                Context context = reportedMessageTextView.getContext();
                CharSequence reportedText = CommunityEntryViewHolder.prepareReportedMessage(context);

                reportedMessageTextView.setText(reportedText);
                reportedMessageTextView.setVisibility(View.VISIBLE);
            } else {
                reportedMessageTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the body with the reply-to author inserted before it. For an ignored message, the
         * reply-to name uses the view's hint color instead of the username color.
         */
        public static void bindDescription(
                @NonNull TextView descriptionTextView,
                @NonNull Message data,
                @Nullable ClickableSpanCallback linkClickListener,
                int usernameTextColor,
                boolean isIgnored) {
            Author replyToAuthor = data.getReplyToAuthor();
            SpannableStringBuilder text = CommunityMessageEntryViewHolder.insertReplyTo(
                    descriptionTextView.getResources(),
                    data.getText(),
                    replyToAuthor,
                    isIgnored
                            ? descriptionTextView.getCurrentHintTextColor()
                            : usernameTextColor
            );

            // LinkMovementMethod is needed for ClickableSpans to receive taps. It is set only when
            // reconnectLinks reports clickable spans in the text.
            if (CommunityMessageEntryViewHolder.reconnectLinks(text, linkClickListener)) {
                // we have clickable spans
                descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Ignored text is placed in the hint and the real text is cleared, so it is shown in
            // the hint color. For other messages the hint is cleared so a recycled view shows no
            // old hint.
            if (isIgnored) {
                descriptionTextView.setHint(text);
                descriptionTextView.setText(null);
            } else {
                descriptionTextView.setHint(null);
                descriptionTextView.setText(text);
            }
        }
    }
}
