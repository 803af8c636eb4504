/*
 * Shows a community group card with a join-state action button and a joined icon on top of the
 * entry row handled by CommunityGroupEntryViewHolder. The same listener serves both the superclass
 * entry clicks and this class's action clicks: onClick sends taps on the action button to
 * onActionClick and all other clicks to the superclass. bindView binds the group through the
 * superclass first and then applies the join state. updateActionState can also be called on its
 * own to refresh only the button and icon when the join state changes.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Group;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class GroupCardViewHolder
        extends CommunityGroupEntryViewHolder {

    public final Button actionButton;
    public final View groupJoinedIcon;
    public final EntryClickListener2<Group> actionListener;

    public GroupCardViewHolder(@NonNull final View itemView, @NonNull Picasso imageLoader,
                               @Nullable EntryClickListener2<Group> clickListener) {
        super(itemView, imageLoader, clickListener, null);
        // The listener is kept here as well as in the superclass so onClick can reach
        // onActionClick; it may be null, in which case action taps do nothing.
        this.actionListener = clickListener;
        Button actionButton = itemView.findViewById(R.id.group_action);
        actionButton.setOnClickListener(this);
        this.actionButton = actionButton;
        this.groupJoinedIcon = itemView.findViewById(R.id.group_state_icon);
    }

    public void bindView(@NonNull Group group, @Nullable Boolean isJoined) {
        super.bindView(group);
        updateActionState(group, isJoined);
    }

    public final void updateActionState(@NonNull Group group, @Nullable Boolean joined) {
        // A null state leaves the button text, background, colors and icon visibility as they were
        // and only disables them, so a recycled row keeps showing its previous state greyed out
        // until a definite value arrives.
        if (joined == null) {
            actionButton.setEnabled(false);
            groupJoinedIcon.setEnabled(false);
            return;
        }

        Context context = actionButton.getContext();
        CharSequence actionText;
        int actionBackgroundRes;

        if (joined) {
            actionText = context.getText(R.string.group_state_joined_carousel);
            actionBackgroundRes = R.drawable.oval_button_background_transparent_selector;
            // Joined uses a single fixed color, while not joined uses a color state list so the
            // text follows the button's pressed and enabled states.
            actionButton.setTextColor(UIUtils.getColor(context, R.color.text_color_tertiary3));
        } else {
            actionText = context.getText(R.string.group_state_none);
            actionBackgroundRes = R.drawable.oval_button_background_secondary2_filled_selector;
            actionButton.setTextColor(UIUtils.getColorStateList(context, R.color.button_secondary2_text_color_selector));
        }
        Button actionButton = this.actionButton;
        actionButton.setText(actionText);
        actionButton.setBackgroundResource(actionBackgroundRes);
        actionButton.setEnabled(true);
        // Only the action of a group that is not joined yet is clickable
        actionButton.setClickable(!joined);
        groupJoinedIcon.setEnabled(true);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the card does not
        // shift when the join state flips.
        groupJoinedIcon.setVisibility(joined ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group_action) {
            EntryClickListener2<Group> callback = actionListener;
            if (callback != null) {
                // mEntry is the entry stored by the superclass during bindView, so the callback
                // gets the currently bound group.
                callback.onActionClick(v, mEntry);
            }
        } else {
            super.onClick(v);
        }
    }

    public View getGroupJoinedIcon() {
        return groupJoinedIcon;
    }
}
