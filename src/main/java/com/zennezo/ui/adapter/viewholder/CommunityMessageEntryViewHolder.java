/*
 * Binds one community message row on top of CommunityEntryViewHolder. The row has the author title
 * with a leader badge, an avatar and relative time, and a body text with a reply-to prefix and
 * clickable links. It also has an image attachment strip, a reply button, a replies counter, a
 * reported notice and an optional link preview. bindView returns early when the topic, message and
 * three flags equal the previous bind; otherwise it stores them and runs the base binding and each
 * binder in turn. Ignored or reported messages lose their attachments and link preview. The
 * preview view is inflated from a ViewStub on first use and filled by the LinkPreviewLoader2
 * callbacks, with this holder as the request target.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Supplier;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.adapter.MessageAttachmentsPreviewAdapter;
import com.zennezo.ui.adapter.MessageEntryClickListener;
import com.zennezo.ui.adapter.OnImageClickListener;
import com.zennezo.ui.view.UserAvatarDrawable;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.CommunityUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.community.UserRoleUtil;
import com.zennezo.utils.linkpreview.Preview;
import com.zennezo.utils.linkpreview.loader.LinkPreviewLoader2;
import com.zennezo.utils.linkpreview.loader.Request;
import com.zennezo.utils.linkpreview.viewholders.LinkPreviewViewHolder;
import com.zennezo.utils.spans.CustomURLSpan;
import com.qualalia.view.R;

public class CommunityMessageEntryViewHolder
        extends CommunityEntryViewHolder<Message>
        implements LinkPreviewLoader2.Callback {

    /**
     * Called from linkPreviewListener's close action, but only when the closed preview's URL
     * matches the preview link of the bound message.
     */
    public interface OnRemoveLinkPreviewListener {
        void onRemoveLinkPreviewListener(@NonNull View view, @NonNull Message message, @NonNull Preview preview);
    }

    /**
     * Shared empty array given to the attachments adapter so ignored or reported messages show no
     * images.
     */
    public static final String[] EMPTY_URIS = new String[0];

    /**
     * Read by onBindCounter during bindView. bindView's early return does not compare this flag,
     * so changing it has no effect until different data is bound.
     */
    public boolean counterEnabled;
    public Topic mTopic;
    public boolean ignored;
    public boolean reported;
    public boolean showLinkPreviewClose;
    /**
     * Derived from the topic in bindView through CommunityUtils.isLockedTopic. bindReplyVisibility
     * reads it to hide the reply button.
     */
    public boolean locked;

    public final View replyView;
    public final TextView countView;
    public final TextView reportedView;

    /**
     * Null until onBindLinkPreview first inflates the stub. The loader callbacks check for null so
     * results for a row with no preview view are dropped.
     */
    public LinkPreviewViewHolder linkPreviewHolder;

    @NonNull
    public final EntryClickListener2<Preview> previewListener;
    @NonNull
    public final OnRemoveLinkPreviewListener removeLinkPreviewListener;
    /**
     * If this is unset or returns null, no preview is requested and any preview already shown is
     * hidden.
     */
    @Nullable
    public Supplier<LinkPreviewLoader2> linkPreviewLoaderProvider;

    /**
     * Present only when the layout has android.R.id.list. attachmentsAdapter is created only in
     * that case.
     */
    @Nullable
    public final RecyclerView attachmentsView;
    public MessageAttachmentsPreviewAdapter attachmentsAdapter;
    /**
     * Holds the link_preview view until it is inflated, then set to null. A ViewStub removes
     * itself from the hierarchy on inflate, so inflating it twice would fail.
     */
    public View linkPreviewStub;

    public final ClickableSpanCallback linkClickCallback;
    @ColorInt
    public final int usernameColor;
    @ColorInt
    public final int ignoredHintColor;

    /**
     * The accent and hint colors are resolved once here and reused on every bind. The reply and
     * overflow views are tinted together only when both are ImageViews.
     */
    public CommunityMessageEntryViewHolder(@NonNull View view, @NonNull Picasso loader,
                                           @Nullable EntryClickListener<Message> entryListener,
                                           @Nullable EntryOverflowMenuClickListener<Message> menuListener,
                                           @NonNull ClickableSpanCallback linkClickCallback,
                                           @Nullable OnImageClickListener imageClickCallback,
                                           @NonNull EntryClickListener2<Preview> previewListener,
                                           @NonNull OnRemoveLinkPreviewListener removeLinkPreviewListener) {
        super(view, view.findViewById(R.id.reply), loader, entryListener, menuListener);
        this.linkClickCallback = linkClickCallback;
        Context context = view.getContext();
        usernameColor = UIUtils.getThemedAttributeColor(context, R.attr.colorAccent);
        ignoredHintColor = UIUtils.getColor(context, R.color.neutral9_5);
        replyView = view.findViewById(R.id.reply);
        countView = view.findViewById(R.id.count);
        reportedView = view.findViewById(R.id.reported_message);
        View overflowView = view.findViewById(R.id.overflow_menu);
        if ((replyView instanceof ImageView) && (overflowView instanceof ImageView)) {
            UIUtils.setTintColorAttr(context,
                    R.attr.colorControlNormal, (ImageView)replyView, (ImageView)overflowView);
        }
        //noinspection ConstantConditions
        attachmentsView = view.findViewById(android.R.id.list);
        if (attachmentsView != null) {
            // Attachments scroll in one horizontal row.
            attachmentsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            attachmentsAdapter = new MessageAttachmentsPreviewAdapter(context);
            attachmentsAdapter.setCallback(imageClickCallback);
            attachmentsView.setAdapter(attachmentsAdapter);
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin_between_fields2_small);
            // Adds the same right gap after every attachment, including the last one.
            attachmentsView.addItemDecoration(new RightSpacingItemDecoration(spacing));
        }
        linkPreviewStub = view.findViewById(R.id.link_preview);
        this.previewListener = previewListener;
        this.removeLinkPreviewListener = removeLinkPreviewListener;
    }

    /**
     * Message and topic equality decide the early return; linkPreviewLoaderProvider and
     * counterEnabled are not compared. The flags and mTopic are stored before the binders run,
     * because bindAttachments, bindReplyVisibility, onBindReported and onBindLinkPreview read them
     * through mTopic, locked, isIgnored and isReported.
     */
    public void bindView(@NonNull Topic topic, @NonNull Message entry,
                         boolean ignored, boolean reported, boolean showLinkPreviewClose) {
        //noinspection SimplifiableIfStatement
        if (ObjectsCompat.equals(mTopic, topic) &&
                ObjectsCompat.equals(mEntry, entry) &&
                this.ignored == ignored &&
                this.reported == reported &&
                this.showLinkPreviewClose == showLinkPreviewClose) {
            return;
        }

        mTopic = topic;
        this.ignored = ignored;
        this.reported = reported;
        this.locked = CommunityUtils.isLockedTopic(topic);
        this.showLinkPreviewClose = showLinkPreviewClose;

        super.bindView(entry);
        bindAttachments(attachmentsView, attachmentsAdapter, entry);
        bindReplyVisibility(replyView, topic);
        onBindCounter(countView, entry);
        // reportedView must exist in the layout because onBindReported takes it as non-null. The
        // description from getDescription() may be null.
        onBindReported(reportedView, getDescription());
        onBindLinkPreview(entry.getPreviewLink());
    }

    /**
     * Does nothing when the layout has no attachment list. It reads mTopic, so bindView must set
     * mTopic first. Hidden messages get the empty array and an empty author name, which clears
     * images left by a recycled row.
     */
    public final void bindAttachments(@Nullable RecyclerView view, @Nullable MessageAttachmentsPreviewAdapter adapter,
                                 @NonNull Message entry) {
        if (view != null && adapter != null) {
            String authorName;
            String[] images;
            if (!isIgnored() && !isReported()) {
                images = entry.getImages();
                authorName = entry.getAuthor().getName();
            } else {
                images = EMPTY_URIS;
                authorName = "";
            }
            adapter.setAuthorName(authorName);
            adapter.setGroupCategory(mTopic.getGroupGuid());
            adapter.setUris(images);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The button shows only when the topic is neither archived nor locked. It reads the locked
     * field, so bindView sets that field first.
     */
    public final void bindReplyVisibility(@Nullable View button, @NonNull Topic topic) {
        if (button != null) {
            button.setVisibility(!topic.isArchived() && !locked ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only root messages, those with an empty root guid, get a counter, and only while
     * counterEnabled is true. INVISIBLE keeps the counter's space in the layout. With zero replies
     * the text is null, so the counter is visible but empty.
     */
    public void onBindCounter(@Nullable TextView counter, @NonNull Message msg) {
        if (counter != null) {
            // Counter should be bound only for the main message on a Topic
            if (counterEnabled && TextUtils.isEmpty(msg.getRootGuid())) {
                counter.setText(onCreateCounterText(counter.getContext(), msg));
                counter.setVisibility(View.VISIBLE);
            } else {
                counter.setText(null);
                counter.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * appendLeadersBadge reports whether a badge was added. A badge click reaches
     * onLeadersNameClick only when the entry listener is a MessageEntryClickListener; otherwise
     * the click listener is cleared so a recycled row keeps no old handler.
     */
    public void onBindLeaderBadge(@NonNull TextView view, @NonNull Author author) {
        boolean leader = UserRoleUtil.appendLeadersBadge(view, author);
        EntryClickListener<Message> listener = getEntryListener();
        if (leader && listener instanceof MessageEntryClickListener) {
            view.setOnClickListener(clickedView ->
                    ((MessageEntryClickListener) listener).onLeadersNameClick(author.getRoleId()));
        } else {
            view.setOnClickListener(null);
        }
    }

    /**
     * A preview is requested only with a loader, a non-empty URL, and a message that is neither
     * reported nor ignored. If linkPreviewStub is neither a ViewStub nor already inflated, no
     * holder exists and nothing loads. The request names this holder as target, so results arrive
     * through onShowPlaceholder and onLinkPreviewLoaded.
     */
    public void onBindLinkPreview(@Nullable String url) {
        LinkPreviewLoader2 previewLoader = linkPreviewLoaderProvider != null ?
                linkPreviewLoaderProvider.get() : null;
        if (previewLoader != null && !TextUtils.isEmpty(url) && !isReported() && !isIgnored()) {
            if (linkPreviewStub instanceof ViewStub) {

                View host = ((ViewStub)linkPreviewStub).inflate();
                linkPreviewStub = null;
                linkPreviewHolder = new LinkPreviewViewHolder(host, linkPreviewListener);
            }

            if (linkPreviewHolder != null) {
                linkPreviewHolder.itemView.setVisibility(View.VISIBLE);
                linkPreviewHolder.setCloseButtonEnabled(showLinkPreviewClose);
                previewLoader.load(new Request.Builder().url(url).target(this).build());
            }
        } else {
            if (linkPreviewHolder != null) {
                linkPreviewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A reported message shows the prepared reported text and hides the description; otherwise the
     * reverse.
     */
    public void onBindReported(@NonNull TextView reportedMessage, @Nullable TextView description) {
        if (isReported()) {
            reportedMessage.setText(CommunityEntryViewHolder.prepareReportedMessage(itemView.getContext()));
            reportedMessage.setVisibility(View.VISIBLE);
            if (description != null) {
                description.setVisibility(View.GONE);
            }
        } else {
            reportedMessage.setVisibility(View.GONE);
            if (description != null) {
                description.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null when there are no replies. For 3 replies, the plural string is picked for
     * quantity 3 and given "3" as its argument.
     */
    public @Nullable CharSequence onCreateCounterText(@NonNull Context context, @NonNull Message msg) {
        CharSequence text = null;

        int repliesCount = msg.getRepliesCount();
        if (repliesCount > 0) {
            text = context.getResources().getQuantityString(
                    R.plurals.community_replies_count_fmt,
                    repliesCount, String.valueOf(repliesCount));
        }
        return text;
    }

    /**
     * Sets only the right offset and leaves the other sides of outRect as RecyclerView passed
     * them.
     */
    public static class RightSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public final int rightSpacing;

        public RightSpacingItemDecoration(int rightSpacing) {
            this.rightSpacing = rightSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = rightSpacing;
        }
    }

    public void setCounterEnabled(boolean enabled) {
        counterEnabled = enabled;
    }

    public void setLinkPreviewLoaderProvider(@Nullable Supplier<LinkPreviewLoader2> linkPreviewLoaderProvider) {
        this.linkPreviewLoaderProvider = linkPreviewLoaderProvider;
    }

    @NonNull
    public ClickableSpanCallback getLinkClickListener() {
        return linkClickCallback;
    }

    @ColorInt
    public int getUsernameTextColor() {
        return usernameColor;
    }

    public boolean isIgnored() {
        return ignored;
    }

    /**
     * The author's name is colored and put into the ^1 slot of a pattern. The pattern is chosen by
     * an empty root guid (a comment) or a set one (a reply).
     */
    @NonNull
    public static CharSequence buildIgnoredHintText(@NonNull Context context, @NonNull Message message, @ColorInt int usernameTextColor) {
        Author author = message.getAuthor();
        SpannableString authorName = new SpannableString(author.getName());
        authorName.setSpan(new ForegroundColorSpan(usernameTextColor), 0, authorName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        String patternText = context.getString(TextUtils.isEmpty(message.getRootGuid()) ?
                R.string.community_hint_ignored_user_message_comment_pattern :
                R.string.community_hint_ignored_user_message_reply_pattern);
        return TextUtils.expandTemplate(patternText, authorName);
    }

    public boolean isReported() {
        return reported;
    }

    /**
     * An ignored message shows the hint and clears the text. The link movement method is set only
     * when a link span exists and is never removed by later binds.
     */
    @Override
    public void onBindDescription(@NonNull TextView description, @NonNull Message entry) {
        if (isIgnored()) {
            description.setHint(buildIgnoredHintText(description.getContext(), entry, ignoredHintColor));
            description.setText(null);
        } else {
            Author ra = entry.getReplyToAuthor();
            Resources res = description.getResources();
            CharSequence descriptionText = entry.getText();
            SpannableStringBuilder builder = insertReplyTo(res, descriptionText, ra, usernameColor);
            // Make links clickable
            if (reconnectLinks(builder, linkClickCallback)) {
                description.setMovementMethod(LinkMovementMethod.getInstance());
            }
            description.setText(builder);
            description.setHint(null);
        }
    }

    /**
     * Follows the same avatar pattern as the group icon, using the author's name as the fallback
     * and error image for the rounded avatar load.
     */
    @Override
    public void onBindIcon(@NonNull ImageView imageView, @NonNull Message message) {
        Drawable d = imageView.getDrawable();
        Context context = imageView.getContext();
        UserAvatarDrawable userAvatarDrawable = d instanceof UserAvatarDrawable ?
                (UserAvatarDrawable)d : new UserAvatarDrawable(context);
        userAvatarDrawable.setUserName(context, message.getAuthor().getName());

        String imageUrl = message.getAuthor().getAvatarUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            setIcon(imageView, userAvatarDrawable);
        } else {
            loadImage(imageView, imageUrl, userAvatarDrawable, true);
        }
    }

    @Override
    public void onBindSubtitle(@NonNull TextView subtitle, @NonNull Message entry) {
        subtitle.setText(CommunityEntryViewHolder.formatRelativeTime(subtitle.getResources(), entry.getPublishedDate()));
    }

    @Override
    public void onBindTitle(@NonNull TextView title, @NonNull Message entry) {
        Author author = entry.getAuthor();
        title.setText(author.getName());
        onBindLeaderBadge(title, author);
    }

    /**
     * The colored, formatted name fills ^1 of the template and the description fills ^2.
     * expandTemplate keeps the description's own spans, so its link spans survive for
     * reconnectLinks. With no reply-to author, the description is only copied into a new builder.
     */
    @NonNull
    public static SpannableStringBuilder insertReplyTo(@NonNull Resources resources, @NonNull CharSequence description,
                                                       @Nullable Author replyToAuthor, @ColorInt int usernameColor) {
        SpannableStringBuilder spannableBuilder;
        if (replyToAuthor != null) {
            // Highlight the reply-to author name
            SpannableString replyToWrapped = new SpannableString(
                    resources.getString(R.string.community_message_username_fmt, replyToAuthor.getName()));
            replyToWrapped.setSpan(new ForegroundColorSpan(usernameColor), 0, replyToWrapped.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            CharSequence replyToQuote = resources.getText(R.string.community_message_username_template);
            CharSequence descriptionQuote = TextUtils.expandTemplate(replyToQuote, replyToWrapped, description);
            spannableBuilder = SpannableStringBuilder.valueOf(descriptionQuote);
        } else {
            spannableBuilder = new SpannableStringBuilder(description);
        }
        return spannableBuilder;
    }

    /**
     * Attaches the callback to every CustomURLSpan in the text. Returns true when at least one
     * span exists, which tells onBindDescription to enable link movement.
     */
    public static boolean reconnectLinks(@NonNull Spannable text, @Nullable ClickableSpanCallback callback) {
        int length = text.length();
        CustomURLSpan[] spans = text.getSpans(0, length, CustomURLSpan.class);
        int spansCount = spans.length;
        for (CustomURLSpan span : spans) {
            span.setCallback(callback);
        }
        return spansCount != 0;
    }

    /**
     * A null preview hides the preview view instead of showing stale content.
     */
    @Override
    public void onLinkPreviewLoaded(@NonNull String url, @Nullable Preview preview, boolean fromMemCache) {
        if (linkPreviewHolder != null) {
            if (preview != null) {
                linkPreviewHolder.itemView.setVisibility(View.VISIBLE);
                linkPreviewHolder.bindView(preview);
            } else {
                linkPreviewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the preview view with a stub for the URL while the real preview loads.
     */
    @Override
    public void onShowPlaceholder(@NonNull String url) {
        if (linkPreviewHolder != null) {
            linkPreviewHolder.itemView.setVisibility(View.VISIBLE);
            linkPreviewHolder.bindStub(url);
        }
    }

    /**
     * The close action removes the preview only when a message is bound and its preview link
     * equals the preview's URL, which skips stale results on a recycled row. It then forwards to
     * previewListener in every case.
     */
    public final EntryClickListener2<Preview> linkPreviewListener = new EntryClickListener2<Preview>() {
        @Override
        public void onActionClick(View v, Preview preview) {
            Message entry = mEntry;
            if (entry != null && ObjectsCompat.equals(entry.getPreviewLink(), preview.getUrl())) {
                removeLinkPreviewListener.onRemoveLinkPreviewListener(v, entry, preview);
            }
            previewListener.onActionClick(v, preview);
        }

        @Override
        public void onEntryClick(View v, Preview preview) {
            previewListener.onEntryClick(v, preview);
        }

    };
}
