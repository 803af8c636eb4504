/*
 * Checks that an insert reported to the community list adapter's BlockUpdateCallback reaches
 * registered RecyclerView observers with the same start and count. The list holds eight null rows
 * so that positions 1 and 2 exist below the top progress row.
 */
package com.zennezo.ui.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The change notices of a paged community list, as the diff hands them on. */
@RunWith(RobolectricTestRunner.class)
public class ProgressAdapterTest {

    @Test
    public void blocksInsertedBelowTheTopProgressAreAnnouncedThere() {
        GroupsAllAdapter adapter = new GroupsAllAdapter(RuntimeEnvironment.getApplication());
        // the top progress row, then seven rows
        adapter.linearFeed = new ArrayList<>(Collections.nCopies(8, null));
        // Index 0 holds the last reported start and index 1 the count.
        int[] announced = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] = positionStart;
                announced[1] = itemCount;
            }
        });
        // An insert of two rows at position 1 must arrive unshifted by the progress row at 0.
        adapter.new BlockUpdateCallback(new ArrayList<>()).onInserted(1, 2);
        assertEquals(1, announced[0]);
        assertEquals(2, announced[1]);
    }
}
