package com.zennezo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.qualalia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "how to add the widget" carousel: three pages, each with its own instruction below. */
@RunWith(RobolectricTestRunner.class)
public class WidgetInstructionActivityTest {

    @Test
    public void eachPageShowsItsInstruction() {
        WidgetInstructionActivity activity = Robolectric.buildActivity(WidgetInstructionActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager2);
        TextView info = activity.findViewById(R.id.text_info);

        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.instruction_info_a), info.getText().toString());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.instruction_info_c), info.getText().toString());
    }
}
