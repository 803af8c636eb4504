/*
 * Builds the splash activity under Robolectric and checks that its content view's first child is
 * an image made from the splash drawable, with the activity not yet finishing. It then waits for
 * the activity to finish and checks that at least four seconds have passed.
 */
package com.qualalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.qualalia.OldProgram;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class SplashActivityTest {

    @Test
    public void showsTheImageAndClosesAfterFourSeconds() {
        // The clock is read before the activity is built, so setup time counts toward the four
        // seconds and the check gives only a lower bound.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView shown = (ImageView) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splash, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertFalse(splash.isFinishing());

        OldProgram.waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - start >= 4000);
    }
}
