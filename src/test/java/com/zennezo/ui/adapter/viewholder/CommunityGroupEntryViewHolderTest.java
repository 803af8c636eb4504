/*
 * Inflates a group row under the app theme, binds Group models to its view holder and reads the
 * title and count views back. The first test uses counts of one and two to check the singular and
 * plural words. The second uses counts past a thousand and past a million to check that the number
 * is shortened while the word follows the raw count. It also checks that only the number carries a
 * FontSpan.
 */
package com.zennezo.ui.adapter.viewholder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.qualalia.view.R;
import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.utils.spans.FontSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A group row of the community's group lists (browse, search, my groups), inflated from its own
 * layout: the title, and the member and post counts in their plural forms, the plural picked from
 * the raw count while the text shows the short number, which is set in the semibold font.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityGroupEntryViewHolderTest {

    private Context context;
    private CommunityGroupEntryViewHolder holder;

    @Before
    public void inflateRow() {
        // Wrapping the context in the app theme lets themed attributes in the layout resolve.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // With attachToRoot false, the FrameLayout only supplies layout params and the row stays
        // detached for the holder.
        View row = LayoutInflater.from(context).inflate(R.layout.view_group_entry,
                new FrameLayout(context), false);
        // A real Picasso is built from the context; the last two arguments are null because these
        // tests never tap the row.
        holder = new CommunityGroupEntryViewHolder(row, new Picasso.Builder(context).build(), null, null);
    }

    /**
     * Sets only the fields the row shows and leaves the rest of the Group at its defaults.
     */
    private Group group(String title, int members, int posts) {
        Group group = new Group(GroupType.GROUP);
        group.title = title;
        group.membersCount = members;
        group.messagesCount = posts;
        return group;
    }

    @Test
    public void showsTitleAndCountsInTheirPluralForms() {
        holder.bindView(group("Birth club", 1, 2));

        assertEquals("Birth club", holder.titleView.getText().toString());
        assertEquals("1 member", holder.membersCountView.getText().toString());
        assertEquals("2 posts", holder.postsCountView.getText().toString());
    }

    @Test
    public void largeCountsShowTheShortNumberWithThePluralOfTheRawCount() {
        // 2,500,000 is expected to show as 2M and 1,999 as 1K, so the short form rounds down.
        // "posts" stays plural because the raw count, not the 1, picks the word.
        holder.bindView(group("Trying to conceive", 2_500_000, 1_999));

        assertEquals("2M members", holder.membersCountView.getText().toString());
        assertEquals("1K posts", holder.postsCountView.getText().toString());
        Spanned members = (Spanned) holder.membersCountView.getText();
        // Exactly one span is expected, from 0 to 2, covering just "2M" and leaving " members" in
        // the plain font.
        FontSpan[] spans = members.getSpans(0, members.length(), FontSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, members.getSpanStart(spans[0]));
        assertEquals("2M".length(), members.getSpanEnd(spans[0]));
    }
}
