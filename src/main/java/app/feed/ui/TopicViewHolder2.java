/*
 * Extends the event row holder to show a discussion topic. It displays the topic's title, an
 * optional category line that triggers a refresh when tapped, and optional link text. It also
 * shows a block for the group the topic belongs to, with counts, an avatar and
 * membership-dependent actions. bindTopic is the binding path: it stores the topic, group and
 * group status before calling the base update, and the inherited update is overridden to throw so
 * callers cannot skip those fields. Taps on the views registered here go to the action callback,
 * the action listener or the discussion listener, and any other view falls through to the base
 * handler.
 */
package app.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.adapter2.ActionCallback;
import app.adapter2.SectionedAdapter;
import app.adapter2.OnPositionListener;
import app.adapter2.ObjectActionListener;
import app.adapter2.ObjectClickListener;
import app.adapter2.ParcelableActionListener;
import app.adapter2.ParcelableClickListener;
import app.adapter2.ShareListener;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.imageloader.ImageLoader;
import app.loaders2.ItemKeySet2;
import spans.BadgeSpan;
import app.ui.widgets.InitialsAvatarDrawable;
import com.zennezo.ui.fragment.discussion.DiscussionDetailCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;

public class TopicViewHolder2 extends EventViewHolder {
    public final TextView titleView2;
    public final ActionCallback actionCallback;
    public Group2 group;
    public ItemKeySet2 groupStatus;
    public Topic2 topic;
    public final TextView linkButton;
    /**
     * Theme tertiary text color, resolved once in the constructor and applied to the category span
     * on every bind.
     */
    public final int tertiaryColor;
    public DiscussionDetailCallbacks discussionListener;
    /**
     * showLinks and showFooter are set from outside; if either is true the body shows linkText,
     * otherwise the body is hidden.
     */
    public boolean showLinks;
    public boolean showFooter;
    public final TextView bodyView;
    /**
     * Shown in the body with a link movement method, so clickable spans inside it respond to taps.
     */
    public SpannableStringBuilder linkText;
    public final ConstraintLayout contentLayout;
    public final TextView replyView;
    public final TextView likesView;
    public final TextView countView;
    public final View detailsView;
    public final View actionView2;
    public final ImageView avatarView;
    public final View footerView2;

    public TopicViewHolder2(View root, ImageLoader imageLoader, ObjectActionListener objectActionListener,
            ParcelableActionListener parcelableActionListener, ViewActionListener viewActionListener,
            ShareListener shareActionListener, ActionCallback actionCallback, ObjectClickListener objectClickListener,
            ItemCallback itemCallback, ObjectActionListener objectActionListener2,
            ParcelableClickListener parcelableClickListener, ObjectActionListener objectActionListener3) {
        // The first listener is cast to OnPositionListener for the base class, so the object
        // passed must implement that interface as well.
        super(root, imageLoader, (OnPositionListener) objectActionListener, parcelableActionListener, viewActionListener,
                shareActionListener, objectClickListener, itemCallback, objectActionListener2, parcelableClickListener,
                objectActionListener3);
        this.titleView2 = (TextView) root.findViewById(2131429446);
        this.actionCallback = actionCallback;
        this.linkButton = (TextView) root.findViewById(2131428362);
        Context ctx = root.getContext();
        this.tertiaryColor = CommonUtils.getThemeColor(android.R.attr.textColorTertiary, ctx);

        this.linkButton.setOnClickListener(this);
        this.bodyView = (TextView) root.findViewById(2131427836);
        this.contentLayout = (ConstraintLayout) root.findViewById(2131428341);
        this.replyView = (TextView) root.findViewById(2131428344);
        this.replyView.setOnClickListener(this);
        this.likesView = (TextView) root.findViewById(2131428074);
        this.countView = (TextView) root.findViewById(2131428679);
        this.detailsView = root.findViewById(2131428326);
        this.detailsView.setOnClickListener(this);
        this.actionView2 = root.findViewById(2131428343);
        this.actionView2.setOnClickListener(this);
        this.avatarView = (ImageView) root.findViewById(2131428342);
        this.footerView2 = root.findViewById(2131428358);
    }

    @Override
    public final String formatCount(Message2 message) {
        // The count shown is the topic's position, not anything from the message; it is 0 when no
        // topic is bound yet.
        return String.valueOf(this.topic != null ? topic.position : 0);
    }

    public final void bindTopic(Topic2 topic, Message2 message, boolean z, boolean z2, boolean z3, Group2 group,
            ItemKeySet2 groupStatus, int i) {
        this.topic = topic;
        this.group = group;
        this.groupStatus = groupStatus;
        // Topic, group and status are stored first, so any overridden hook that update calls, such
        // as formatCount, sees the new topic.
        super.update(topic, message, z, z2, z3, i);
        String str = topic.title;


        this.titleView2.setText(str);
        // The category line is shown only when pendingRefresh is set and the topic has a category.
        if (this.pendingRefresh && !TextUtils.isEmpty(topic.category)) {
            // Both spans cover the whole category text, so it is styled as a badge and tinted with
            // the tertiary color before going into the template.
            SpannableString spannableString = new SpannableString(topic.category);
            spannableString.setSpan(new BadgeSpan(itemView.getContext(), 2131296265), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(this.tertiaryColor), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView textView = this.linkButton;
            CharSequence text = textView.getResources().getText(2132017431);


            // expandTemplate replaces the ^1 placeholder in the resource text with the styled
            // category and keeps its spans.
            textView.setText(TextUtils.expandTemplate(text, spannableString));
            textView.setVisibility(View.VISIBLE);
        } else {
            this.linkButton.setVisibility(View.GONE);
        }
        boolean z4 = this.showLinks;
        boolean z5 = this.showFooter;
        TextView body = this.bodyView;
        if (body != null) {
            // The body is hidden only when both flags are false.
            if (!z4 && !z5) {
                body.setVisibility(View.GONE);
            } else {
                body.setText(this.linkText);
                // LinkMovementMethod is what makes clickable spans in linkText respond to taps.
                body.setMovementMethod(LinkMovementMethod.getInstance());
                body.setVisibility(View.VISIBLE);
            }
        }

        Group2 msg = this.group;
        // Without both a group and its status, the whole group block is hidden at the end of the
        // method.
        if (msg != null && this.groupStatus != null) {
            this.contentLayout.setVisibility(View.VISIBLE);
            SpannableString quantity;
            // Reply and like counts each go through quantityText, which picks the plural form and
            // styles the number.
            quantity = quantityText(msg.replyCount, 2131886081);
            this.countView.setText(quantity);
            quantity = quantityText(msg.count, 2131886080);
            this.likesView.setText(quantity);
            CharSequence copy = msg.title;

            this.replyView.setText(copy);
            Paint paint = this.replyView.getPaint();
            int paintFlags = paint.getFlags();

            // OR-ing keeps the flags the paint already has.
            paint.setFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);

            // The two states are exact opposites, so every bind sets all three views and a
            // recycled row keeps no stale visibility.
            if(this.groupStatus.containsKey(msg)) {
                this.actionView2.setVisibility(View.VISIBLE);
                this.footerView2.setVisibility(View.VISIBLE);
                this.detailsView.setVisibility(View.GONE);
            } else {
                this.actionView2.setVisibility(View.GONE);
                this.footerView2.setVisibility(View.GONE);
                this.detailsView.setVisibility(View.VISIBLE);
            }

            msg = this.group;
            ImageView imView = this.avatarView;
            Context ct = imView.getContext();
            Drawable dr = imView.getDrawable();
            InitialsAvatarDrawable iad;
            // Reuses the initials drawable from a previous bind when one is already on the view,
            // rather than creating a new one on each bind.
            if(dr instanceof InitialsAvatarDrawable) {
                iad = (InitialsAvatarDrawable) dr;
            } else {
                iad = new InitialsAvatarDrawable(ct);
            }

            iad.setName(msg.title.toString());
            String url = msg.link;


            // With no link, the initials drawable is shown as is; otherwise it is passed as the
            // fallback for the image load.
            if(TextUtils.isEmpty(url)) {
                imView.setImageDrawable(iad);
                // Both branches return here, which skips the final line that hides the group
                // block.
                return;
            } else {
                this.loadImageWithFallback(imView, url, iad);
                return;
            }
        }
        // Reached only when there is no group or no status.
        this.contentLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a plural string for count i, inserting the formatted count into it. The span covers
     * the first str.length() characters, which are the number when the plural text begins with the
     * placeholder.
     */
    public final SpannableString quantityText(int i, int resId) {
        View itemView = this.itemView;
        Resources resources = itemView.getResources();
        String str = CommonUtils.formatCount(resources, i);

        Object[] objArr = {str};
        // The raw count selects the plural form, and the formatted string is the text that
        // appears.
        SpannableString spannableString = new SpannableString(resources.getQuantityString(resId, i, objArr));
        spannableString.setSpan(new BadgeSpan(itemView.getContext(), 2131296271), 0, str.length(), 17);
        return spannableString;
    }

    @Override
    public final void onClick(View view) {
        // The category line triggers a refresh rather than opening anything.
        if (view == this.linkButton) {
            ActionCallback actionCallback = this.actionCallback;
            if (actionCallback != null) {
                actionCallback.onRefresh();
            }
        } else {
            if(view == this.actionView2) {
                SectionedAdapter callback = this.actionListener;
                if(callback != null) {
                    // The cast requires the base class's action listener to also be a
                    // ParcelableActionListener.
                    ParcelableActionListener lis = (ParcelableActionListener) callback;
                    // No payload is sent: null is passed as the parcelable.
                    lis.onParcelableAction(view, null);
                }
            } else if (view == this.detailsView) {
                DiscussionDetailCallbacks cb = this.discussionListener;
                if (cb != null) {
                    // Details and reply taps both pass the bound group, but to different listener
                    // methods.
                    cb.onItemClick2(view, group);
                }
            } else if (view == this.replyView) {
                DiscussionDetailCallbacks d = this.discussionListener;
                if(d != null) {
                    d.onItemAction(view, group);
                }

            } else {
                super.onClick(view);
            }
        }
    }

    @Override
    public final void update(Topic2 topic, Message2 message, boolean pinned, boolean highlighted, boolean locked, int position) {
        // Throws on every call so that topic, group and status can never be left stale; bindTopic
        // is the path to use.
        throw new java.lang.UnsupportedOperationException("Use #bindView(Topic, Message, boolean, boolean, boolean, Group, GroupStatus) instead.");
    }

    @Override
    public final void bindFooter(TextView view, Message2 message) {
        super.bindFooter(view, message);
        TextView textView = view;
        if (textView != null) {
            // Starts as null so that an unlocked row clears any lock icon left by a previous bind.
            Drawable drawable = null;

            if (this.locked) {
                drawable = CommonUtils.getDrawableCompat(textView.getContext(), 2131231310);
                // Bounds are set here because setCompoundDrawablesRelative does not size drawables
                // itself.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            // Only the end slot is replaced; the start, top and bottom drawables are kept.
            textView.setCompoundDrawablesRelative(drawables[0], drawables[1], drawable, drawables[3]);
        }
    }
}
