/*
 * Inflates the discover group card and binds a group as not joined, joined, and unknown (null). It
 * then checks the action button's text, enabled and clickable states and the joined icon. The
 * listener stores the group passed to onActionClick in tapped, so a test can check that the card
 * hands on the very instance it was bound to. updateActionState is called after bindView on the
 * same group to move the card between states.
 */
package com.zennezo.ui.adapter.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.qualalia.view.R;
import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.ui.adapter.EntryClickListener2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The group card of the discover carousels: a group not joined yet offers "Join", and the tap goes
 * to the listener with the card's group; a joined group shows "Joined" with its icon and takes no
 * taps; while the membership is unknown the action is disabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupCardViewHolderTest {

    private GroupCardViewHolder holder;
    /**
     * Set only by the action callback, so it stays null until the button is tapped.
     */
    private Group tapped;

    @Before
    public void inflateCard() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View card = LayoutInflater.from(context).inflate(R.layout.view_community_group_card_entry,
                new FrameLayout(context), false);
        holder = new GroupCardViewHolder(card, new Picasso.Builder(context).build(),
                new EntryClickListener2<Group>() {
                    @Override
                    public void onActionClick(View v, Group data) {
                        tapped = data;
                    }

                    @Override
                    public void onEntryClick(View v, Group data) {
                    }
                });
    }

    @Test
    public void joinIsOfferedUntilTheGroupIsJoined() {
        Group group = new Group(GroupType.GROUP);
        group.title = "Birth club";

        holder.bindView(group, false);
        assertEquals("Join", holder.actionButton.getText().toString());
        // INVISIBLE rather than GONE, so the hidden icon still keeps its space in the layout.
        assertEquals(View.INVISIBLE, holder.groupJoinedIcon.getVisibility());
        holder.actionButton.performClick();
        // assertSame checks identity, so handing on a copy of the group would fail.
        assertSame(group, tapped);

        holder.updateActionState(group, true);
        assertEquals("Joined", holder.actionButton.getText().toString());
        assertEquals(View.VISIBLE, holder.groupJoinedIcon.getVisibility());
        // Once joined, the button's clickable flag must be off so it takes no taps.
        assertFalse(holder.actionButton.isClickable());
    }

    @Test
    public void unknownMembershipDisablesTheAction() {
        Group group = new Group(GroupType.GROUP);
        // A null membership is the unknown state, which is distinct from false.
        holder.bindView(group, null);

        assertFalse(holder.actionButton.isEnabled());
        assertFalse(holder.groupJoinedIcon.isEnabled());
        // A known answer of false re-enables the action that the null state disabled.
        holder.updateActionState(group, false);
        assertTrue(holder.actionButton.isEnabled());
    }
}
