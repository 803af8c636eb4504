/*
 * Inflates the blocked-topic row layout, gives its view holder a join listener, and taps the Join
 * button and then the title. The taps are appended to a StringBuilder, so the final string shows
 * both which callback each view reached and the order they came in.
 */
package com.zennezo.ui.adapter.viewholder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.qualalia.view.R;
import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Group;
import com.zennezo.ui.adapter.EntryClickListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A topic of a blocked member in a discussion list: its group's Join button joins, its title opens the group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityMessageBlockedTopicEntryViewHolderTest {

    @Test
    public void joinJoinsAndTheTitleOpensTheGroup() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View row = LayoutInflater.from(context).inflate(R.layout.community_message_topic_entry_blocked,
                new FrameLayout(context), false);
        StringBuilder taps = new StringBuilder();
        // setJoinGroupListener returns the holder, so the chain ends with the configured holder
        // assigned.
        CommunityMessageBlockedTopicEntryViewHolder holder = new CommunityMessageBlockedTopicEntryViewHolder(
                row, new Picasso.Builder(context).build(), null)
                .setJoinGroupListener(new EntryClickListener2<Group>() {
                    @Override
                    public void onEntryClick(View view, Group group) {
                        taps.append("open ");
                    }

                    @Override
                    public void onActionClick(View view, Group group) {
                        taps.append("join ");
                    }
                });
        // The action view must reach onActionClick and the title onEntryClick; if the two were
        // swapped, the record would read "open join " and fail.
        holder.mActionView.performClick();
        holder.mTitleView.performClick();
        assertEquals("join open ", taps.toString());
    }
}
