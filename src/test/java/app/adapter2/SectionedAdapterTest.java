package app.adapter2;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.MiscHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The list's change notices, as the diff hands them on (MiscHelpers kind 4). */
@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {
    @Test
    public void aBlockInsertedAtTheContentsStartIsAnnouncedThere() {
        MixedAdapter adapter = new MixedAdapter(RuntimeEnvironment.getApplication(), null);
        // the header row, then six rows of content
        adapter.data = new ArrayList<>(Collections.nCopies(7, null));
        int[] announced = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] = positionStart;
                announced[1] = itemCount;
            }
        });
        // a page of two rows is prepended, right below the header
        new MiscHelpers(4, adapter, new ArrayList<>()).onInserted(1, 2);
        assertEquals(1, announced[0]);
        assertEquals(2, announced[1]);
    }
}
